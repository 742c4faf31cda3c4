/*
 * Holds three ints for one list entry: a question id, a sort number and a collection flag. Each is
 * public with a plain getter and setter.
 */
package com.pelviza.util.bean;

public class ChongCiIDListBean {

	public int questionId;
	public int sortNo; 
	public int collectionFlag;
	
	public int getQuestionId() {
		return questionId;
	}
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	public int getSortNo() {
		return sortNo;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	public int getCollectionFlag() {
		return collectionFlag;
	}
	public void setCollectionFlag(int collectionFlag) {
		this.collectionFlag = collectionFlag;
	}
	
}
