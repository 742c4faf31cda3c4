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
		for (String text : new String[] { "nickname", "realname", "headfile", "schoolname", "subname", "inviter" }) {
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
}
