/*
 * The server stand-in's coins (考题币): orders made for the payment service, the payment service's
 * notice that an order is paid (10 coins a yuan), each user's balance and the histories of
 * recharges and spending kept in "currency" (the unlocks record spending through AppServer.spend).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Coins {
	/** Coins bought with one yuan. */
	static final int COINS_PER_YUAN = 10;

	static void register(AppServer server) {
		server.route("/tsRecharge/api/pingpp/createOrder", server.authed(req -> createOrder(server, req)));
		server.route("/tsRecharge/api/pingpp/webhook", req -> paid(server, req));
		server.route("/tsCurrency/api/getExamAmount", server.authed(req -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("currencyCount", req.user.get("surplusexamcurrency").getAsInt());
			return AppServer.ok(m);
		}));
		server.route("/tsCurrency/api/getRecharge", server.authed(req -> records(server, req.user, "currencyChannel")));
		server.route("/tsCurrency/api/getConsumption", server.authed(req -> records(server, req.user, "currencyMode")));
	}

	/** Keeps an unpaid order and answers the charge the app hands to the payment screen. */
	private static Object createOrder(AppServer server, AppServer.Req req) {
		long now = System.currentTimeMillis();
		JsonObject order = new JsonObject();
		order.addProperty("orderNo", String.format("%d%04d", now, server.data().getAsJsonArray("orders").size() + 1));
		order.addProperty("userid", req.user.get("userid").getAsInt());
		order.addProperty("amount", req.num("amount"));
		order.addProperty("channel", req.str("channel"));
		order.addProperty("currency", req.str("currency"));
		order.addProperty("subject", req.str("subject"));
		order.addProperty("body", req.str("subbody"));
		order.addProperty("releaseTime", now);
		order.addProperty("paid", false);
		server.data().getAsJsonArray("orders").add(order);
		JsonObject charge = order.deepCopy();
		charge.remove("paid");
		return AppServer.ok(charge);
	}

	/** The payment service's notice {type: "charge.succeeded", data: {object: charge}}: credits the order once. */
	private static Object paid(AppServer server, AppServer.Req req) {
		String orderNo = req.body.getAsJsonObject("data").getAsJsonObject("object").get("orderNo").getAsString();
		for (JsonElement e : server.data().getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (order.get("orderNo").getAsString().equals(orderNo)) {
				if (!order.get("paid").getAsBoolean()) {
					order.addProperty("paid", true);
					server.credit(server.userById(order.get("userid").getAsInt()),
							order.get("amount").getAsInt() * COINS_PER_YUAN, order.get("channel").getAsString());
				}
				return AppServer.ok(null);
			}
		}
		return AppServer.fail(1404, "订单不存在");
	}

	/** The user's records that have the field (a recharge's channel, a spending's mode), newest first. */
	private static Object records(AppServer server, JsonObject user, String field) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : server.data().getAsJsonArray("currency")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("userid").getAsInt() == user.get("userid").getAsInt() && r.has(field) && !r.get(field).isJsonNull()) {
				list.add(0, r);
			}
		}
		return AppServer.ok(list);
	}
}
