/*
 * Stand-in for the school server's homework services: a student's paged homework list and subjects,
 * homework details, read marks, submissions (submit, resubmit, my submission, the class's submitted and
 * not-submitted lists) and, for teachers, publishing and deleting homework. The schoolhomework forms carry
 * UserId and SessionKey; like the homework module they are served to the shop session of the cookie
 * (renewed through shop_api/getsession). Seed: seed/homework.json (subjects, homeworks, homework_submits,
 * files whose base64 "data" Store keeps as the file's bytes, classmates in users).
 */
package com.syderen.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HomeworkApi {
	private final Store store;
	private final StandInServer server;

	public HomeworkApi(StandInServer server) {
		this.server = server;
		store = server.store;
		server.webApi("schoolhomework", "getStudentHomework", "", this::list);
		server.webApi("schoolhomework", "getStudentSubject", "", this::subjects);
		server.webApi("schoolhomework", "getHomeworkInfo", "", this::info);
		server.webApi("schoolhomework", "setHomeworkRead", "", this::read);
		server.webApi("schoolhomework", "getHomeworkSubmitInfo", "", this::mySubmit);
		server.webApi("schoolhomework", "getHomeworkStudentList", "", this::submitted);
		server.webApi("schoolhomework", "getHomeworkNotSubmitUsers", "", this::notSubmitted);
		server.webApi("schoolhomework", "submitHomework", "", this::submit);
		server.webApi("homework", "makeHomework", "", this::make);
		server.webApi("homework", "deleteHomework", "", this::delete);
	}

	/** The user of the cookie's session, who must be the form's UserId (when sent). */
	private static JSONObject me(Request req) {
		JSONObject user = req.user();
		return user == null || !(req.param("UserId").isEmpty() || req.param("UserId").equals(user.optString("id"))) ? null : user;
	}

	private static Reply result(Object data) throws JSONException {
		return Reply.json(data == null ? new JSONObject().put("Result", false) : new JSONObject().put("Result", true).put("Data", data));
	}

	/** Whether the teacher teaches the subject in the class. */
	static boolean teaches(JSONObject teacher, Object classid, Object subjectid) {
		JSONArray teach = teacher.optJSONArray("teach");
		for (int i = 0; teach != null && i < teach.length(); i++) {
			if (teach.optJSONObject(i).optString("classid").equals(String.valueOf(classid))
					&& ("," + teach.optJSONObject(i).optString("subjectids") + ",").contains("," + subjectid + ",")) {
				return true;
			}
		}
		return false;
	}

	/** The homework of the form's ItemId if the user may see it: a student of one of its classes, or its teacher. */
	private JSONObject homework(Request req, JSONObject me) {
		JSONObject hw = me == null ? null : store.get("homeworks", req.param("ItemId"));
		return hw != null && (hw.optLong("teacherid") == me.optLong("id") || me.optBoolean("is_student")
				&& Store.has(hw.optJSONArray("classids"), me.optLong("classid"))) ? hw : null;
	}

	private List<JSONObject> students(Object classid) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject user : store.where("users", "classid", classid)) {
			if (user.optBoolean("is_student")) {
				list.add(user);
			}
		}
		return list;
	}

	private JSONObject submitOf(Object hwid, Object userid) {
		return store.get("homework_submits", hwid + "-" + userid);
	}

	private int submitCount(JSONObject hw, Object classid) {
		int n = 0;
		for (JSONObject s : store.where("homework_submits", "homeworkid", hw.optLong("id"))) {
			n += s.optString("classid").equals(String.valueOf(classid)) ? 1 : 0;
		}
		return n;
	}

	/** The download address of a stored file; its name ends the address, as the app takes type and cache name from it. */
	String path(String resid) throws Exception {
		JSONObject file = store.get("files", resid);
		return file == null ? "" : server.url() + "/download?resid=" + resid + "&name=" + URLEncoder.encode(file.optString("name"), "UTF-8");
	}

	/** Stored media [{resid, logo, duration}] as the app reads them. */
	private JSONArray media(JSONArray stored) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; stored != null && i < stored.length(); i++) {
			JSONObject m = stored.getJSONObject(i);
			list.put(new JSONObject().put("ResId", m.optString("resid")).put("ResPath", path(m.optString("resid")))
					.put("LogoResId", m.optString("logo")).put("LogoPath", path(m.optString("logo")))
					.put("VideoDuration", m.optInt("duration")));
		}
		return list;
	}

	/** The app's Images/Videos/Audios form field [{Resid, LogoResid, VideoDuration}]; null if a file is unknown. */
	private JSONArray parseMedia(String json) throws JSONException {
		JSONArray sent = new JSONArray(json.isEmpty() ? "[]" : json), stored = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject m = sent.getJSONObject(i);
			if (store.get("files", m.optString("Resid")) == null) {
				return null;
			}
			stored.put(new JSONObject().put("resid", m.optString("Resid")).put("logo", m.optString("LogoResid"))
					.put("duration", m.optInt("VideoDuration")));
		}
		return stored;
	}

	/** Submitted after the deadline: 3, else 2. */
	private static int status(JSONObject hw, JSONObject submit) {
		return submit.optString("time").compareTo(hw.optString("closing_time")) > 0 ? 3 : 2;
	}

	/** Form Page, PageSize, SubjectId (0 all): the homework of the student's class, newest first. */
	private Reply list(Request req) throws Exception {
		JSONObject me = me(req);
		if (me == null) {
			return result(null);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject hw : store.all("homeworks")) {
			if (me.optBoolean("is_student") && Store.has(hw.optJSONArray("classids"), me.optLong("classid"))
					&& hw.optString("schoolid").equals(req.param("SchoolId"))
					&& (req.param("SubjectId").equals("0") || hw.optString("subjectid").equals(req.param("SubjectId")))) {
				rows.add(hw);
			}
		}
		rows.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		int size = Integer.parseInt(req.param("PageSize")), from = (Integer.parseInt(req.param("Page")) - 1) * size;
		JSONArray data = new JSONArray();
		for (JSONObject hw : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
			JSONObject submit = submitOf(hw.opt("id"), me.opt("id"));
			int status = hw.optBoolean("must_submit") ? (submit == null ? 1 : status(hw, submit))
					: store.get("homework_reads", hw.opt("id") + "-" + me.opt("id")) == null ? 1 : 2;
			data.put(new JSONObject().put("Id", hw.optInt("id")).put("Title", hw.optString("title"))
					.put("SubjectName", store.name("subjects", hw.opt("subjectid"))).put("DateTime", hw.optString("closing_time"))
					.put("Date", hw.optString("time").substring(0, 10)).put("Time", hw.optString("time").substring(11))
					.put("TeacherName", store.name("users", hw.opt("teacherid"))).put("Status", status).put("MustSubmit", hw.optBoolean("must_submit"))
					.put("TotalCount", students(me.opt("classid")).size()).put("SubmitedCount", submitCount(hw, me.opt("classid"))));
		}
		return Reply.json(new JSONObject().put("Result", true).put("RecordCount", rows.size()).put("Data", data));
	}

	/** The subjects taught in the student's class. */
	private Reply subjects(Request req) throws Exception {
		JSONObject me = me(req);
		if (me == null) {
			return result(null);
		}
		List<String> ids = new ArrayList<>();
		for (JSONObject teacher : store.all("users")) {
			JSONArray teach = teacher.optJSONArray("teach");
			for (int i = 0; teach != null && i < teach.length(); i++) {
				if (teach.getJSONObject(i).optLong("classid") == me.optLong("classid")) {
					for (String id : teach.getJSONObject(i).optString("subjectids").split(",")) {
						if (!ids.contains(id)) {
							ids.add(id);
						}
					}
				}
			}
		}
		JSONArray data = new JSONArray();
		for (String id : ids) {
			data.put(new JSONObject().put("ItemId", Integer.parseInt(id)).put("SubjectName", store.name("subjects", id)));
		}
		return result(data);
	}

	private Reply info(Request req) throws Exception {
		JSONObject hw = homework(req, me(req));
		if (hw == null) {
			return result(null);
		}
		JSONArray counts = new JSONArray(), files = new JSONArray(), attachments = hw.optJSONArray("attachments");
		for (int i = 0; i < hw.getJSONArray("classids").length(); i++) {
			long classid = hw.getJSONArray("classids").getLong(i);
			counts.put(new JSONObject().put("ClassID", classid).put("AllStudentCount", students(classid).size())
					.put("SubmitedCount", submitCount(hw, classid)));
		}
		for (int i = 0; attachments != null && i < attachments.length(); i++) {
			JSONObject file = store.get("files", attachments.getString(i));
			byte[] bytes = store.blob(attachments.getString(i));
			files.put(new JSONObject().put("ResPath", path(attachments.getString(i))).put("FileName", file.optString("name"))
					.put("FileSize", bytes == null ? 0 : bytes.length));
		}
		return result(new JSONObject().put("Title", hw.optString("title")).put("Content", hw.optString("content"))
				.put("MustSubmit", hw.optBoolean("must_submit")).put("AllowWatch", hw.optBoolean("allow_watch"))
				.put("ClosingTime", hw.optString("closing_time").replaceFirst("^\\d{4}-", "")).put("SubmitAndUnSubmitCount", counts)
				.put("Images", media(hw.optJSONArray("images"))).put("Audios", media(hw.optJSONArray("audios")))
				.put("Videos", media(hw.optJSONArray("videos"))).put("Attachments", files));
	}

	private Reply read(Request req) throws Exception {
		JSONObject me = me(req), hw = homework(req, me);
		if (hw == null) {
			return result(null);
		}
		store.put("homework_reads", new JSONObject().put("id", hw.opt("id") + "-" + me.opt("id")).put("homeworkid", hw.opt("id"))
				.put("userid", me.opt("id")).put("time", StandInServer.now()));
		return Reply.json(new JSONObject().put("Result", true));
	}

	/** A submission with its grading, as the details and the class list show it. */
	private JSONObject submitInfo(JSONObject hw, JSONObject s) throws Exception {
		JSONObject user = store.get("users", s.opt("userid"));
		return new JSONObject().put("UserId", s.optInt("userid")).put("UserName", user.optString("name"))
				.put("FacePath", user.optString("face")).put("ClassId", s.optLong("classid")).put("Time", s.optString("time"))
				.put("Status", status(hw, s)).put("Content", s.optString("content")).put("Images", media(s.optJSONArray("images")))
				.put("Audios", media(s.optJSONArray("audios"))).put("Videos", media(s.optJSONArray("videos")))
				.put("hasAppraise", s.optInt("star") > 0).put("star", s.optInt("star")).put("comment", s.optString("comment"))
				.put("teacher_name", store.name("users", hw.opt("teacherid"))).put("appraise_time", s.optString("appraise_time"));
	}

	private Reply mySubmit(Request req) throws Exception {
		JSONObject me = me(req), hw = homework(req, me);
		JSONObject s = hw == null ? null : submitOf(hw.opt("id"), me.opt("id"));
		return result(s == null ? null : submitInfo(hw, s));
	}

	/** Form ClassId, AppraiseStatus (3: five stars only): the class's submissions, latest first. */
	private Reply submitted(Request req) throws Exception {
		JSONObject hw = homework(req, me(req));
		if (hw == null) {
			return result(null);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : store.where("homework_submits", "homeworkid", hw.optLong("id"))) {
			if (s.optString("classid").equals(req.param("ClassId")) && (!req.param("AppraiseStatus").equals("3") || s.optInt("star") == 5)) {
				rows.add(s);
			}
		}
		rows.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		JSONArray data = new JSONArray();
		for (JSONObject s : rows) {
			data.put(new JSONObject().put("submit_info", submitInfo(hw, s)));
		}
		return result(data);
	}

	private Reply notSubmitted(Request req) throws Exception {
		JSONObject hw = homework(req, me(req));
		if (hw == null || !Store.has(hw.optJSONArray("classids"), req.param("ClassId"))) {
			return result(null);
		}
		JSONArray data = new JSONArray();
		for (JSONObject user : students(req.param("ClassId"))) {
			if (submitOf(hw.opt("id"), user.opt("id")) == null) {
				data.put(new JSONObject().put("UserId", user.optInt("id")).put("UserName", user.optString("name"))
						.put("FacePath", user.optString("face")));
			}
		}
		return result(data);
	}

	/** A student's submission (a resubmission replaces it and its grading): Content, Images, Videos, Audios. */
	private Reply submit(Request req) throws Exception {
		JSONObject me = me(req), hw = homework(req, me);
		JSONArray images = parseMedia(req.param("Images")), videos = parseMedia(req.param("Videos")), audios = parseMedia(req.param("Audios"));
		if (hw == null || !me.optBoolean("is_student") || !hw.optBoolean("must_submit") || images == null || videos == null
				|| audios == null || req.param("Content").isEmpty() && images.length() + videos.length() + audios.length() == 0) {
			return Reply.json(new JSONObject().put("Result", false));
		}
		store.put("homework_submits", new JSONObject().put("id", hw.opt("id") + "-" + me.opt("id")).put("homeworkid", hw.opt("id"))
				.put("userid", me.opt("id")).put("classid", me.opt("classid")).put("time", StandInServer.now())
				.put("content", req.param("Content")).put("images", images).put("videos", videos).put("audios", audios));
		return Reply.json(new JSONObject().put("Result", true));
	}

	static Reply code(int code, String errstr) throws JSONException {
		return Reply.json(new JSONObject().put("code", code).put("errstr", errstr));
	}

	/**
	 * A teacher publishes: Title, Content, SubjectId, ClassId (ids joined by commas, each a class the
	 * teacher teaches that subject in), ClosingTime, MustSubmit and AllowWatch (1/0), Images, Videos, Audios.
	 */
	private Reply make(Request req) throws Exception {
		JSONObject me = me(req);
		if (me == null || !me.optBoolean("is_teacher")) {
			return code(403, "只有老师可以发作业");
		}
		if (req.param("Title").trim().isEmpty()) {
			return code(400, "请输入作业标题");
		}
		if (req.param("ClassId").isEmpty()) {
			return code(400, "请选择班级");
		}
		JSONArray classids = new JSONArray();
		for (String classid : req.param("ClassId").split(",")) {
			if (!teaches(me, classid, req.param("SubjectId"))) {
				return code(400, "您不教这个班级的这门学科");
			}
			classids.put(Long.parseLong(classid));
		}
		JSONArray images = parseMedia(req.param("Images")), videos = parseMedia(req.param("Videos")), audios = parseMedia(req.param("Audios"));
		if (images == null || videos == null || audios == null) {
			return code(400, "附件不存在");
		}
		JSONObject hw = store.put("homeworks", new JSONObject().put("teacherid", me.opt("id")).put("schoolid", me.opt("schoolid"))
				.put("subjectid", Integer.parseInt(req.param("SubjectId"))).put("title", req.param("Title"))
				.put("content", req.param("Content")).put("classids", classids).put("must_submit", req.param("MustSubmit").equals("1"))
				.put("allow_watch", req.param("AllowWatch").equals("1")).put("closing_time", req.param("ClosingTime"))
				.put("time", StandInServer.now()).put("images", images).put("videos", videos).put("audios", audios));
		return Reply.json(new JSONObject().put("code", 200).put("id", hw.opt("id")));
	}

	/** Query id: the teacher who published it deletes the homework and its submissions. */
	private Reply delete(Request req) throws Exception {
		JSONObject me = me(req), hw = store.get("homeworks", req.param("id"));
		if (me == null || hw == null || hw.optLong("teacherid") != me.optLong("id")) {
			return code(403, "不能删除");
		}
		store.remove("homeworks", hw.opt("id"));
		for (JSONObject s : store.where("homework_submits", "homeworkid", hw.opt("id"))) {
			store.remove("homework_submits", s.opt("id"));
		}
		return code(200, "");
	}
}
