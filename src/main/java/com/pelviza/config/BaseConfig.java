/*
 * Wraps every server call the screens make. Each public method builds a parameter map, picks a
 * host that getSysGslbServers stored on MyApplication, and sends the request through post. post
 * attaches the session token from StaticData, parses the JSON reply with Gson into the requested
 * bean class, and hands it to a callback, usually a method on the calling screen reached by
 * casting the Context. The calls must run in order: getSysGslbServers fills the main, login, file
 * and pay hosts, then postAuthorize stores the user id and token that later calls send. Most
 * screens share one static ProgressDialog, which the caller opens and post dismisses when any
 * reply or error arrives.
 */
package com.pelviza.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelviza.activity.DailyQuestionDetailActivity;
import com.pelviza.activity.GongGaoActivity;
import com.pelviza.activity.GongGaoSecondActivity;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.ReserveLastActivity;
import com.pelviza.activity.SearchActivity;
import com.pelviza.activity.SelectTypeActivity_;
import com.pelviza.activity.UserMainActivity_;
import com.pelviza.activity.english.EngChongCi2Activity;
import com.pelviza.activity.english.EngChongCiActivity;
import com.pelviza.activity.english.EngKaoDian3Activity;
import com.pelviza.activity.english.EngKaoDian4Activity;
import com.pelviza.activity.english.EngKaoDianActivity;
import com.pelviza.activity.english.EngYueDuActivity;
import com.pelviza.activity.english.TingLiActivity;
import com.pelviza.activity.pay.PayOneActivity;
import com.pelviza.activity.payManager.PayManagerActivity;
import com.pelviza.activity.payManager.PayManagerActivity2;
import com.pelviza.activity.payManager.PayManagerActivity3;
import com.pelviza.activity.register.RigisterUserActivity;
import com.pelviza.activity.register.StuGetSchActivity;
import com.pelviza.activity.register.StuRigisterActivity;
import com.pelviza.activity.register.TchGetSchActivity;
import com.pelviza.activity.register.TeacherRigisterActivity;
import com.pelviza.activity.shuxue.ShuChongCi2Activity;
import com.pelviza.activity.shuxue.ShuChongCiActivity;
import com.pelviza.activity.shuxue.ShuKaoDian3Activity;
import com.pelviza.activity.shuxue.ShuKaoDian4Activity;
import com.pelviza.activity.shuxue.ShuKaoDianActivity;
import com.pelviza.activity.user.SchoolDataActivity;
import com.pelviza.activity.user.TuiGuangActivity;
import com.pelviza.activity.yuwen.ChongCi2Activity;
import com.pelviza.activity.yuwen.ChongCiActivity;
import com.pelviza.activity.yuwen.DailyQuestionActivity;
import com.pelviza.activity.yuwen.KaoDian3Activity;
import com.pelviza.activity.yuwen.KaoDianActivity;
import com.pelviza.activity.yuwen.YueDuActivity;
import com.pelviza.application.MyApplication;
import com.pelviza.util.bean.BaseListResult;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.Result;
import com.pelviza.util.bean.User;
import com.pelviza.utils.ErrorListenerUtils;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 与服务器的接口：每个调用发送请求，用 Gson 解析应答，再交给调用的界面
 */
public class BaseConfig {
	private static final String TAG = "BaseConfig";

	/**
	 * Subject ids, sent as the subid parameter.
	 */
	public static final int YUWEN_SUBID = 1;
	public static final int SHUXUE_SUBID = 2;
	public static final int ENGLISH_SUBID = 3;

	/** 训练题的类别 */
	public static final int YUWEN_YUEDU_KEY = 1;
	/**
	 * Values for the trainkey parameter of the training-question lists.
	 */
	public static final int YUWEN_XIEZUO_KEY = 2;
	public static final int ENGLISH_YUEDU_KEY = 3;
	public static final int ENGLISH_BIAODA_KEY = 4;
	public static final int ENGLISH_TINGLI_KEY = 5;

	/**
	 * Static, so it is shared by every instance and every screen. It holds the Context of the
	 * screen that opened it until cancelDialog runs, and at most one is referenced at a time
	 * because show dismisses the previous one first.
	 */
	private static ProgressDialog dialog;

	/**
	 * Supplies the hosts, the current user and the activity manager that screens are popped from.
	 */
	private MyApplication m_application;

	public BaseConfig(MyApplication application) {
		this.m_application = application;
	}

