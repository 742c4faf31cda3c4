/*
 * Plain value holder for one subject offered in a booking, with its ids, names, two prices and a
 * purchase flag, set and read through accessors.
 */
package com.pelviza.util.bean;

/**
 * 预定中的一个科目
 */
public class BookInfo {
	/**
	 * Ids are plain ints, so an id that was never set reads as 0.
	 */
	private int subjectCoverId;
	private int subId;
	private String subName;
	private String subjectCoverTitle;
	/**
	 * Prices are whole ints; no unit or scale is applied to them here.
	 */
	private int originalPrice;
	private int currentPrice;
	private int buyflag;

	public int getSubjectCoverId() {
		return subjectCoverId;
	}

	public void setSubjectCoverId(int subjectCoverId) {
		this.subjectCoverId = subjectCoverId;
	}

	public int getSubId() {
		return subId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public void setSubjectCoverTitle(String subjectCoverTitle) {
		this.subjectCoverTitle = subjectCoverTitle;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public int getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(int currentPrice) {
		this.currentPrice = currentPrice;
	}

	public int getBuyflag() {
		return buyflag;
	}

	public void setBuyflag(int buyflag) {
		this.buyflag = buyflag;
	}
}
