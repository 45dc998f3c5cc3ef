/*
 * Stand-in for the school server's course services: class micro-lectures (classweike) and school
 * recordings (schoolcoursevideo) with their watch logs, view counts and class watch status, shop
 * courses (shop_api getCourseList), live lessons (live), comment counts (pinglun), view counts of
 * other targets (common-api) and the lesson video files (download/getresource).
 * Seed: seed/course.json (weike, course_videos, shop_courses, lives, comments, watch_logs, and files
 * whose base64 "data" becomes the file's bytes).
 */
package com.syderen.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseApi {
	private static final String WEIKE = "weike", VIDEOS = "course_videos";
	private final Store store;
	private final StandInServer server;

	public CourseApi(StandInServer server) {
		this.server = server;
		store = server.store;
		server.webApi("classweike", "getClassWeiKeList", "", this::weikeList);
		server.webApi("classweike", "getWeikeDetails", "", req -> details(req, WEIKE));
		server.webApi("classweike", "addClassWeiKeLog", "", req -> addLog(req, WEIKE, "WeikeId"));
		server.webApi("classweike", "getClassWeiKeUserList", "", req -> watchStatus(req, WEIKE));
		server.webApi("schoolcoursevideo", "getClassVideoList", "", req -> videoList(req, true));
		server.webApi("schoolcoursevideo", "getVideoList", "", req -> videoList(req, false));
		server.webApi("schoolcoursevideo", "getCourseVideoDetail", "", req -> details(req, VIDEOS));
		server.webApi("schoolcoursevideo", "addShiLuLog", "", req -> addLog(req, VIDEOS, "ItemId"));
		server.webApi("schoolcoursevideo", "getCourseVideoUserList", "", req -> watchStatus(req, VIDEOS));
		server.webApi("shop_api", "getCourseList", "", this::courseList);
		server.webApi("download", "getresource", "?resourceid=[resourceid]", this::resource);
		server.webApi("common-api", "addViewCount", "", this::addViewCount);
		server.webApi("live", "getLiveList", "", this::liveList);
		server.webApi("live", "getLiveDetails", "", this::liveDetails);
		server.webApi("pinglun", "get_comment_count", "?type=[type]&weikeid=[weikeid]&userid=[userid]", this::commentCount);
	}

	private static Reply error(int code) throws JSONException {
		return Reply.json(new JSONObject().put("Result", false).put("ErrCode", code).put("RecordCount", 0));
	}

	private String resourceUrl(String resid) {
		return server.url() + "/api/download/getresource?resourceid=" + resid;
	}

	private static boolean matches(String filter, JSONObject record, String field) {
		return filter.isEmpty() || filter.equals("0") || filter.equals(record.optString(field));
	}

	/** Rows of page (from 1) of the given size. */
	private static List<JSONObject> page(List<JSONObject> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	private static List<JSONObject> page(List<JSONObject> rows, Request req) {
		return page(rows, Integer.parseInt(req.param("Page")), Integer.parseInt(req.param("PageSize")));
	}

	/** Views of an item: its logs, those of one watch (one WatchToken) counted once. */
	private Set<String> views(String kind, long item, long userid) {
		Set<String> views = new HashSet<>();
		for (JSONObject log : store.where("watch_logs", "item", item)) {
			if (log.optString("kind").equals(kind) && (userid == 0 || log.optLong("userid") == userid)) {
				views.add(log.optString("token").isEmpty() ? "log" + log.optString("id") : log.optString("token"));
			}
		}
		return views;
	}

	/** Form ClassId (the lectures sent to that class; without it those of the user's school), Keyword, Page, PageSize. */
	private Reply weikeList(Request req) throws JSONException {
		JSONObject me = req.formUser();
		if (me == null) {
			return error(2);
		}
		String classId = req.param("ClassId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject w : store.all(WEIKE)) {
			boolean shown = classId.isEmpty() ? w.optLong("schoolid") == me.optLong("schoolid") : Store.has(w.optJSONArray("classids"), classId);
			if (shown && w.optString("title").contains(req.param("Keyword"))) {
				rows.add(w);
			}
		}
		rows.sort(Comparator.comparing((JSONObject w) -> w.optString("time")).reversed());
		JSONArray data = new JSONArray();
		for (JSONObject w : page(rows, req)) {
			data.put(new JSONObject().put("Id", w.optLong("id")).put("Title", w.optString("title")).put("UserId", w.optLong("userid"))
					.put("UserName", store.name("users", w.optLong("userid"))).put("CoverPath", w.optString("cover"))
					.put("EffectTime2", w.optString("time").substring(0, 10)).put("Access", 1).put("FilePath", w.optString("resid"))
					.put("FileDuration", w.optInt("duration")).put("GradeName", w.optString("grade_name"))
					.put("SubjectName", w.optString("subject_name")));
		}
		return Reply.json(new JSONObject().put("Result", true).put("RecordCount", rows.size())
				.put("Data", data.length() == 0 ? JSONObject.NULL : data.toString()));
	}

	/** getClassVideoList: the recordings of form ClassId; getVideoList: those of SchoolId and GradeId; both by SubjectId. */
	private Reply videoList(Request req, boolean ofClass) throws JSONException {
		if (req.formUser() == null) {
			return error(2);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : store.all(VIDEOS)) {
			boolean shown = ofClass ? v.optString("classid").equals(req.param("ClassId"))
					: v.optString("schoolid").equals(req.param("SchoolId")) && matches(req.param("GradeId"), v, "grade");
			if (shown && matches(req.param("SubjectId"), v, "subject")) {
				rows.add(v);
			}
		}
		rows.sort(Comparator.comparing((JSONObject v) -> v.optString("time")).reversed());
		JSONArray data = new JSONArray();
		for (JSONObject v : page(rows, req)) {
			data.put(new JSONObject().put("ItemId", v.optLong("id")).put("Title", v.optString("title"))
					.put("GradeName", v.optString("grade_name")).put("SubjectName", v.optString("subject_name"))
					.put("FileDuration", v.optInt("duration")).put("BrowseCount", views(VIDEOS, v.optLong("id"), 0).size())
					.put("UserName", store.name("users", v.optLong("userid"))).put("CoverPath", v.optString("cover")).put("FilePath", v.optString("resid")));
		}
		return Reply.json(new JSONObject().put("Result", true).put("RecordCount", rows.size()).put("Data", data.length() == 0 ? JSONObject.NULL : data));
	}

	/** Form ItemId → Data (a JSON string) with the lesson, its view count and the address of its video. */
	private Reply details(Request req, String kind) throws JSONException {
		if (req.formUser() == null) {
			return error(2);
		}
		JSONObject item = store.get(kind, req.param("ItemId"));
		if (item == null) {
			return error(4);
		}
		JSONObject data = new JSONObject().put("Title", item.optString("title")).put("Description", item.optString("description"))
				.put("UserId", item.optLong("userid")).put("UserName", store.name("users", item.optLong("userid")))
				.put("ViewCount", views(kind, item.optLong("id"), 0).size()).put("Grade", item.optString("grade_name"))
				.put("Subject", item.optString("subject_name")).put("PublicTime", item.optString("time"))
				.put("SendClassidList", item.optJSONArray("classids"))
				.put("FilePath", item.optString("resid").isEmpty() ? "" : resourceUrl(item.optString("resid")));
		return Reply.json(new JSONObject().put("Result", true).put("Data", data.toString()));
	}

	/** A watch or browse log of the item in form field idField (ClassId, WatchToken, Pause, DeviceType as sent). */
	private Reply addLog(Request req, String kind, String idField) throws JSONException {
		JSONObject me = req.formUser();
		if (me == null) {
			return error(2);
		}
		if (store.get(kind, req.param(idField)) == null) {
			return error(4);
		}
		store.put("watch_logs", new JSONObject().put("kind", kind).put("item", Long.parseLong(req.param(idField)))
				.put("userid", me.optLong("id")).put("classid", req.param("ClassId")).put("token", req.param("WatchToken"))
				.put("pause", req.param("Pause").equals("1")).put("device", req.param("DeviceType")).put("time", StandInServer.now()));
		return Reply.json(new JSONObject().put("Result", true));
	}

	/** Form ItemId, ClassId → the class's students who watched the item (count, last time and device) and those who did not. */
	private Reply watchStatus(Request req, String kind) throws JSONException {
		if (req.formUser() == null) {
			return error(2);
		}
		long item = Long.parseLong(req.param("ItemId"));
		JSONArray readed = new JSONArray(), unread = new JSONArray();
		for (JSONObject student : store.where("users", "classid", req.param("ClassId"))) {
			if (!student.optBoolean("is_student")) {
				continue;
			}
			JSONObject last = null;
			for (JSONObject log : store.where("watch_logs", "item", item)) {
				if (log.optString("kind").equals(kind) && log.optLong("userid") == student.optLong("id")
						&& (last == null || log.optString("time").compareTo(last.optString("time")) >= 0)) {
					last = log;
				}
			}
			if (last == null) {
				unread.put(new JSONObject().put("UserName", student.optString("name")));
			} else {
				readed.put(new JSONObject().put("UserName", student.optString("name")).put("LastTime", last.optString("time"))
						.put("ViewCount", views(kind, item, student.optLong("id")).size()).put("LastDeviceType", last.optInt("device")));
			}
		}
		return Reply.json(new JSONObject().put("Result", true)
				.put("Data", new JSONObject().put("ReadedList", readed).put("UnReadList", unread).toString()));
	}

	/**
	 * Query type, test (school stage), grade, subject, keyword, orderby (1 most learners first, 0 newest first), page
	 * (10 a page), for the shop session → {keys, count, data}.
	 */
	private Reply courseList(Request req) throws JSONException {
		if (req.user() == null) {
			return Reply.json(new JSONObject().put("keys", false));
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : store.all("shop_courses")) {
			if (c.optString("type").equals(req.param("type")) && matches(req.param("test"), c, "stage") && matches(req.param("grade"), c, "grade")
					&& matches(req.param("subject"), c, "subject") && c.optString("title").contains(req.param("keyword"))) {
				rows.add(c);
			}
		}
		rows.sort(req.param("orderby").equals("1") ? Comparator.comparing((JSONObject c) -> c.optInt("learners")).reversed()
				: Comparator.comparing((JSONObject c) -> c.optString("time")).reversed());
		JSONArray data = new JSONArray();
		for (JSONObject c : page(rows, Integer.parseInt(req.param("page")), 10)) {
			data.put(new JSONObject().put("courseid", c.optLong("id")).put("title", c.optString("title")).put("name", c.optString("name"))
					.put("face", c.optString("face")).put("learners", c.optInt("learners")).put("videonum", c.optInt("videonum")));
		}
		return Reply.json(new JSONObject().put("keys", true).put("count", rows.size()).put("data", data));
	}

	/** The bytes of a stored file (a lesson video). */
	private Reply resource(Request req) {
		byte[] bytes = store.blob(req.param("resourceid"));
		return bytes == null ? Reply.text(404, "no resource") : new Reply(200, "video/mp4", bytes);
	}

	/** Form TargetType, TargetId, IncreaseCount → the target's new view count. */
	private Reply addViewCount(Request req) throws JSONException {
		if (req.formUser() == null) {
			return error(2);
		}
		String id = req.param("TargetType") + "/" + req.param("TargetId");
		JSONObject count = store.get("view_counts", id);
		int views = (count == null ? 0 : count.optInt("count")) + Integer.parseInt(req.param("IncreaseCount"));
		store.put("view_counts", new JSONObject().put("id", id).put("count", views));
		return Reply.json(new JSONObject().put("Result", true).put("Data", views));
	}

	/** 1 not started, 2 live now, 3 over: from its begin and end times and the time now. */
	private static int status(JSONObject live) {
		String now = StandInServer.now();
		return now.compareTo(live.optString("begin")) < 0 ? 1 : now.compareTo(live.optString("end")) < 0 ? 2 : 3;
	}

	/** Form SchoolId, Grade, Subject, Status (0 = any), Page, PageSize. */
	private Reply liveList(Request req) throws JSONException {
		if (req.formUser() == null) {
			return error(2);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject live : store.where("lives", "schoolid", req.param("SchoolId"))) {
			if (matches(req.param("Grade"), live, "grade") && matches(req.param("Subject"), live, "subject")
					&& (req.param("Status").equals("0") || req.param("Status").equals("" + status(live)))) {
				rows.add(live);
			}
		}
		rows.sort(Comparator.comparing((JSONObject l) -> l.optString("begin")).reversed());
		JSONArray data = new JSONArray();
		for (JSONObject live : page(rows, req)) {
			data.put(new JSONObject().put("Id", live.optLong("id")).put("Title", live.optString("title"))
					.put("Grade", live.optString("grade_name")).put("Subject", live.optString("subject_name"))
					.put("UserName", store.name("users", live.optLong("userid"))).put("Date", live.optString("begin"))
					.put("ImagePath", live.optString("image")).put("Status", status(live)));
		}
		int size = Integer.parseInt(req.param("PageSize"));
		return Reply.json(new JSONObject().put("Result", true).put("RecordCount", rows.size()).put("PageCount", (rows.size() + size - 1) / size)
				.put("Data", data.length() == 0 ? JSONObject.NULL : data));
	}

	/** Form Id → Data (a JSON string); PlayUrl only once the lesson has begun. */
	private Reply liveDetails(Request req) throws JSONException {
		if (req.formUser() == null) {
			return error(2);
		}
		JSONObject live = store.get("lives", req.param("Id"));
		if (live == null) {
			return error(4);
		}
		JSONObject data = new JSONObject().put("Title", live.optString("title")).put("UserName", store.name("users", live.optLong("userid")))
				.put("Date", live.optString("begin")).put("Description", live.optString("description"))
				.put("PlayUrl", status(live) == 1 ? "" : resourceUrl(live.optString("resid")));
		return Reply.json(new JSONObject().put("Result", true).put("Data", data.toString()));
	}

	/** Query type, weikeid, userid (of the shop session) → the number of comments on that lesson. */
	private Reply commentCount(Request req) throws JSONException {
		if (req.user() == null) {
			return Reply.json(new JSONObject().put("status", "error"));
		}
		int count = 0;
		for (JSONObject comment : store.where("comments", "weikeid", req.param("weikeid"))) {
			if (comment.optString("type").equals(req.param("type"))) {
				count++;
			}
		}
		return Reply.json(new JSONObject().put("status", "ok").put("data", new JSONObject().put("comment_count", count).toString()));
	}
}
