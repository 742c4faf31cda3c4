/*
 * Plain data holder for a file name, a title and an integer sort number; all three fields are
 * public, and each has a getter and setter that only pass the value through.
 */
package com.pelviza.util.bean;

public class BannerInfo {

	public String filename;
	public String bannertitle;
	public int sortno;
	
	public String getBannertitle() {
		return bannertitle;
	}
	public void setBannertitle(String bannertitle) {
		this.bannertitle = bannertitle;
	}
	public int getSortno() {
		return sortno;
	}
	public void setSortno(int sortno) {
		this.sortno = sortno;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
}