	/** 加载中，用户不能关闭 */
	public static void showDialogNoDie(Context context) {
		// Static, so a screen can call it without an instance.
		show(context, false);
	}

	/** 加载中，用户可以关闭 */
	public void showDialog(Context context) {
		// Uses no instance state; it is an instance method only in how it is called.
		show(context, true);
	}

	private static void show(Context context, boolean cancelable) {
		// Without this, a second call would overwrite the field and leave the first dialog on
		// screen with no reference to dismiss it.
		cancelDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(cancelable);
		// Touching outside never closes it; when cancelable, only the back key does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void cancelDialog() {
		// With no dialog open this does nothing, so every reply path can call it unconditionally.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Callback for a parsed reply; callers pass lambdas or method references to screen methods.
	 */
	interface Answer<T> {
		void on(T bean);
	}

	/**
	 * POSTs params as JSON with the session token, parses the answer as type and hands it on.
	 * A failed request shows a toast.
	 */
	private <T> void post(final Context context, RequestQueue queue, String url, Map<String, Object> params,
			final Class<T> type, final Answer<T> answer) {
		// new JSONObject(params) turns the map into the request body, for example
		// {"username":"a","password":"b"}.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response -> " + response.toString());
						// Closes the shared dialog whichever request opened it, so the first reply
						// to arrive closes it even while another request is still pending.
						cancelDialog();
						// The screen's callback runs before pushOutOfApp sees the result code;
						// optInt gives 0 when "result" is missing.
						answer.on(new Gson().fromJson(response.toString(), type));
						ErrorListenerUtils.pushOutOfApp(response.optInt("result"), context, m_application);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// getMessage() can be null; String.valueOf turns that into the text
						// "null".
						Log.e(TAG, String.valueOf(error.getMessage()), error);
						cancelDialog();
						// On failure the Answer is never called, so a screen waiting for data only
						// gets this toast.
						Utils.setToast(context, "网络连接失败");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Sent with every request. Authorization is "Token" followed directly by
				// StaticData.Token, which holds whatever postAuthorize last stored, or the value
				// postSignout set.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization", "Token" + StaticData.Token);
				return headers;
			}
		};
		// The request runs asynchronously; Volley delivers the listeners on the main thread.
		queue.add(request);
	}

	/** 考生(APP_TYPE_FLAG 0)或教师(1)的服务器 */
	private String getGslbHost() {
		// Flag 1 selects the first host; any other value selects the second.
		return StaticData.APP_TYPE_FLAG == 1 ? "http://server-one.example:80" : "http://server-two.example:80";
	}

	/**
	 * 获取各服务器的地址
	 */
	public void getSysGslbServers(final Context context, final RequestQueue queue, final boolean auto) {
		// Sends an empty body and opens no dialog of its own.
		post(context, queue, getGslbHost() + "/sysGslb/api/getSysGslbServers", new HashMap<String, Object>(),
				BaseResult.class, bean -> {
					// Any nonzero result is a failure: the description is shown and no host is
					// changed.
					if (bean.getResult() != 0) {
						Utils.setToast(context, bean.getDescription());
						return;
					}
					Map<String, Object> data = bean.getData();
					// Gson reads JSON numbers in a Map<String, Object> as Double, so a port of 80
					// arrives as 80.0 and DoubleToInt turns it back into 80.
					m_application.setHost(Utils.getStr(data.get("host")), Utils.DoubleToInt(data.get("port")));
					m_application.setLoginHost(Utils.getStr(data.get("loginHost")), Utils.DoubleToInt(data.get("loginPort")));
					m_application.setFileHost(Utils.getStr(data.get("fileHost")), Utils.DoubleToInt(data.get("filePort")));
					m_application.setPayHost(Utils.getStr(data.get("payHost")), Utils.DoubleToInt(data.get("payPort")));
					// With auto, it logs in again with the credentials held in StaticData;
					// otherwise it opens the login screen.
					if (auto) {
						postAuthorize(context, queue, StaticData.username, StaticData.password, true);
					} else {
						Utils.startActivity(context, LoginActivity.class);
					}
				});
	}

	/**
	 * Takes alternating keys and values, so params("level", 0, "parentid", 5) gives {level=0,
	 * parentid=5}. Keys must be Strings, an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key, and a repeated key keeps its later value. The map is a mutable HashMap, which
	 * getPage relies on.
	 */
	private static Map<String, Object> params(Object... pairs) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], pairs[i + 1]);
		}
		return params;
	}

	/** 没有回调的调用：提示服务器的说明，成功后按需关闭界面 */
	private void toastOutcome(final Context context, RequestQueue queue, String url, Map<String, Object> params,
			final boolean closeOnSuccess) {
		// The server's description is shown whether the call succeeded or failed.
		post(context, queue, url, params, Result.class, bean -> {
			Utils.setToast(context, bean.getDescription());
			// Closing needs the Context to be an Activity; the cast throws otherwise.
			if (bean.getResult() == 0 && closeOnSuccess) {
				m_application.activity_manager.popOneActivity((Activity) context);
			}
		});
	}

	/** 修改资料：成功时服务器返回用户的新资料，设为当前用户后交给 done */
	private void postProfile(final Context context, RequestQueue queue, String path, Map<String, Object> params,
			final Answer<User> done) {
		// Opens the closable dialog, which post dismisses when the reply arrives.
		showDialog(context);
		post(context, queue, m_application.getHost() + path, params, BaseResult.class, bean -> {
			Utils.setToast(context, bean.getDescription());
			if (bean.getResult() == 0) {
				// The data map is written back to JSON and read again as a User, which turns the
				// untyped map into the bean.
				User user = new Gson().fromJson(new Gson().toJson(bean.getData()), User.class);
				// The current user is replaced before done runs, so done and any later screen see
				// the new profile.
				m_application.setUser(user);
				done.on(user);
			}
		});
	}

	/** 修改资料，成功后关闭界面 */
	private void postProfile(final Context context, RequestQueue queue, String path, Map<String, Object> params) {
		// By default a successful edit closes the editing screen.
		postProfile(context, queue, path, params, user -> m_application.activity_manager.popOneActivity((Activity) context));
	}

	/**
	 * 登录：成功后保存用户名和密码，设置用户，进入主界面；auto 为启动时的自动登录，失败时转到登录界面
	 */
	public void postAuthorize(final Context context, RequestQueue queue, final String username, final String password,
			final boolean auto) {
		// The login dialog cannot be closed by the user, so the screen stays blocked until the
		// reply or error arrives.
		showDialogNoDie(context);
		post(context, queue, m_application.getLoginHost() + "/login/authorize",
				params("username", username, "password", password), BaseResult.class, bean -> {
					// When auto login fails, the user is sent to the login screen so startup does
					// not stop on the current screen.
					if (bean.getResult() != 0) {
						Utils.setToast(context, bean.getDescription());
						if (auto) {
							Utils.startActivity(context, LoginActivity.class);
						}
						return;
					}
					// The credentials are saved for the next automatic login; commit writes them
					// synchronously.
					SharedPreferences.Editor edit = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
					edit.putString("username", username);
					edit.putString("password", password);
					edit.commit();
					Map<String, Object> data = bean.getData();
					// The user is nested under "user", while userid and token are separate keys in
					// data.
					User user = new Gson().fromJson(new Gson().toJson(data.get("user")), User.class);
					StaticData.UserId = Utils.DoubleToInt(data.get("userid"));
					// The token stored here is read by getHeaders on every later request.
					StaticData.Token = Utils.getStr(data.get("token"));
					StaticData.phoneNum = user.getMobilephone();
					StaticData.user_phone = user.getMobilephone();
					m_application.setUser(user);
					// Opens the main screen; the current screen is not closed here.
					Utils.startActivity(context, UserMainActivity_.class);
				});
	}

	/** 退出登录，回到选择身份的界面 */
	public void postSignout(final Context context, RequestQueue queue) {
		// The callback ignores the result code, so the local session is cleared on any parsed
		// reply; after a network failure nothing is cleared.
		post(context, queue, m_application.getLoginHost() + "/login/signout", params(), Result.class,
				bean -> {
					// Session state is cleared before all screens are finished and the selection
					// screen is started from the old Context.
					StaticData.UserId = 0;
					StaticData.Token = "";
					StaticData.clear();
					m_application.setUser(null);
					m_application.activity_manager.finishAllActivity();
					Utils.startActivity(context, SelectTypeActivity_.class);
				});
	}

	/** 注册的短信验证码 */
	public void postPhoneNum(Context context, RequestQueue queue, String mobilephone) {
		// No dialog is opened for a code request.
		toastOutcome(context, queue, m_application.getLoginHost() + "/login/getRegisterSmsCode",
				params("mobilephone", mobilephone), false);
	}

	/** 注册时选择的学校 */
	private static int registeredSchool() {
		// Gives 0 when no school has been chosen.
		return StaticData.sch_bean == null ? 0 : StaticData.sch_bean.getSchoolid();
	}

	public void postStuRegister(final Context context, RequestQueue queue, String smscode, String mobilephone,
			String password, String rolekey) {
		showDialog(context);
		post(context, queue, m_application.getLoginHost() + "/login/register",
				params("smscode", smscode, "mobilephone", mobilephone, "password", password, "rolekey", rolekey,
						"schoolid", registeredSchool()),
				BaseResult.class, bean -> {
					// On success the screen's own dialog is shown. A Context that is neither
					// StuRigisterActivity nor RigisterUserActivity throws ClassCastException.
					if (bean.getResult() != 0) {
						Utils.setToast(context, bean.getDescription());
					} else if (context instanceof StuRigisterActivity) {
						((StuRigisterActivity) context).showDialog();
					} else {
						((RigisterUserActivity) context).showDialog();
					}
				});
	}

	public void postTchRegister(final Context context, RequestQueue queue, String smscode, String mobilephone,
			String password) {
		showDialog(context);
		// Same endpoint as postStuRegister, but with the teacher role fixed and the initcode from
		// the reply passed to the screen.
		post(context, queue, m_application.getLoginHost() + "/login/register",
				params("smscode", smscode, "mobilephone", mobilephone, "password", password, "rolekey",
						MyApplication.TEACHER_TYPE, "schoolid", registeredSchool()),
				BaseResult.class, bean -> {
					if (bean.getResult() != 0) {
						Utils.setToast(context, bean.getDescription());
					} else {
						((TeacherRigisterActivity) context).showDialog(Utils.getStr(bean.getData().get("initcode")));
					}
				});
	}

	/** 省(level 0)、市(1)、区(2)的列表，交给界面的 getSheng、getShi、getQu */
	private void getAreas(Context context, RequestQueue queue, int level, int parentId, Answer<BaseListResult> sheng,
			Answer<BaseListResult> shi, Answer<BaseListResult> qu) {
		// The captured level picks the callback: 0 goes to sheng, 1 to shi, and any other value to
		// qu; for example, level 2 goes to qu.
		post(context, queue, m_application.getHost() + "/sysArea/api/getAreaList",
				params("level", level, "parentid", parentId), BaseListResult.class,
				bean -> (level == 0 ? sheng : level == 1 ? shi : qu).on(bean));
	}

	public void getSheng(Context context, RequestQueue queue, int level, int parentId) {
		// The cast throws if the Context is any other screen; the method references are bound to
		// this screen object.
		StuGetSchActivity screen = (StuGetSchActivity) context;
		getAreas(context, queue, level, parentId, screen::getSheng, screen::getShi, screen::getQu);
	}

	public void getTchSheng(Context context, RequestQueue queue, int level, int parentId) {
		TchGetSchActivity screen = (TchGetSchActivity) context;
		getAreas(context, queue, level, parentId, screen::getSheng, screen::getShi, screen::getQu);
	}

	private void getSchools(Context context, RequestQueue queue, int sheng, int shi, int qu, Answer<BaseResult> answer) {
		// The three ids are sent as province, city and district.
		post(context, queue, m_application.getHost() + "/sysSchool/api/getSchoolList",
				params("provinceid", sheng, "cityid", shi, "districtid", qu), BaseResult.class, answer);
	}

	public void postStuSchool(final Context context, RequestQueue queue, int sheng, int shi, int qu) {
		getSchools(context, queue, sheng, shi, qu, bean -> ((StuGetSchActivity) context).getSchools(bean));
	}

	public void postTchSchool(final Context context, RequestQueue queue, int sheng, int shi, int qu) {
		getSchools(context, queue, sheng, shi, qu, bean -> ((TchGetSchActivity) context).getSchools(bean));
	}

	private void getSubjects(Context context, RequestQueue queue, Answer<BaseResult> answer) {
		// Sends an empty body; the two public callers differ only in which screen gets the list.
		post(context, queue, m_application.getHost() + "/sysSubject/api/getSubjectList", params(), BaseResult.class,
				answer);
	}

	public void getSubject(final Context context, RequestQueue queue) {
		getSubjects(context, queue, bean -> ((TeacherRigisterActivity) context).getSubjectBean(bean));
	}

	public void getSubject2(final Context context, RequestQueue queue) {
		getSubjects(context, queue, bean -> ((SchoolDataActivity) context).getSubjectBean(bean));
	}

	/** 找回密码的短信验证码 */
	public void getPasswordResetSmsCode(Context context, RequestQueue queue, String mobilephone) {
		toastOutcome(context, queue, m_application.getLoginHost() + "/login/getPasswordResetSmsCode",
				params("mobilephone", mobilephone), false);
	}

	public void postPasswordBySmsCode(Context context, RequestQueue queue, String mobilephone, String smscode,
			String newpassword) {
		// Opens a dialog, then closes the screen once the server reports success.
		showDialog(context);
		toastOutcome(context, queue, m_application.getLoginHost() + "/login/resetPasswordBySmsCode",
				params("mobilephone", mobilephone, "smscode", smscode, "newpassword", newpassword), true);
	}

	public void postChangeEditUserNickName(Context context, RequestQueue queue, String nickname) {
		postProfile(context, queue, "/sysUser/api/editNickName", params("nickname", nickname));
	}

	public void postupdatePassword(final Context context, RequestQueue queue, String password, final String newpassword) {
		showDialog(context);
		// Uses the login host. On success the saved password and StaticData.password are both
		// updated, so the next automatic login uses the new one.
		post(context, queue, m_application.getLoginHost() + "/sysUser/api/updatePassword",
				params("password", password, "newpassword", newpassword), Result.class, bean -> {
					Utils.setToast(context, bean.getDescription());
					if (bean.getResult() == 0) {
						context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
								.putString("password", newpassword).commit();
						StaticData.password = newpassword;
						m_application.activity_manager.popOneActivity((Activity) context);
					}
				});
	}

	/** 更换手机号的短信验证码 */
	public void postChangePhoneNum(Context context, RequestQueue queue, String mobilephone) {
		// Unlike the other code requests, this one goes to the main host.
		toastOutcome(context, queue, m_application.getHost() + "/sysUser/api/getChangePhoneSmsCode",
				params("mobilephone", mobilephone), false);
	}

	/** 更换手机号：手机号也是登录名，保存的用户名随之改变 */
	public void postChangeCheckCaptcha(final Context context, RequestQueue queue, final String mobilephone, String smscode) {
		// The phone number is also the login name, so the saved username and the cached numbers
		// follow it.
		postProfile(context, queue, "/sysUser/api/changePhoneNum", params("mobilephone", mobilephone, "smscode", smscode),
				user -> {
					context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("username", mobilephone)
							.commit();
					// A chained assignment sets all three fields to the same number.
					StaticData.username = StaticData.phoneNum = StaticData.user_phone = mobilephone;
					m_application.activity_manager.popOneActivity((Activity) context);
				});
	}

	/** 新头像：留在个人信息界面，它已显示新头像 */
	public void postEditUserHead(Context context, RequestQueue queue, String filename) {
		// The empty callback keeps the screen open; postProfile has already set the new user.
		postProfile(context, queue, "/sysUser/api/editUserHead", params("headfile", filename), user -> {
		});
	}

	public void postTehExamInfoSet(Context context, RequestQueue queue, int schoolid, String rolekey, int subid) {
		// Uses the same endpoint as postStuExamInfoSet, but sends subid where the student call
		// sends examtype.
		postProfile(context, queue, "/sysUser/api/examInfoSet",
				params("schoolid", schoolid, "rolekey", rolekey, "subid", subid));
	}

	public void postStuExamInfoSet(Context context, RequestQueue queue, int schoolid, String rolekey, int examtype) {
		postProfile(context, queue, "/sysUser/api/examInfoSet",
				params("schoolid", schoolid, "rolekey", rolekey, "examtype", examtype));
	}

	public void postInvitationCodeSet(final Context context, RequestQueue queue, final String invitationcode) {
		postProfile(context, queue, "/sysUser/api/invitationCodeSet", params("invitationcode", invitationcode), user -> {
			// Kept locally after the server accepts the code, then the screen closes.
			StaticData.user_yqm = invitationcode;
			m_application.activity_manager.popOneActivity((Activity) context);
		});
	}

	public void postAddSysSuggestion(Context context, RequestQueue queue, String content, String versionName) {
		showDialog(context);
		// userid is 0 until a login has stored one.
		toastOutcome(context, queue, m_application.getHost() + "/sysSuggestion/api/addSysSuggestion",
				params("userid", StaticData.UserId, "content", content, "versionname", versionName), true);
	}

	/** 教师推广的学生 */
	public void postTeacherDistanceStudent(final Context context, RequestQueue queue, String initcode) {
		// Opens no dialog; the list goes to the screen as received.
		post(context, queue, m_application.getHost() + "/sysUser/api/teacherDistanceStudent",
				params("initcode", initcode), BaseListResult.class, bean -> ((TuiGuangActivity) context).setList(bean));
	}

	private void getExamAmount(Context context, RequestQueue queue, Answer<BaseResult> answer) {
		// Goes to the pay host; the three public callers differ only in which screen gets the
		// balance.
		post(context, queue, m_application.getPayHost() + "/tsCurrency/api/getExamAmount",
				params("userid", StaticData.UserId), BaseResult.class, answer);
	}

	/** 考题币余额 */
	public void postPayExamAmount(final Context context, RequestQueue queue) {
		getExamAmount(context, queue, bean -> ((PayOneActivity) context).setBean(bean));
	}

	public void postExamAmount(final Context context, RequestQueue queue) {
		getExamAmount(context, queue, bean -> ((PayManagerActivity) context).setBean(bean));
	}

	public void postExamAmount1(final Context context, RequestQueue queue) {
		getExamAmount(context, queue, bean -> ((ReserveLastActivity) context).setBean(bean));
	}

	/** 充值记录 */
	public void postRecharge(final Context context, RequestQueue queue) {
		// The recharge and consumption lists go to the pay host, unlike the other lists.
		post(context, queue, m_application.getPayHost() + "/tsCurrency/api/getRecharge",
				params("userid", StaticData.UserId), BaseListResult.class, bean -> ((PayManagerActivity2) context).getList(bean));
	}

	/** 消费记录 */
	public void postConsumption(final Context context, RequestQueue queue) {
		post(context, queue, m_application.getPayHost() + "/tsCurrency/api/getConsumption",
				params("userid", StaticData.UserId), BaseListResult.class, bean -> ((PayManagerActivity3) context).getList(bean));
	}

	/** 用户的公告 */
	public void sysNoticeList(final Context context, RequestQueue queue) {
		post(context, queue, m_application.getHost() + "/sysNotice/api/getNoticeList",
				params("userid", StaticData.UserId), BaseListResult.class, bean -> ((GongGaoActivity) context).getNoticeList(bean));
	}

	public void sysNoticeInfo(final Context context, RequestQueue queue, Integer noticeid) {
		post(context, queue, m_application.getHost() + "/sysNotice/api/getNoticeInfo",
				params("userid", StaticData.UserId, "noticeid", noticeid), BaseResult.class,
				bean -> ((GongGaoSecondActivity) context).getNoticeItem(bean));
	}

	/** 公告标为已读 */
	public void updateNoticeRead(Context context, RequestQueue queue, Integer noticeid) {
		// The reply is ignored, but post still dismisses the shared dialog and checks the result
		// code.
		post(context, queue, m_application.getHost() + "/sysNotice/api/updateNoticeRead",
				params("userid", StaticData.UserId, "noticeid", noticeid), Result.class, bean -> {
				});
	}

	/** 预定的封面和各科的价格 */
	public void getBookInfo(final Context context, RequestQueue queue) {
		// The reply goes to ReserveLastActivity.addBean; the balance for the same screen comes
		// from postExamAmount1.
		post(context, queue, m_application.getHost() + "/tsCoverInfo/api/getCoverInfo",
				params("userid", StaticData.UserId), BaseResult.class, bean -> ((ReserveLastActivity) context).addBean(bean));
	}

	/** 分页的列表：第 1 页交给 first（替换列表），以后的页交给 more（追加） */
	private void getPage(Context context, RequestQueue queue, String path, Map<String, Object> params, int page,
			int rows, Answer<BaseResult> first, Answer<BaseResult> more) {
		// Adds to the caller's map in place, overwriting any earlier userid, page or rows.
		params.put("userid", StaticData.UserId);
		params.put("page", page);
		params.put("rows", rows);
		// Only page 1 goes to first; any other value goes to more. For example, page 3 appends,
		// and so would page 0.
		post(context, queue, m_application.getHost() + path, params, BaseResult.class, page == 1 ? first : more);
	}

	/** 某科的考点 */
	private void getKeyPoints(Context context, RequestQueue queue, int subid, int page, int rows,
			Answer<BaseResult> first, Answer<BaseResult> more) {
		// Sends subid and returns one page of key points.
		getPage(context, queue, "/tsKeyPoint/api/getKeyPointList", params("subid", subid), page, rows, first, more);
	}

	/** 考点的习题 */
	private void getQuestions(Context context, RequestQueue queue, int pointid, int page, int rows,
			Answer<BaseResult> first, Answer<BaseResult> more) {
		// Sends pointid and returns one page of questions.
		getPage(context, queue, "/tsQuestionInfo/api/getQuestionList", params("pointid", pointid), page, rows, first,
				more);
	}

	/** 专项训练题（阅读、写作、表达、听力） */
	private void getTrainQuestions(Context context, RequestQueue queue, int trainkey, int page, int rows,
			Answer<BaseResult> first, Answer<BaseResult> more) {
		// Sends trainkey and returns one page of training questions.
		getPage(context, queue, "/tsQuestionInfo/api/getTrainQuestionList", params("trainkey", trainkey), page, rows,
				first, more);
	}

	/** 某科的试卷 */
	private void getExamPapers(Context context, RequestQueue queue, int subid, int page, int rows,
			Answer<BaseResult> first, Answer<BaseResult> more) {
		// Sends subid and returns one page of exam papers.
		getPage(context, queue, "/tsExamPaper/api/getExamPaperList", params("subid", subid), page, rows, first, more);
	}

	/** 试卷里的试题 */
	private void getPaperQuestionIds(Context context, RequestQueue queue, int paperid, Answer<BaseListResult> answer) {
		// Not paged: returns the whole id list in one reply.
		post(context, queue, m_application.getHost() + "/tsExamPaper/api/getQuestionIdList",
				params("userid", StaticData.UserId, "paperid", paperid), BaseListResult.class, answer);
	}

	public void getKeyPointList(Context context, RequestQueue queue, int subid, int page, int rows) {
		KaoDianActivity screen = (KaoDianActivity) context;
		// Page 1 replaces the screen's list through setBean; later pages append through addBean.
		getKeyPoints(context, queue, subid, page, rows, screen::setBean, screen::addBean);
	}

	public void getQuestionList(Context context, RequestQueue queue, int pointid, int page, int rows) {
		KaoDian3Activity screen = (KaoDian3Activity) context;
		getQuestions(context, queue, pointid, page, rows, screen::setBean, screen::addBean);
	}

	public void getTrainQuestionList(Context context, RequestQueue queue, int trainkey, int page, int rows) {
		YueDuActivity screen = (YueDuActivity) context;
		getTrainQuestions(context, queue, trainkey, page, rows, screen::setBean, screen::addBean);
	}

	public void getExamPaperList(Context context, RequestQueue queue, int subid, int page, int rows) {
		ChongCiActivity screen = (ChongCiActivity) context;
		getExamPapers(context, queue, subid, page, rows, screen::setBean, screen::addBean);
	}

	public void getQuestionIdList(final Context context, RequestQueue queue, int paperid) {
		getPaperQuestionIds(context, queue, paperid, bean -> ((ChongCi2Activity) context).getIDList(bean));
	}

	public void getShuKeyPointList(Context context, RequestQueue queue, int subid, int page, int rows) {
		ShuKaoDianActivity screen = (ShuKaoDianActivity) context;
		getKeyPoints(context, queue, subid, page, rows, screen::setBean, screen::addBean);
	}

	public void getShuQuestionList(Context context, RequestQueue queue, int pointid, int page, int rows) {
		ShuKaoDian3Activity screen = (ShuKaoDian3Activity) context;
		getQuestions(context, queue, pointid, page, rows, screen::setBean, screen::addBean);
	}

	public void getShuExamPaperList(Context context, RequestQueue queue, int subid, int page, int rows) {
		ShuChongCiActivity screen = (ShuChongCiActivity) context;
		getExamPapers(context, queue, subid, page, rows, screen::setBean, screen::addBean);
	}

	public void getShuQuestionIdList(final Context context, RequestQueue queue, int paperid) {
		getPaperQuestionIds(context, queue, paperid, bean -> ((ShuChongCi2Activity) context).getIDList(bean));
	}

	/** 用考题币解锁数学试题 */
	public void postShuQuestionUnlock(Context context, RequestQueue queue, int questionid, String rolekey,
			int currency) {
		// The cast throws unless the Context is ShuKaoDian4Activity.
		unlockQuestion(context, queue, questionid, rolekey, currency, ((ShuKaoDian4Activity) context)::setJieSuo);
	}

	/** 某科(subid 1、2、3)的每日一题；keyword 不空时只要标题里有它的 */
	private void getDailyQuestions(Context context, RequestQueue queue, int subid, int page, int rows, String keyword,
			Answer<BaseResult> first, Answer<BaseResult> more) {
		// The keyword is sent as given, together with the paging values.
		getPage(context, queue, "/tsDailyQuestion/api/getDailyQuestionList", params("subid", subid, "keyword", keyword),
				page, rows, first, more);
	}

	public void postDailyQuestionList(Context context, RequestQueue queue, int subid, int page, int rows,
			String keyword) {
		DailyQuestionActivity screen = (DailyQuestionActivity) context;
		// DailyQuestionActivity and SearchActivity share this request and differ only in the
		// screen that receives it.
		getDailyQuestions(context, queue, subid, page, rows, keyword, screen::setDailyBean, screen::addDailyBean);
	}

	public void postSearchDailyQuestionList(Context context, RequestQueue queue, int subid, int page, int rows,
			String keyword) {
		SearchActivity screen = (SearchActivity) context;
		getDailyQuestions(context, queue, subid, page, rows, keyword, screen::setDailyBean, screen::addDailyBean);
	}

	public void getEngKeyPointList(Context context, RequestQueue queue, int subid, int page, int rows) {
		EngKaoDianActivity screen = (EngKaoDianActivity) context;
		getKeyPoints(context, queue, subid, page, rows, screen::setBean, screen::addBean);
	}

	public void getEngQuestionList(Context context, RequestQueue queue, int pointid, int page, int rows) {
		EngKaoDian3Activity screen = (EngKaoDian3Activity) context;
		getQuestions(context, queue, pointid, page, rows, screen::setBean, screen::addBean);
	}

	public void getEngTrainQuestionList(Context context, RequestQueue queue, int trainkey, int page, int rows) {
		EngYueDuActivity screen = (EngYueDuActivity) context;
		getTrainQuestions(context, queue, trainkey, page, rows, screen::setBean, screen::addBean);
	}

	/** 听力题：行里另有 fileName，题的音频 */
	public void getEngTingLiTrainQuestionList(Context context, RequestQueue queue, int trainkey, int page, int rows) {
		TingLiActivity screen = (TingLiActivity) context;
		// Uses the same request as the other training lists; only the receiving screen differs.
		getTrainQuestions(context, queue, trainkey, page, rows, screen::setBean, screen::addBean);
	}

	public void getEngExamPaperList(Context context, RequestQueue queue, int subid, int page, int rows) {
		EngChongCiActivity screen = (EngChongCiActivity) context;
		getExamPapers(context, queue, subid, page, rows, screen::setBean, screen::addBean);
	}

	public void getEngQuestionIdList(final Context context, RequestQueue queue, int paperid) {
		getPaperQuestionIds(context, queue, paperid, bean -> ((EngChongCi2Activity) context).getIDList(bean));
	}

	/** 收藏试题 */
	public void postCollectionQuestion(final Context context, RequestQueue queue, int questionid, int subid) {
		post(context, queue, m_application.getHost() + "/tsCollection/api/collectionQuestion",
				params("userid", StaticData.UserId, "questionid", questionid, "subid", subid), Result.class,
				bean -> Utils.setToast(context, bean.getResult() == 0 ? "收藏成功" : bean.getDescription()));
	}

	/** 点赞 */
	public void postPraiseQuestion(Context context, RequestQueue queue, int questionid) {
		toastOutcome(context, queue, m_application.getHost() + "/tsPraise/api/praiseQuestion",
				params("userid", StaticData.UserId, "questionid", questionid), false);
	}

	/** 用考题币解锁试题 */
	public void postEngQuestionUnlock(Context context, RequestQueue queue, int questionid, String rolekey,
			int currency) {
		// Any Context that is not EngKaoDian4Activity is cast to DailyQuestionDetailActivity, and
		// that cast throws for any other screen.
		unlockQuestion(context, queue, questionid, rolekey, currency, context instanceof EngKaoDian4Activity
				? ((EngKaoDian4Activity) context)::setJieSuo : ((DailyQuestionDetailActivity) context)::setJieSuo);
	}

	private void unlockQuestion(Context context, RequestQueue queue, int questionid, String rolekey, int currency,
			Answer<Result> answer) {
		// Opens a closable dialog. The raw Result goes to the screen with no toast here, so the
		// screen handles both success and failure.
		showDialog(context);
		post(context, queue, m_application.getHost() + "/tsQuestionUnlock/api/getQuestionUnlock",
				params("questionid", questionid, "userid", StaticData.UserId, "rolekey", rolekey, "currency", currency),
				Result.class, answer);
	}
}

