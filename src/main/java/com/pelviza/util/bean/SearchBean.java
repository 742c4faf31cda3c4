/*
 * Holds one search text string, set by the constructor and replaceable later through its setter.
 */
package com.pelviza.util.bean;

public class SearchBean {

	private String searchcontent;

	public SearchBean(String searchcontent){
		this.searchcontent=searchcontent;
	}
	
	public String getSearchcontent() {
		return searchcontent;
	}

	public void setSearchcontent(String searchcontent) {
		this.searchcontent = searchcontent;
	}
	
}
