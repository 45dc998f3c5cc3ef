/*
 * Keeps the server address and a table of web API addresses, and runs file uploads and downloads
 * over HTTP. The web API table is fetched on a dedicated single thread. NetInit starts the fetch
 * and NetQueryWebApi waits for it, while the map itself is guarded by its own lock. Uploads and
 * downloads share one single-thread queue, so they run one at a time in the order submitted. Each
 * finish callback is made from that worker thread and routed to a screen chosen through static
 * fields. Token login is handed on to MarsControl.
 */
package com.cfwf.cb.usemars.MarsWrapper;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.assignment.AssignmentClassDetailsActivity;
import com.dalrilio.assignment.AssignmentDetailsActivity;
import com.dalrilio.assignment.AssignmentSubmissionActivity;
import com.dalrilio.assignment.SendAssignmentActivity;
import com.dalrilio.exhibition.UploadPicActivity;
import com.dalrilio.school.SendSchoolNoticeActivity;
import com.renlelin.util.OverallSituation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 与服务器的连接：服务器地址、网页接口地址表、文件上传下载和 token 登录。
 * 上传完成后按 OverallSituation.UPLOADFILETYPE（1 通知，2 作业，4 展示图片）回调对应界面；下载完成后回调发起下载的界面。
 */
public class ClientConnImp {
	private static ClientConnImp clientConnImp;
	private final OkHttpClient client = new OkHttpClient();
	/**
	 * One counter serves both uploads and downloads, so task ids are unique across the two and
	 * start at 1.
	 */
	private final AtomicInteger taskId = new AtomicInteger();
	/** 上传、下载排队在一个线程里做，完成回调一个接一个地到达界面。 */
	private final ExecutorService fileTasks = Executors.newSingleThreadExecutor();
	/** 网络已初始化（再次登录时不必重新初始化）。 */
	public boolean isManual = false;
	private String serverUrl;
	/** "模块/动作" → 网页接口地址模板。 */
	private final Map<String, String> webApi = new HashMap<String, String>();
	/** 网页接口表在这个线程里取（NetInit 时就开始），不占界面线程。 */
	private final ExecutorService webApiLoader = Executors.newSingleThreadExecutor();
	/**
	 * The latest table fetch. It is read and replaced only while holding the webApi lock.
	 */
	private Future<?> webApiLoad;
	private final Runnable loadWebApi = new Runnable() {
		@Override
		public void run() {
			loadWebApi();
		}
	};

	public static synchronized ClientConnImp getSingleton() {
		if (clientConnImp == null) {
			clientConnImp = new ClientConnImp();
		}
		return clientConnImp;
	}

	public String getServerUrl() {
		// Falls back to OverallSituation.SERVICEURL until NetInit has stored an address.
		return serverUrl != null ? serverUrl : OverallSituation.SERVICEURL;
	}

	/** 记下服务器地址，在后台取它的网页接口表；其余参数（配置文件、版本、设备、应用类型）不用。 */
	public int NetInit(String serverUrl, String configFile, String filter, String version, String device, String os, String appType) {
		this.serverUrl = serverUrl;
		// Clearing and resubmitting under one lock means a later query sees the empty table
		// together with the new pending fetch, and waits for that fetch.
		synchronized (webApi) {
			webApi.clear();
			webApiLoad = webApiLoader.submit(loadWebApi);
		}
		return 0;
	}

	/** 网页接口地址；表还在取时等它取完，没取到时再取一次。 */
	public String NetQueryWebApi(String module, String action) {
		Future<?> load;
		synchronized (webApi) {
			// A new fetch starts only when the table is empty and no fetch is pending. A failed or
			// empty earlier fetch is therefore retried by the next query, without fetches piling
			// up in the queue.
			if (webApi.isEmpty() && (webApiLoad == null || webApiLoad.isDone())) {
				webApiLoad = webApiLoader.submit(loadWebApi);
			}
			load = webApiLoad;
		}
		try {
			// Waits outside the lock because loadWebApi needs the same lock to fill the map;
			// waiting inside it would block the fetch forever. Errors are logged, and the lookup
			// goes on with whatever the table holds.
			load.get();
		} catch (Exception e) {
			android.util.Log.e("ClientConnImp", "webapi: " + e);
		}
		synchronized (webApi) {
			String url = webApi.get(module + "/" + action);
			// An unknown key, or a table that never loaded, gives an empty string rather than
			// null.
			return url == null ? "" : url;
		}
	}

	private void loadWebApi() {
		// The /webapi response must be one JSON object with string values. Any other body throws,
		// is logged, and leaves in the map only the entries put before the failure.
		Request request = new Request.Builder().url(getServerUrl() + "/webapi").build();
		try (Response response = client.newCall(request).execute()) {
			JSONObject table = new JSONObject(response.body().string());
			Iterator<String> keys = table.keys();
			synchronized (webApi) {
				while (keys.hasNext()) {
					String key = keys.next();
					webApi.put(key, table.getString(key));
				}
			}
		} catch (Exception e) {
			android.util.Log.e("ClientConnImp", "webapi: " + e);
		}
	}

	public String NetGetSessionKey() {
		return MarsControl.getSingleton().sessionKey;
	}

	/** 用 token（扫码或链接带来的 sessionKey）登录。 */
	public int NetLoginByToken(String userid, String token, int appType, int os) {
		// Always returns 0. The outcome reaches the screen through MarsControl's login callbacks,
		// and appType and os are not used.
		MarsControl.getSingleton().loginByToken(userid, token);
		return 0;
	}

