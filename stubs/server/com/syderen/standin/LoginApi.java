/*
 * Stand-in for the school server's login and user services: password or token login with session keys,
 * logout, own info, other users' base info, friends, groups (Mars channel 1), the bound accounts of a
 * phone number, the shop session, and the register / forgot-password, account-deletion, account-bind,
 * privacy-policy and user-agreement pages. Seed: seed/login.json (users, groups, documents, unregist).
 */
package com.syderen.standin;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnCommon.CmdResult;
import com.cfwf.cb.business_proto.ClientConnIM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {
	private final Store store;

	public LoginApi(StandInServer server) {
		store = server.store;
		server.marsPublic(1, 1, this::login);
		server.mars(1, 2, req -> ClientConnIM.GetMyInfoResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess)
				.setUserinfo(userInfo(store, req.user())).setStudentGrade(req.user().optInt("grade")).build());
		server.mars(1, 3, this::userBaseInfo);
		server.mars(1, 4, this::groups);
		server.mars(1, 5, this::friends);
		server.mars(1, 6, req -> {
			store.remove("sessions", req.header("sessionkey"));
			return null;
		});
		server.webApi("api-gate-public-account", "GetBindUserInfoByMobilePhone", "", this::phoneUsers);
		server.webApi("shop_api", "getsession", "", this::shopSession);
		server.webApi("mobile", "unreg_unregist_isshow", "?apptype=[apptype]", req -> {
			JSONObject setting = store.get("unregist", req.param("apptype"));
			return Reply.json(new JSONObject().put("ret", 200).put("data", setting != null && setting.optBoolean("show")));
		});
		server.webApi("mobile", "me_user_register", "", this::registerPage);
		server.webApi("mobile", "unreg_unregist", "?apptype=[apptype]", this::unregistPage);
		server.webApi("mobile", "me_user_bind", "", this::bindPage);
		server.webApi("mobile", "privacy_policy", "", req -> document("privacy_policy"));
		server.webApi("mobile", "register_protocol", "", req -> document("register_protocol"));
	}

	/** A user as the app shows it; unitname is the name of the user's school. */
	public static ClientConnCommon.UserInfo userInfo(Store store, JSONObject user) {
		return ClientConnCommon.UserInfo.newBuilder().setUserid(user.optLong("id")).setUsername(user.optString("name"))
				.setCityid(user.optInt("cityid")).setCustomFace(user.optString("face")).setDefaultFace(user.optInt("default_face"))
				.setIsStudent(user.optBoolean("is_student")).setIsTeacher(user.optBoolean("is_teacher"))
				.setMood(user.optString("mood")).setUnitname(store.name("schools", user.optLong("schoolid"))).build();
	}

	/** The user with this account name or numeric user id. */
	private JSONObject account(String account) {
		for (JSONObject user : store.where("users", "account", account)) {
			return user;
		}
		return store.get("users", account);
	}

	private String newSession(JSONObject user) throws JSONException {
		String key = store.newKey();
		store.put("sessions", new JSONObject().put("id", key).put("userid", user.optLong("id")));
		return key;
	}

	/** Password login, or token login with a live session key of that user (from the bind page or another login). */
	private ClientConnCommon.LoginResponse login(Request req) throws Exception {
		ClientConnCommon.LoginRequest rq = ClientConnCommon.LoginRequest.parseFrom(req.body);
		JSONObject user = account(rq.getAccount());
		boolean ok;
		if (!rq.getToken().isEmpty()) {
			JSONObject session = store.get("sessions", rq.getToken());
			ok = user != null && session != null && session.optLong("userid") == user.optLong("id");
		} else {
			ok = user != null && user.optString("password").equals(rq.getPassword());
		}
		if (!ok) {
			return ClientConnCommon.LoginResponse.newBuilder().setResult(CmdResult.kCmdResultInputError).build();
		}
		return ClientConnCommon.LoginResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess).setSessionKey(newSession(user))
				.setUserinfo(userInfo(store, user)).setStudentGrade(user.optInt("grade")).build();
	}

	private ClientConnIM.GetUserBaseInfoResponse userBaseInfo(Request req) throws Exception {
		ClientConnIM.GetUserBaseInfoResponse.Builder rsp = ClientConnIM.GetUserBaseInfoResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess);
		for (long id : ClientConnIM.GetUserBaseInfoRequest.parseFrom(req.body).getQueryUseridsList()) {
			JSONObject user = store.get("users", id);
			if (user != null) {
				rsp.addList(userInfo(store, user));
			}
		}
		return rsp.build();
	}

	private ClientConnIM.GetMyGroupsResponse groups(Request req) {
		ClientConnIM.GetMyGroupsResponse.Builder rsp = ClientConnIM.GetMyGroupsResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess);
		for (JSONObject group : store.all("groups")) {
			if (Store.has(group.optJSONArray("members"), req.user().optLong("id"))) {
				rsp.addList(ClientConnIM.GroupInfo.newBuilder().setGroupid(group.optLong("id")).setGroupName(group.optString("name")));
			}
		}
		return rsp.build();
	}

	private ClientConnIM.GetMyFriendsResponse friends(Request req) {
		ClientConnIM.GetMyFriendsResponse.Builder rsp = ClientConnIM.GetMyFriendsResponse.newBuilder().setResult(CmdResult.kCmdResultSuccess);
		JSONArray friends = req.user().optJSONArray("friends");
		for (int i = 0; friends != null && i < friends.length(); i++) {
			if (store.get("users", friends.optLong(i)) != null) {
				rsp.addList(ClientConnIM.FriendInfo.newBuilder().setUserId(friends.optLong(i)));
			}
		}
		return rsp.build();
	}

	/** Form mobilePhone → {"result":1,"list":[{userId,name,identity,account}]}, or result 4 when no account has that phone. */
	private Reply phoneUsers(Request req) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject user : store.where("users", "phone", req.param("mobilePhone"))) {
			list.put(new JSONObject().put("userId", user.optString("id")).put("name", user.optString("name"))
					.put("identity", user.optBoolean("is_teacher") ? "老师" : "学生").put("account", user.optString("account")));
		}
		return Reply.json(list.length() == 0 ? new JSONObject().put("result", 4) : new JSONObject().put("result", 1).put("list", list));
	}

	/** Form userid + sessionkey → {"session": shop session}; 403 for a wrong session key. */
	private Reply shopSession(Request req) throws JSONException {
		JSONObject user = req.user();
		if (user == null || req.param("userid").isEmpty()) {
			return Reply.text(403, "wrong session key");
		}
		String session = store.newKey();
		store.put("shop_sessions", new JSONObject().put("id", session).put("userid", user.optLong("id")));
		return Reply.json(new JSONObject().put("session", session));
	}

	private static String form(String message, String button, String... fields) {
		StringBuilder html = new StringBuilder(message.isEmpty() ? "" : "<p>" + Reply.escape(message) + "</p>");
		html.append("<form method=\"post\">");
		for (String field : fields) {
			String[] nameLabel = field.split(":");
			html.append("<p>").append(nameLabel[1]).append(" <input name=\"").append(nameLabel[0])
					.append(nameLabel[0].equals("password") ? "\" type=\"password\"" : "\"").append("></p>");
		}
		return html.append("<p><input type=\"submit\" value=\"").append(button).append("\"></p></form>").toString();
	}

	/** from 1: register a student (phone, name, password; the account is the new user id); from 2: set a new password. */
	private Reply registerPage(Request req) throws JSONException {
		boolean forgot = req.param("from").equals("2");
		String title = forgot ? "找回密码" : "注册";
		String message = "";
		if (req.method.equals("POST")) {
			String phone = req.param("phone"), password = req.param("password");
			if (!phone.matches("\\d{11}") || password.isEmpty()) {
				message = "请填写11位手机号和密码";
			} else if (forgot) {
				JSONObject user = account(req.param("account"));
				if (user != null && user.optString("phone").equals(phone)) {
					user.put("password", password);
					return Reply.page(title, "<p>密码已重置，请用新密码登录。</p>");
				}
				message = "手机号与账号不符";
			} else if (req.param("name").isEmpty()) {
				message = "请填写姓名";
			} else {
				JSONObject user = store.put("users", new JSONObject().put("name", req.param("name")).put("phone", phone)
						.put("password", password).put("is_student", true));
				user.put("account", user.optString("id"));
				return Reply.page(title, "<p>注册成功，账号：" + user.optString("id") + "</p>");
			}
		}
		return Reply.page(title, forgot ? form(message, "确定", "phone:手机号", "account:账号", "password:新密码")
				: form(message, "注册", "phone:手机号", "name:姓名", "password:密码"));
	}

	/** Deletes the account (and its sessions) after checking account and password. */
	private Reply unregistPage(Request req) {
		String message = "";
		if (req.method.equals("POST")) {
			JSONObject user = account(req.param("account"));
			if (user != null && user.optString("password").equals(req.param("password"))) {
				store.remove("users", user.optLong("id"));
				for (JSONObject session : store.where("sessions", "userid", user.optLong("id"))) {
					store.remove("sessions", session.optString("id"));
				}
				return Reply.page("注销账号", "<p>账号已注销。</p>");
			}
			message = "账号或密码错误";
		}
		return Reply.page("注销账号", form(message, "注销", "account:账号", "password:密码"));
	}

	/**
	 * Binds the platform user of the query (userId, name, orgId, orgName, sysCode) to an account checked
	 * by its password, then hands the app the account and a session key as token: bindWeb.bindSuccess.
	 */
	private Reply bindPage(Request req) throws JSONException {
		String message = "";
		if (req.method.equals("POST")) {
			JSONObject user = account(req.param("account"));
			if (user != null && user.optString("password").equals(req.param("password"))) {
				store.put("bindings", new JSONObject().put("id", req.param("userId")).put("userid", user.optLong("id"))
						.put("name", req.param("name")).put("orgId", req.param("orgId")).put("orgName", req.param("orgName"))
						.put("sysCode", req.param("sysCode")));
				return Reply.page("账号绑定", "<p>绑定成功。</p><script>window.bindWeb.bindSuccess(\"" + user.optString("id")
						+ "\",\"" + newSession(user) + "\");</script>");
			}
			message = "账号或密码错误";
		}
		return Reply.page("账号绑定", "<p>" + Reply.escape(req.param("name") + " " + req.param("orgName")) + "</p>"
				+ form(message, "绑定", "account:账号", "password:密码"));
	}

	private Reply document(String id) {
		JSONObject doc = store.get("documents", id);
		return doc == null ? Reply.text(404, "no document") : Reply.page(doc.optString("title"), "<p>" + Reply.escape(doc.optString("text")) + "</p>");
	}
}
