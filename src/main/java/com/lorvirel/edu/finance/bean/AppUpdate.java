package com.lorvirel.edu.finance.bean;

/**
 * The newest APK the update server offers: version code and name, what changed and where to
 * download it.
 */
public class AppUpdate {

	private int versionCode;
	private String versionName;
	private String updteContent;
	private String cdnaddress;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdteContent() {
		return updteContent;
	}

	public void setUpdteContent(String updteContent) {
		this.updteContent = updteContent;
	}

	public String getCdnaddress() {
		return cdnaddress;
	}

	public void setCdnaddress(String cdnaddress) {
		this.cdnaddress = cdnaddress;
	}

}
