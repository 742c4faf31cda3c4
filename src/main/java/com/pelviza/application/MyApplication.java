/*
 * Holds process-wide state shared by activities and fragments. It keeps the activity manager and
 * BaseConfig created in onCreate, the logged-in User, and host/port pairs for several servers.
 * Each setter stores a host and port, and the matching getter joins them into an http URL. The
 * role and customer checks read fields of the stored User.
 */
package com.pelviza.application;

import android.app.Application;

import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.User;
import com.pelviza.utils.MyActivityManager;

import java.util.UUID;

public class MyApplication extends Application {
	/**
	 * Role keys that isTeacher and isStudent match exactly, using case-sensitive equals.
	 */
	public  static String TEACHER_TYPE="teacher";
	public  static String STUDENT_TYPE="student";
	
	

	public MyActivityManager activity_manager;

	public BaseConfig baseConfig = null;
	public User user;
	
	public String host = "";
	public int port = 0;
	public String login_host = "";
	public int login_port = 0;
	public String file_host = "";
	public int file_port = 0;
	public String api_host = "";
	public int api_port = 0;
	public String pay_host = "";
	public int pay_port = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		
		this.activity_manager = MyActivityManager.getInstance();
		
		this.baseConfig = new BaseConfig(this);
	}

	public BaseConfig getConfig() {
		return this.baseConfig;
	}

	/** The logged-in user, null when nobody is; getUser() is taken by ContextWrapper. */
	public User getCurrentUser() {
		return this.user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Needs setUser to have stored a non-null user, and the role key must equal "teacher" exactly.
	 */
	public boolean isTeacher() {
		return this.user.getRolekey().equals(TEACHER_TYPE);
	}

	public boolean isStudent() {
		return this.user.getRolekey().equals(STUDENT_TYPE);
	}

	/**
	 * Each call yields a new name: a random UUID with its dashes stripped, which is 32 hex
	 * characters, between the fixed prefix and ".jpg".
	 */
	public String getUserImageFilePath() {
		return "gkzx/3-"
				+ UUID.randomUUID().toString().replaceAll("\\-", "") + ".jpg";
	}

	public void setHost(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setLoginHost(String login_host, int login_port) {
		this.login_host = login_host;
		this.login_port = login_port;
	}

	public void setFileHost(String file_host, int file_port) {
		this.file_host = file_host;
		this.file_port = file_port;
	}
	public void setPayHost(String pay_host, int pay_port) {
		this.pay_host = pay_host;
		this.pay_port = pay_port;
	}

	public String getHost() {
		return "http://" + this.host + ":" + this.port;
	}

	public String getLoginHost() {
		return "http://" + this.login_host + ":" + this.login_port;
	}

	public String getFileHost() {
		return "http://" + this.file_host + ":" + this.file_port;
	}
	public String getPayHost() {
		return "http://" + this.pay_host + ":" + this.pay_port;
	}

	public boolean isBigcustomer() {
		int isbigcustomer = this.user.getIsbigcustomer();
		// Any nonzero flag counts as a big customer, not only 1.
		return isbigcustomer == 0 ? false : true;
	}

}
