/*
 * Hosts the student's personal space as a web page and links it to native controls. onCreate
 * builds the page URL from a looked-up template by filling in the session key and user id, and
 * loadWebPage then configures the web view and loads that URL. A one-second Timer acts as a load
 * watchdog: if nothing cancels it within twenty ticks, handler swaps the web view for an error
 * panel, and the retry button restarts the timer and reloads. Public methods toggle the header,
 * the publish button and the back behaviour, or run page script functions after a short delay.
 */
package com.dalrilio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.Interface.X5WebViewClient;
import com.renlelin.animation.X5WebView;
import com.renlelin.util.DeviceUtil;
import com.renlelin.util.JavaScriptInterface;
import com.renlelin.util.OverallSituation;
import com.syderen.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 学生信息中心实现我的空间及成长记录页。
 * traceKey: app-embed-user-space，getStudentHomePage
 */

public class MySpaceH5Activity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;//加载进度
    /**
     * Static handle to the live instance for code outside this class; set in onCreate and cleared
     * in onDestroy, so it is non-null only while this activity exists.
     */
    public static   MySpaceH5Activity    mySpaceH5Activity;
    public RelativeLayout               web_loging_gif, main_header;
    private ImageView gif_image_view;
    public RelativeLayout dynamic_layout;//发布
    /**
     * Class id from the school info response. It is passed to the upload screen, and
     * showPublishBtn reveals the publish button only when it is above zero.
     */
    private int classid;//班级圈如果加班级号
    private String dynamic_space;
    private X5WebView x5_space;
    public Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Ticks counted by the watchdog timer on its background thread. It is reset to zero whenever
     * the watchdog is stopped, so a restarted timer counts from scratch.
     */
    private int seconds=0;
    public RelativeLayout web_error,layout;//异常提示
    private TextView web_update;
    /**
     * Chooses what the back key does. True finishes the activity; false asks the page to go back
     * to its growth record list. It is set through showReturnBtn.
     */
    private boolean isReturn =true;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySpaceH5Activity=this;
        // Registered in the shared context list here and removed again in onDestroy.
        OverallSituation.contextList.add(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_space_h5);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.main_header_back).setOnClickListener(MySpaceH5Activity.this);

        dynamic_layout = (RelativeLayout) findViewById(R.id.dynamic_layout);
        web_loging_gif = (RelativeLayout) findViewById(R.id.web_loging_gif);

        gif_image_view = (ImageView) web_loging_gif.findViewById(R.id.gif_image_view);
        Glide.with(MySpaceH5Activity.this).load(R.drawable.loading_gif).asGif().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_image_view);

        web_error =  (RelativeLayout) findViewById(R.id.web_error);//无网络
        web_update =  (TextView) web_error.findViewById(R.id.web_update);//无网络
        web_update.setOnClickListener(this);

        //实现倒计时
        setTime();

        layout = (RelativeLayout) findViewById(R.id.layout);
        dynamic_layout.setOnClickListener(MySpaceH5Activity.this);
        main_header = (RelativeLayout) findViewById(R.id.main_header);
        TextView  name = (TextView) main_header.findViewById(R.id.main_header_name);
        name.setText("我的空间");
        ImageView back = (ImageView) main_header.findViewById(R.id.main_header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(MySpaceH5Activity.this);
        //班级圈如果加班级号
        classid = (int)MarsControl.getSingleton().studySchoolInfoResponse.getClassid();
        dynamic_space = ClientConnImp.getSingleton().NetQueryWebApi("app-embed-user-space","getStudentHomePage");
        // The template holds [token] and [userid] placeholders, which are filled with the current
        // session key and the user id; appending "" turns the id into text.
        dynamic_space = dynamic_space.replace("[token]", MarsControl.getSingleton().sessionKey)
                .replace("[userid]",MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()+"");

        DeviceUtil.logMsg("dynamic_space:"+dynamic_space);

        //内置X5核心网页
        x5_space = (X5WebView) findViewById(R.id.x5_space);
        loadWebPage(x5_space,dynamic_space);
    }


    //实现倒计时
    public void  setTime(){
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                seconds++;//每过一秒seconds加一
                if (seconds ==20)
                {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        };
        // Zero delay with a 1000 ms period means the first run happens at once and sets seconds to
        // 1. The 20th run, about 19 seconds in, posts the timeout message. The check is for
        // exactly 20, so it fires once per timer.
        mTimer.schedule(mTimerTask, 0, 1000);
    }
    //用handler来更新UI的信息
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the load timeout. This Handler is created with the activity on the UI
            // thread, so its messages run there and may change views.
            switch (msg.what) {
                case 0:
                    seconds = 0;
                    // A cancelled Timer cannot be scheduled again, which is why retry goes through
                    // setTime to build a new one.
                    mTimer.cancel();
                    web_error.setVisibility(View.VISIBLE);  //界面没加载数据
                    x5_space.setVisibility(View.GONE);
                    web_loging_gif.setVisibility(View.GONE);

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_header_back:
                seconds = 0;
                mTimer.cancel();
                finish();
                break;
            // Opens the upload screen with this class id and a type value of 2.
            case R.id.dynamic_layout:
                Intent intent = new Intent(MySpaceH5Activity.this,ClassSpaceUploadActivity.class);
                intent.putExtra("classid",classid);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.web_update:
                // The watchdog is restarted before reloading, so a second failed load is also
                // caught after twenty ticks.
                setTime();
                loadWebPage(x5_space,dynamic_space);
                web_error.setVisibility(View.GONE);
                x5_space.setVisibility(View.VISIBLE);
                web_loging_gif.setVisibility(View.VISIBLE);
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(X5WebView webView, String url) {
        // Cache and history are cleared on every call, so a retry fetches the page fresh and back
        // navigation cannot step into an earlier load.
        webView.clearCache(true);//清除缓存
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);//取消滚动条
        //添加js交互接口类
        webView.addJavascriptInterface(new JavaScriptInterface(), "javaScriptInterface");
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);//开启DOM缓存，关闭的话H5自身的一些操作将无效
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  //支持内容重新布局
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setUseWideViewPort(true);   //当加载的图片很大的情况下，有些妖孽手机或者平板，会导致崩溃,所以最好设置这个属性为true
        webSettings.setSupportMultipleWindows(true);  //多窗口
        webSettings.setAppCacheEnabled(true);  //开启 Application Caches 功能
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //支持https与http图片混合加载
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Page navigation goes through X5WebViewClient and progress goes through
        // MyWebChromeClient.
        webView.setWebViewClient(new X5WebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(url);//加载需要显示的网页
        Log.e("yang","如果这个值不是null，说明现在用的是X5内核，"+"wv.getX5WebViewExtension() = : "+ webView.getX5WebViewExtension());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Both branches return true and consume the key, so the default back handling
                // never runs for it.
                if (isReturn) {
                    seconds = 0;
                    mTimer.cancel();
                    finish();
                }else {
                    returnGrowthRecordListPage();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the page's freshPhotoAlbum() function 500 ms later. The Handler is bound to the looper
     * of the calling thread.
     */
    public void updateList() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                x5_space.loadUrl("javascript:freshPhotoAlbum()");
            }
        }, 500);
    }

    /**
     * Runs the page's freshDynamic() function 500 ms later, in the same way as updateList.
     */
    public void freshDynamic() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                x5_space.loadUrl("javascript:freshDynamic()");
            }
        }, 500);
    }

    /**
     * Runs the page's returnGrowthRecordListPage() function 500 ms later. onKeyDown uses it when
     * isReturn is false.
     */
    public void returnGrowthRecordListPage() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                x5_space.loadUrl("javascript:returnGrowthRecordListPage()");
            }
        }, 500);
    }
    /**
     * 停止加载
     */
    public void stopLoadingAction() {
        // This is posted to the UI thread because it hides a view. Cancelling the timer here means
        // the error panel will not appear later for this load.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seconds = 0;
                mTimer.cancel();
                web_loging_gif.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the flag for onKeyDown and shows either the normal header or the alternate layout,
     * never both at once.
     */
    public void showReturnBtn(final boolean isShow){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isReturn =isShow;
                if (isShow) {
                    main_header.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                }else {
                    main_header.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void showPublishBtn(final boolean isShow){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a positive class id the button stays hidden, whatever isShow says.
                if (classid > 0 ) {
                    if (isShow) {
                        dynamic_layout.setVisibility(View.VISIBLE);
                    }else {
                        dynamic_layout.setVisibility(View.GONE);
                    }
                }else {
                    dynamic_layout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        OverallSituation.contextList.remove(this);
        mySpaceH5Activity = null;
        super.onDestroy();
    }

    /**
     * Progress updates are ignored here because onProgressChanged has an empty body.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

    }
}