	/**
	 * 上传一批文件。files 是 JSON 数组，每项的 filename 是本地路径；每传完一个文件回调一次
	 * OnUploadFileFinish(任务号, 文件名, 资源号, userData)。
	 */
	public int NetUploadFile(final String files, final String userData) {
		// The id is returned at once, before any file is sent. The callbacks carry it so the
		// screen can match them to this batch.
		final int id = taskId.incrementAndGet();
		fileTasks.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray array = new JSONArray(files);
					// Files go up one after another. An exception on one item ends the rest of the
					// batch, and callbacks for the items already uploaded have been made by then.
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						File file = new File(item.getString("filename"));
						RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
								.addFormDataPart("restype", item.optString("restype"))
								.addFormDataPart("file", file.getName(),
										RequestBody.create(MediaType.parse("application/octet-stream"), file))
								.build();
						Request request = new Request.Builder().url(getServerUrl() + "/upload")
								.header("sessionkey", "" + MarsControl.getSingleton().sessionKey).post(body).build();
						try (Response response = client.newCall(request).execute()) {
							// Expects a JSON body with a resid field. The callback gets the file's
							// base name, not the full local path.
							String resid = new JSONObject(response.body().string()).getString("resid");
							uploadFinish(id, file.getName(), resid, userData);
						}
					}
				} catch (Exception e) {
					android.util.Log.e("ClientConnImp", "upload: " + e);
				}
			}
		});
		return id;
	}

	private void uploadFinish(int id, String filename, String resid, String userData) {
		// UPLOADFILETYPE is read when each file finishes, not when the upload was queued. Any
		// value other than 1, 2 or 4, or a closed target screen, drops the callback.
		if (OverallSituation.UPLOADFILETYPE == 1 && SendSchoolNoticeActivity.sendSchoolNoticeActivity != null) {
			SendSchoolNoticeActivity.sendSchoolNoticeActivity.OnUploadFileFinish(id, filename, resid, userData);
		} else if (OverallSituation.UPLOADFILETYPE == 2 && SendAssignmentActivity.sendAssignmentActivity != null) {
			SendAssignmentActivity.sendAssignmentActivity.OnUploadFileFinish(id, filename, resid, userData);
		} else if (OverallSituation.UPLOADFILETYPE == 4 && UploadPicActivity.uploadPicActivity != null) {
			UploadPicActivity.uploadPicActivity.OnUploadFileFinish(id, filename, resid, userData);
		}
	}

	/** 下载资源 resid（资源号或网址；url 不为空时用 url）到 localPath，完成后回调发起下载的界面。 */
	public int NetDownloadWebFile(final String resid, String url, final String localPath, int flag, final String userData) {
		// An explicit url wins. Otherwise a resid starting with http is used as the address, and
		// any other resid becomes a server download link; for example, resid r12 gives
		// getServerUrl() + "/download?resid=r12".
		final String from = url != null ? url : resid.startsWith("http") ? resid : getServerUrl() + "/download?resid=" + resid;
		// Must run here, on the calling thread. Inside the queued task the stack would hold only
		// the executor's frames.
		final Class<?> asker = MarsWrapple.callerClass();
		final int id = taskId.incrementAndGet();
		fileTasks.execute(new Runnable() {
			@Override
			public void run() {
				try (Response response = client.newCall(new Request.Builder().url(from).build()).execute()) {
					// A non-2xx response ends the task with no file written and no callback.
					if (!response.isSuccessful()) {
						return;
					}
					File file = new File(localPath);
					// Missing parent folders are created, and an existing file at localPath is
					// overwritten.
					file.getParentFile().mkdirs();
					InputStream in = response.body().byteStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					// Runs only after the whole body is written and the file closed, so the
					// receiver can open localPath right away.
					downloadFinish(asker, localPath, userData);
				} catch (IOException e) {
					android.util.Log.e("ClientConnImp", "download: " + e);
				}
			}
		});
		return id;
	}

	/** 作业详情和同学作业的下载回调 OnDownLoadFileFinish(userData)；自己的头像（userData 是资源号）交给“我的”页。 */
	private void downloadFinish(Class<?> asker, String localPath, String userData) {
		// Routing uses the class captured when the download was requested. Downloads asked for by
		// an AssignmentSubmissionActivity are delivered through the submission screen held by the
		// open AssignmentClassDetailsActivity.
		if (asker == AssignmentDetailsActivity.class && AssignmentDetailsActivity.assignmentDetailsActivity != null) {
			AssignmentDetailsActivity.assignmentDetailsActivity.OnDownLoadFileFinish(userData);
		} else if (asker == AssignmentSubmissionActivity.class && AssignmentClassDetailsActivity.assignmentClassDetailsActivity != null) {
			AssignmentClassDetailsActivity.assignmentClassDetailsActivity.assignmentSubmissionActivity.OnDownLoadFileFinish(userData);
		} else if (MarsControl.getSingleton().LoginRenlelin != null
				&& userData.equals(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace())) {
			// Reached for other downloads whose userData equals the logged-in user's customFace
			// resource id. The 'me' screen gets the new file path, and all other downloads get no
			// callback.
			OverallSituation.meInformationActivity.updateFace(localPath);
		}
	}
}
