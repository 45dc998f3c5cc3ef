/*
 * Stand-in for the school server's poetry challenge game (web module sccg_activity): my game info, the
 * level map of my school period (100 levels from 10 pages), starting a level (costs points, hands out
 * its questions) and scoring the answers (records passes, points and experience), and the rules and
 * ranking pages. Seed: seed/game.json (games, game_pages, game_questions, game_players).
 */
package com.syderen.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameApi {
	private static final String QUERY = "?userid=[userid]&sessionkey=[sessionkey]&gameid=[gameid]";
	private final Store store;

	public GameApi(StandInServer server) {
		store = server.store;
		server.webApi("sccg_activity", "get_my_gameinfo", QUERY, req -> reply(req, this::myInfo));
		server.webApi("sccg_activity", "get_game_scenes_info", QUERY, req -> reply(req, this::scenesInfo));
		server.webApi("sccg_activity", "begin_game_scene", QUERY + "&scene=[scene]", req -> reply(req, this::begin));
		server.webApi("sccg_activity", "submit_game_scene", QUERY, req -> reply(req, this::submit));
		server.webApi("sccg_activity", "url_game_intro", QUERY, this::introPage);
		server.webApi("sccg_activity", "url_ranking_list", QUERY, this::rankingPage);
	}

	private interface Action {
		Object handle(JSONObject game, JSONObject player, Request req) throws Exception;
	}

	/** {result, errmsg, data}: the action's data, or its refusal (a String) as errmsg. */
	private Reply reply(Request req, Action action) throws Exception {
		JSONObject game = store.get("games", req.param("gameid"));
		JSONObject user = me(req);
		Object data = game == null ? "活动不存在" : user == null ? "请重新登录" : action.handle(game, player(game, user), req);
		return Reply.json(data instanceof String ? new JSONObject().put("result", false).put("errmsg", data)
				: new JSONObject().put("result", true).put("errmsg", "").put("data", data));
	}

	/** The user of the session key; userid is the login account or the user id. */
	private JSONObject me(Request req) {
		JSONObject session = store.get("sessions", req.param("sessionkey"));
		JSONObject user = session == null ? null : store.get("users", session.optLong("userid"));
		return user != null && (req.param("userid").equals(user.optString("account")) || req.param("userid").equals(user.optString("id")))
				? user : null;
	}

	/** My record in the game, made with the game's starting points when I first come. */
	private JSONObject player(JSONObject game, JSONObject user) throws JSONException {
		String id = game.optString("id") + "-" + user.optString("id");
		JSONObject player = store.get("game_players", id);
		return player != null ? player : store.put("game_players", new JSONObject().put("id", id).put("gameid", game.optLong("id"))
				.put("userid", user.optLong("id")).put("score", game.optInt("start_score")).put("experience", 0)
				.put("passed", new JSONObject()).put("passes", new JSONObject()));
	}

	private static int period(JSONObject user) {
		return user.optInt("grade") < 7 ? 1 : 2;
	}

	private int passed(JSONObject player) {
		return player.optJSONObject("passed").optInt(String.valueOf(period(store.get("users", player.optLong("userid")))));
	}

	/** The players of the game (of one period, or all for 0), best first: more levels passed, then more experience. */
	private List<JSONObject> ranking(long gameid, int period) {
		List<JSONObject> players = new ArrayList<>();
		for (JSONObject p : store.where("game_players", "gameid", gameid)) {
			if (period == 0 || period(store.get("users", p.optLong("userid"))) == period) {
				players.add(p);
			}
		}
		players.sort((a, b) -> passed(a) != passed(b) ? passed(b) - passed(a) : b.optInt("experience") - a.optInt("experience"));
		return players;
	}

	/** 1 + the players of my period (of my school and grade, for grade) ahead of me; equal ones share a rank. */
	private int rank(JSONObject me, boolean grade) {
		JSONObject user = store.get("users", me.optLong("userid"));
		int rank = 1;
		for (JSONObject p : ranking(me.optLong("gameid"), period(user))) {
			JSONObject other = store.get("users", p.optLong("userid"));
			boolean mate = !grade || other.optLong("schoolid") == user.optLong("schoolid") && other.optInt("grade") == user.optInt("grade");
			if (mate && (passed(p) > passed(me) || passed(p) == passed(me) && p.optInt("experience") > me.optInt("experience"))) {
				rank++;
			}
		}
		return rank;
	}

	private JSONObject info(JSONObject player) throws JSONException {
		JSONObject user = store.get("users", player.optLong("userid"));
		return new JSONObject().put("userid", user.optLong("id")).put("username", user.optString("name"))
				.put("face", user.optString("face")).put("period", period(user)).put("passed_scene", passed(player))
				.put("schoolid", user.optLong("schoolid")).put("schoolname", store.name("schools", user.optLong("schoolid")))
				.put("grade_ranking", rank(player, true)).put("period_ranking", rank(player, false));
	}

	private Object myInfo(JSONObject game, JSONObject player, Request req) throws JSONException {
		return info(player).put("score", player.optInt("score")).put("experience", player.optInt("experience"))
				.put("player_count", store.where("game_players", "gameid", game.optLong("id")).size());
	}

	/** Level number → its page's settings: pages of 10 levels each (or "levels" of them, on a last page). */
	private JSONObject page(int scene) {
		JSONObject page = scene < 1 ? null : store.get("game_pages", (scene - 1) / 10 + 1);
		return page != null && (scene - 1) % 10 < page.optInt("levels", 10) ? page : null;
	}

	private Object scenesInfo(JSONObject game, JSONObject player, Request req) throws JSONException {
		int period = period(store.get("users", player.optLong("userid")));
		JSONArray scenes = new JSONArray();
		for (int number = 1; page(number) != null; number++) {
			JSONObject page = page(number);
			scenes.put(new JSONObject().put("number", number).put("diff_level", page.optInt("diff_level")).put("cost", page.optInt("cost"))
					.put("gain", page.optInt("gain")).put("experience", page.optInt("experience")).put("ques_count", page.optInt("ques_count"))
					.put("time_limit", page.optInt("time_limit")).put("has_pass", player.optJSONObject("passes").optInt(period + "-" + number)));
		}
		return new JSONObject().put("period", period).put("scene_count", scenes.length()).put("passed_scene", passed(player))
				.put("scenes", scenes);
	}

	/** A level open to me (passed or the next one): its cost is paid and its questions handed out. */
	private Object begin(JSONObject game, JSONObject player, Request req) throws JSONException {
		int scene = req.param("scene").matches("\\d+") ? Integer.parseInt(req.param("scene")) : 0;
		JSONObject page = page(scene);
		int period = period(store.get("users", player.optLong("userid")));
		List<JSONObject> pool = store.where("game_questions", "period", period);
		if (page == null || pool.isEmpty()) {
			return "关卡不存在";
		} else if (scene > passed(player) + 1) {
			return "请勿越级挑战";
		} else if (player.optInt("score") < page.optInt("cost")) {
			return "激励值不足";
		}
		player.put("score", player.optInt("score") - page.optInt("cost"));
		JSONArray ques = new JSONArray();
		JSONArray ids = new JSONArray();
		for (int i = 0; i < page.optInt("ques_count"); i++) {
			JSONObject q = pool.get(((scene - 1) * page.optInt("ques_count") + i) % pool.size());
			ids.put(q.optLong("id"));
			ques.put(new JSONObject().put("id", q.optLong("id")).put("type", q.optInt("type")).put("option_num", q.optInt("option_num"))
					.put("answer", q.optInt("answer")).put("title", q.optString("title")).put("option1", q.optString("option1"))
					.put("option2", q.optString("option2")).put("option3", q.optString("option3")).put("option4", q.optString("option4"))
					.put("analysis", q.optString("analysis")));
		}
		player.put("playing", new JSONObject().put("scene", scene).put("period", period).put("questions", ids).put("cost", page.optInt("cost")));
		return new JSONObject().put("period", period).put("scene", scene).put("left_score", player.optInt("score"))
				.put("countdown", page.optInt("time_limit")).put("ques", ques);
	}

	/**
	 * Form scene, my_answers "id:choice;…" for the level begun last: passed when every question is right.
	 * A first pass gains the level's points and experience, the 2nd to 4th a quarter of the experience.
	 */
	private Object submit(JSONObject game, JSONObject player, Request req) throws JSONException {
		JSONObject playing = player.optJSONObject("playing");
		if (playing == null || !req.param("scene").equals(playing.optString("scene"))) {
			return "请先开始闯关";
		}
		player.remove("playing");
		Map<String, String> answers = new HashMap<>();
		for (String pair : req.param("my_answers").split(";")) {
			String[] idChoice = pair.split(":");
			if (idChoice.length == 2) {
				answers.put(idChoice[0], idChoice[1]);
			}
		}
		JSONArray ids = playing.optJSONArray("questions");
		int right = 0;
		for (int i = 0; i < ids.length(); i++) {
			if (store.get("game_questions", ids.optLong(i)).optString("answer").equals(answers.get(ids.optString(i)))) {
				right++;
			}
		}
		int scene = playing.optInt("scene");
		boolean success = right == ids.length();
		int gainScore = 0, gainExp = 0;
		if (success) {
			String key = playing.optInt("period") + "-" + scene;
			int before = player.optJSONObject("passes").optInt(key);
			JSONObject page = page(scene);
			gainScore = before == 0 ? page.optInt("gain") : 0;
			gainExp = before == 0 ? page.optInt("experience") : before <= 3 ? page.optInt("experience") / 4 : 0;
			player.optJSONObject("passes").put(key, before + 1);
			if (scene == passed(player) + 1) {
				player.optJSONObject("passed").put(playing.optString("period"), scene);
			}
			player.put("score", player.optInt("score") + gainScore).put("experience", player.optInt("experience") + gainExp);
		}
		store.put("game_results", new JSONObject().put("userid", player.optLong("userid")).put("gameid", game.optLong("id"))
				.put("period", playing.optInt("period")).put("scene", scene).put("answers", req.param("my_answers")).put("right", right)
				.put("be_success", success ? 1 : 0));
		return new JSONObject().put("period", playing.optInt("period")).put("scene", scene).put("be_success", success ? 1 : 0)
				.put("cost_score", playing.optInt("cost")).put("gain_score", gainScore).put("gain_experience", gainExp)
				.put("my_newinfo", info(player));
	}

	private Reply introPage(Request req) {
		JSONObject game = store.get("games", req.param("gameid"));
		if (game == null || me(req) == null) {
			return Reply.text(403, "no session");
		}
		StringBuilder html = new StringBuilder("<p>" + Reply.escape(game.optString("intro")) + "</p><table>"
				+ "<tr><th>关卡</th><th>消耗激励值</th><th>奖励激励值</th><th>经验</th><th>限时(秒)</th></tr>");
		for (JSONObject page : store.all("game_pages")) {
			int first = (page.optInt("id") - 1) * 10 + 1;
			html.append("<tr><td>").append(first).append("-").append(first + 9).append("</td><td>").append(page.optInt("cost"))
					.append("</td><td>").append(page.optInt("gain")).append("</td><td>").append(page.optInt("experience"))
					.append("</td><td>").append(page.optInt("time_limit")).append("</td></tr>");
		}
		return Reply.page(game.optString("name") + " 活动说明", html.append("</table>").toString());
	}

	/** The players of my period, best first; my row is marked. */
	private Reply rankingPage(Request req) {
		JSONObject game = store.get("games", req.param("gameid"));
		JSONObject user = me(req);
		if (game == null || user == null) {
			return Reply.text(403, "no session");
		}
		StringBuilder html = new StringBuilder("<table><tr><th>名次</th><th>姓名</th><th>学校</th><th>已闯关</th><th>经验</th></tr>");
		int n = 0;
		for (JSONObject p : ranking(game.optLong("id"), period(user))) {
			JSONObject other = store.get("users", p.optLong("userid"));
			html.append(other.optLong("id") == user.optLong("id") ? "<tr class=\"me\"><td>" : "<tr><td>").append(++n).append("</td><td>")
					.append(Reply.escape(other.optString("name"))).append("</td><td>")
					.append(Reply.escape(store.name("schools", other.optLong("schoolid")))).append("</td><td>").append(passed(p))
					.append("</td><td>").append(p.optInt("experience")).append("</td></tr>");
		}
		return Reply.page(game.optString("name") + " 排行榜", html.append("</table>").toString());
	}
}
