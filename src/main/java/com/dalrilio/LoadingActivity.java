/*
 * Acts as the launch screen. It decides whether to log in automatically with stored credentials,
 * then hands off to the login, school-setup, guide or main screen. onCreate reads an optional
 * identity from a view-intent URI. Identity 1 goes through setLogin, which shows a privacy dialog
 * until start marks it accepted; start then picks a storage-permission path or direct loading by
 * SDK level. memory and memoryLowerVersion load the local database into userInfo and either begin
 * a network login or go to LoginActivity through the handler, while a one-second timer posts a
 * timeout after 20 ticks. The static activity field and OverallSituation.contextList are shared
 * with other code and cleared in onDestroy.
 */
package com.dalrilio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.adapter.DBAdapter;
import com.renlelin.control.Control;
import com.renlelin.util.BoutiquePromptDialog;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.renlelin.util.PrivacyDialog;
import com.syderen.R;

import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {
    /**
     * Static handle to the running instance. memory, memoryLowerVersion, the handler and
     * toTopActivity use it as their Context and call finish on it, so it must point at this screen
     * while they run.
     */
    public static LoadingActivity activity;
    public String userid;
    public String name;
    public String sessionkey;
    public String identity;
    /**
     * Raw is_bind query value read in startBindWeb; "0" selects the bind-web page and anything
     * else the token login.
     */
    public String isBind;
    private long m_handle;
    /**
     * Set only when the launch URI carried a numeric identity; login then takes the network path
     * even if the stored auto-login flag is not "1".
     */
    public boolean is_bind = false;
    private Intent intent;
    DBAdapter adapter;
    /**
     * Row from DBAdapter.selectByFlag: [0] is passed on as userid, [1] as password, and [2] equal
     * to "1" enables auto-login.
     */
    public String[] userInfo;
    /**
     * Null until setTime runs, which happens only on the networked memory path; onDestroy and
     * startBindWeb check for that.
     */
    public Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Defaults to 1 (student), so a plain launcher start takes the login path.
     */
    private int is_identity = 1;
    /**
     * Percent format with one fraction digit, so 0.1234 prints as "12.3%".
     */
    public NumberFormat nFormat;
    /**
     * Set only from a view intent in onCreate; startBindWeb reads its query parameters and needs
     * it non-null.
     */
    Uri uri = null;
    /**
     * Tick count of the timeout timer, incremented once per second and reset by handler code 5.
     */
    private int size = 0;

    protected void onDestroy() {
        // Stops pending ticks so a finished screen never receives the code 5 timeout.
        if (mTimer != null)
            mTimer.cancel();
        // A screen that is not the task root never became activity, so it leaves the running one.
        if (activity == this)
            activity = null;
        // Pairs with the add in onCreate.
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }

    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A duplicate instance returns before setting activity or joining contextList, so the
        // running instance's shared state is untouched.
        if (!isTaskRoot()) {
            CommonUtil.getInstance().writeLog(
                    "!isTaskRoot() 该Activity不是任务栈中的根Activity，即启动应用的第一个Activity");
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading);
        activity = this;
        // Starts as 1; login and memoryLowerVersion reset it to 0 when the stored flag does not
        // allow auto-login.
        Control.getSingleton().autoLogin = 1;
        OverallSituation.isInit = false;
        OverallSituation.isACTIVITY = this;
        OverallSituation.contextList.add(this);

        Intent mIntent = getIntent();
        // The identity comes from the query of a view-intent URI. A normal launch, like a link
        // without a numeric identity, keeps the default 1 and takes the student path.
        if (Intent.ACTION_VIEW.equals(mIntent.getAction())) {
            uri = mIntent.getData();
            if (uri != null) {
                try {
                    // Integer.parseInt(null) also throws NumberFormatException, so a URI with no
                    // identity parameter lands in the catch as well.
                    is_identity = Integer.parseInt(uri.getQueryParameter("identity"));
                    // Reached only after a successful parse: "identity=2" gives is_identity 2 with
                    // is_bind true (dialog path), and "identity=1" gives the student path with a
                    // forced network login.
                    is_bind = true;
                } catch (NumberFormatException e) {
                    // no numeric identity: a normal launch
                }
            }
        }

        // 为学生跳入
        if (is_identity == 1) {
            setLogin();
        }
        // 不是学生不做登录
        else {
            // Non-student identities get only this dialog; no database load, login or timer is
            // started here.
            BoutiquePromptDialog aDia = new BoutiquePromptDialog(this,
                    R.style.dialog,
                    11);
            aDia.setCanceledOnTouchOutside(true);
            aDia.show();
        }

    }

    private void setLogin() {
        SharedPreferences preferences = this.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // The default "0" covers a first launch as well as a stored "0", so the privacy dialog
        // shows until start writes "1".
        String isYinsi = preferences.getString("isYinsi2", "0");
        if (isYinsi.equals("0")) {
            PrivacyDialog aDia = new PrivacyDialog(this, R.style.dialog);
            // Tapping outside cannot dismiss the privacy dialog.
            aDia.setCanceledOnTouchOutside(false);
            aDia.show();
        } else {
            start();
        }
    }

    public void start() {
        SharedPreferences settings = this.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // Marking acceptance here means later launches go straight from setLogin to start.
        editor.putString("isYinsi2", "1");
        editor.commit();
        // Android 6.0 and later must hold the storage permission before loading; 5.x loads
        // directly, and older versions use the path with no network check or timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            judgeGrant();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            memory();
        } else {
            memoryLowerVersion();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    public void memory() {
        OverallSituation.loadTimeLength = true;
        nFormat = NumberFormat.getPercentInstance();
        nFormat.setMinimumFractionDigits(1);// 百分号前面的数的小数位精度
        // The database is opened before selectByFlag and createExhibitionTable, which run against
        // it.
        CommonUtil.getInstance().createFile();
        adapter = new DBAdapter(this);
        adapter.openDatabase();
        userInfo = adapter.selectByFlag();
        adapter.createExhibitionTable();
        // Uses the static activity, which onCreate has already set to this instance.
        boolean isNetwork = Control.getSingleton().isNetworkAvailable(activity);
        if(isNetwork){
        	login();
        // The timeout timer runs only on the networked path; offline, code 6 is queued and opens
        // LoginActivity after memory returns.
        setTime();
        }else {
			Message msg = new Message();
			msg.what = 6;
			handler.sendMessage(msg);
		}

    }

    public void memoryLowerVersion() {
        OverallSituation.loadTimeLength = true;
        nFormat = NumberFormat.getPercentInstance();
        nFormat.setMinimumFractionDigits(1);// 百分号前面的数的小数位精度
        CommonUtil.getInstance().createFile();
        Log.e("yang", "LoadingActivity login to netLint()");
        adapter = new DBAdapter(activity);
        adapter.openDatabase();
        userInfo = adapter.selectByFlag();
        // Unlike memory, this pre-Lollipop path ignores is_bind, skips the network check and the
        // exhibition table, and starts no timeout timer.
        if (userInfo[2].equals("1")) {
            Control.getSingleton().autoLogin = 1; // 是否需要自动登陆。
            MarsControl.getSingleton().netInit(this);
            CommonUtil util = CommonUtil.getInstance();
            String log = "正在调用 LoadingActivity NetLogin 事件111："
                    + userInfo[0];
            util.writeLog(log);
            MarsControl.getSingleton().loginEvent(userInfo[0], userInfo[1]);
        } else {
            Control.getSingleton().autoLogin = 0; // 不需要自动登陆。

            Message msg = new Message();
            msg.what = 0;
            // handleMessage is called directly, not queued, so LoginActivity is started before
            // this method returns.
            handler.handleMessage(msg);
        }

    }

    /**
     * Codes: 0 and 6 open LoginActivity with the stored credentials. 1 means logged in and moves
     * on only when LoginRenlelin is set. 3 shows a connection-timeout toast. 4 ends the process. 5
     * is the timer's 20-tick timeout.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // userInfo must already be loaded; every navigating case reads its first two
                    // entries.
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("userid", userInfo[0]);
                    intent.putExtra("password", userInfo[1]);
                    startActivity(intent);
                    // Finishing runs onDestroy, which cancels the timer, so no timeout follows a
                    // navigation.
                    activity.finish();
                    break;
                case 1:
                    // With no login result this case only logs and the screen stays; the timer
                    // keeps running, so code 5 can still fire at tick 20.
                    if(MarsControl.getSingleton().LoginRenlelin != null){
                    	Log.e("yang", "userid: isFinishing  vvv");
                        toTopActivity();
                    }else{
                    	Log.e("yang", "userid: isFinishing  vvv 22");
                    }
                    break;
                case 3:
                    Toast.makeText(activity, "登录失败，连接超时", Toast.LENGTH_SHORT)
                            .show();
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("userid", userInfo[0]);
                    intent.putExtra("password", userInfo[1]);
                    startActivity(intent);
                    activity.finish();
                    break;
                case 4:
                    // Kills the process outright; System.exit is not reached if the kill takes
                    // effect first.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                    break;
                case 5:
                    CommonUtil.getInstance().writeLog(
                            msg + " ====OnLoginResult:=====" + "网络连接超时,请重新登录");
                    OverallSituation.loadTimeLength = false;
                    // Resetting the counter and cancelling the timer keep a second timeout from
                    // being posted.
                    size = 0;
                    mTimer.cancel();
                    Toast.makeText(activity, "网络连接超时,请重新登录。", Toast.LENGTH_SHORT)
                            .show();
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("userid", userInfo[0]);
                    intent.putExtra("password", userInfo[1]);
                    startActivity(intent);
                    activity.finish();
                    break;

                case 6:
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("userid", userInfo[0]);
                    intent.putExtra("password", userInfo[1]);
                    startActivity(intent);
                    activity.finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    public void setTime() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the result is posted to the handler on the
                // main thread instead of touching views here.
                size++;
                // With delay 0 and period 1000, tick 1 runs at once and tick 20 about 19 seconds
                // later; the equality test means only that tick can time out.
                if (size == 20) {
                    // The download flag is read only on tick 20, so if it is true then, this timer
                    // never posts a timeout.
                    if (MarsControl.getSingleton().downloadApk != true) {
                        Message msg = new Message();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    public void login() {
        // A bound launch URI forces the network login even when the stored flag is not "1".
        if (userInfo[2].equals("1") || is_bind) {
            Log.e("yang", "LoadingActivity login to netLint()");
            Control.getSingleton().autoLogin = 1; // 是否需要自动登陆。
            // 登录过程： 先进行初始化，然后再进行登录。
            String log = "正在调用 LoadingActivity netInit 初始化事件 account:"
                    + userInfo[0];
            CommonUtil.getInstance().writeLog(log);
            MarsControl.getSingleton().netInit(this);
            CommonUtil util = CommonUtil.getInstance();
            log = "正在调用 LoadingActivity NetLogin 事件222：" + userInfo[0];
            util.writeLog(log);
            MarsControl.getSingleton().loginEvent(userInfo[0], userInfo[1]);
        } else {
            Control.getSingleton().autoLogin = 0; // 不需要自动登陆。

            Message msg = new Message();
            msg.what = 0;
            // Direct, synchronous call: LoginActivity starts before login returns, and setTime in
            // memory then still creates a timer.
            handler.handleMessage(msg);
        }
    }

    public void judgeGrant() {
        // checkSelfPermission exists only from API 23, so on older levels the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkStoragePermission =
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Request code 1 must match the check in onRequestPermissionsResult.
            if (checkStoragePermission != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                Log.e("yang", "有权限");
                memory();
            }
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as from an interrupted request, is handled as a denial.
        if (requestCode == 1) {
            //如果用户同意授权
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("111111111111111111111111111111111111111111111111");
                Log.e("yang", "用户同意授权");
                memory();
            } else {
                //如果用户不同意授权
                Log.e("yang", "用户拒绝授权");
                System.out.println("22222222222222222222222222222222222222222");
                // Denial closes the screen without opening the database or logging in.
                finish();
            }
        }
    }

    public void toTopActivity() {
        // Any exception is only logged; the screen stays and a running timeout timer can still
        // redirect to LoginActivity.
        try {
            // A student grade and a city id both equal to 0 send the user to school setup first.
            if (MarsControl.getSingleton().LoginRenlelin.getStudentGrade() == 0
                    && MarsControl.getSingleton().LoginRenlelin.getUserinfo()
                    .getCityid() == 0) {
                CommonUtil.getInstance().writeLog(
                        "getStudentGrade :1111111111111111111111111111111111111");
                intent = new Intent(activity, LoginSchoolActivity.class);
                intent.putExtra("userid", userInfo[0]);
                intent.putExtra("password", userInfo[1]);
                CommonUtil.getInstance().writeLog(
                        "getStudentGrade :222222222222222222222222222222222222222");
                activity.startActivity(intent);
                CommonUtil.getInstance().writeLog(
                        "getStudentGrade :3333333333333333333333333333333333333333");
                activity.finish();
            } else {

                CommonUtil.getInstance().writeLog(
                        "getStudentGrade :44444444444444444444444444");

                SharedPreferences preferences = getSharedPreferences(
                        "setting", Context.MODE_PRIVATE);
                CommonUtil.getInstance()
                        .writeLog("getStudentGrade :555555555555555555555555");
                // "isGuide" is written as "1" by LoginGuideActivity's last page, so the guide
                // shows until it is completed.
                String isGuide = preferences.getString("isGuide", "0");
                if (isGuide.equals("0")) {
                    CommonUtil.getInstance().writeLog(
                            "getStudentGrade :"
                                    + "LoginGuideActivityLoginGuideActivityLoginGuideActivityLoginGuideActivity");
                    intent = new Intent(activity, LoginGuideActivity.class);
                } else {
                    CommonUtil.getInstance().writeLog(
                            "getStudentGrade :"
                                    + "TopActivityTopActivityTopActivityTopActivityTopActivity");
                    intent = new Intent(activity, TopActivity.class);
                }

                CommonUtil.getInstance().writeLog(
                        "getStudentGrade :66666666666666666666666666666666");
                activity.startActivity(intent);

                CommonUtil.getInstance().writeLog(
                        "getStudentGrade :7777777777777777777777777777777");
                activity.finish();
            }
        } catch (Exception e) {
            String log = "Exception :" + e.getMessage();
            CommonUtil.getInstance().writeLog(log);
        }
    }

    public void loginResult(final String msg, final int resultCode) {
        // Only the toast is posted to the UI thread; the navigation below runs on the calling
        // thread.
        LoadingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("userid", userInfo[0]);
        intent.putExtra("password", userInfo[1]);
        startActivity(intent);
        activity.finish();
    }

    public void startBindWeb() {
        // uri must be non-null; on a normal launch it stays null and this call throws
        // NullPointerException.
        isBind = uri.getQueryParameter("is_bind");
        if ("0".equals(isBind)) {

            // Missing parameters appear as the text "null" in the query string.
            String data = "?userId=" + uri.getQueryParameter("userId")
                    + "&name=" + uri.getQueryParameter("name") + "&orgName="
                    + uri.getQueryParameter("orgName") + "&identity="
                    + uri.getQueryParameter("identity") + "&orgId="
                    + uri.getQueryParameter("orgId") + "&dafaultIdentity="
                    + uri.getQueryParameter("dafaultIdentity") + "&sysCode="
                    + uri.getQueryParameter("sysCode") + "&goto="
                    + uri.getQueryParameter("goto");
            intent = new Intent(activity, BindWebActivity.class);
            Log.e("dahui", "data====" + data);
            intent.putExtra("data", data);
            startActivity(intent);
            // This screen is not finished here, so only the timer is stopped to keep the timeout
            // from redirecting.
            if (mTimer != null)
                mTimer.cancel();
        } else {
            // This branch reads the lower-case key "userid" and "sessionKey", which uriLogin
            // passes to the token login.
            userid = uri.getQueryParameter("userid");
            name = uri.getQueryParameter("name");
            sessionkey = uri.getQueryParameter("sessionKey");
            identity = uri.getQueryParameter("identity");
            Log.e("dahui", "-----------userid=" + userid + "-----------name="
                    + name
                    + "-----------identity=" + identity + "-------isBind"
                    + isBind);
            uriLogin();
        }

    }

    public void uriLogin() {
        ClientConnImp.getSingleton().NetLoginByToken(userid, sessionkey, 11, 4);
    }

}
