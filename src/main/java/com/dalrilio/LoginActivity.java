/*
 * Runs the login screen. onCreate sets up the native ClientConn and Mars networking, loads saved
 * accounts from DBAdapter into a dropdown list, and asks a web API on a worker thread whether to
 * show the account-deletion entry. The login button goes doLogin → netInit (only when
 * ClientConnImp is not in manual mode) → login(). An 11-character account is looked up as a phone
 * number; if it maps to one student account, setLogin logs in with it, and if it maps to several,
 * UserDialog lists them. Each login attempt starts a 20-tick timer through setTime, whose message
 * 5 to handler ends the attempt, while loginResult and toTopActivity stop that timer.
 */
package com.dalrilio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.adapter.DBAdapter;
import com.renlelin.bean.UserBean;
import com.renlelin.control.Control;
import com.renlelin.util.BoutiquePromptDialog;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.util.UserDialog;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	public Button login;
	public EditText pass_text;
	public LinearLayout register;
	/**
	 * Android 本地存储初始化，dbadapter由LoginActivity.java创建，具体执行的操作放在DBAdapter.java中
	 **/
	DBAdapter dbadapter;
	private EditText account_text;// 账户输入框
	private ImageView xiala;// 下拉按钮
	private ImageView pass_del;// 密码显示切换按钮

	ArrayList<UserBean> userBeanArrayList;
	private ListView login_user_list;
	private MyAdapter adapter;
	private RelativeLayout transparent;
	private MyListener myListener;

	public long m_handle = 0;
	/**
	 * Set in onCreate to the newest instance. Toasts, hideManager, loginDialog and toTopActivity
	 * go through it rather than through this.
	 */
	public static LoginActivity loginActivity;
	/**
	 * Percent format with at least one fraction digit, so 0.5 formats as "50.0%".
	 */
	public NumberFormat nFormat;
	private boolean loginBool = true;
	public Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Counts timeouts for handler case 5, going 0 → 1 → 0 so the response alternates between a
	 * toast and the failure dialog.
	 */
	private int connectCount = 0;
	/**
	 * Service phone numbers from CommonUtil. Only the first two are shown and dialable.
	 */
	private ArrayList<String> tels;
	private TextView phone1;
	private TextView phone2;
	private TextView forgot_password;
	private TextView deluser;
	JSONObject json, jsonUser;
	JSONArray identityArray, jsonArray;
	String userid;

	public void reStartApp() {
		// Starts the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, then kills the
		// current process.
		Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		mStartActivity
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so it touches no views.
		netInit2();
		Log.e("yang", "login oncreate");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resets shared global state: no auto-login, and contextList is cut down to just this
		// activity.
		OverallSituation.ActivityFlag = 0;
		Control.getSingleton().autoLogin = 0;
		loginActivity = this;
		OverallSituation.isACTIVITY = this;
		OverallSituation.contextList.clear();
		OverallSituation.contextList.add(this);
		nFormat = NumberFormat.getPercentInstance();
		nFormat.setMinimumFractionDigits(1);
		setContentView(R.layout.login);
		CommonUtil.getInstance().setColor(this,
				getResources().getColor(R.color.color2));
		/** 1.初始化数据库 **/
		dbadapter = new DBAdapter(this);
		dbadapter.openDatabase();
		/** 2.通过dbadapter获取ArrayList<UserBean> **/

		userBeanArrayList = dbadapter.orderByUser();
		initView();
		getIsshow();
	}

	private void initView() {
		myListener = new MyListener();
		deluser = (TextView) findViewById(R.id.deluser);
		forgot_password = (TextView) findViewById(R.id.forgot_password);
		xiala = (ImageView) findViewById(R.id.xiala);
		pass_del = (ImageView) findViewById(R.id.pass_del);
		deluser.setOnClickListener(myListener);
		forgot_password.setOnClickListener(myListener);
		xiala.setOnClickListener(myListener);
		pass_del.setOnClickListener(myListener);
		login_user_list = (ListView) findViewById(R.id.login_user_list);
		adapter = new MyAdapter();
		login_user_list.setAdapter(adapter);
		login_user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Account is set before password. The text watcher clears the password on every
				// account change, so the reverse order would leave the password empty.
				account_text
						.setText(userBeanArrayList.get(position).getUserid());
				pass_text.setText(userBeanArrayList.get(position)
						.getPass());
				Log.e("yang", "userBeanArrayList.get(position).getUserid():"
						+ userBeanArrayList.get(position).getUserid());
				xiala.setImageDrawable(getResources().getDrawable(
						R.drawable.userid_dowm));
				login_user_list.setVisibility(View.GONE);
			}
		});
		transparent = (RelativeLayout) findViewById(R.id.transparent);
		transparent.setOnClickListener(myListener);
		account_text = (EditText) findViewById(R.id.account_text);
		pass_text = (EditText) findViewById(R.id.pass_text);
		login = (Button) findViewById(R.id.login);
		register = (LinearLayout) findViewById(R.id.register);
		findViewById(R.id.txt_qr_code).setOnClickListener(myListener);
		login.setOnClickListener(myListener);
		register.setOnClickListener(myListener);
		findViewById(R.id.txt_phone1).setOnClickListener(myListener);
		findViewById(R.id.txt_phone2).setOnClickListener(myListener);
		phone1 = (TextView) findViewById(R.id.txt_phone1);
		phone2 = (TextView) findViewById(R.id.txt_phone2);
		// With one number only phone1 is filled; with two both are filled. With zero or more than
		// two, both labels keep their layout text.
		tels = CommonUtil.getInstance().GetServicesTel();
		if (tels.size() == 1) {
			phone1.setText(tels.get(0));
		} else if (tels.size() == 2) {
			phone1.setText(tels.get(0));
			phone2.setText(tels.get(1));
		}
		// A phone number held by OverallSituation.meInformationActivity wins and is filled in with
		// an empty password. Otherwise the intent extras userid and password are used. Both happen
		// before the watcher below is attached, so this prefill keeps its password.
		String phone = OverallSituation.meInformationActivity.phone;
		if (!TextUtils.isEmpty(phone)) {
			account_text.setText(phone);
			pass_text.setText("");
		} else {
			account_text.setText(getIntent().getStringExtra("userid"));
			pass_text.setText(getIntent().getStringExtra("password"));
		}
		// 账号内容变化时清空密码
		account_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pass_text.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Tapping the account field collapses the dropdown and resets the arrow, but leaves the
		// transparent overlay as it is.
		account_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xiala.setImageDrawable(getResources().getDrawable(
						R.drawable.userid_dowm));
				login_user_list.setVisibility(View.GONE);
			}
		});
	}

	public void netInit2() {
		// Describes the device as {"brand":…, "model":…} for NetInit.
		JSONObject jsonObject = new JSONObject();
		String brand = android.os.Build.BRAND; // 品牌
		String model = android.os.Build.MODEL; // 型号
		try {

			jsonObject.put("brand", brand);
			jsonObject.put("model", model);

			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/syderen/local_config.txt";
			// 先加载库
			System.loadLibrary("ClientConn");
			// 调用NetInit初始化网络
			ClientConnImp
					.getSingleton()
					.NetInit(
							OverallSituation.SERVICEURL,
							filePath,
							"*",
							CommonUtil.getInstance().getVerName(
									OverallSituation.isACTIVITY),
							jsonObject.toString(), "1", "student");
			// Any exception in this setup is caught and ignored, so the screen still opens.
			MarsWrapple.marsInit(getApplicationContext());
		} catch (Exception e) {
		}

	}

	private void getIsshow() {
		// The web API lookup and HTTP GET run off the UI thread. setIsshow then posts the view
		// change back to the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = ClientConnImp.getSingleton().NetQueryWebApi(
						"mobile", "unreg_unregist_isshow");
				// The API URL is a template; its [apptype] placeholder is replaced with "student".
				url = url.replace("[apptype]", "student");
				Log.e("dahui", "unreg_unregist_isshow==url===" + url);
				String json = OkhttpRequest.getInstance()
						.httpGetCookieString(url);
				Looper.prepare();
				setIsshow(json);
				Looper.loop();
			}
		}).start();

	}

	private void setIsshow(final String json) {
		Log.e("dahui", "setIsshow=====" + json);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					LoginActivity.this.json = new JSONObject(json);
					// Only ret == 200 changes anything, and then the boolean "data" shows or hides
					// the delete-account entry. Other ret values leave its visibility unchanged;
					// parse errors are only printed.
					if (LoginActivity.this.json.getInt("ret") == 200) {
						boolean data = LoginActivity.this.json
								.getBoolean("data");
						if (data) {
							deluser.setVisibility(View.VISIBLE);
						} else {
							deluser.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onStart() {// 启动此活动时

		// The click handlers disable login and register; re-enabling them here makes them usable
		// again when the user returns from another screen.
		login.setEnabled(true);
		register.setEnabled(true);
		super.onStart();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userBeanArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the UserBean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Row views are recycled: a new row inflates login_item and stores a Holder in its
			// tag, and a reused row takes its Holder back from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.login_item, null);
				holder.login_item_name = (TextView) convertView
						.findViewById(R.id.login_item_name);
				holder.user_del = (ImageView) convertView
						.findViewById(R.id.user_del);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.login_item_name
					.setText(userBeanArrayList.get(position).getUserid());
			// The listener captures this row's position. It deletes the stored user by uid, and
			// only when deleteUser returns 1 does it remove the entry from the list, refresh the
			// list, collapse the dropdown and clear both fields.
			holder.user_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dbadapter.deleteUser(userBeanArrayList.get(position)
							.getUid()) == 1) {
						Toast.makeText(loginActivity, "删除成功。",
								Toast.LENGTH_SHORT).show();
						userBeanArrayList.remove(position);
						notifyDataSetChanged();
						xiala.setImageDrawable(getResources().getDrawable(
								R.drawable.userid_dowm));
						login_user_list.setVisibility(View.GONE);
						account_text.setText("");
						pass_text.setText("");
					}
				}
			});
			return convertView;
		}

	}

	class Holder {
		private TextView login_item_name;
		private ImageView user_del;
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login:// 登录按钮
				// The button stays disabled until doLogin, a result, a timeout or onStart
				// re-enables it.
				login.setEnabled(false);
				doLogin(account_text.getText().toString(), pass_text.getText()
						.toString(), 0);
				break;
			case R.id.register:// 注册按钮
				register.setEnabled(false);
				Intent re_intent = new Intent(LoginActivity.this,
						PhoneRegisterActivity.class);
				// PhoneRegisterActivity is opened with from=1 here and with from=2 for
				// forgot-password.
				re_intent.putExtra("from", 1);
				startActivity(re_intent);
				break;
			case R.id.xiala:// 下拉按钮
				// Toggles the dropdown together with the transparent overlay and closes the
				// keyboard. Tapping the overlay takes the closing branch.
				if (login_user_list.getVisibility() == View.GONE) {
					xiala.setImageDrawable(getResources().getDrawable(
							R.drawable.userid_up));
					hideManager();
					login_user_list.setVisibility(View.VISIBLE);
					transparent.setVisibility(View.VISIBLE);
				} else {
					xiala.setImageDrawable(getResources().getDrawable(
							R.drawable.userid_dowm));
					hideManager();
					login_user_list.setVisibility(View.GONE);
					transparent.setVisibility(View.GONE);
				}
				break;
			case R.id.transparent:
				xiala.setImageDrawable(getResources().getDrawable(
						R.drawable.userid_dowm));
				hideManager();
				login_user_list.setVisibility(View.GONE);
				transparent.setVisibility(View.GONE);
				break;
			case R.id.txt_phone1:
				// The size check keeps the index inside tels. The number is stored in the phone
				// field first, because judgeGrant dials whatever phone holds.
				if (tels.size() > 0) {
					phone = tels.get(0);
					judgeGrant();
				}
				break;
			case R.id.txt_phone2:
				if (tels.size() > 1) {
					phone = tels.get(1);
					judgeGrant();
				}
				break;
			case R.id.pass_del:
				// isPass true means the password is masked. HideReturnsTransformationMethod shows
				// the plain text and PasswordTransformationMethod masks it again.
				if (isPass) {
					pass_text.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					pass_del.setImageDrawable(getResources().getDrawable(
							R.drawable.pass_see));
					isPass = false;
				} else {
					pass_text
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					pass_del.setImageDrawable(getResources().getDrawable(
							R.drawable.pass_close));
					isPass = true;
				}
				break;

			case R.id.txt_qr_code:
				Intent intent = new Intent(LoginActivity.this,
						QRcodeScanActivity.class);
				startActivity(intent);
				break;
			case R.id.forgot_password:
				Intent forgot_intent = new Intent(LoginActivity.this,
						PhoneRegisterActivity.class);
				forgot_intent.putExtra("from", 2);
				startActivity(forgot_intent);
				break;
			case R.id.deluser:
				Intent deluser_intent = new Intent(LoginActivity.this,
						DeleteUserActivity.class);
				startActivity(deluser_intent);
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 网络初始化，连接服务器
	 */

	public void netInit() {
		CommonUtil.getInstance().writeLog("正在调用 LoginActivity netInit 初始化事件");
		MarsControl.getSingleton().netInit(this);
	}

	/*
	 * 发送登录命令
	 */
	@SuppressWarnings("deprecation")
	public void login() {
		// The log records the account but writes the password as asterisks.
		StringBuilder sb = new StringBuilder("正在调用 LoginActivity NetLogin 事件");
		sb.append("：");
		sb.append(account_text.getText().toString());
		sb.append(" ");
		sb.append("password:");
		sb.append("******");
		String s = sb.toString();
		CommonUtil.getInstance().writeLog(s);
		// Either field being empty stops the attempt with a toast, and no timer is started.
		if (account_text.getText().toString().equals("")
				|| pass_text.getText().toString().equals("")) {
			Toast.makeText(this, "输入账号密码有误，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			// 11位账号按手机号处理，先查询绑定的学生账号
			if (account_text.getText().toString().trim().length() == 11) {

				// On the phone path no timer starts yet; setTime runs only once setLogin is called
				// with a resolved account.
				getUserList();
			} else {
				// The timer is started before the login request is sent, so a request that never
				// answers still ends in handler case 5.
				setTime();
				MarsControl.getSingleton().loginEvent(
						account_text.getText().toString(), pass_text.getText()
								.toString());
			}

		}
	}

	private void getUserList() {
		String url = ClientConnImp.getSingleton().NetQueryWebApi(
				"api-gate-public-account", "GetBindUserInfoByMobilePhone");
		Map<String, String> params = new HashMap<String, String>();
		// The phone number is trimmed just as in the 11-character check in login().
		params.put("mobilePhone", account_text.getText().toString().trim());
		Log.e("dahui", url + "============url=====" + params.toString());
		// mHandler is passed along; its case 1 treats msg.obj as the JSON reply string and hands
		// it to getPhoneUserList.
		OkhttpRequest.getInstance().postInit(url, mHandler, params, 1, 1);
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				String json = (String) msg.obj;
				getPhoneUserList(json);
				break;
			}
		}
	};

	private void getPhoneUserList(final String json) {
		Log.e("dahui", "GetBindUserInfoByMobilePhone=====" + json);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					jsonUser = new JSONObject(json);
					// result 1 carries a "list" of bound accounts. Only entries whose identity is
					// "学生" (student) are kept in identityArray, and the count of those picks the
					// branch: 0 shows a toast, 1 logs in at once, and more opens a chooser dialog.
					if (jsonUser.getInt("result") == 1) {
						jsonArray = jsonUser.getJSONArray("list");
						identityArray = new JSONArray();
						for (int i = 0; i < jsonArray.length(); i++) {
							if (jsonArray.getJSONObject(i).getString("identity")
									.equals("学生")) {
								identityArray.put(jsonArray.getJSONObject(i));
							}
						}
						if (identityArray.length() == 0) {
							Toast.makeText(LoginActivity.this, "当前手机号无学生账号",
									Toast.LENGTH_SHORT).show();
						} else if(identityArray.length() == 1){
							userid = identityArray.getJSONObject(0).getString("userId");
							setLogin(userid);
						} else {
							// The progress dialog is closed before the chooser opens, so it does
							// not stay over the choice.
							if (LoadProgressDialog.customProgressDialog != null
									&& LoadProgressDialog.customProgressDialog
											.isShowing()) {
								LoadProgressDialog.customProgressDialog
										.dismiss();
							}
							UserDialog userDialog = new UserDialog(
									LoginActivity.this, R.style.dialog, 1,
									identityArray);
							userDialog.setCanceledOnTouchOutside(false);
							userDialog.show();
						}
					} else if (jsonUser.getInt("result") == 4) {
						Toast.makeText(LoginActivity.this, "当前手机号无学生账号",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, "网络错误",
								Toast.LENGTH_SHORT).show();
					}
					// In every parsed branch the progress dialog is closed and login is
					// re-enabled, even when the one-account branch has just started a login
					// through setLogin.
					if (LoadProgressDialog.customProgressDialog != null
							&& LoadProgressDialog.customProgressDialog
									.isShowing()) {
						LoadProgressDialog.customProgressDialog.dismiss();
					}
					login.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
					// 应答无法解析：同样关闭进度框，按钮恢复可按
					if (LoadProgressDialog.customProgressDialog != null
							&& LoadProgressDialog.customProgressDialog.isShowing()) {
						LoadProgressDialog.customProgressDialog.dismiss();
					}
					login.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Logs in with the given account but the password typed in the field, starting the timeout
	 * timer first just as the direct path in login() does.
	 */
	public void setLogin(String account) {
		setTime();
		MarsControl.getSingleton().loginEvent(
				account,
				pass_text
						.getText().toString());
	}

	public void hideManager() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the view that currently has focus in loginActivity.
		imm.hideSoftInputFromWindow(
				loginActivity.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {

		// 关闭时停掉登录超时计时，不再向已关闭的界面发消息
		if (mTimer != null)
			mTimer.cancel();
		// Undoes the add made in onCreate.
		OverallSituation.contextList.remove(this);
		super.onDestroy();
	}

	private String phone;
	private boolean isPass = true;

	/**
	 * Dials the number in the phone field. On API 23 and later CALL_PHONE is requested at runtime
	 * with request code 1 when it is missing, and onRequestPermissionsResult calls this again once
	 * it is granted.
	 */
	public void judgeGrant() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(LoginActivity.this,
						new String[] { Manifest.permission.CALL_PHONE}, 1);
			} else {
				Log.e("yang", "有权限");
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone)));
			}

		} else {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone)));
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1:
			// 如果用户同意授权
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				judgeGrant();
			} else {
				Log.e("yang", "用户拒绝授权");
				Toast.makeText(LoginActivity.this, "您拒绝了该权限！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast toast;
			switch (msg.what) {
			// Sent by setTime after 20 ticks. It ends the attempt: the button is re-enabled, the
			// timer stopped, the count reset and the progress dialog closed.
			case 5:
				// 登录超时
				login.setEnabled(true);
				account_text.setSelection(0);
				mTimer.cancel();
				size = 0;
				if (LoadProgressDialog.customProgressDialog != null
						&& LoadProgressDialog.customProgressDialog.isShowing()) {
					LoadProgressDialog.customProgressDialog.dismiss();
				}

				// Timeouts alternate: the first shows a toast and sets connectCount to 1, the next
				// shows the failure dialog and sets it back to 0.
				if (connectCount == 0) {
					toast = Toast.makeText(loginActivity, "网络连接失败。",
							Toast.LENGTH_SHORT);
					toast.show();
					connectCount++;
				} else {
					connectCount = 0;
					BoutiquePromptDialog.loginFailerDlg();

				}
				break;

			// Any other message value gets the generic network-failure toast and a re-enabled
			// button.
			default:
				login.setEnabled(true);
				toast = Toast.makeText(loginActivity, "网络连接失败。",
						Toast.LENGTH_SHORT);
				toast.show();
				account_text.setSelection(0);
				break;
			}

		}
	};

	private int size = 0;

	private void setTime() {
		// 每秒计数一次，20秒后发送超时消息；上一次的计时先停掉，从零数起
		if (mTimer != null)
			mTimer.cancel();
		size = 0;
		mTimer = new Timer();
		// The task only counts; the 20-tick timeout itself is handled on the main thread through
		// handler.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				size++;
				if (size == 20) {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}
		};
		// With delay 0 the first tick runs at once, so size reaches 20 on the tick at about 19
		// seconds. Later ticks pass 20 and send nothing more.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public void doLogin(String account, String password, int flag) {
		StringBuilder sb = new StringBuilder("正在点击登录按钮 doLogin ");
		sb.append("Account：");
		sb.append(account);
		sb.append(" ");
		sb.append("password:");
		sb.append("******");
		sb.append(" ");
		sb.append("flag:");
		sb.append(flag);

		String s = sb.toString();
		CommonUtil.getInstance().writeLog(s);
		// Without a network no dialog or timer is started, and the button comes back at once.
		if (Control.getSingleton().isNetworkAvailable(loginActivity)) {
			login.setEnabled(false);
			// With flag 1 the given credentials are copied into the fields, account first so the
			// watcher does not wipe the password. The empty check below tests the arguments, not
			// the fields.
			if (flag == 1) {
				account_text.setText(account);
				pass_text.setText(password);
			}
			// Empty arguments cause a toast and re-enable the button; no request is made.
			if (account.equals("") || password.equals("")) {
				Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				account_text.setSelection(0);
				login.setEnabled(true);
			} else {
				// The progress dialog is shown before the network calls. Later branches close it
				// through LoadProgressDialog.customProgressDialog.
				loginDialog();
				// In manual mode login() is called directly; otherwise MarsControl.netInit runs
				// first.
				if (ClientConnImp.getSingleton().isManual) {
					Log.e("yang", "第一次登录，需要初始化 22222222");
					login();
				} else {
					Log.e("yang", "第一次登录，需要初始化");
					netInit();
					login();
				}

			}
		} else {
			Toast toast = Toast.makeText(loginActivity, "当前没有可用网络！",
					Toast.LENGTH_SHORT);
			toast.show();
			login.setEnabled(true);
		}

	}

	public void loginDialog() {
		LoadProgressDialog.createLoiginDialog(loginActivity);

		// isLogin is set on the shared dialog right after createLoiginDialog builds it, so the
		// dialog is marked as the login one.
		LoadProgressDialog.customProgressDialog.isLogin = true;
	}

	public void toTopActivity() {
		// 启动页超时后才到的自动登录应答，到这里时本界面没有计时
		if (mTimer != null)
			mTimer.cancel();
		size = 0;
		// A grade of 0 together with a city id of 0 sends the user to LoginSchoolActivity.
		// Otherwise the "setting" preference isGuide decides: "0", which is also its default,
		// opens LoginGuideActivity, and any other value opens TopActivity. Both branches finish
		// this screen.
		if (MarsControl.getSingleton().LoginRenlelin.getStudentGrade() == 0
				&& MarsControl.getSingleton().LoginRenlelin.getUserinfo()
						.getCityid() == 0) {
			Intent intenttop = new Intent(loginActivity,
					LoginSchoolActivity.class);
			loginActivity.startActivity(intenttop);
			loginActivity.finish();
		} else {
			SharedPreferences sp = getSharedPreferences("setting",
					MODE_PRIVATE);
			String isGuide = sp.getString("isGuide", "0");
			if (isGuide.equals("0")) {
				Intent intenttop = new Intent(loginActivity,
						LoginGuideActivity.class);
				loginActivity.startActivity(intenttop);
			} else {
				Intent intenttop = new Intent(loginActivity, TopActivity.class);
				loginActivity.startActivity(intenttop);
			}
			loginActivity.finish();
		}
	}

	public void loginResult(final String msg, final int resultState) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread, so it can be called from any thread. The progress dialog
				// is closed whatever the state.
				if (LoadProgressDialog.customProgressDialog != null
						&& LoadProgressDialog.customProgressDialog.isShowing()) {
					LoadProgressDialog.customProgressDialog.dismiss();
				}

				// States 1 and 6 get no toast here. Every other state shows msg and re-enables the
				// button.
				if (resultState != 1
						&& resultState != 6) {
					login.setEnabled(true);
					Toast.makeText(loginActivity, msg, Toast.LENGTH_SHORT)
							.show();
				}

				// Whenever a timer exists the button is re-enabled and the timer stopped, whatever
				// the state. size is not reset here; the next setTime starts it at 0 again.
				if (mTimer != null) {
					// Example: state 1 with a running timer shows no toast, but the button is
					// still re-enabled and both timer and task are cancelled.
					login.setEnabled(true);
					mTimer.cancel();
					mTimerTask.cancel();
				}
			}
		});

	}

}
