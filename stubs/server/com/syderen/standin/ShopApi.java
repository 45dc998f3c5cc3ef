/*
 * Stand-in for the school server's shop: a user's balance, orders (the videos bought, with their prices;
 * the order's money is their sum) and the courses bought, for the shop session of the cookie.
 * Seed: seed/shop.json (balances {id: userid, balance}, shop_orders {id, userid, time, courseid, title, videos}).
 */
package com.syderen.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopApi {
	private final Store store;

	public ShopApi(StandInServer server) {
		store = server.store;
		server.webApi("shop_api", "mybalance", "", this::balance);
		server.webApi("shop_api", "myorders", "", this::orders);
		server.webApi("shop_api", "mybuylist", "", this::buyList);
	}

	private static Reply data(Object data) throws JSONException {
		return Reply.json(new JSONObject().put("code", 200).put("data", data));
	}

	/** {"code":200,"data":"<balance>"}; 403 without a shop session. */
	private Reply balance(Request req) throws JSONException {
		JSONObject user = req.user();
		if (user == null) {
			return Reply.text(403, "no session");
		}
		JSONObject balance = store.get("balances", user.optLong("id"));
		return data(String.valueOf(balance == null ? 0 : balance.optInt("balance")));
	}

	/** The user's orders, newest first: orderid, time, money (sum of the prices), videos [{vtitle, price}]. */
	private List<JSONObject> myOrders(JSONObject user) {
		List<JSONObject> orders = store.where("shop_orders", "userid", user.optLong("id"));
		orders.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		return orders;
	}

	private Reply orders(Request req) throws JSONException {
		JSONObject user = req.user();
		if (user == null) {
			return Reply.text(403, "no session");
		}
		JSONArray list = new JSONArray();
		for (JSONObject order : myOrders(user)) {
			JSONArray videos = order.getJSONArray("videos");
			JSONArray items = new JSONArray();
			int money = 0;
			for (int i = 0; i < videos.length(); i++) {
				int price = videos.getJSONObject(i).getInt("price");
				money += price;
				items.put(new JSONObject().put("vtitle", videos.getJSONObject(i).getString("vtitle")).put("price", String.valueOf(price)));
			}
			list.put(new JSONObject().put("orderid", order.optString("id")).put("time", order.optString("time"))
					.put("money", String.valueOf(money)).put("videos", items));
		}
		return data(list);
	}

	/** The courses of the user's orders, each once: title, courseid. */
	private Reply buyList(Request req) throws JSONException {
		JSONObject user = req.user();
		if (user == null) {
			return Reply.text(403, "no session");
		}
		Map<Long, String> courses = new LinkedHashMap<>();
		for (JSONObject order : myOrders(user)) {
			courses.putIfAbsent(order.optLong("courseid"), order.optString("title"));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<Long, String> course : courses.entrySet()) {
			list.put(new JSONObject().put("title", course.getValue()).put("courseid", course.getKey()));
		}
		return data(list);
	}
}
