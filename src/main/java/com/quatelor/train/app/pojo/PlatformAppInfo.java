/*
 * Holds two parallel sets of app release details: version name, download address, version code and
 * upgrade value, and the same four under a cd prefix.
 */
package com.quatelor.train.app.pojo;

public class PlatformAppInfo {
	
	private String appVersion;
	
	private String appDownUrl;
	
	private int     versionCode;
	
	private String  upgrade;
	
	private String  cdappVersion;
	
	private String  cdappDownUrl;
	
	/**
	 * The cd fields mirror the four above, and no constructor sets them.
	 */
	private int     cdversionCode;
	
	private String  cdupgrade;
	
	
	/**
	 * Fills only the first version name and download address; both version codes stay 0 and the
	 * other text fields stay null.
	 */
	public PlatformAppInfo(String appVersion,String appDownUrl){
		this.appVersion = appVersion;
		this.appDownUrl = appDownUrl;
	}
	
	/**
	 * Leaves every field at its default, null text and 0 version codes, until the setters fill
	 * them.
	 */
	public PlatformAppInfo(){
		
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppDownUrl() {
		return appDownUrl;
	}

	public void setAppDownUrl(String appDownUrl) {
		this.appDownUrl = appDownUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getCdappVersion() {
		return cdappVersion;
	}

	public void setCdappVersion(String cdappVersion) {
		this.cdappVersion = cdappVersion;
	}

	public String getCdappDownUrl() {
		return cdappDownUrl;
	}

	public void setCdappDownUrl(String cdappDownUrl) {
		this.cdappDownUrl = cdappDownUrl;
	}

	public int getCdversionCode() {
		return cdversionCode;
	}

	public void setCdversionCode(int cdversionCode) {
		this.cdversionCode = cdversionCode;
	}

	public String getCdupgrade() {
		return cdupgrade;
	}

	public void setCdupgrade(String cdupgrade) {
		this.cdupgrade = cdupgrade;
	}

}
