package com.quatelor.train.app.pojo;

import java.io.Serializable;

/**
 * An app image in an AppImageList.
 */
public class AppImage implements Serializable {

	private String imgurl;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
