/*
 * The logged-in user's profile as read-only fields: role, names, phone, avatar file, school,
 * subject, exam type and several counters; there are no setters, and ErrorListenerUtils clears the
 * whole object from the application when the session is lost.
 */
package com.pelviza.util.bean;

/**
 * 登录用户的资料
 */
public class User {
	private String rolekey;
	private String nickname;
	private String realname;
	private String mobilephone;
	private String headfile;
	private String initcode;
	private int schoolid;
	private String schoolname;
	private int subid;
	private String subname;
	private int examtype;
	private int isbigcustomer;
	/**
	 * The counters are ints, so values that were never set read as 0.
	 */
	private int creditcnt;
	private int surplusexamcurrency;

	public String getRolekey() {
		return rolekey;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRealname() {
		return realname;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getHeadfile() {
		return headfile;
	}

	public String getInitcode() {
		return initcode;
	}

	public int getSchoolid() {
		return schoolid;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public int getSubid() {
		return subid;
	}

	public String getSubname() {
		return subname;
	}

	public int getExamtype() {
		return examtype;
	}

	public int getIsbigcustomer() {
		return isbigcustomer;
	}

	public int getCreditcnt() {
		return creditcnt;
	}

	public int getSurplusexamcurrency() {
		return surplusexamcurrency;
	}
}
