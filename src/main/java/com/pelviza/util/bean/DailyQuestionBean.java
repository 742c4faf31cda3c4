/*
 * Plain data holder for one question row, with twelve public fields that each have a matching
 * getter and setter. The accessors only read or write their field, so nothing converts, validates
 * or ties values together.
 */
package com.pelviza.util.bean;

public class DailyQuestionBean {

	public int questionId;
	public String questionTitle;
	public int questionLevel;
	public int closeFlag;
	public int currency;
	/**
	 * Kept as long, unlike the int fields; narrowing it to int would cut off values beyond int
	 * range.
	 */
	public long releaseTime;
	public int readFlag;
	/**
	 * The count and the flag below are separate fields, and setting one never changes the other,
	 * so callers must update both together. The praise pair further down works the same way.
	 */
	public int collectionNum;
	public int collectionFlag;
	/**
	 * The value is only stored here; nothing in this class orders instances by it.
	 */
	public int sortNo;
	public int praiseNum;
	public int praiseFlag;
	
	public int getQuestionId() {
		return questionId;
	}
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	public String getQuestionTitle() {
		return questionTitle;
	}
	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}
	public int getQuestionLevel() {
		return questionLevel;
	}
	public void setQuestionLevel(int questionLevel) {
		this.questionLevel = questionLevel;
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
	public long getReleaseTime() {
		return releaseTime;
	}
	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}
	public int getReadFlag() {
		return readFlag;
	}
	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
	public int getCollectionNum() {
		return collectionNum;
	}
	public void setCollectionNum(int collectionNum) {
		this.collectionNum = collectionNum;
	}
	public int getCollectionFlag() {
		return collectionFlag;
	}
	public void setCollectionFlag(int collectionFlag) {
		this.collectionFlag = collectionFlag;
	}
	
	public int getSortNo() {
		return sortNo;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	
	public int getPraiseNum() {
		return praiseNum;
	}
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}
	public int getPraiseFlag() {
		return praiseFlag;
	}
	public void setPraiseFlag(int praiseFlag) {
		this.praiseFlag = praiseFlag;
	}
	
}
