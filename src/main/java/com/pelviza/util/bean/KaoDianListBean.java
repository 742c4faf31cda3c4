/*
 * Plain holder for one list entry: a point id, a sub id, a title, a read count and a long release
 * time. All five fields are public, and each has a matching getter and setter that only reads or
 * writes it, with no checks.
 */
package com.pelviza.util.bean;

public class KaoDianListBean {

    public int pointId;
    public int subId;
    public String pointTitle;
    public int readNum;
    public long releaseTime;
    public int getPointId() {
		return pointId;
	}
	public void setPointId(int pointId) {
		this.pointId = pointId;
	}
	public int getSubId() {
		return subId;
	}
	public void setSubId(int subId) {
		this.subId = subId;
	}
	public int getReadNum() {
		return readNum;
	}
	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}
	public String getPointTitle() {
		return pointTitle;
	}
	public void setPointTitle(String pointTitle) {
		this.pointTitle = pointTitle;
	}
	public long getReleaseTime() {
		return releaseTime;
	}
	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}

}
