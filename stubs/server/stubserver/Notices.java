/*
 * The server stand-in's notices: each user's own notices ("notices", with userId) and whether the
 * user read them (isread 0/1), the list, one notice, and marking one read.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Notices {
	static void register(AppServer server) {
		server.route("/sysNotice/api/getNoticeList", server.authed(req -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : server.data().getAsJsonArray("notices")) {
				if (e.getAsJsonObject().get("userId").getAsInt() == req.user.get("userid").getAsInt()) {
					list.add(e.getAsJsonObject());
				}
			}
			return AppServer.ok(list);
		}));
		server.route("/sysNotice/api/getNoticeInfo", server.authed(req -> {
			JsonObject n = notice(server, req);
			return n == null ? AppServer.fail(1404, "公告不存在") : AppServer.ok(n);
		}));
		server.route("/sysNotice/api/updateNoticeRead", server.authed(req -> {
			JsonObject n = notice(server, req);
			if (n == null) {
				return AppServer.fail(1404, "公告不存在");
			}
			n.addProperty("isread", 1);
			return AppServer.ok(null);
		}));
	}

	/** The user's notice with the noticeid asked for, or null. */
	private static JsonObject notice(AppServer server, AppServer.Req req) {
		for (JsonElement e : server.data().getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("noticeId").getAsInt() == req.num("noticeid")
					&& n.get("userId").getAsInt() == req.user.get("userid").getAsInt()) {
				return n;
			}
		}
		return null;
	}
}
