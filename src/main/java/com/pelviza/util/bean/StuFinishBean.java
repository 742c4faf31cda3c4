/*
 * One row of an area or school picker; a row may carry area fields or school fields, and MyAdapter
 * shows the area name when it is not blank, else the school name.
 */
package com.pelviza.util.bean;

/**
 * 地区或学校
 */
public class StuFinishBean {
	private int areaId;
	private String areaName;
	private int parentAreaId;
	private int schoolid;
	private String schoolname;

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setParentAreaId(int parentAreaId) {
		this.parentAreaId = parentAreaId;
	}

	public int getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(int schoolid) {
		this.schoolid = schoolid;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
}
