/*
 * Holds a news type and start and end index, all text that starts empty, and toString prints them
 * under the label News with a fixed ajax=1 flag.
 */
package com.quatelor.train.app.pojo;

public class NewsList {
	
	
	private String type = "";//新闻类别标识
	private String sIndex = "";
	private String eIndex = "";
	
	public String getType() {
		return type;
	}
	
	public String getsIndex() {
		return sIndex;
	}
	public void setsIndex(String sIndex) {
		this.sIndex = sIndex;
	}
	public String geteIndex() {
		return eIndex;
	}
	public void seteIndex(String eIndex) {
		this.eIndex = eIndex;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return "News [type=" + type + ", sIndex=" + sIndex + ", eIndex=" + eIndex +",ajax=1]";
	}

}
