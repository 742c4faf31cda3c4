/*
 * The server stand-in's covers ("covers"; the first is the one on sale): each with its picture in
 * "files", its text page and one entry a subject in subCoverList, and who bought which subject's
 * cover ("coverBuys"), bought with coins through AppServer.spend.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Covers {
	static void register(AppServer server) {
		server.route("/tsCoverInfo/api/getCoverInfo", req -> {
			Integer userid = req.token == null ? null : server.sessions.get(req.token);
			JsonObject cover = onSale(server).deepCopy();
			for (JsonElement e : cover.getAsJsonArray("subCoverList")) {
				JsonObject sub = e.getAsJsonObject();
				sub.addProperty("buyflag", userid != null && bought(server, userid, sub) ? 1 : 0);
			}
			return AppServer.ok(cover);
		});
		server.route("/tsCoverInfo/api/getMobileCoverText", req -> {
			for (JsonElement e : server.data().getAsJsonArray("covers")) {
				JsonObject cover = e.getAsJsonObject();
				if (cover.get("coverId").getAsInt() == req.num("coverid")) {
					return Study.html(cover.get("coverTitle").getAsString(), cover.get("coverText").getAsString());
				}
			}
			return null;
		});
		server.route("/tsSubjectCover/api/tsSubjectCoverUnlock", server.authed(req -> buy(server, req)));
	}

	private static JsonObject onSale(AppServer server) {
		return server.data().getAsJsonArray("covers").get(0).getAsJsonObject();
	}

	private static boolean bought(AppServer server, int userid, JsonObject sub) {
		for (JsonElement e : server.data().getAsJsonArray("coverBuys")) {
			JsonObject b = e.getAsJsonObject();
			if (b.get("userid").getAsInt() == userid
					&& b.get("subjectCoverId").getAsInt() == sub.get("subjectCoverId").getAsInt()) {
				return true;
			}
		}
		return false;
	}

	/** Spends the subject's price once and records the buy; too few coins answers TOO_FEW_COINS. */
	private static Object buy(AppServer server, AppServer.Req req) {
		int userid = req.user.get("userid").getAsInt();
		for (JsonElement e : onSale(server).getAsJsonArray("subCoverList")) {
			JsonObject sub = e.getAsJsonObject();
			if (sub.get("subjectCoverId").getAsInt() != req.num("subjectCoverId")) {
				continue;
			}
			if (!bought(server, userid, sub)) {
				int price = sub.get("currentPrice").getAsInt();
				if (!server.spend(req.user, price, "订购" + sub.get("subjectCoverTitle").getAsString())) {
					return AppServer.fail(Study.TOO_FEW_COINS, "考题币余额不足，本次订购需要" + price + "个考题币，请先充值");
				}
				JsonObject b = new JsonObject();
				b.addProperty("userid", userid);
				b.addProperty("subjectCoverId", sub.get("subjectCoverId").getAsInt());
				server.data().getAsJsonArray("coverBuys").add(b);
			}
			return AppServer.ok(null);
		}
		return AppServer.fail(1404, "预定不存在");
	}
}
