/*
 * The server stand-in's daily questions: per subject (subid 1 语文, 2 数学, 3 英语) the ids in
 * "dailyQuestions", questions of "questions", listed page by page and searched by a keyword in the
 * title; each user's reads ("reads", marked when the question page is loaded) and praises
 * ("praises", once a user); and each user's collected questions of a subject.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Daily {
	static void register(AppServer server) {
		server.route("/tsDailyQuestion/api/getDailyQuestionList", server.authed(req -> {
			String keyword = req.str("keyword");
			List<JsonObject> all = new ArrayList<>();
			for (JsonElement id : server.data().getAsJsonObject("dailyQuestions")
					.getAsJsonArray(String.valueOf(req.num("subid")))) {
				JsonObject q = Study.one(server, "questions", "questionId", id.getAsInt());
				if (q.get("questionTitle").getAsString().contains(keyword)) {
					all.add(q);
				}
			}
			return Study.page(req, "questionList", all, q -> {
				Map<String, Object> m = row(server, req.user, q);
				m.put("readFlag", has(server, "reads", req.user, q.get("questionId").getAsInt()) ? 1 : 0);
				m.put("sortNo", all.indexOf(q) + 1);
				return m;
			});
		}));
		server.route("/tsPraise/api/praiseQuestion", server.authed(req -> {
			mark(server, "praises", req.user, Study.one(server, "questions", "questionId", req.num("questionid"))
					.get("questionId").getAsInt());
			Map<String, Object> m = AppServer.ok(null);
			m.put("description", "点赞成功");
			return m;
		}));
		server.route("/tsCollection/api/collectionQuestionList", server.authed(req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonObject c : Study.find(server, "collections", "userid", req.user.get("userid").getAsInt())) {
				if (c.get("subid").getAsInt() == req.num("subid")) {
					list.add(row(server, req.user,
							Study.one(server, "questions", "questionId", c.get("questionid").getAsInt())));
				}
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("collectionList", list);
			return AppServer.ok(m);
		}));
	}

	/** A question row for a user, with its praises and whether the user praised it. */
	private static Map<String, Object> row(AppServer server, JsonObject user, JsonObject q) {
		Map<String, Object> m = Study.question(server, user, q);
		int id = q.get("questionId").getAsInt();
		m.put("praiseNum", Study.find(server, "praises", "questionid", id).size());
		m.put("praiseFlag", has(server, "praises", user, id) ? 1 : 0);
		return m;
	}

	/** Whether table ("reads", "praises") has the user's row for the question. */
	private static boolean has(AppServer server, String table, JsonObject user, int questionid) {
		for (JsonObject r : Study.find(server, table, "userid", user.get("userid").getAsInt())) {
			if (r.get("questionid").getAsInt() == questionid) {
				return true;
			}
		}
		return false;
	}

	/** Adds the user's row for the question to table, once. */
	static void mark(AppServer server, String table, JsonObject user, int questionid) {
		if (!has(server, table, user, questionid)) {
			JsonObject r = new JsonObject();
			r.addProperty("userid", user.get("userid").getAsInt());
			r.addProperty("questionid", questionid);
			server.data().getAsJsonArray(table).add(r);
		}
	}
}
