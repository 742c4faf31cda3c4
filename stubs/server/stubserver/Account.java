/*
 * Part of the server stand-in (see AppServer): accounts. Log in and out, registration with SMS
 * codes, areas, schools and subjects, password reset, and the profile changes, all on the users
 * in app-data.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import stubserver.AppServer.Req;

/**
 * Registers its account routes on the shared AppServer, and each handler changes the in-memory
 * data directly. Handlers read their parameters through Req.str and Req.num, which take a value
 * from the JSON body first and otherwise from the query. Login puts a random token in
 * server.sessions, and the authed wrapper maps that token to req.user. SMS codes are only stored
 * in server.smsCodes, and register, resetPassword and changePhone each need checkCode to match
 * before they remove the code.
 */
class Account {
	private final AppServer server;
	private final Random random = new Random();

	private Account(AppServer server) {
		this.server = server;
	}

	static void register(AppServer server) {
		Account a = new Account(server);
		server.route("/login/authorize", a::authorize);
		server.route("/login/signout", server.authed(a::signout));
		server.route("/sysArea/api/getAreaList", a::areas);
		server.route("/sysSchool/api/getSchoolList", a::schools);
		server.route("/sysSubject/api/getSubjectList", a::subjects);
		server.route("/login/getRegisterSmsCode", req -> a.smsCode(req, false));
		server.route("/login/register", a::register);
		server.route("/login/getPasswordResetSmsCode", req -> a.smsCode(req, true));
		server.route("/login/verifyPasswordResetSmsCode", req -> a.checkCode(req) ? AppServer.ok(null) : a.wrongCode());
		server.route("/login/resetPasswordBySmsCode", a::resetPassword);
		server.route("/sysUser/api/editNickName", server.authed(req -> a.change(req, "nickname")));
		server.route("/sysUser/api/editUserHead", server.authed(req -> a.change(req, "headfile")));
		server.route("/sysUser/api/updatePassword", server.authed(a::updatePassword));
		server.route("/sysUser/api/getChangePhoneSmsCode", server.authed(req -> a.smsCode(req, false)));
		server.route("/sysUser/api/changePhoneNum", server.authed(a::changePhone));
		server.route("/sysUser/api/examInfoSet", server.authed(a::examInfo));
		server.route("/sysUser/api/invitationCodeSet", server.authed(a::invitationCode));
		server.route("/sysUser/api/teacherDistanceStudent", server.authed(a::students));
		server.route("/sysSuggestion/api/addSysSuggestion", a::suggestion);
	}

