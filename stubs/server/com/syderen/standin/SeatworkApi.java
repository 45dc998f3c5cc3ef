/*
 * Stand-in for the school server's seat-work service: timed tests (worktype 1), smart homework (2) and
 * class checks (3) sent by teachers to classes (Mars 405), the received lists, the question bank and its
 * knowledge points, starting a timed test (408), scoring answers against the stored questions (409 and
 * insertSeatworkAnswer), and the pages: questions, the graded detail, the question bank, test results
 * and the wrong-question book. Seed: seed/seatwork.json (knowledge_points, questions,
 * seatworks, seatwork_results); a record services/seatwork with "down" makes 409 answer None.
 */
package com.syderen.standin;

import com.cfwf.cb.business_proto.ClientConnCommon.CmdResult;
import com.cfwf.cb.business_proto.ClientConnSchool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeatworkApi {
	/** Seconds a test answer may arrive after the limit (the app submits by itself at 0). */
	private static final int GRACE_SEC = 30;
	private final Store store;
	private final StandInServer server;

	public SeatworkApi(StandInServer server) {
		this.server = server;
		store = server.store;
		server.webApi("seatwork", "getMyReceivedSeatWorkList", "", this::list);
		server.webApi("seatwork", "insertSeatworkAnswer", "", this::insertAnswer);
		server.webApi("seatwork", "getKnowledgePointList", "", this::points);
		String page = "?userid=[userid]&sessionkey=[sessionkey]&os=[os]&itemid=[itemid]";
		server.webApi("app-embedpage-Seatwork", "getQuestionList", page, this::questionPage);
		server.webApi("app-embedpage-Seatwork", "getSeatWorkDetailForStudent", page + "&classid=[classid]", this::detailPage);
		server.webApi("app-embedpage-Seatwork", "getQuestionBank", page, this::bankPage);
		server.webApi("mobile", "school_seatwork_answers", "?seatworkid=[seatworkid]&userid=[userid]", this::answersPage);
		String book = "?userid=[userid]&sessionkey=[sessionkey]&os=[os]&worktype=[worktype]";
		server.webApi("err-book", "pageSubject", book, this::errorSubjects);
		server.webApi("err-book", "getErrorList", book + "&subjectid=[subjectid]", this::errorList);
		server.mars(2, 405, this::send);
		server.mars(2, 408, this::begin);
		server.mars(2, 409, this::submit);
	}

	// ---- helpers ----

	private static long num(Request req, String name) {
		try {
			return Long.parseLong(req.param(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Reply fail(String msg) throws JSONException {
		return Reply.json(new JSONObject().put("Result", false).put("Msg", msg));
	}

	private boolean receives(JSONObject user, JSONObject work) {
		return user != null && work != null && user.optBoolean("is_student")
				&& Store.has(work.optJSONArray("classids"), user.optLong("classid"));
	}

	private JSONObject result(JSONObject work, JSONObject user) {
		return store.get("seatwork_results", work.optLong("id") + "_" + user.optLong("id"));
	}

	private List<JSONObject> students(JSONObject work) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject user : store.all("users")) {
			if (user.optBoolean("is_student") && Store.has(work.optJSONArray("classids"), user.optLong("classid"))) {
				list.add(user);
			}
		}
		return list;
	}

	/** School year (starting year) and term of a date "yyyy-MM-dd ...": term 1 from September to January. */
	private static int[] schoolTerm(String date) {
		int year = Integer.parseInt(date.substring(0, 4)), month = Integer.parseInt(date.substring(5, 7));
		return month >= 9 ? new int[]{year, 1} : month == 1 ? new int[]{year - 1, 1} : new int[]{year - 1, 2};
	}

	private boolean timedOut(JSONObject work, JSONObject res, int graceSec) {
		long limit = work.optLong("time_limit_sec");
		return limit > 0 && res != null && res.has("start_ms")
				&& System.currentTimeMillis() > res.optLong("start_ms") + (limit + graceSec) * 1000;
	}

	/** Scores the answers (question id → answer) against the stored questions; the result is finished. */
	private int grade(JSONObject work, JSONObject user, JSONObject res, Map<Long, String> answers) throws JSONException {
		if (res == null) {
			res = new JSONObject().put("id", work.optLong("id") + "_" + user.optLong("id"))
					.put("seatworkid", work.optLong("id")).put("userid", user.optLong("id"));
		}
		JSONArray ids = work.optJSONArray("questions"), graded = new JSONArray();
		int right = 0;
		for (int i = 0; i < ids.length(); i++) {
			JSONObject q = store.get("questions", ids.optLong(i));
			String mine = answers.containsKey(ids.optLong(i)) ? answers.get(ids.optLong(i)).trim() : "";
			boolean ok = q != null && mine.equalsIgnoreCase(q.optString("answer"));
			right += ok ? 1 : 0;
			graded.put(new JSONObject().put("question_id", ids.optLong(i)).put("myanswer", mine).put("right", ok));
		}
		int score = ids.length() == 0 ? 0 : Math.round(100f * right / ids.length());
		store.put("seatwork_results", res.put("answers", graded).put("finished", true).put("score", score));
		return score;
	}

	// ---- web APIs ----

	/**
	 * Form UserId, SessionKey, WorkType, and optional Page/PageSize (15), SchoolId, SchoolYear/SchoolTerm,
	 * SubjectId (a class id for a teacher) → {Result, RecordCount, Data[]}, newest first. A student gets
	 * the works sent to the class, a teacher those sent.
	 */
	private Reply list(Request req) throws JSONException {
		JSONObject me = req.formUser();
		if (me == null) {
			return fail("会话无效");
		}
		boolean teacher = me.optBoolean("is_teacher");
		long year = num(req, "SchoolYear"), filter = num(req, "SubjectId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject work : store.all("seatworks")) {
			int[] term = schoolTerm(work.optString("datetime"));
			if (work.optLong("worktype") != num(req, "WorkType") || !(teacher ? work.optLong("teacherid") == me.optLong("id") : receives(me, work))
					|| (!req.param("SchoolId").isEmpty() && work.optLong("schoolid") != num(req, "SchoolId"))
					|| (year > 0 && (term[0] != year || term[1] != num(req, "SchoolTerm")))
					|| (filter > 0 && (teacher ? !Store.has(work.optJSONArray("classids"), filter) : work.optLong("subjectid") != filter))) {
				continue;
			}
			rows.add(0, work);
		}
		long size = num(req, "PageSize"), from = size > 0 ? (Math.max(1, num(req, "Page")) - 1) * size : 0;
		JSONArray data = new JSONArray();
		for (long i = from; i < rows.size() && (size <= 0 || i < from + size); i++) {
			JSONObject work = rows.get((int) i), res = teacher ? null : result(work, me);
			int readCount = 0, errors = 0;
			for (JSONObject r : store.where("seatwork_results", "seatworkid", work.optLong("id"))) {
				readCount += r.optBoolean("finished") ? 1 : 0;
			}
			JSONArray answers = res == null ? null : res.optJSONArray("answers");
			for (int a = 0; answers != null && a < answers.length(); a++) {
				errors += answers.optJSONObject(a).optBoolean("right") || answers.optJSONObject(a).optBoolean("removed") ? 0 : 1;
			}
			int status = teacher ? 0 : res != null && res.optBoolean("finished") ? 3 : timedOut(work, res, 0) ? 2 : 1;
			data.put(new JSONObject().put("ItemId", work.optLong("id")).put("Title", work.optString("title"))
					.put("DateTime", work.optString("datetime")).put("SendTo", work.optString("send_to"))
					.put("SubjectName", store.name("subjects", work.optLong("subjectid"))).put("ReadCount", readCount)
					.put("TotalCount", students(work).size()).put("Status", status).put("ErrorCount", errors));
		}
		return Reply.json(new JSONObject().put("Result", true).put("RecordCount", rows.size()).put("Data", data));
	}

	/** Smart homework: form SeatworkId, WorkType, AnswerList [{question_id, Myanswer}] → {Result, Data{Score}}. */
	private Reply insertAnswer(Request req) throws JSONException {
		JSONObject me = req.formUser(), work = store.get("seatworks", num(req, "SeatworkId"));
		if (!receives(me, work) || work.optLong("worktype") != num(req, "WorkType")) {
			return fail("没有这份作业");
		}
		JSONObject res = result(work, me);
		if (res != null && res.optBoolean("finished")) {
			return fail("已经提交过了");
		}
		JSONArray list = new JSONArray(req.param("AnswerList"));
		Map<Long, String> answers = new HashMap<>();
		boolean any = false;
		for (int i = 0; i < list.length(); i++) {
			String answer = list.getJSONObject(i).optString("Myanswer");
			answers.put(list.getJSONObject(i).getLong("question_id"), answer);
			any |= !answer.trim().isEmpty();
		}
		if (!any) {
			return fail("还没有作答");
		}
		return Reply.json(new JSONObject().put("Result", true).put("Data", new JSONObject().put("Score", grade(work, me, res, answers))));
	}

	/** Form SubjectId, Grade → {Result, Data[{Id, Name}]}. */
	private Reply points(Request req) throws JSONException {
		if (req.formUser() == null) {
			return fail("会话无效");
		}
		JSONArray data = new JSONArray();
		for (JSONObject point : store.where("knowledge_points", "subjectid", num(req, "SubjectId"))) {
			if (point.optLong("grade") == num(req, "Grade")) {
				data.put(new JSONObject().put("Id", point.optLong("id")).put("Name", point.optString("name")));
			}
		}
		return Reply.json(new JSONObject().put("Result", true).put("Data", data));
	}

	// ---- Mars ----

	/** A teacher sends questions of the bank to classes of one grade that he teaches the subject in. */
	private ClientConnSchool.SendSeatWorkResponse send(Request req) throws Exception {
		ClientConnSchool.SeatWorkInfo info = ClientConnSchool.SendSeatWorkRequest.parseFrom(req.body).getSeatworkInfo();
		JSONObject me = req.user();
		boolean ok = me.optBoolean("is_teacher") && info.getSendtoClassidCount() > 0 && info.getQuestionsCount() > 0
				&& info.getTimeLimitSecond() >= 60 && info.getTimeLimitSecond() <= 999 * 60;
		JSONArray classids = new JSONArray(), questions = new JSONArray();
		StringBuilder sendTo = new StringBuilder();
		for (long classid : info.getSendtoClassidList()) {
			JSONObject cls = store.get("classes", classid);
			ok &= HomeworkApi.teaches(me, classid, info.getSubjectid()) && cls != null && cls.optInt("grade") == info.getGrade();
			classids.put(classid);
			sendTo.append(sendTo.length() == 0 ? "" : ",").append(cls == null ? "" : cls.optInt("grade") + "年级" + cls.optInt("class_no") + "班");
		}
		for (ClientConnSchool.SeatWorkQuestion q : info.getQuestionsList()) {
			ok &= store.get("questions", q.getId()) != null;
			questions.put(q.getId());
		}
		if (!ok) {
			return ClientConnSchool.SendSeatWorkResponse.newBuilder().setResult(CmdResult.kCmdResultInputError).build();
		}
		JSONObject point = store.get("knowledge_points", info.getKnowledgepointId());
		store.put("seatworks", new JSONObject().put("worktype", 1).put("teacherid", me.optLong("id")).put("schoolid", info.getSchoolid())
				.put("grade", info.getGrade()).put("classids", classids).put("send_to", sendTo.toString()).put("subjectid", info.getSubjectid())
				.put("knowledgepointid", info.getKnowledgepointId()).put("title", point == null ? "" : point.optString("name"))
				.put("questions", questions).put("time_limit_sec", info.getTimeLimitSecond())
				.put("datetime", StandInServer.now()));
		return ClientConnSchool.SendSeatWorkResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess).build();
	}

	/** Starts the student's countdown (once) and answers the seconds left. */
	private ClientConnSchool.BeginSeatWorkTestingResponse begin(Request req) throws Exception {
		ClientConnSchool.BeginSeatWorkTestingRequest rq = ClientConnSchool.BeginSeatWorkTestingRequest.parseFrom(req.body);
		JSONObject me = req.user(), work = store.get("seatworks", rq.getSeatworkId());
		ClientConnSchool.BeginSeatWorkTestingResponse.Builder rsp = ClientConnSchool.BeginSeatWorkTestingResponse.newBuilder();
		if (!receives(me, work)) {
			return rsp.setResult(CmdResult.kCmdResultHasDelete).build();
		}
		JSONObject res = result(work, me);
		if (res != null && res.optBoolean("finished")) {
			return rsp.setResult(CmdResult.kCmdResultHasFinished).build();
		}
		if (timedOut(work, res, 0)) {
			return rsp.setResult(CmdResult.kCmdResultHasTimeout).build();
		}
		if (res == null && rq.getStartCountDown()) {
			res = store.put("seatwork_results", new JSONObject().put("id", work.optLong("id") + "_" + me.optLong("id"))
					.put("seatworkid", work.optLong("id")).put("userid", me.optLong("id")).put("start_ms", System.currentTimeMillis()));
		}
		long left = res == null ? work.optLong("time_limit_sec")
				: work.optLong("time_limit_sec") - (System.currentTimeMillis() - res.optLong("start_ms")) / 1000;
		return rsp.setResult(CmdResult.kCmdResultSuccess)
				.setMyStatus(ClientConnSchool.MySeatWorkStatus.newBuilder().setLeftTimeSec((int) left)).build();
	}

	/** Scores a started test's answers: NotBegin, HasFinished, HasTimeout, HasDelete, or None while the service is down. */
	private ClientConnSchool.SubmitMySeatWorkTestingAnswersResponse submit(Request req) throws Exception {
		ClientConnSchool.SubmitMySeatWorkTestingAnswersRequest rq = ClientConnSchool.SubmitMySeatWorkTestingAnswersRequest.parseFrom(req.body);
		JSONObject me = req.user(), work = store.get("seatworks", rq.getSeatworkId());
		ClientConnSchool.SubmitMySeatWorkTestingAnswersResponse.Builder rsp = ClientConnSchool.SubmitMySeatWorkTestingAnswersResponse.newBuilder();
		JSONObject service = store.get("services", "seatwork");
		JSONObject res = work == null || me == null ? null : result(work, me);
		if (!receives(me, work)) {
			rsp.setResult(CmdResult.kCmdResultHasDelete);
		} else if (service != null && service.optBoolean("down")) {
			rsp.setResult(CmdResult.kCmdResultNone);
		} else if (res == null || !res.has("start_ms")) {
			rsp.setResult(CmdResult.kCmdResultNotBegin);
		} else if (res.optBoolean("finished")) {
			rsp.setResult(CmdResult.kCmdResultHasFinished);
		} else if (timedOut(work, res, GRACE_SEC)) {
			rsp.setResult(CmdResult.kCmdResultHasTimeout);
		} else {
			Map<Long, String> answers = new HashMap<>();
			for (ClientConnSchool.MySeatWorkAnswer a : rq.getMyAnswersList()) {
				answers.put((long) a.getQuestionId(), a.getMyanswer());
			}
			rsp.setResult(CmdResult.kCmdResultSuccess).setMyStatus(ClientConnSchool.MySeatWorkStatus.newBuilder().setScore(grade(work, me, res, answers)));
		}
		return rsp.build();
	}

	// ---- pages ----

	private static String option(int i) {
		return String.valueOf((char) ('A' + i));
	}

	private String question(int n, JSONObject q) {
		return "<p>" + n + ". " + Reply.escape(q.optString("text")) + "</p>";
	}

	/** The questions of a work with a choice each; getstrid()/getstrid2() hand "id:answer~..." to the app. */
	private Reply questionPage(Request req) {
		JSONObject me = req.user(), work = store.get("seatworks", num(req, "itemid"));
		if (!receives(me, work)) {
			return Reply.text(403, "no such work");
		}
		String two = work.optLong("worktype") == 2 ? "2" : "";
		JSONObject res = result(work, me);
		if (res != null && res.optBoolean("finished") || timedOut(work, res, 0)) {
			return Reply.page(work.optString("title"), "<p>已结束</p>" + (two.isEmpty() ? "<script>javaScriptChurchWork.work_situation();</script>" : ""));
		}
		StringBuilder html = new StringBuilder();
		JSONArray ids = work.optJSONArray("questions");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject q = store.get("questions", ids.optLong(i));
			html.append(question(i + 1, q));
			JSONArray options = q.optJSONArray("options");
			for (int o = 0; o < options.length(); o++) {
				html.append("<label><input type=\"radio\" name=\"q").append(q.optLong("id")).append("\" value=\"").append(option(o))
						.append("\">").append(option(o)).append(". ").append(Reply.escape(options.optString(o))).append("</label> ");
			}
		}
		html.append("<p><button onclick=\"javaScriptChurchWork.answer_dialog").append(two).append("()\">提交</button></p><script>var ids=")
				.append(ids).append(";function answers(){return ids.map(function(id){var c=document.querySelector('input[name=q'+id+']:checked');")
				.append("return id+':'+(c?c.value:'');}).join('~');}function getstrid(){javaScriptChurchWork.subject_answer(answers());}")
				.append("function getstrid2(){javaScriptChurchWork.subject_answer2(answers());}</script>");
		return Reply.page(work.optString("title").isEmpty() ? "练习题" : work.optString("title"), html.toString());
	}

	/** The graded answers of the user with the score. */
	private Reply detailPage(Request req) {
		JSONObject me = req.user(), work = store.get("seatworks", num(req, "itemid"));
		if (!receives(me, work) || me.optLong("classid") != num(req, "classid")) {
			return Reply.text(403, "no such work");
		}
		JSONObject res = result(work, me);
		if (res == null || !res.optBoolean("finished")) {
			return Reply.page(work.optString("title"), "<p>尚未提交</p>");
		}
		StringBuilder html = new StringBuilder("<p>得分：" + res.optInt("score") + "分</p>");
		JSONArray answers = res.optJSONArray("answers");
		for (int i = 0; i < answers.length(); i++) {
			JSONObject a = answers.optJSONObject(i), q = store.get("questions", a.optLong("question_id"));
			html.append(question(i + 1, q)).append("<p>你的答案：").append(Reply.escape(a.optString("myanswer"))).append(" 正确答案：")
					.append(q.optString("answer")).append(a.optBoolean("right") ? " ✓" : " ✗").append("</p>");
		}
		return Reply.page(work.optString("title"), html.toString());
	}

	/** The bank questions of a knowledge point to tick; the chosen ids go to javaScriptChurchWork.subject_id. */
	private Reply bankPage(Request req) {
		JSONObject me = req.user(), point = store.get("knowledge_points", num(req, "itemid"));
		if (me == null || !me.optBoolean("is_teacher") || point == null) {
			return Reply.text(403, "no such knowledge point");
		}
		StringBuilder html = new StringBuilder();
		int n = 0;
		for (JSONObject q : store.where("questions", "pointid", point.optLong("id"))) {
			html.append("<label><input type=\"checkbox\" value=\"").append(q.optLong("id")).append("\">").append(question(++n, q)).append("</label>");
		}
		html.append("<p><button onclick=\"var s=[];document.querySelectorAll('input:checked').forEach(function(c){s.push(c.value);});")
				.append("if(s.length){javaScriptChurchWork.subject_id(s.join(','));}else{alert('请选择题目');}\">确定</button></p>");
		return Reply.page(point.optString("name"), html.toString());
	}

	/** Test results: every student's score for the teacher who sent the work, else the user's own. */
	private Reply answersPage(Request req) {
		JSONObject me = store.get("users", num(req, "userid")), work = store.get("seatworks", num(req, "seatworkid"));
		if (me == null || work == null) {
			return Reply.text(404, "no such work");
		}
		StringBuilder html = new StringBuilder();
		for (JSONObject student : students(work)) {
			if (work.optLong("teacherid") == me.optLong("id") || student.optLong("id") == me.optLong("id")) {
				JSONObject res = result(work, student);
				html.append("<p>").append(Reply.escape(student.optString("name"))).append("：")
						.append(res != null && res.optBoolean("finished") ? res.optInt("score") + "分" : "未提交").append("</p>");
			}
		}
		return Reply.page("检测结果", html.toString());
	}

	/** The user's wrong answers (not deleted) in works of the page's worktype, by subject id. */
	private Map<Long, List<JSONObject[]>> errors(JSONObject me, long worktype) {
		Map<Long, List<JSONObject[]>> bySubject = new LinkedHashMap<>();
		for (JSONObject res : store.where("seatwork_results", "userid", me.optLong("id"))) {
			JSONObject work = store.get("seatworks", res.optLong("seatworkid"));
			JSONArray answers = res.optJSONArray("answers");
			for (int i = 0; work != null && work.optLong("worktype") == worktype && answers != null && i < answers.length(); i++) {
				JSONObject a = answers.optJSONObject(i);
				if (!a.optBoolean("right") && !a.optBoolean("removed")) {
					if (!bySubject.containsKey(work.optLong("subjectid"))) {
						bySubject.put(work.optLong("subjectid"), new ArrayList<JSONObject[]>());
					}
					bySubject.get(work.optLong("subjectid")).add(new JSONObject[]{res, a});
				}
			}
		}
		return bySubject;
	}

	private Reply errorSubjects(Request req) {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.text(403, "no session");
		}
		StringBuilder html = new StringBuilder();
		for (Map.Entry<Long, List<JSONObject[]>> e : errors(me, num(req, "worktype")).entrySet()) {
			html.append("<p><a href=\"").append(server.url()).append("/api/err-book/getErrorList?userid=").append(req.param("userid"))
					.append("&sessionkey=").append(req.param("sessionkey")).append("&worktype=").append(req.param("worktype"))
					.append("&subjectid=").append(e.getKey()).append("\">").append(store.name("subjects", e.getKey())).append("（")
					.append(e.getValue().size()).append("）</a></p>");
		}
		return Reply.page("错题本", html.length() == 0 ? "<p>没有错题</p>" : html.toString());
	}

	/** The wrong questions of one subject; del=<result id>:<question id> deletes one (the page's del_id()). */
	private Reply errorList(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.text(403, "no session");
		}
		List<JSONObject[]> list = errors(me, num(req, "worktype")).get(num(req, "subjectid"));
		StringBuilder html = new StringBuilder();
		int n = 0;
		for (JSONObject[] e : list == null ? new ArrayList<JSONObject[]>() : list) {
			String key = e[0].optString("id") + ":" + e[1].optLong("question_id");
			if (key.equals(req.param("del"))) {
				e[1].put("removed", true);
				continue;
			}
			JSONObject q = store.get("questions", e[1].optLong("question_id"));
			html.append(question(++n, q)).append("<p>你的答案：").append(Reply.escape(e[1].optString("myanswer"))).append(" 正确答案：")
					.append(q.optString("answer")).append(" <button onclick=\"sel='").append(key)
					.append("';javaScriptInterface.error_del_id()\">删除</button></p>");
		}
		html.append("<script>var sel='';function del_id(){location.href=location.href.replace(/&del=[^&]*/,'')+'&del='+sel;}</script>");
		return Reply.page(store.name("subjects", num(req, "subjectid")), html.toString());
	}
}
