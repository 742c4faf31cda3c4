/*
 * Plain data holder for eight values about one entry: a title, a file name, an id, a close flag, a
 * currency value, a view count, a level and a long time value. Each field is public and has a
 * getter and setter that only read or write it, with no checks.
 */
package com.pelviza.util.bean;

public class ChongCiBean {

	public String papertitle;
	public String filename;
	public int paperid;
	public int closeflag;
	public int currency;
	public int paperviewnum;
	public int paperlevel;
	/**
	 * The only long field; its accessors keep this exact spelling (getRelasetime, setRelasetime),
	 * so code that matches on the name must use it as written.
	 */
	public long relasetime;
	
	public String getPapertitle() {
		return papertitle;
	}
	public void setPapertitle(String papertitle) {
		this.papertitle = papertitle;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public int getPaperid() {
		return paperid;
	}
	public void setPaperid(int paperid) {
		this.paperid = paperid;
	}
	public int getCloseflag() {
		return closeflag;
	}
	public void setCloseflag(int closeflag) {
		this.closeflag = closeflag;
	}
	public int getCurrency() {
		return currency;
	}
	public void setCurrency(int currency) {
		this.currency = currency;
	}
	public int getPaperviewnum() {
		return paperviewnum;
	}
	public void setPaperviewnum(int paperviewnum) {
		this.paperviewnum = paperviewnum;
	}
	public int getPaperlevel() {
		return paperlevel;
	}
	public void setPaperlevel(int paperlevel) {
		this.paperlevel = paperlevel;
	}
	public long getRelasetime() {
		return relasetime;
	}
	public void setRelasetime(long relasetime) {
		this.relasetime = relasetime;
	}
	
}
