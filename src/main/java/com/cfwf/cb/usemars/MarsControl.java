/*
 * Holds the logged-in state as a process-wide singleton and runs the account-level requests
 * through MarsWrapple.call. Login runs on its own thread. It sends the login request, stores the
 * response and session key, then loads school info and friends. Last, it tells whichever
 * login-capable screen is in front, on the main thread. Most later refreshes go through
 * background(), which starts one thread per request and skips the request once LoginRenlelin is
 * null. parseReply is the decoder MarsWrapple.marsSend uses for asynchronous replies; it picks the
 * protobuf type by channel and then by command.
 */
package com.cfwf.cb.usemars;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.dalrilio.LoadingActivity;
import com.dalrilio.LoginActivity;
import com.dalrilio.QRcodeScanActivity;
import com.dalrilio.SettingSchoolNewActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.google.protobuf.InvalidProtocolBufferException;
import com.renlelin.adapter.DBAdapter;
import com.renlelin.bean.TastModel;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录状态和长连接业务：登录、个人信息、学校班级信息、分组、好友，以及各命令应答的解析。
 */
public class MarsControl {
	/** 本类自己发出的命令（通道 1 即时通信，通道 2 学校）。 */
	public static final int CMD_LOGIN = 1;
	public static final int CMD_GET_MY_INFO = 2;
	public static final int CMD_GET_USER_BASE_INFO = 3;
	public static final int CMD_GET_MY_GROUPS = 4;
	public static final int CMD_GET_MY_FRIENDS = 5;
	public static final int CMD_LOGOUT = 6;
	public static final int CMD_ADD_FRIEND = 7;
	public static final int CMD_REMOVE_FRIEND = 8;
	public static final int CMD_SEND_MSG = 9;
	public static final int CMD_GET_MSG_LIST = 10;
	public static final int CMD_SET_MY_INFO_ITEM = 28;
	/**
	 * Channel 2 numbering starts again at 1, so CMD_GET_MY_STUDY_SCHOOL equals CMD_LOGIN. A
	 * command number only has meaning together with its channel. In parseReply, for example, 3
	 * means user base info on channel 1 and entering a class on channel 2.
	 */
	public static final int CMD_GET_MY_STUDY_SCHOOL = 1;
	public static final int CMD_GET_MY_TEACH_SCHOOL = 2;
	public static final int CMD_ENTER_SCHOOL_CLASS = 3;
	public static final int CMD_SEARCH_SCHOOL = 10;
	public static final int CMD_GET_SCHOOL_INFO = 11;
	public static final int CMD_SEARCH_SCHOOL_CLASS = 12;
	public static final int CMD_GET_RES_FILE_INFO = 13;
	public static final int CMD_SEARCH_COURSE_VIDEO = 303;
	public static final int CMD_SEND_SEAT_WORK = 405;
	public static final int CMD_BEGIN_SEAT_WORK = 408;
	public static final int CMD_SUBMIT_SEAT_WORK = 409;

	/** 登录结果（loginResult 的状态码）。 */
	public static final int LOGIN_FAIL_ACCOUNT = 2;
	public static final int LOGIN_FAIL_SERVICE = 3;
	/**
	 * Also reported when the login reply cannot be parsed. protobuf's
	 * InvalidProtocolBufferException is an IOException, so it lands in the same catch in login.
	 */
	public static final int LOGIN_FAIL_NETWORK = 4;