	private Object authorize(Req req) {
		JsonObject user = server.userByPhone(String.valueOf(req.str("username")));
		if (user == null || !user.get("password").getAsString().equals(req.str("password"))) {
			return AppServer.fail(1001, "用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		server.sessions.put(token, user.get("userid").getAsInt());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("userid", user.get("userid").getAsInt());
		m.put("token", token);
		m.put("user", AppServer.profile(user));
		return AppServer.ok(m);
	}

	private Object signout(Req req) {
		server.sessions.remove(req.token);
		return AppServer.ok(null);
	}

	/** Areas of a level (0 province, 1 city, 2 district) under a parent (-1 for provinces). */
	private Object areas(Req req) {
		List<JsonElement> list = new ArrayList<>();
		for (JsonElement a : server.data().getAsJsonArray("areas")) {
			if (a.getAsJsonObject().get("parentAreaId").getAsInt() == req.num("parentid")) {
				list.add(a);
			}
		}
		return AppServer.ok(list);
	}

	private Object schools(Req req) {
		JsonArray list = new JsonArray();
		for (JsonElement s : server.data().getAsJsonArray("schools")) {
			if (s.getAsJsonObject().get("districtid").getAsInt() == req.num("districtid")) {
				list.add(s);
			}
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("totalcnt", list.size());
		m.put("schoollist", list);
		return AppServer.ok(m);
	}

	private Object subjects(Req req) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("subjectlist", server.data().getAsJsonArray("subjects"));
		return AppServer.ok(m);
	}

	/** Keeps a new code for the phone: for registering, the phone must be new; for a reset, known. */
	private Object smsCode(Req req, boolean registered) {
		String phone = String.valueOf(req.str("mobilephone"));
		if (registered != (server.userByPhone(phone) != null)) {
			return AppServer.fail(1002, registered ? "该手机号未注册" : "该手机号已注册");
		}
		server.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return AppServer.ok(null);
	}

	/** A code is good for the phone it was sent to. */
	boolean checkCode(Req req) {
		String code = server.smsCodes.get(String.valueOf(req.str("mobilephone")));
		return code != null && code.equals(req.str("smscode"));
	}

	Object wrongCode() {
		return AppServer.fail(1003, "验证码错误");
	}

	private Object register(Req req) {
		String phone = String.valueOf(req.str("mobilephone"));
		if (server.userByPhone(phone) != null) {
			return AppServer.fail(1002, "该手机号已注册");
		}
		if (!checkCode(req)) {
			return wrongCode();
		}
		server.smsCodes.remove(phone);
		JsonArray users = server.data().getAsJsonArray("users");
		int id = 0;
		for (JsonElement u : users) {
			id = Math.max(id, u.getAsJsonObject().get("userid").getAsInt());
		}
		JsonObject user = new JsonObject();
		user.addProperty("userid", ++id);
		user.addProperty("mobilephone", phone);
		user.addProperty("password", req.str("password"));
		user.addProperty("rolekey", req.str("rolekey"));
		boolean teacher = "teacher".equals(req.str("rolekey"));
		user.addProperty("initcode", teacher ? String.format("T%05d", id) : "");
		for (String text : new String[] { "nickname", "realname", "headfile", "schoolname", "subname" }) {
			user.addProperty(text, "");
		}
		for (String number : new String[] { "schoolid", "subid", "examtype", "isbigcustomer", "creditcnt",
				"surplusexamcurrency" }) {
			user.addProperty(number, 0);
		}
		setSchool(user, req.num("schoolid"));
		users.add(user);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("initcode", user.get("initcode").getAsString());
		return AppServer.ok(m);
	}

	void setSchool(JsonObject user, int schoolid) {
		for (JsonElement s : server.data().getAsJsonArray("schools")) {
			if (s.getAsJsonObject().get("schoolid").getAsInt() == schoolid) {
				user.addProperty("schoolid", schoolid);
				user.add("schoolname", s.getAsJsonObject().get("schoolname"));
			}
		}
	}

	private Object resetPassword(Req req) {
		if (!checkCode(req)) {
			return wrongCode();
		}
		server.smsCodes.remove(req.str("mobilephone"));
		server.userByPhone(req.str("mobilephone")).addProperty("password", req.str("newpassword"));
		return AppServer.ok(null);
	}

	/** Sets a field of the user's record from the param of that name and answers the record. */
	private Object change(Req req, String field) {
		req.user.addProperty(field, req.str(field));
		return AppServer.ok(AppServer.profile(req.user));
	}

	private Object updatePassword(Req req) {
		if (!req.user.get("password").getAsString().equals(req.str("password"))) {
			return AppServer.fail(1004, "原密码错误");
		}
		req.user.addProperty("password", req.str("newpassword"));
		return AppServer.ok(null);
	}

	private Object changePhone(Req req) {
		if (!checkCode(req)) {
			return wrongCode();
		}
		server.smsCodes.remove(req.str("mobilephone"));
		req.user.addProperty("mobilephone", req.str("mobilephone"));
		return AppServer.ok(AppServer.profile(req.user));
	}

	/** School, and 文科/理科 (examtype 0/1) for a student or the subject for a teacher; others stay. */
	private Object examInfo(Req req) {
		setSchool(req.user, req.num("schoolid"));
		if (!"teacher".equals(req.user.get("rolekey").getAsString())) {
			if (req.num("examtype") == 0 || req.num("examtype") == 1) {
				req.user.addProperty("examtype", req.num("examtype"));
			}
		} else {
			for (JsonElement s : server.data().getAsJsonArray("subjects")) {
				if (s.getAsJsonObject().get("subid").getAsInt() == req.num("subid")) {
					req.user.addProperty("subid", req.num("subid"));
					req.user.add("subname", s.getAsJsonObject().get("subname"));
				}
			}
		}
		return AppServer.ok(AppServer.profile(req.user));
	}

	/** A student's initcode is the code of the teacher who invited them. */
	private Object invitationCode(Req req) {
		for (JsonElement u : server.users()) {
			JsonObject teacher = u.getAsJsonObject();
			if ("teacher".equals(teacher.get("rolekey").getAsString())
					&& teacher.get("initcode").getAsString().equals(req.str("invitationcode"))) {
				req.user.addProperty("initcode", req.str("invitationcode"));
				return AppServer.ok(AppServer.profile(req.user));
			}
		}
		return AppServer.fail(1006, "邀请码不存在");
	}

	/** The students who entered the code, with what they spent. */
	private Object students(Req req) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonElement u : server.users()) {
			JsonObject student = u.getAsJsonObject();
			if ("student".equals(student.get("rolekey").getAsString())
					&& student.get("initcode").getAsString().equals(req.str("initcode"))) {
				int amount = 0;
				for (JsonElement e : server.data().getAsJsonArray("currency")) {
					JsonObject r = e.getAsJsonObject();
					if (r.get("userid").getAsInt() == student.get("userid").getAsInt() && r.has("currencyMode")
							&& !r.get("currencyMode").isJsonNull()) {
						amount += r.get("currencyCount").getAsInt();
					}
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("realname", student.get("realname").getAsString());
				m.put("userphone", student.get("mobilephone").getAsString());
				m.put("amount", amount);
				list.add(m);
			}
		}
		return AppServer.ok(list);
	}

	/** Kept with the app version and the user (0 for a guest). */
	private Object suggestion(Req req) {
		JsonObject s = new JsonObject();
		s.addProperty("userid", req.num("userid"));
		s.addProperty("content", req.str("content"));
		s.addProperty("versionname", req.str("versionname"));
		s.addProperty("time", System.currentTimeMillis());
		server.data().getAsJsonArray("suggestions").add(s);
		return AppServer.ok(null);
	}
}
