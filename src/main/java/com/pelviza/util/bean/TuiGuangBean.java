/*
 * Plain data holder for a name, a phone number and an integer amount; the fields are public, so
 * the getters and setters are optional ways in.
 */
package com.pelviza.util.bean;

public class TuiGuangBean {

	public String realname;
	public String userphone;
	public int amount;
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getUserphone() {
		return userphone;
	}
	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	
}