	private static MarsControl marsControl;
	/**
	 * Bound to the main looper, so the screen callbacks posted from this class's worker threads
	 * run on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Null when not logged in. background() and downloadFinish test it for that, and myId() reads
	 * the user id from it.
	 */
	public ClientConnCommon.LoginResponse LoginRenlelin;
	public String account = "";
	public String sessionKey = "";
	public boolean downloadApk = false;
	/**
	 * These start as empty default instances rather than null, so reads made before the first load
	 * get empty values instead of a NullPointerException.
	 */
	public ClientConnSchool.GetMyStudySchoolInfoResponse studySchoolInfoResponse = ClientConnSchool.GetMyStudySchoolInfoResponse.getDefaultInstance();
	public ClientConnSchool.GetMyTeachSchoolInfoResponse teachSchoolInfoResponse = ClientConnSchool.GetMyTeachSchoolInfoResponse.getDefaultInstance();
	/**
	 * Null until loadSchoolInfo has run, and also null whenever the chosen school id is 0.
	 */
	public ClientConnSchool.GetSchoolInfoResponse myShoolInfo;
	/** 年级 → 该校这个年级的班级。 */
	public HashMap<String, List<TastModel>> schoolClassMap = new HashMap<String, List<TastModel>>();
	public List<ClientConnIM.FriendInfo> contacts = new ArrayList<ClientConnIM.FriendInfo>();
	public List<ClientConnIM.GroupInfo> groups = new ArrayList<ClientConnIM.GroupInfo>();
	/** 班级空间里还没看过的动态。 */
	public ArrayList<Integer> unreadClassActivityIds = new ArrayList<Integer>();

	public static synchronized MarsControl getSingleton() {
		if (marsControl == null) {
			marsControl = new MarsControl();
		}
		return marsControl;
	}

	/** 初始化网络：服务器地址和长连接。 */
	public void netInit(Activity activity) {
		// The activity argument is not used. NetInit stores the URL and starts fetching the web
		// API table on its own thread.
		ClientConnImp.getSingleton().NetInit(OverallSituation.SERVICEURL, "", "*", "", "", "1", "student");
	}

