/*
 * Process-wide static fields holding the signed-in user's id, token, profile details and app
 * flags, shared by every caller without an instance.
 */
package com.pelviza.utils;

import com.pelviza.util.bean.StuFinishBean;

public class StaticData {
	
	public static StuFinishBean sch_bean;
	public static int time_num = 0;
	public static int UserId = 0;
	public static String Token = "";
	public static boolean Main_View_Flag=true;//返回首页是否刷新
	public static String nickName = "";
	public static String phoneNum = "";
	public static int isbigcustomer = 0;//是否为大中客户

	public static boolean IS_NEW_VERSION = false;
	public static int APP_TYPE_FLAG = 1; //1正式,2开发,3测试,4成都 
	public static String LOGIN_IP="";
	
	public static String user_img_path = "";
	public static String user_nick_name = "";
	public static String user_phone = "";
	public static String user_yqm = "";
	public static String username = "";
	public static String password = "";
	public static int user_xueke_type = -1;
	public static boolean IS_OLD_USERNAME = false;

	/**
	 * Resets sch_bean and the user_* profile fields only; UserId, Token, username, password,
	 * nickName, phoneNum and the flags keep their values.
	 */
	public static void clear(){
		sch_bean=null;
		user_img_path="";
		user_nick_name="";
		user_phone="";
		user_yqm="";
		user_xueke_type=-1;		
		user_img_path="";
	}
}
