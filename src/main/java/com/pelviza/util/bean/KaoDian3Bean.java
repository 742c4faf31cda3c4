/*
 * Plain data holder for one question row: a title, an id, a level, a close flag, a currency value,
 * a long release time, a read count, a collection count and flag, and a file name. All ten fields
 * are public and each has a getter and setter that only passes the value through. Unlike
 * DailyQuestionBean it carries readNum and fileName, and it has no sort or praise fields.
 */
package com.pelviza.util.bean;

public class KaoDian3Bean {

	public String questionTitle;
	public int questionId;
    public int questionLevel;
    public int closeFlag;
    public int currency;
    /**
     * The only long field; copying it into an int would cut off values beyond int range.
     */
    public long releaseTime;
    public int readNum;
    public int collectionNum;
    public int collectionFlag;
    /**
     * Only stored and returned; nothing here checks it or builds a path from it.
     */
    public String fileName;
    
	public long getReleaseTime() {
		return releaseTime;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}
	public String getQuestionTitle() {
		return questionTitle;
	}
	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}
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
	public int getReadNum() {
		return readNum;
	}
	public void setReadNum(int readNum) {
		this.readNum = readNum;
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
    
    
}