	public void loginEvent(String account, String password) {
		// 链接打开的启动页按链接绑定或用 token 登录，不用保存的账号
		final Activity bind = OverallSituation.isACTIVITY;
		// When the front screen is a LoadingActivity opened for binding, login is replaced by
		// startBindWeb on the main thread. The account and password are then ignored.
		if (bind instanceof LoadingActivity && ((LoadingActivity) bind).is_bind) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					((LoadingActivity) bind).startBindWeb();
				}
			});
			return;
		}
		// The password is passed on separately so login can save it after the server accepts it.
		login(account, ClientConnCommon.LoginRequest.newBuilder().setAccount(account).setPassword(password).build(), password);
	}

	public void loginByToken(String account, String token) {
		// A null password tells login not to write anything to the local user database.
		login(account, ClientConnCommon.LoginRequest.newBuilder().setAccount(account).setToken(token).build(), null);
	}

	private void login(final String account, final ClientConnCommon.LoginRequest request, final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClientConnCommon.LoginResponse rsp;
				try {
					// A blocking HTTP call, which is why login runs on a new thread. Network
					// errors, non-2xx statuses and unparseable bytes all end up in the catch
					// below.
					rsp = ClientConnCommon.LoginResponse.parseFrom(MarsWrapple.call(1, CMD_LOGIN, request.toByteArray()));
				} catch (IOException e) {
					loginFailed("网络连接失败。", LOGIN_FAIL_NETWORK);
					return;
				}
				// InputError maps to the wrong-account message. Any other non-success result
				// counts as a server failure.
				if (rsp.getResult() == ClientConnCommon.CmdResult.kCmdResultInputError) {
					loginFailed("账号或密码错误", LOGIN_FAIL_ACCOUNT);
					return;
				} else if (rsp.getResult() != ClientConnCommon.CmdResult.kCmdResultSuccess) {
					loginFailed("登录失败，服务器错误", LOGIN_FAIL_SERVICE);
					return;
				}
				// These must be set before loadSchoolInfo and the friends request. myId() reads
				// the user id from LoginRenlelin, and MarsWrapple.call sends sessionKey as a
				// header.
				MarsControl.this.account = account;
				sessionKey = rsp.getSessionKey();
				LoginRenlelin = rsp;
				ClientConnImp.getSingleton().isManual = true;
				if (password != null) {
					// Saving happens only for password logins. The DBAdapter is built on whichever
					// activity is current.
					DBAdapter db = new DBAdapter(OverallSituation.isACTIVITY);
					db.openDatabase();
					db.saveUser(account, password);
				}
				// If one of these follow-up requests fails, the rest of this block is skipped and
				// the error is only logged. The login still counts as successful, and the screen
				// is notified below.
				try {
					loadSchoolInfo();
					contacts = ClientConnIM.GetMyFriendsResponse.parseFrom(MarsWrapple.call(1, CMD_GET_MY_FRIENDS,
							ClientConnIM.GetMyFriendsRequest.newBuilder().setUserid(myId()).build().toByteArray())).getListList();
					// NetQueryWebApi may block until the web API table has loaded. It then
					// supplies the shop_api/getsession address, to which the user id and session
					// key are posted.
					OkhttpRequest.getInstance().boutiquePostForSession(ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "getsession"),
							"" + myId(), sessionKey);
				} catch (IOException e) {
					CommonUtil.getInstance().writeLog("login: " + e);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only these three screen types are told. If another screen is in front,
						// the success goes unreported, but the state set above stays.
						Activity activity = OverallSituation.isACTIVITY;
						if (activity instanceof LoadingActivity) {
							((LoadingActivity) activity).handler.sendEmptyMessage(1);
						} else if (activity instanceof LoginActivity) {
							((LoginActivity) activity).toTopActivity();
						} else if (activity instanceof QRcodeScanActivity) {
							((QRcodeScanActivity) activity).toTopActivity();
						}
					}
				});
			}
		}).start();
	}

	private void loginFailed(final String msg, final int state) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Failures are dropped when the front screen is none of these three types.
				Activity activity = OverallSituation.isACTIVITY;
				if (activity instanceof LoadingActivity) {
					((LoadingActivity) activity).loginResult(msg, state);
				} else if (activity instanceof LoginActivity) {
					((LoginActivity) activity).loginResult(msg, state);
				} else if (activity instanceof QRcodeScanActivity) {
					((QRcodeScanActivity) activity).loginResult(msg, state);
				}
			}
		});
	}

	/** 退出登录后清除登录状态。 */
	public void logout() {
		// Only LoginRenlelin, the manual flag and the HTTP session value are cleared here.
		// sessionKey, account, contacts and school data keep their values until the next login
		// overwrites them.
		LoginRenlelin = null;
		ClientConnImp.getSingleton().isManual = false;
		OkhttpRequest.getInstance().sessionValue = "";
	}

	private long myId() {
		// Throws NullPointerException when not logged in. Callers run after login has set
		// LoginRenlelin, or behind background()'s check.
		return LoginRenlelin.getUserinfo().getUserid();
	}

	/** 学习和任教的学校、班级，以及所在学校的信息；同时更新白板名片。 */
	private void loadSchoolInfo() throws IOException {
		// Three sequential requests. If one throws, fields set by the earlier requests stay
		// updated and the later ones keep their old values.
		studySchoolInfoResponse = ClientConnSchool.GetMyStudySchoolInfoResponse.parseFrom(MarsWrapple.call(2, CMD_GET_MY_STUDY_SCHOOL,
				ClientConnSchool.GetMyStudySchoolInfoRequest.newBuilder().setUserid(myId()).build().toByteArray()));
		teachSchoolInfoResponse = ClientConnSchool.GetMyTeachSchoolInfoResponse.parseFrom(MarsWrapple.call(2, CMD_GET_MY_TEACH_SCHOOL,
				ClientConnSchool.GetMyTeachSchoolInfoRequest.newBuilder().setUserid(myId()).build().toByteArray()));
		// Teachers use the school they teach at; everyone else uses the school they study at.
		// Example: a teacher whose teach reply has schoolid 1203 gets school info for 1203, card
		// identity 2 and card schoolid "1203".
		long schoolid = LoginRenlelin.getUserinfo().getIsTeacher() ? teachSchoolInfoResponse.getSchoolid() : studySchoolInfoResponse.getSchoolid();
		// A school id of 0 means no school, so no request is sent and myShoolInfo becomes null.
		myShoolInfo = schoolid == 0 ? null : ClientConnSchool.GetSchoolInfoResponse.parseFrom(MarsWrapple.call(2, CMD_GET_SCHOOL_INFO,
				ClientConnSchool.GetSchoolInfoRequest.newBuilder().setUserid(myId()).setSchoolid(schoolid).build().toByteArray()));
		// The whiteboard card in Control's ClsNet follows the same choice: 2 for a teacher, 1
		// otherwise.
		Control.getSingleton().lnet.data_UserCardInfo.identity = LoginRenlelin.getUserinfo().getIsTeacher() ? 2 : 1;
		Control.getSingleton().lnet.data_UserCardInfo.schoolid = "" + schoolid;
	}

	/** 在后台线程执行一个请求，失败只记日志；已退出登录时不再发。 */
	private void background(final String name, final Request request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Checked once when the thread starts. A logout while the request is in flight
					// does not stop it.
					if (LoginRenlelin != null) {
						request.run();
					}
				} catch (IOException e) {
					// Only IOException is caught, which includes HTTP errors from MarsWrapple.call
					// and protobuf parse errors. The name labels the log line.
					CommonUtil.getInstance().writeLog(name + ": " + e);
				}
			}
		}).start();
	}

	private interface Request {
		void run() throws IOException;
	}

	/** 重新取自己的信息（姓名、城市、年级等）。 */
	public void getMyInfo() {
		background("getMyInfo", new Request() {
			@Override
			public void run() throws IOException {
				ClientConnIM.GetMyInfoResponse rsp = ClientConnIM.GetMyInfoResponse.parseFrom(MarsWrapple.call(1, CMD_GET_MY_INFO,
						ClientConnIM.GetMyInfoRequest.newBuilder().setUserid(myId()).build().toByteArray()));
				if (rsp.getResult() == ClientConnCommon.CmdResult.kCmdResultSuccess) {
					// Keeps the rest of the login response, such as the session key, and replaces
					// only the user info and grade. A non-success result leaves it unchanged.
					LoginRenlelin = LoginRenlelin.toBuilder().setUserinfo(rsp.getUserinfo()).setStudentGrade(rsp.getStudentGrade()).build();
				}
			}
		});
	}

	/** 重新取学校和班级信息，然后刷新打开着的绑定状态界面。 */
	public void getMyTeacherOrStudySchoolInfo() {
		background("getMyTeacherOrStudySchoolInfo", new Request() {
			@Override
			public void run() throws IOException {
				loadSchoolInfo();
				// The screen's static instance is called from this worker thread, after the new
				// school data is in place.
				if (SettingSchoolNewActivity.settingSchoolNewActivity != null) {
					SettingSchoolNewActivity.settingSchoolNewActivity.initSchool();
				}
			}
		});
	}

	/** 取自己所在学校的信息，交给打开着的绑定状态界面显示校名。 */
	public void getSomeSchoolInfo() {
		background("getSomeSchoolInfo", new Request() {
			@Override
			public void run() throws IOException {
				loadSchoolInfo();
				if (SettingSchoolNewActivity.settingSchoolNewActivity != null) {
					SettingSchoolNewActivity.settingSchoolNewActivity.getSchoolInfo();
				}
			}
		});
	}

	public void getMyGroups(String from) {
		background("getMyGroups " + from, new Request() {
			@Override
			public void run() throws IOException {
				// Replaces the whole list with the server's list. The from argument only labels
				// the log entry.
				groups = ClientConnIM.GetMyGroupsResponse.parseFrom(MarsWrapple.call(1, CMD_GET_MY_GROUPS,
						ClientConnIM.GetMyGroupsRequest.newBuilder().setUserid(myId()).build().toByteArray())).getListList();
			}
		});
	}

	/** 取一个学校的班级，按年级放进 schoolClassMap。 */
	public void searchSchoolClassRequest(final int schoolid) {
		background("searchSchoolClassRequest", new Request() {
			@Override
			public void run() throws IOException {
				ClientConnSchool.SearchSchoolClassResponse rsp = ClientConnSchool.SearchSchoolClassResponse.parseFrom(MarsWrapple.call(2, CMD_SEARCH_SCHOOL_CLASS,
						ClientConnSchool.SearchSchoolClassRequest.newBuilder().setUserid(myId()).setSchoolid(schoolid).build().toByteArray()));
				// Built in a local map and swapped in at the end. schoolClassMap is therefore
				// never seen half filled, and classes of a school searched earlier do not linger.
				HashMap<String, List<TastModel>> map = new HashMap<String, List<TastModel>>();
				for (ClientConnSchool.ClassInfo info : rsp.getListList()) {
					TastModel model = new TastModel();
					model.setSchoolId(schoolid);
					// Class ids are narrowed from long to int for TastModel.
					model.setClassId((int) info.getClassid());
					model.setGrade(info.getGrade());
					model.setClass_no(info.getClassNo());
					// Grades are keyed by their decimal string. Example: classes in grades 7, 7
					// and 8 give "7" with two models and "8" with one, each list in reply order.
					String grade = "" + info.getGrade();
					if (!map.containsKey(grade)) {
						map.put(grade, new ArrayList<TastModel>());
					}
					map.get(grade).add(model);
				}
				schoolClassMap = map;
			}
		});
	}

	/** 查头像等资源文件的地址，下载到 OverallSituation.PATH。 */
	public void getResFileInfoRequest(final String resid) {
		background("getResFileInfoRequest", new Request() {
			@Override
			public void run() throws IOException {
				ClientConnCommon.GetResFileInfoResponse rsp = ClientConnCommon.GetResFileInfoResponse.parseFrom(MarsWrapple.call(2, CMD_GET_RES_FILE_INFO,
						ClientConnCommon.GetResFileInfoRequest.newBuilder().setUserid(myId()).setResid(resid).build().toByteArray()));
				if (rsp.getResult() == ClientConnCommon.CmdResult.kCmdResultSuccess) {
					// The local file name is PATH, resid and the file type joined with nothing
					// between them. resid is passed as userData so downloadFinish can compare it
					// with the user's customFace. Because this call comes from a background
					// thread, NetDownloadWebFile's caller lookup finds no assignment screen, and
					// only that face branch can apply.
					ClientConnImp.getSingleton().NetDownloadWebFile(resid, rsp.getUrl(), OverallSituation.PATH + resid + rsp.getFileType(), 0, resid);
				}
			}
		});
	}

	/** 按通道和命令号解析应答字节。 */
	public Object parseReply(int channel, int cmd, byte[] data) throws InvalidProtocolBufferException {
		// Covers the replies that come back through MarsWrapple.marsSend. A channel or command not
		// listed gives null, and marsSend still posts that null as the reply.
		if (channel == 1) {
			switch (cmd) {
				case CMD_GET_USER_BASE_INFO:
					return ClientConnIM.GetUserBaseInfoResponse.parseFrom(data);
				case CMD_REMOVE_FRIEND:
					return ClientConnIM.RemoveFriendResponse.parseFrom(data);
				case CMD_SET_MY_INFO_ITEM:
					return ClientConnIM.SetMyInfoItemResponse.parseFrom(data);
				case CMD_ADD_FRIEND:
					return ClientConnIM.AddFriendResponse.parseFrom(data);
				case CMD_SEND_MSG:
					return ClientConnIM.SendMsgResponse.parseFrom(data);
				case CMD_GET_MSG_LIST:
					return ClientConnIM.GetMsgListResponse.parseFrom(data);
			}
		} else if (channel == 2) {
			switch (cmd) {
				case CMD_ENTER_SCHOOL_CLASS:
					return ClientConnSchool.StudentEnterSchoolClassResponse.parseFrom(data);
				case CMD_SEARCH_SCHOOL:
					return ClientConnSchool.SearchSchoolResponse.parseFrom(data);
				case CMD_GET_SCHOOL_INFO:
					return ClientConnSchool.GetSchoolInfoResponse.parseFrom(data);
				case CMD_SEARCH_COURSE_VIDEO:
					return ClientConnSchool.SearchCourseVideoResponse.parseFrom(data);
				case CMD_SEND_SEAT_WORK:
					return ClientConnSchool.SendSeatWorkResponse.parseFrom(data);
				case CMD_BEGIN_SEAT_WORK:
					return ClientConnSchool.BeginSeatWorkTestingResponse.parseFrom(data);
				case CMD_SUBMIT_SEAT_WORK:
					return ClientConnSchool.SubmitMySeatWorkTestingAnswersResponse.parseFrom(data);
			}
		}
		return null;
	}
}
