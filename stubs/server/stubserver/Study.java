/*
 * The server stand-in's study content, for every subject (subId 1 语文, 2 数学, 3 英语): key points,
 * questions (under a key point, or in a training kind by trainKey), exam papers with their
 * questions, unlocking a question or a paper with coins ("unlocks"), each user's collected
 * questions ("collections"), and the pages the app shows in WebViews, made as HTML from that data.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class Study {
	/** The answer when the user has too few coins. */
	static final int TOO_FEW_COINS = 1603;

	static void register(AppServer server) {
		server.route("/tsKeyPoint/api/getKeyPointList", server.authed(req -> page(req, "pointList",
				find(server, "keyPoints", "subId", req.num("subid")), Study::keyPoint)));
		server.route("/tsQuestionInfo/api/getQuestionList", server.authed(req -> page(req, "questionList",
				find(server, "questions", "pointId", req.num("pointid")), q -> question(server, req.user, q))));
		server.route("/tsQuestionInfo/api/getTrainQuestionList", server.authed(req -> page(req, "questionList",
				find(server, "questions", "trainKey", req.num("trainkey")), q -> question(server, req.user, q))));
		server.route("/tsExamPaper/api/getExamPaperList", server.authed(req -> page(req, "paperlist",
				find(server, "papers", "subId", req.num("subid")), p -> paper(server, req.user, p))));
		server.route("/tsExamPaper/api/getQuestionIdList", server.authed(req -> paperQuestions(server, req)));
		server.route("/tsQuestionUnlock/api/getQuestionUnlock", server.authed(req -> {
			JsonObject q = one(server, "questions", "questionId", req.num("questionid"));
			return unlock(server, req.user, "questionid", q.get("questionId").getAsInt(),
					q.get("currency").getAsInt(), "解锁试题");
		}));
		server.route("/tsExamPaper/api/getExamPaperUnlock", server.authed(req -> {
			JsonObject p = one(server, "papers", "paperid", req.num("paperid"));
			return unlock(server, req.user, "paperid", p.get("paperid").getAsInt(), p.get("currency").getAsInt(),
					"解锁试卷");
		}));
		server.route("/tsCollection/api/collectionQuestion", server.authed(req -> collect(server, req)));
		server.route("/tsKeyPoint/api/getKeyPointInfo", server.authed(req -> {
			JsonObject k = one(server, "keyPoints", "pointId", req.num("pointid"));
			return html(k.get("pointTitle").getAsString(), k.get("content").getAsString());
		}));
		server.route("/tsQuestionInfo/api/getQuestionInfo", server.authed(req -> {
			JsonObject q = one(server, "questions", "questionId", req.num("questionid"));
			Daily.mark(server, "reads", req.user, q.get("questionId").getAsInt());
			return html(q.get("questionTitle").getAsString(), q.get("content").getAsString());
		}));
		server.route("/tsQuestionInfo/api/getQuestionAnalysis", server.authed(req -> {
			JsonObject q = one(server, "questions", "questionId", req.num("questionid"));
			return open(server, req.user, locked(q, "closeFlag"), "questionid", q.get("questionId").getAsInt())
					? html(q.get("questionTitle").getAsString(), q.get("analysis").getAsString())
					: html("未解锁", "本题的解析需用考题币解锁后查看");
		}));
	}

	static List<JsonObject> find(AppServer server, String table, String key, int value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : server.data().getAsJsonArray(table)) {
			if (e.getAsJsonObject().get(key).getAsInt() == value) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	static JsonObject one(AppServer server, String table, String key, int value) {
		List<JsonObject> rows = find(server, table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** One page ("page" from 1, "rows" a page) of the rows as the app sees them, with the total. */
	static Object page(AppServer.Req req, String listName, List<JsonObject> all,
			Function<JsonObject, Map<String, Object>> row) {
		int rows = req.num("rows");
		int from = Math.min(all.size(), (req.num("page") - 1) * rows);
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject o : all.subList(from, Math.min(all.size(), from + rows))) {
			list.add(row.apply(o));
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("totalcnt", all.size());
		m.put(listName, list);
		return AppServer.ok(m);
	}

	private static Map<String, Object> copy(JsonObject o, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String key : keys) {
			JsonElement v = o.get(key);
			m.put(key, v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsLong() : v.getAsString());
		}
		return m;
	}

	private static Map<String, Object> keyPoint(JsonObject k) {
		return copy(k, "pointId", "subId", "pointTitle", "readNum", "releaseTime");
	}

	/** A question row for a user: closeFlag 0 once the user unlocked it, collectionFlag 1 once collected. */
	static Map<String, Object> question(AppServer server, JsonObject user, JsonObject q) {
		Map<String, Object> m = copy(q, "questionId", "questionLevel", "currency", "readNum", "questionTitle",
				"releaseTime");
		int id = q.get("questionId").getAsInt();
		m.put("closeFlag", locked(q, "closeFlag") && !unlocked(server, user, "questionid", id) ? 1 : 0);
		m.put("collectionNum", find(server, "collections", "questionid", id).size());
		m.put("collectionFlag", collected(server, user, id) ? 1 : 0);
		// A listening question names its audio.
		if (q.has("fileName")) {
			m.put("fileName", q.get("fileName").getAsString());
		}
		return m;
	}

	private static Map<String, Object> paper(AppServer server, JsonObject user, JsonObject p) {
		Map<String, Object> m = copy(p, "paperid", "currency", "paperviewnum", "paperlevel", "papertitle", "filename",
				"releasetime");
		m.put("closeflag", locked(p, "closeflag") && !unlocked(server, user, "paperid", p.get("paperid").getAsInt())
				? 1 : 0);
		return m;
	}

	/** Locked: the lock flag set and a price. */
	private static boolean locked(JsonObject o, String flag) {
		return o.get(flag).getAsInt() == 1 && o.get("currency").getAsInt() != 0;
	}

	private static boolean unlocked(AppServer server, JsonObject user, String key, int id) {
		for (JsonObject u : find(server, "unlocks", "userid", user.get("userid").getAsInt())) {
			if (u.has(key) && u.get(key).getAsInt() == id) {
				return true;
			}
		}
		return false;
	}

	/** Open to the user: not locked, unlocked by the user, or the user is a big customer. */
	private static boolean open(AppServer server, JsonObject user, boolean locked, String key, int id) {
		return !locked || unlocked(server, user, key, id) || user.get("isbigcustomer").getAsInt() == 1;
	}

	private static boolean collected(AppServer server, JsonObject user, int questionid) {
		for (JsonObject c : find(server, "collections", "userid", user.get("userid").getAsInt())) {
			if (c.get("questionid").getAsInt() == questionid) {
				return true;
			}
		}
		return false;
	}

	/** The questions of a paper open to the user, in order, with sortNo and collectionFlag. */
	private static Object paperQuestions(AppServer server, AppServer.Req req) {
		JsonObject p = one(server, "papers", "paperid", req.num("paperid"));
		if (!open(server, req.user, locked(p, "closeflag"), "paperid", p.get("paperid").getAsInt())) {
			return AppServer.fail(1604, "请先解锁试卷");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonElement e : p.getAsJsonArray("questions")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("questionId", e.getAsInt());
			m.put("sortNo", list.size() + 1);
			m.put("collectionFlag", collected(server, req.user, e.getAsInt()) ? 1 : 0);
			list.add(m);
		}
		return AppServer.ok(list);
	}

	/** Spends the price once and records the unlock; too few coins answers TOO_FEW_COINS. */
	private static Object unlock(AppServer server, JsonObject user, String key, int id, int price, String mode) {
		if (!unlocked(server, user, key, id)) {
			if (!server.spend(user, price, mode)) {
				return AppServer.fail(TOO_FEW_COINS, "考题币余额不足，本次解锁需要" + price + "个考题币，请先充值");
			}
			JsonObject u = new JsonObject();
			u.addProperty("userid", user.get("userid").getAsInt());
			u.addProperty(key, id);
			server.data().getAsJsonArray("unlocks").add(u);
		}
		Map<String, Object> m = AppServer.ok(null);
		m.put("description", "解锁成功");
		return m;
	}

	/** Adds the question to the user's collection for its subject, once. */
	private static Object collect(AppServer server, AppServer.Req req) {
		JsonObject q = one(server, "questions", "questionId", req.num("questionid"));
		int questionid = q.get("questionId").getAsInt();
		if (!collected(server, req.user, questionid)) {
			JsonObject c = new JsonObject();
			c.addProperty("userid", req.user.get("userid").getAsInt());
			c.addProperty("questionid", questionid);
			c.addProperty("subid", q.get("subId").getAsInt());
			server.data().getAsJsonArray("collections").add(c);
		}
		return AppServer.ok(null);
	}

	static AppServer.Raw html(String title, String body) {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><div>" + body + "</div></body></html>";
		return new AppServer.Raw("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
