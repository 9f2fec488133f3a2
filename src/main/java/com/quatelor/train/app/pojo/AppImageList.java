/*
 * An ArrayList of AppImage whose helpers delegate to add and get; getIndex throws for an
 * out-of-range index.
 */
package com.quatelor.train.app.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppImageList extends ArrayList<AppImage> implements Serializable {
	
	public void addAppImage(AppImage app){
		this.add(app);
	}

	public List<AppImage> getAppImageList() {
		// Returns this same object, so changes made through the result change the list.
		return this;
	}
	
	public AppImage getIndex(int index){
		return this.get(index);
	}

}
