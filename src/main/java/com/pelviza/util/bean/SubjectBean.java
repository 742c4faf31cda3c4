/*
 * A subject as an id and a name, read and written through plain accessors.
 */
package com.pelviza.util.bean;

/**
 * 科目
 */
public class SubjectBean {
	private int subid;
	private String subname;

	public int getSubid() {
		return subid;
	}

	public void setSubid(int subid) {
		this.subid = subid;
	}

	public String getSubname() {
		return subname;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}
}
