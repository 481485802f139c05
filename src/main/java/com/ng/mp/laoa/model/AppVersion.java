/*
 * Holds app version data: version id, update notes and package download link.
 */
package com.ng.mp.laoa.model;

/**
 * 版本信息：vid 版本号，vcontent 更新说明，vlinkUrl 安装包下载地址
 */
public class AppVersion {

	/**
	 * Initialized to "0", so a version that never receives a value still carries a number-like id.
	 */
	private String vid = "0";
	private String vcontent = "";
	private String vlinkUrl = "";

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getVcontent() {
		return vcontent;
	}

	public void setVcontent(String vcontent) {
		this.vcontent = vcontent;
	}

	public String getVlinkUrl() {
		return vlinkUrl;
	}

	public void setVlinkUrl(String vlinkUrl) {
		this.vlinkUrl = vlinkUrl;
	}

}
