/*
 * One question in a favourites list: id, level, title, flags for closed, favourited and praised,
 * the two matching counts, a currency amount and the release time, each with a getter and setter.
 */
package com.pelviza.util.bean;

/**
 * 收藏列表中的一道题
 */
public class ScitemBean {
	private int questionId;
	private int questionLevel;
	private String questionTitle;
	private int closeFlag;
	/**
	 * currency is a plain int amount; no unit is applied to it here.
	 */
	private int currency;
	/**
	 * Flags and counts are independent fields: setting collectionFlag does not change
	 * collectionNum, and the same holds for praiseFlag and praiseNum.
	 */
	private int collectionFlag;
	private int praiseFlag;
	private int collectionNum;
	private int praiseNum;
	/**
	 * A long, since millisecond timestamps exceed the int range.
	 */
	private long releaseTime;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getQuestionLevel() {
		return questionLevel;
	}

	public void setQuestionLevel(int questionLevel) {
		this.questionLevel = questionLevel;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public int getCloseFlag() {
		return closeFlag;
	}

	public void setCloseFlag(int closeFlag) {
		this.closeFlag = closeFlag;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getCollectionFlag() {
		return collectionFlag;
	}

	public void setCollectionFlag(int collectionFlag) {
		this.collectionFlag = collectionFlag;
	}

	public int getPraiseFlag() {
		return praiseFlag;
	}

	public void setPraiseFlag(int praiseFlag) {
		this.praiseFlag = praiseFlag;
	}

	public int getCollectionNum() {
		return collectionNum;
	}

	public void setCollectionNum(int collectionNum) {
		this.collectionNum = collectionNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}
}
