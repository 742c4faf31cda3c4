/*
 * Describes an app release: download address, size, release time, version code and name, and
 * description.
 */
package com.pelviza.util.bean;

/**
 * 版本信息
 */
public class Version {
	private String appurl;
	private int filesize;
	private long releasetime;
	/**
	 * appvercode is an int, so it compares directly with Utils.getVersion, which returns the
	 * installed versionCode or 0 when the package lookup fails.
	 */
	private int appvercode;
	private String appvername;
	private String description;

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public void setReleasetime(long releasetime) {
		this.releasetime = releasetime;
	}

	public int getAppvercode() {
		return appvercode;
	}

	public void setAppvercode(int appvercode) {
		this.appvercode = appvercode;
	}

	public String getAppvername() {
		return appvername;
	}

	public void setAppvername(String appvername) {
		this.appvername = appvername;
	}

	public String getDescription() {
		return description;
	}
}
