/*
 * Scans QR codes with the camera and turns a JSON payload into either a token login or a redirect
 * to a web bind page. Camera permission is checked on every onStart, then preview and detection
 * begin, and each decoded string goes through onScanQRCodeSuccess and its isScanSuccess gate into
 * parseResult. For a bound account, parseResult stores the account and token, starts a timeout
 * timer and a progress dialog, and calls NetLoginByToken. The public loginResult and toTopActivity
 * end that wait and navigate, sharing the timer, the handler, info and the static instance with
 * the scan path.
 */
package com.dalrilio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.util.BoutiquePromptDialog;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the scan delegate, and handles only the back button's clicks. The static qrCodeScanActivity
 * is set in onCreate and used by toasts, dialogs and toTopActivity.
 */
public class QRcodeScanActivity extends BaseActivity implements QRCodeView.Delegate ,View.OnClickListener{
    private static final String TAG =QRcodeScanActivity.class.getSimpleName() ;
    public static QRcodeScanActivity qrCodeScanActivity;
    private ZBarView mZBarView;
    private String strAccount;
    private String token;
    /**
     * Set by parseResult and read again by gotoBindPage, so the bind page always uses the most
     * recent payload.
     */
    protected   JSONObject  info;// 解析二维码json 字符串 =>json 对象
    protected  BoutiquePromptDialog dlg; // 提示dialog
    protected boolean isBind; // 是否已绑定
     /**
      * Ticks counted by the timer task. setTime, the timeout handler, onDestroy and toTopActivity
      * reset it to zero.
      */
     private int size=0;
    /**
     * Null until setTime first runs; each null check before cancel covers the case where no login
     * was started.
     */
    public Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * The prompt type of the dialog now showing, so showPrompt can tell a repeat from a new
     * prompt.
     */
    private int typeFlag; // 上次提示内容
    private boolean isScanSuccess; // 是否识别成功
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_scan_layout);
          qrCodeScanActivity=this;
        // Registers this screen as the current activity; onDestroy hands that role back to
        // LoginActivity.loginActivity and drops it from contextList.
        OverallSituation.isACTIVITY = this;
        OverallSituation.contextList.add(this);
        mZBarView = (ZBarView) findViewById(R.id.zbarview);
        mZBarView.setDelegate(this); // 设置扫描结果回调
       LinearLayout  ly_back=(LinearLayout)findViewById(R.id.ly_back);
        ly_back.setOnClickListener(this);
     }

    /**
     * From API 23 the camera needs a runtime grant. Request code 1 is the one
     * onRequestPermissionsResult matches; older versions start the camera directly.
     */
    public void cameraGrant()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED) {
                //未开启相机权限
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.CAMERA},1);
            } else {
//                已开启，初始化相机
                initCamera();
            }
        } else {
//            初始化相机
            initCamera();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // closes the screen.
            if (grantResults.length > 0&&grantResults[0]== PackageManager.PERMISSION_GRANTED) {
//                同意授权
                Log.e("yang","用户同意授权");
                initCamera();
            } else {
                Log.e("yang","用户拒绝授权");
                QRcodeScanActivity.this.finish();
            }
        }
    }

    private void initCamera()
    {
        mZBarView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZBarView.startSpotAndShowRect();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopCamera in onStop, so the camera is released while the screen is hidden
        // and the permission check repeats each time it returns.
        cameraGrant();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mZBarView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy();
        // Cancelling stops the timer thread from posting a timeout to the handler after the
        // activity is gone.
        if(mTimer!=null){
            mTimer.cancel();
            size=0;

        }
        OverallSituation.isACTIVITY = LoginActivity.loginActivity;
        OverallSituation.contextList.remove(this);
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e("yang","扫描结果为:"+result);
        mZBarView.startSpot();
        // Such links are rejected before the gate, so they never reach parseResult and scanning
        // simply continues.
        if(result.startsWith("http:")){
            isScanSuccess = false;
            Toast.makeText(this,"请勿扫到下载码",Toast.LENGTH_SHORT).show();
            return;
        }

        // startSpot above keeps the decoder running, so this callback can fire again while a
        // result is being handled. The flag lets only the first one through. showPrompt,
        // gotoBindPage, the timeout handler, a failed loginResult and a code that parseResult
        // cannot use clear it.
        if(!isScanSuccess){ // 避免正在处理时重复解析
            isScanSuccess = true;
            parseResult(result);
        }

    }

    private  void parseResult(String result){
        try
        {
            // Input that is not a JSON object, or a missing key or wrong type below, throws and is
            // handled by the catch block.
            info= new JSONObject(result);
            // Any identity other than 1 gets prompt 11, whatever goto says.
            if(info.getInt("identity")==1){
                String action = info.getString("goto");
                // goto "3", "5" and "6" only show a prompt (15, 13 or 14). "4" logs in when
                // is_bind is 1 and otherwise opens the bind page. Any other goto is ignored.
                switch (action){
                    case "3":
                        showPrompt(15);
                        break;
                    case "4":
                        if(info.getInt("is_bind")==1){

                            // 绑定跳
                            isBind=true;
                            // The id is read as an int and turned into text, for example 1024
                            // becomes "1024".
                            strAccount=info.getInt("userid")+"";
                            token= info.getString("sessionKey");
                            setTime();
                            loginDialog();
                            // netInit runs only while isManual is false; loginResult sets it to
                            // true, so later scans skip straight to login.
                            if(!ClientConnImp.getSingleton().isManual){
                                netInit(); // 初始化事件和事件监听
                                login();
                            }else{
                                login();
                            }
                        }else{
                            // 没绑定跳
                            isBind=false;
                            if(!ClientConnImp.getSingleton().isManual){
                                netInit(); // 初始化事件和事件监听
                                gotoBindPage();
                            }else{
                                gotoBindPage();
                            }
                        }
                        break;
                    case "5":
                         showPrompt(13);
                        break;
                    case "6":
                        showPrompt(14);
                        break;
                    default:
                        isScanSuccess = false;
                        break;
                }
            }else{// 身份不符，弹提示框
                showPrompt(11);
            }
        } catch (Exception err){
            // Clearing the gate lets the next scan through, and the progress dialog is closed in
            // case loginDialog already showed it before the failure.
            Log.e("yang","JSONException error :"+ err.getLocalizedMessage());
            isScanSuccess = false;
            dismissDlg();

        }
    }
    /**
     * The parameter shadows the field. If a dialog of the same type is showing, nothing changes.
     * For example, with prompt 13 on screen, another goto "5" returns early, while a goto "6"
     * replaces it with prompt 14.
     */
    private void showPrompt(int typeFlag){
        isScanSuccess = false;
        if(dlg!=null&&dlg.isShowing()){
            if(this.typeFlag==typeFlag)return;
            this.typeFlag=typeFlag;
            dlg.dismiss();
        }else{
            this.typeFlag=typeFlag;
        }
        dlg=new BoutiquePromptDialog(this,R.style.dialog, typeFlag);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    // 跳绑定页面
     public void gotoBindPage(){
         isScanSuccess = false;
         try{
            // Every key must be present; a JSONException is only logged and the bind page does not
            // open. identity is read as an int, the rest as strings.
            String data="?userId="+ info.getString("userId")+ "&name="
                     +info.getString("name")+ "&orgName="
                     +info.getString("orgName")+ "&identity="
                     +info.getInt("identity")+ "&orgId="
                     +info.getString("orgId")+ "&dafaultIdentity="
                     +info.getString("dafaultIdentity") + "&sysCode="
                     + info.getString("sysCode")
                     + "&goto=" + info.getString("goto");
             Log.e("yang","data===="+data);
             Intent intent=new Intent(this,BindWebActivity.class);
             intent.putExtra("data",data);
             // The query string travels to BindWebActivity as the "data" extra.
             startActivity(intent);
         }catch (JSONException err){
             Log.e("yang","gotoBindPage err"+err.getLocalizedMessage());
         }
    }
    /**
     * 初始化网络
     */
    public void netInit(){
        CommonUtil.getInstance().writeLog("正在调用 QRcodeScan netInit 初始化事件");
        MarsControl.getSingleton().netInit(this);

    }
    /**
     * 登录
     */
    public   void  login(){
        Log.e("yang","二维码登录 login() 账号："+strAccount);
        CommonUtil.getInstance().writeLog("正在调用二维码 NetLoginByToken 事件");
        // parseResult only calls login when isBind is true, so the else branch is reached only by
        // other callers.
        if(isBind)  // 是否已经绑定 ，绑定的话就登录，否则就跳转 webview 绑定页面
              ClientConnImp.getSingleton().NetLoginByToken(strAccount,token,11,4);
        else
            gotoBindPage();
    }
    /**
     *   绑定申请返回成功
     * */
    public void  loginForBindSuccess(String account,String token){
        // The credentials are stored and the login is sent even when one is empty. The timer and
        // progress dialog start only when both are non-empty.
        this.strAccount=account;
        this.token=token;
        if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(token)){
            setTime();
            loginDialog();
        }

        ClientConnImp.getSingleton().NetLoginByToken(strAccount,token,11,4);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        mZBarView.getScanBoxView().getTipText();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        // Only the back layout registers this listener, so every click here closes the screen.
        QRcodeScanActivity.this.finish();
    }

    // 计算  10 秒无响应
    private void setTime(){
        size=0; // 上一次登录失败时计数停在中途，从零数起
        mTimer=new Timer();
        // The task runs at once and then every 1000 ms, so size reaches 10 on the tenth run, about
        // nine seconds after setTime. The message is sent only on that run.
        mTimerTask=new TimerTask(){
            @Override
            public void run() {
                size++;
                if(size==10){
                    Message message=new Message();
                    message.what=5;
                    // The task runs on the timer's own thread, so the timeout is passed to the
                    // handler, which runs on the main thread where dialogs and toasts are allowed.
                    handler.sendMessage(message);
                }
            }
        };
        mTimer.schedule(mTimerTask,0,1000);
    }
    /**
     * msg.what is not checked; every message it receives is treated as a login timeout.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isScanSuccess = false;
            if (LoadProgressDialog.customProgressDialog != null
                    && LoadProgressDialog.customProgressDialog.isShowing())
                LoadProgressDialog.customProgressDialog.dismiss();
            // Stops further ticks. mTimer was set by setTime before any message could be sent.
            mTimer.cancel();
            size=0;
            Toast.makeText(QRcodeScanActivity.qrCodeScanActivity,"网络连接失败。",Toast.LENGTH_SHORT).show();
        }
    };
    private void dismissDlg(){
        if (LoadProgressDialog.customProgressDialog != null
                && LoadProgressDialog.customProgressDialog.isShowing())
            LoadProgressDialog.customProgressDialog.dismiss();
    }
    /**
     *  二维码 loginDialog
     *
     ***/
    private   void  loginDialog(){
        // The dialog is created on the static instance, and isLogin marks it as the login wait
        // dialog.
        LoadProgressDialog.createLoiginDialog(qrCodeScanActivity);
         LoadProgressDialog.customProgressDialog.isLogin=true;
     }
    /**
     *  二维码登录成功后跳转
     *
     ***/
    public   void  toTopActivity(){
        if(null!=mTimer) // 登录界面超时后才到的应答，本界面没有计时
            mTimer.cancel();
        size=0;
        int gradeId=MarsControl.getSingleton().LoginRenlelin.getStudentGrade();
        int cityId=MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCityid();
        // Both grade and city at 0 lead to school selection first. For example, grade 0 with city
        // 5 goes straight to TopActivity.
        if(gradeId==0&&cityId==0){
            Intent intent = new Intent(qrCodeScanActivity,LoginSchoolActivity.class);
            qrCodeScanActivity.startActivity(intent);
            qrCodeScanActivity.finish();
        } else{
            Intent intent = new Intent(qrCodeScanActivity,TopActivity.class);
            qrCodeScanActivity.startActivity(intent);
            qrCodeScanActivity.finish();
        }
       // The login screen is closed as well, so it is not left under the new screen.
       if(LoginActivity.loginActivity!=null)
          LoginActivity.loginActivity.finish();
    }
    public void loginResult(final String msg, final int resultState){
        ClientConnImp.getSingleton().isManual=true;
        // This method may be called off the main thread, so dialog and toast work is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LoadProgressDialog.customProgressDialog != null
                            && LoadProgressDialog.customProgressDialog.isShowing()) {
                        LoadProgressDialog.customProgressDialog.dismiss();

                }
                // 1 is success, 6 shows nothing, and any other state reopens the scan gate and
                // shows the message from the server.
                if(resultState == 1){
                    Toast.makeText(QRcodeScanActivity.qrCodeScanActivity,"登录成功，跳转中……",Toast.LENGTH_SHORT).show();
                }else if(resultState == 6){
                }else{
                    isScanSuccess = false;
                    Toast.makeText(QRcodeScanActivity.qrCodeScanActivity,msg,Toast.LENGTH_SHORT).show();
                }
                // Cancelling both the timer and its task means a late tick cannot post a timeout
                // after a result has arrived.
                if(null!=mTimer){
                    mTimer.cancel();
                    mTimerTask.cancel();
                }

            }
        });

    }


}
