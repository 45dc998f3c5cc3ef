/*
 * Stand-in for the school server's home-school notices: a teacher's recipient groups (the classes taught),
 * their members (the students), and sending a notice with its recipients, images and voice clip, stored
 * in the table notices. Served to the shop session of the cookie. Seed: seed/notice.json (notices).
 * The 办公 page (mobile/official) lists the notices a user sent or received.
 */
package com.syderen.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class NoticeApi {
	private final Store store;

	public NoticeApi(StandInServer server) {
		store = server.store;
		server.webApi("school_inform", "getgroup", "", this::groups);
		server.webApi("school_inform", "groupmember", "", this::members);
		server.webApi("school_inform", "releaseInform", "", this::release);
		server.webApi("mobile", "official", "?userid=[userid]&sessionkey=[sessionkey]", this::official);
	}

	/** The notices I sent or received, newest first. */
	private Reply official(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.page("办公", "<p>请重新登录</p>");
		}
		StringBuilder html = new StringBuilder("<ul>");
		List<JSONObject> all = store.all("notices");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject n = all.get(i);
			boolean mine = n.optLong("userid") == me.optLong("id");
			for (int j = 0; j < n.getJSONArray("to").length(); j++) {
				mine |= n.getJSONArray("to").getLong(j) == me.optLong("id");
			}
			if (mine) {
				html.append("<li><b>").append(Reply.escape(n.optString("title"))).append("</b> ").append(Reply.escape(n.optString("time")))
						.append("<p>").append(Reply.escape(n.optString("content"))).append("</p></li>");
			}
		}
		return Reply.page("办公", html.append("</ul>").toString());
	}

	/** The classes the teacher teaches. */
	private JSONArray classes(JSONObject teacher) {
		JSONArray list = new JSONArray(), teach = teacher == null ? null : teacher.optJSONArray("teach");
		for (int i = 0; teach != null && i < teach.length(); i++) {
			JSONObject cls = store.get("classes", teach.optJSONObject(i).optLong("classid"));
			if (cls != null) {
				list.put(cls);
			}
		}
		return list;
	}

	private JSONArray students(JSONObject teacher, String classid) throws JSONException {
		JSONArray classes = classes(teacher), list = new JSONArray();
		for (int i = 0; i < classes.length(); i++) {
			if (classes.getJSONObject(i).optString("id").equals(classid)) {
				for (JSONObject user : store.where("users", "classid", classid)) {
					if (user.optBoolean("is_student")) {
						list.put(user);
					}
				}
			}
		}
		return list;
	}

	private Reply groups(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null || !me.optBoolean("is_teacher")) {
			return HomeworkApi.code(403, "只有老师可以发通知");
		}
		JSONArray classes = classes(me), data = new JSONArray();
		for (int i = 0; i < classes.length(); i++) {
			JSONObject cls = classes.getJSONObject(i);
			data.put(new JSONObject().put("id", cls.optString("id")).put("count", students(me, cls.optString("id")).length())
					.put("name", cls.optInt("grade") + "年级" + cls.optInt("class_no") + "班"));
		}
		return Reply.json(new JSONObject().put("code", 200).put("data", data));
	}

	/** Query groupid: the students of one of the teacher's classes. */
	private Reply members(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONArray students = students(me, req.param("groupid")), data = new JSONArray();
		if (students.length() == 0) {
			return HomeworkApi.code(404, "没有这个群组");
		}
		for (int i = 0; i < students.length(); i++) {
			JSONObject user = students.getJSONObject(i);
			data.put(new JSONObject().put("fld_userid", user.optInt("id")).put("fld_name", user.optString("name"))
					.put("fld_face", user.optString("face")));
		}
		return Reply.json(new JSONObject().put("code", 200).put("data", data));
	}

	/** Form title, content, send_to_users, img and thumb (resids joined by commas), audio_resid, audio_duration_second. */
	private Reply release(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null || !me.optBoolean("is_teacher")) {
			return HomeworkApi.code(403, "只有老师可以发通知");
		}
		if (req.param("title").trim().length() < 2 || req.param("content").trim().length() < 5) {
			return HomeworkApi.code(400, "请输入标题和内容");
		}
		JSONArray to = new JSONArray(), classes = classes(me);
		for (String id : req.param("send_to_users").split(",")) {
			JSONObject user = store.get("users", id);
			boolean mine = false;
			for (int i = 0; user != null && i < classes.length(); i++) {
				mine |= classes.getJSONObject(i).optString("id").equals(user.optString("classid"));
			}
			if (!mine) {
				return HomeworkApi.code(400, "接收人不对");
			}
			to.put(user.optLong("id"));
		}
		String[] img = req.param("img").isEmpty() ? new String[0] : req.param("img").split(",");
		String[] thumb = req.param("thumb").isEmpty() ? new String[0] : req.param("thumb").split(",");
		JSONArray images = new JSONArray();
		for (int i = 0; i < img.length; i++) {
			if (store.get("files", img[i]) == null || i >= thumb.length || store.get("files", thumb[i]) == null) {
				return HomeworkApi.code(400, "图片不存在");
			}
			images.put(new JSONObject().put("resid", img[i]).put("thumb", thumb[i]));
		}
		String audio = req.param("audio_resid");
		if (!audio.isEmpty() && store.get("files", audio) == null) {
			return HomeworkApi.code(400, "语音不存在");
		}
		store.put("notices", new JSONObject().put("userid", me.optLong("id")).put("title", req.param("title"))
				.put("content", req.param("content")).put("to", to).put("images", images).put("audio_resid", audio)
				.put("audio_duration", audio.isEmpty() ? 0 : Integer.parseInt(req.param("audio_duration_second")))
				.put("time", StandInServer.now()));
		return HomeworkApi.code(200, "");
	}
}
