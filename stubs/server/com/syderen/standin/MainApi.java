/*
 * Stand-in for the school server's main-screen services: class space and my space (dynamics and who
 * has read them), the space / ranking / course / points / exhibition pages the web screens load,
 * the coach TV list, exhibition works, password reset by a teacher, friends removal and chat
 * (Mars 1/8, 1/9, 1/10), and the question-image host of MainActivity (resourceHost).
 * Seed: seed/main.json (users, files with data, resources, dynamics, tvshow, exhibitions,
 * exhibition_works, course_homework, points).
 */
package com.syderen.standin;

import com.cfwf.cb.business_proto.ClientConnCommon.CmdResult;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MainApi {
	private static final String SESSION = "?userid=[userid]&sessionkey=[sessionkey]";
	private final Store store;
	private final StandInServer server;

	public MainApi(StandInServer server) throws JSONException {
		this.server = server;
		store = server.store;
		server.webApi("app-embed-class-space", "getUnreadActivityIds", SESSION, this::unread);
		server.webApi("app-embed-class-space", "getClassHomePage", SESSION + "&classid=[classid]", this::classPage);
		server.webApi("app-embed-class-space", "publishDynamic", "", this::publish);
		server.webApi("app-embed-user-space", "getStudentHomePage", "?userid=[userid]&token=[token]", this::mySpace);
		server.webApi("mobile", "me_teacher_space", "?userid=[userid]", req -> members(req, true));
		server.webApi("mobile", "me_student_space", "?userid=[userid]", req -> members(req, false));
		server.webApi("mobile", "me_person_zone", "?userid=[userid]", this::zone);
		server.webApi("mobile", "personzone", "?userid=[userid]", this::zone);
		server.webApi("mobile", "school_seatwork_ranking", "?schoolid=[schoolid]&coaching=[be_coaching_class]&userid=[userid]", this::scoreRanking);
		server.webApi("mobile", "record_course_ranking", "?userid=[userid]", this::courseRanking);
		server.webApi("mobile", "me_course_detail", "?action=[action]", this::courseDetail);
		server.webApi("mobile", "me_course_homework", SESSION + "&courseid=[courseid]&type=[type]", this::courseHomework);
		server.webApi("mobile", "me_integral_grade", SESSION, this::points);
		server.webApi("mobile", "class_exhibition", SESSION, this::exhibitionPage);
		server.webApi("exhibition", "uploadWork", "", this::uploadWork);
		server.webApi("tvshow", "getList", SESSION, this::tvList);
		server.webApi("api-gate-public-account", "ResetPassword", "", this::resetPassword);
		server.mars(1, 8, this::removeFriend);
		server.mars(1, 9, this::sendMsg);
		server.mars(1, 10, this::msgList);
	}

	/**
	 * The host of the question image MainActivity loads from its fixed address (mapped to loopback by
	 * the hosts file of the test JVM): /Common/get_resource.php?resourceid=... from the resources table.
	 */
	public static HttpServer resourceHost(Store store, int port) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/Common/get_resource.php", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String id = query == null ? "" : URLDecoder.decode(query.replaceFirst("^resourceid=", ""), "UTF-8");
			JSONObject res = store.get("resources", id);
			byte[] body = res == null ? new byte[0] : Base64.getDecoder().decode(res.optString("data"));
			exchange.getResponseHeaders().set("Content-Type", "image/bmp");
			exchange.sendResponseHeaders(res == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		return http;
	}

	private static JSONObject result(int code, Object data) throws JSONException {
		return new JSONObject().put("code", code).put("data", data).put("msg", code == 200 ? "ok" : String.valueOf(data));
	}

	/** The classes a user is in: a student's class, a teacher's taught classes. */
	private List<Long> classes(JSONObject user) {
		List<Long> list = new ArrayList<>();
		if (user.optBoolean("is_student") && user.optLong("classid") != 0) {
			list.add(user.optLong("classid"));
		}
		JSONArray teach = user.optJSONArray("teach");
		for (int i = 0; teach != null && i < teach.length(); i++) {
			list.add(teach.optJSONObject(i).optLong("classid"));
		}
		return list;
	}

	/** Newest first. */
	private List<JSONObject> dynamics(String field, Object value, int type) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : store.where("dynamics", field, value)) {
			if (d.optInt("type") == type) {
				list.add(0, d);
			}
		}
		return list;
	}

	private String dynamicsHtml(List<JSONObject> list) {
		StringBuilder html = new StringBuilder(list.isEmpty() ? "<p>还没有动态</p>" : "<ul>");
		for (JSONObject d : list) {
			html.append("<li>").append(Reply.escape(store.name("users", d.optLong("userid")) + "（" + d.optString("time") + "）：" + d.optString("content"))).append("</li>");
		}
		return html.append(list.isEmpty() ? "" : "</ul>").toString();
	}

	/** {"code":200,"data":[ids]}: class dynamics of the user's classes by others that the user has not read. */
	private Reply unread(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.json(result(403, "请重新登录"));
		}
		JSONArray ids = new JSONArray();
		for (long classid : classes(me)) {
			for (JSONObject d : dynamics("classid", classid, 1)) {
				if (d.optLong("userid") != me.optLong("id") && !Store.has(d.optJSONArray("read"), me.optLong("id"))) {
					ids.put(d.optLong("id"));
				}
			}
		}
		return Reply.json(result(200, ids));
	}

	/** The class's dynamics, for its members only; showing them marks them read. */
	private Reply classPage(Request req) throws JSONException {
		JSONObject me = req.user();
		long classid = Long.parseLong("0" + req.param("classid").replaceAll("\\D", ""));
		if (me == null || !classes(me).contains(classid)) {
			return Reply.page("班级空间", "<p>您不是该班成员</p>");
		}
		List<JSONObject> list = dynamics("classid", classid, 1);
		for (JSONObject d : list) {
			if (!Store.has(d.optJSONArray("read"), me.optLong("id"))) {
				d.put("read", (d.has("read") ? d.getJSONArray("read") : new JSONArray()).put(me.optLong("id")));
			}
		}
		return Reply.page("班级空间", dynamicsHtml(list));
	}

	/** Form userid, sessionkey, classid, type (1 class, 2 my space), content. */
	private Reply publish(Request req) throws JSONException {
		JSONObject me = req.user();
		int type = req.param("type").equals("2") ? 2 : 1;
		long classid = Long.parseLong("0" + req.param("classid").replaceAll("\\D", ""));
		if (me == null) {
			return Reply.json(result(403, "请重新登录"));
		} else if (req.param("content").trim().isEmpty()) {
			return Reply.json(result(400, "内容不能为空"));
		} else if (type == 1 && !classes(me).contains(classid)) {
			return Reply.json(result(403, "您不是该班成员"));
		}
		JSONObject d = store.put("dynamics", new JSONObject().put("userid", me.optLong("id")).put("classid", classid).put("type", type)
				.put("content", req.param("content").trim()).put("time", StandInServer.now()).put("read", new JSONArray()));
		return Reply.json(result(200, d.optLong("id")));
	}

	/** My space (token = session key): my dynamics; the page asks for the header and the publish button. */
	private Reply mySpace(Request req) throws JSONException {
		JSONObject session = store.get("sessions", req.param("token"));
		if (session == null || !session.optString("userid").equals(req.param("userid"))) {
			return Reply.page("我的空间", "<p>请重新登录</p>");
		}
		return Reply.page("我的空间", dynamicsHtml(dynamics("userid", req.param("userid"), 2))
				+ "<script>javaScriptInterface.showReturnBtn(true);javaScriptInterface.showPublishBtn(true);</script>");
	}

	private JSONObject user(Request req) {
		String id = req.param("userid");
		return store.get("users", id.contains("_") ? id.substring(0, id.indexOf('_')) : id);
	}

	/** The teachers (or students) of the user's school, each linking to their space. */
	private Reply members(Request req, boolean teachers) {
		JSONObject me = user(req);
		String title = teachers ? "教师空间" : "学生空间";
		if (me == null || me.optLong("schoolid") == 0) {
			return Reply.page(title, "<p>尚未加入学校</p>");
		}
		StringBuilder html = new StringBuilder("<ul>");
		for (JSONObject u : store.where("users", "schoolid", me.optLong("schoolid"))) {
			if (u.optBoolean(teachers ? "is_teacher" : "is_student")) {
				html.append("<li><a href=\"personzone?userid=").append(u.optLong("id")).append("\">").append(Reply.escape(u.optString("name")))
						.append("</a> 动态 ").append(dynamics("userid", u.optLong("id"), 2).size()).append("</li>");
			}
		}
		return Reply.page(title, html.append("</ul>").toString());
	}

	/** A user's space: name, motto and own dynamics. */
	private Reply zone(Request req) {
		JSONObject u = user(req);
		if (u == null) {
			return Reply.text(404, "no user");
		}
		return Reply.page(u.optString("name") + "的空间", "<p>" + Reply.escape(u.optString("mood")) + "</p>"
				+ dynamicsHtml(dynamics("userid", u.optLong("id"), 2)));
	}

	private Reply ranking(String title, List<long[]> rows, long me) {
		rows.sort((a, b) -> Long.compare(b[1], a[1]));
		StringBuilder html = new StringBuilder("<ol>");
		for (long[] row : rows) {
			html.append(row[0] == me ? "<li><b>" : "<li>").append(Reply.escape(store.name("users", row[0]))).append(" ").append(row[1])
					.append(row[0] == me ? "</b></li>" : "</li>");
		}
		return Reply.page(title, html.append("</ol>").toString());
	}

	/** The school's students by the total score of their finished class checks. */
	private Reply scoreRanking(Request req) {
		List<long[]> rows = new ArrayList<>();
		for (JSONObject u : store.where("users", "schoolid", req.param("schoolid"))) {
			if (u.optBoolean("is_student")) {
				long total = 0;
				for (JSONObject r : store.where("seatwork_results", "userid", u.optLong("id"))) {
					total += r.optBoolean("finished") ? r.optLong("score") : 0;
				}
				rows.add(new long[]{u.optLong("id"), total});
			}
		}
		return ranking("检测成绩", rows, Long.parseLong("0" + req.param("userid")));
	}

	/** The students of the user's school by the number of lessons they watched. */
	private Reply courseRanking(Request req) {
		JSONObject me = user(req);
		List<long[]> rows = new ArrayList<>();
		for (JSONObject u : store.where("users", "schoolid", me == null ? -1 : me.optLong("schoolid"))) {
			if (u.optBoolean("is_student")) {
				rows.add(new long[]{u.optLong("id"), store.where("watch_logs", "userid", u.optLong("id")).size()});
			}
		}
		return ranking("点播课激励值榜", rows, me == null ? 0 : me.optLong("id"));
	}

	/** action userid_courseid_type: the course (shop course or one with homework) and its homework button (bridge startHomework). */
	private Reply courseDetail(Request req) {
		String[] action = req.param("action").split("_");
		JSONObject course = action.length == 3 ? store.get("shop_courses", action[1]) : null;
		int homework = action.length == 3 ? store.where("course_homework", "courseid", action[1]).size() : 0;
		if (course == null && homework == 0) {
			return Reply.text(404, "no course");
		}
		return Reply.page(course == null ? "点播课 " + action[1] : course.optString("title"), "<p>课后作业 " + homework + " 份</p>"
				+ "<button onclick=\"javaScriptInterface.startHomework(" + action[2] + ",'" + action[1] + "')\">课程作业</button>");
	}

	private Reply courseHomework(Request req) {
		if (req.user() == null) {
			return Reply.page("课程作业", "<p>请重新登录</p>");
		}
		StringBuilder html = new StringBuilder();
		for (JSONObject h : store.where("course_homework", "courseid", req.param("courseid"))) {
			if (h.optString("type").equals(req.param("type"))) {
				html.append("<p>").append(Reply.escape(h.optString("title"))).append("</p>");
			}
		}
		return Reply.page("课程作业", html.length() == 0 ? "<p>这门课没有作业</p>" : html.toString());
	}

	/** Points earned, their total and the level (one per 100 points). */
	private Reply points(Request req) {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.page("积分等级", "<p>请重新登录</p>");
		}
		long total = 0;
		StringBuilder rows = new StringBuilder("<ul>");
		for (JSONObject p : store.where("points", "userid", me.optLong("id"))) {
			total += p.optLong("points");
			rows.append("<li>").append(Reply.escape(p.optString("time") + " " + p.optString("reason") + " +" + p.optLong("points"))).append("</li>");
		}
		return Reply.page("积分等级", "<p>积分 " + total + "，等级 " + (total / 100 + 1) + "</p>" + rows + "</ul>");
	}

	/** The exhibitions of the user's classes with their works; the buttons call the javaScriptExhibition bridge. */
	private Reply exhibitionPage(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.page("班级风采", "<p>请重新登录</p>");
		}
		StringBuilder html = new StringBuilder();
		int works = 0;
		for (JSONObject ex : store.all("exhibitions")) {
			if (!classes(me).contains(ex.optLong("classid"))) {
				continue;
			}
			html.append("<h4>").append(Reply.escape(ex.optString("title"))).append("</h4><button onclick=\"javaScriptExhibition.uploadPic('")
					.append(ex.optLong("id")).append("')\">上传作品</button><ul>");
			for (JSONObject w : store.where("exhibition_works", "exhibition_id", ex.optLong("id"))) {
				JSONObject file = store.get("files", w.optString("resid"));
				String url = server.url() + "/download?resid=" + w.optString("resid");
				html.append("<li>").append(Reply.escape(w.optString("title") + " — " + store.name("users", w.optLong("userid"))))
						.append(" <a onclick=\"javaScriptExhibition.downloadFile('").append(Reply.escape(file == null ? "" : file.optString("name")))
						.append("','").append(store.blob(w.optString("resid")) == null ? 0 : store.blob(w.optString("resid")).length)
						.append("','','").append(url).append("')\">附件</a>");
				if (w.optLong("userid") == me.optLong("id")) {
					html.append(" <button onclick=\"javaScriptExhibition.editPic('").append(w.optLong("id")).append("','")
							.append(ex.optLong("id")).append("')\">编辑</button>");
				}
				html.append("</li>");
				works++;
			}
			html.append("</ul>");
		}
		return Reply.page("班级风采", html + "<button onclick=\"javaScriptExhibition.onExit()\">退出</button>"
				+ "<script>javaScriptExhibition.setFlagNum(" + works + ");</script>");
	}

	/** Form userid, sessionkey, exhibition_id, workid (edit own work), school, title, resid. */
	private Reply uploadWork(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject ex = store.get("exhibitions", req.param("exhibition_id"));
		if (me == null || ex == null || !classes(me).contains(ex.optLong("classid"))) {
			return Reply.json(result(403, "不能向该展览上传"));
		} else if (req.param("title").isEmpty()) {
			return Reply.json(result(400, "作品名称不能为空"));
		}
		JSONObject work;
		if (req.param("workid").isEmpty()) {
			if (store.get("files", req.param("resid")) == null) {
				return Reply.json(result(400, "没有作品图片"));
			}
			work = new JSONObject().put("exhibition_id", ex.optLong("id")).put("userid", me.optLong("id"));
		} else {
			work = store.get("exhibition_works", req.param("workid"));
			if (work == null || work.optLong("userid") != me.optLong("id")) {
				return Reply.json(result(403, "只能编辑自己的作品"));
			}
		}
		work.put("title", req.param("title"));
		if (!req.param("resid").isEmpty()) {
			work.put("resid", req.param("resid"));
		}
		return Reply.json(result(200, store.put("exhibition_works", work).optLong("id")));
	}

	/** The coach TV programs of the user's school. */
	private Reply tvList(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.json(result(403, "请重新登录"));
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : store.where("tvshow", "schoolid", me.optLong("schoolid"))) {
			list.put(new JSONObject().put("title", p.optString("title")).put("url", server.url() + "/download?resid=" + p.optString("resid")));
		}
		return Reply.json(result(200, list));
	}

	/** Form userid, sessionkey, friendid: a teacher of the student's class gives the student a new password. */
	private Reply resetPassword(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject student = store.get("users", req.param("friendid"));
		if (me == null || student == null || !me.optBoolean("is_teacher") || !classes(me).contains(student.optLong("classid"))) {
			return Reply.json(result(403, "没有权限重置TA的密码"));
		}
		String password = String.format("%06d", new Random().nextInt(1000000));
		student.put("password", password);
		return Reply.json(result(200, password).put("msg", "已重置，新密码：" + password));
	}

	private ClientConnIM.RemoveFriendResponse removeFriend(Request req) throws Exception {
		ClientConnIM.RemoveFriendRequest rq = ClientConnIM.RemoveFriendRequest.parseFrom(req.body);
		JSONObject me = req.user();
		JSONObject friend = store.get("users", rq.getFriendid());
		if (friend == null || !Store.has(me.optJSONArray("friends"), friend.optLong("id"))) {
			return ClientConnIM.RemoveFriendResponse.newBuilder().setResult(CmdResult.kCmdResultInputError).build();
		}
		unfriend(me, friend.optLong("id"));
		unfriend(friend, me.optLong("id"));
		return ClientConnIM.RemoveFriendResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess).build();
	}

	private static void unfriend(JSONObject user, long id) throws JSONException {
		JSONArray left = new JSONArray();
		JSONArray friends = user.optJSONArray("friends");
		for (int i = 0; friends != null && i < friends.length(); i++) {
			if (friends.optLong(i) != id) {
				left.put(friends.optLong(i));
			}
		}
		user.put("friends", left);
	}

	/** May the user talk to peer: a friend (type 1) or a group he is in (type 2). */
	private boolean peer(JSONObject me, int type, long peer) {
		if (type == 2) {
			JSONObject group = store.get("groups", peer);
			return group != null && Store.has(group.optJSONArray("members"), me.optLong("id"));
		}
		return Store.has(me.optJSONArray("friends"), peer);
	}

	private ClientConnIM.SendMsgResponse sendMsg(Request req) throws Exception {
		ClientConnIM.SendMsgRequest rq = ClientConnIM.SendMsgRequest.parseFrom(req.body);
		JSONObject me = req.user();
		if (rq.getContent().trim().isEmpty() || !peer(me, rq.getType(), rq.getPeerId())) {
			return ClientConnIM.SendMsgResponse.newBuilder().setResult(CmdResult.kCmdResultInputError).build();
		}
		store.put("messages", new JSONObject().put("from", me.optLong("id")).put("peer", rq.getPeerId()).put("type", rq.getType())
				.put("content", rq.getContent().trim()));
		return ClientConnIM.SendMsgResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess).build();
	}

	/** The conversation with a friend (both directions) or of a group, oldest first. */
	private ClientConnIM.GetMsgListResponse msgList(Request req) throws Exception {
		ClientConnIM.GetMsgListRequest rq = ClientConnIM.GetMsgListRequest.parseFrom(req.body);
		long me = req.user().optLong("id");
		ClientConnIM.GetMsgListResponse.Builder rsp = ClientConnIM.GetMsgListResponse.newBuilder();
		if (!peer(req.user(), rq.getType(), rq.getPeerId())) {
			return rsp.setResult(CmdResult.kCmdResultInputError).build();
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : store.where("messages", "type", rq.getType())) {
			long from = m.optLong("from"), to = m.optLong("peer");
			if (rq.getType() == 2 ? to == rq.getPeerId() : (from == me && to == rq.getPeerId()) || (from == rq.getPeerId() && to == me)) {
				list.add(m);
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
		for (JSONObject m : list) {
			rsp.addList(ClientConnIM.ChatMsg.newBuilder().setFromName(store.name("users", m.optLong("from")))
					.setContent(m.optString("content")));
		}
		return rsp.setResult(CmdResult.kCmdResultSuccess).build();
	}
}
