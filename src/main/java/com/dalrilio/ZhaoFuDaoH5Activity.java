/*
 * Runs an in-app web page for the logged-in user and lets that page open turn-by-turn routing in
 * one of three installed map apps. onCreate builds the page URL from the login's user id, name and
 * face, then calls showGPSContacts. That method makes sure the GPS provider is on and the location
 * permission is held, going through the settings screen or the permission dialog first if needed.
 * It then starts a one-second Timer and loads the page into the X5 web view. If loading passes 90%
 * before the Timer reaches 20 ticks, the loading overlay is removed; otherwise the Handler
 * switches to the error view. showDialog stores a destination and shows a chooser whose buttons
 * build a map-app URI from it.
 */
package com.dalrilio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.animation.X5WebView;
import com.renlelin.util.DeviceUtil;
import com.renlelin.util.JavaScriptInterface;
import com.renlelin.util.OverallSituation;
import com.syderen.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

//这是我的动态，传的是用户id
public class ZhaoFuDaoH5Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the newest instance, so code holding the class can reach the live
     * activity without a reference.
     */
    public static ZhaoFuDaoH5Activity zhaoFuDaoH5Activity;
    private X5WebView x5_space;
    private String dynamic_space;
    public RelativeLayout dynamic_layout;
    private ProgressBar progressBar;
    public RelativeLayout web_loging_gif;
    private ImageView gif_image_view;
    public RelativeLayout web_error;
    public RelativeLayout main_header;
    private TextView web_update;
    public Timer mTimer;
    private TimerTask mTimerTask;
    private TextView photo_cancel_bt;
    /**
     * Built on the thread that creates the activity, so handleMessage runs there. This lets the
     * Timer thread hand the timeout over instead of touching views itself.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // What 0 is the load timeout sent by setTime's task. It stops the Timer, resets the
            // counter, and swaps the web view and loading overlay for the error view with its
            // retry button.
            if (msg.what == 0) {
                seconds = 0;
                mTimer.cancel();
                web_error.setVisibility(View.VISIBLE);
                x5_space.setVisibility(View.GONE);
                web_loging_gif.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };
    public RelativeLayout layout;
    /**
     * Package names checked by isMapInstalled and also written literally into the matching
     * open*Navi intents, so the two must stay equal.
     */
    private static final String PN_GAODE_MAP = "com.autonavi.minimap";
    private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PN_TENCENT_MAP = "com.tencent.map";

    private static final int LOCATION_SETTINGS_REQUEST = 1315;//开启GPS权限
    private LinearLayout album_alpha, map_1, map_2, map_3;
    private RelativeLayout map_permission;
    /**
     * Not assigned anywhere in this class, so the dynamic_layout click passes its default of 0.
     */
    private int classid;
    private TextView gaode_1, gaode_2, baidu_1, baidu_2, tenxun_1, tenxun_2;
    /**
     * Last URL reported by onPageStarted and by onPageFinished. onKeyDown compares them to decide
     * whether back closes the activity.
     */
    private String startUrl = "", finishUrl = "";
    /**
     * Position in urlList of the page most recently finished, kept in step with the list by
     * onPageFinished.
     */
    private int urlIndex = 0;
    private ArrayList<String> urlList = new ArrayList<String>(); //保存用于排重的url

    /**
     * Views are bound and the URL is built before showGPSContacts. The settings and permission
     * callbacks reuse x5_space and dynamic_space later, so both must be set by then.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zhaoFuDaoH5Activity = this;
        // Registers this activity in the shared OverallSituation.contextList.
        OverallSituation.contextList.add(this);
        // Must come before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_space_h5);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.main_header_back).setOnClickListener(this);
        dynamic_layout = findViewById(R.id.dynamic_layout);
        web_loging_gif = findViewById(R.id.web_loging_gif);
        gif_image_view = web_loging_gif.findViewById(R.id.gif_image_view);
        // Plays the loading animation in the overlay. SOURCE caches the original GIF bytes on disk
        // rather than resized frames.
        Glide.with(ZhaoFuDaoH5Activity.this)
                .load(R.drawable.loading_gif)
                .asGif()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(gif_image_view);


        web_error = findViewById(R.id.web_error);
        web_update = web_error.findViewById(R.id.web_update);
        web_update.setOnClickListener(this);


        map_permission = findViewById(R.id.map_permission);
        album_alpha = (LinearLayout) map_permission.findViewById(R.id.album_alpha);
        map_1 = (LinearLayout) map_permission.findViewById(R.id.map_1);
        map_2 = (LinearLayout) map_permission.findViewById(R.id.map_2);
        map_3 = (LinearLayout) map_permission.findViewById(R.id.map_3);
        gaode_1 = (TextView) map_permission.findViewById(R.id.gaode_1);
        gaode_2 = (TextView) map_permission.findViewById(R.id.gaode_2);
        baidu_1 = (TextView) map_permission.findViewById(R.id.baidu_1);
        baidu_2 = (TextView) map_permission.findViewById(R.id.baidu_2);
        tenxun_1 = (TextView) map_permission.findViewById(R.id.tenxun_1);
        tenxun_2 = (TextView) map_permission.findViewById(R.id.tenxun_2);
        photo_cancel_bt = (TextView) map_permission.findViewById(R.id.photo_cancel_bt);

        map_1.setOnClickListener(this);
        map_2.setOnClickListener(this);
        map_3.setOnClickListener(this);
        photo_cancel_bt.setOnClickListener(this);
        album_alpha.setOnClickListener(this);


        layout = (RelativeLayout) findViewById(R.id.layout);
        dynamic_layout.setOnClickListener(this);
        main_header = (RelativeLayout) findViewById(R.id.main_header);
        main_header.setVisibility(View.GONE);
        // Query values are joined as they are, with only the name trimmed. A name containing & or
        // # would split the query.
        dynamic_space = "https://app.example/h5/index.html#/?userid=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "&name=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername().trim() + "&face=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace();
        DeviceUtil.logMsg("dynamic_space:" + dynamic_space);
        x5_space = findViewById(R.id.x5_space);
        // The page is not loaded here directly; loading waits until the GPS and permission checks
        // pass.
        showGPSContacts();
    }

    /**
     * Requested together when fine location is missing. onRequestPermissionsResult reads only
     * index 0, so ACCESS_COARSE_LOCATION decides the outcome.
     */
    static final String[] LOCATIONGPS = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    private static final int LOCATION_PERMISSION_REQUEST = 100;

    //判断是否开启定位功能
    public void showGPSContacts() {
        // Three outcomes. GPS off opens location settings, and onActivityResult runs this again or
        // closes the activity. On API 23 and above with fine location missing, it asks for
        // LOCATIONGPS. Otherwise it starts the timeout Timer and loads the page.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 permissions are granted at install, so only newer systems need the
                // runtime check.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, LOCATIONGPS, LOCATION_PERMISSION_REQUEST);
                } else {
                    setTime();
                    loadWebPage(x5_space, dynamic_space);
                }
            } else {
                setTime();
                loadWebPage(x5_space, dynamic_space);
            }
        } else {
            Toast.makeText(this, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, LOCATION_SETTINGS_REQUEST);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * mapped to false.
     */
    private boolean isInstallPackage(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isMapInstalled(String packageName) {
        return isInstallPackage(packageName);
    }

    /**
     * Destination saved by showDialog and read by the map_1 to map_3 clicks, so the chooser routes
     * to the last point shown.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String nameMap = "";

    /**
     * Callable from any thread, since view changes are posted with runOnUiThread. It only sets
     * views VISIBLE. For each map, the "installed" label (…_1) or the "missing" label (…_2) is
     * shown, then the chooser panel.
     */
    public void showDialog(double latitude, double longitude, String nameMap) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.nameMap = nameMap;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMapInstalled(PN_GAODE_MAP)) {
                    gaode_1.setVisibility(View.VISIBLE);
                } else {
                    gaode_2.setVisibility(View.VISIBLE);
                }
                if (isMapInstalled(PN_BAIDU_MAP)) {
                    baidu_1.setVisibility(View.VISIBLE);
                } else {
                    baidu_2.setVisibility(View.VISIBLE);
                }
                if (isMapInstalled(PN_TENCENT_MAP)) {
                    tenxun_1.setVisibility(View.VISIBLE);
                } else {
                    tenxun_2.setVisibility(View.VISIBLE);
                }
                map_permission.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // A denied or cancelled request, or an empty result array, closes the activity instead
            // of asking again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTime();
                loadWebPage(x5_space, dynamic_space);
            } else {
                finish(); // 拒绝定位权限：不再反复申请
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings round trip started by showGPSContacts is handled. Other request codes
        // go to the base class only.
        if (requestCode == LOCATION_SETTINGS_REQUEST) {
            // 从设置页回来仍未开启GPS则关闭，不再反复打开设置页
            if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSContacts();
            } else {
                finish();
            }
        }
    }

    /**
     * Timer ticks since the last setTime. It is written by the Timer thread and reset on the UI
     * thread by the handler, back, key and progress paths.
     */
    private int seconds = 0;

    /**
     * Each call makes a new Timer; the earlier one is expected to be cancelled already by the
     * timeout or by progress above 90. The first tick runs at once, so seconds hits 20 about 19
     * seconds after scheduling, and one message is sent.
     */
    public void setTime() {
        mTimer = new Timer();
        mTimerTask = new java.util.TimerTask() {
            @Override
            public void run() {
                seconds++;
                // Equality, not >=, so the message is sent once. The handler then cancels the
                // Timer.
                if (seconds == 20) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);

    }


    /**
     * One listener serves the back arrow, the upload entry, the retry button and the map chooser.
     * Views are told apart by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_header_back:
                seconds = 0;
                if (mTimer != null) mTimer.cancel(); // 页面未开始加载时还没有计时器
                finish();
                break;
            case R.id.dynamic_layout:        //圈子动态
                Intent in = new Intent(this, ClassSpaceUploadActivity.class);
                // type 2 is passed with classid to ClassSpaceUploadActivity. Its meaning lies with
                // that activity.
                in.putExtra("classid", classid);
                in.putExtra("type", 2);
                startActivity(in);
                break;
            // Retry restarts the timeout and reloads with cleared cache. It then shows the loading
            // overlay again, which onProgressChanged and the handler later hide.
            case R.id.web_update:
                setTime();
                loadWebPage(x5_space, dynamic_space);
                web_error.setVisibility(View.GONE);
                x5_space.setVisibility(View.VISIBLE);
                web_loging_gif.setVisibility(View.VISIBLE);
                break;
            case R.id.photo_cancel_bt:
                map_permission.setVisibility(View.GONE);
                break;
            // Each map button checks installation again before launching, because startActivity on
            // an intent bound to a missing package throws ActivityNotFoundException. Passing
            // startLat 0 leaves the origin out of the URI, so the map app plans from its own
            // position.
            case R.id.map_1:
                if (isMapInstalled(PN_GAODE_MAP)) {
                    map_permission.setVisibility(View.GONE);
                    openGaoDeNavi(this, 0, 0, "", latitude, longitude, nameMap);
                } else {
                    Toast.makeText(this, "未安装高德地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.map_2:
                if (isMapInstalled(PN_BAIDU_MAP)) {
                    map_permission.setVisibility(View.GONE);
                    openBaiDuNavi(this, 0, 0, "", latitude, longitude, nameMap);
                } else {
                    Toast.makeText(this, "未安装百度地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.map_3:
                if (isMapInstalled(PN_TENCENT_MAP)) {
                    map_permission.setVisibility(View.GONE);
                    openTencentMap(this, 0, 0, "", latitude, longitude, nameMap);
                } else {
                    Toast.makeText(this, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 腾讯地图算路
     *
     * @param context     上下文
     * @param startLat    起点坐标-lat，为0时不传起点
     * @param startLng    起点坐标-lng
     * @param sname       起点名称
     * @param endLat      终点坐标-lat
     * @param endLng      终点坐标-lng
     * @param dname       终点名称
     */
    public void openTencentMap(Context context, double startLat, double startLng, String sname,
                               double endLat, double endLng, String dname) {

        // The origin pair is appended only when startLat is not 0. The destination is always
        // added. Names are appended without URL encoding.
        StringBuilder url = new StringBuilder("qqmap://map/routeplan?type=drive&policy=0&referer=zhongshuo");
        if (startLat != 0) {
            url.append("&from=").append(sname).append("&fromcoord=").append(startLat).append(",").append(startLng);
        }
        url.append("&to=").append(dname).append("&tocoord=").append(endLat).append(",").append(endLng);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Binding the intent to the package stops the system from offering other handlers of the
        // scheme.
        intent.setPackage("com.tencent.map");
        intent.setData(Uri.parse(url.toString()));
        context.startActivity(intent);

    }

    /**
     * 百度地图算路
     *
     * @param context 上下文
     * @param startLat    起点坐标-lat
     * @param startLng    起点坐标-lng
     * @param sname       起点名称
     * @param endLat      终点坐标-lat
     * @param endLng      终点坐标-lng
     * @param dname       终点名称
     */
    public void openBaiDuNavi(Context context, double startLat, double startLng, String sname,
                              double endLat, double endLng, String dname) {
        // Converts the destination, and the origin when present, with gaoDeToBaidu before building
        // the URI. The same coordinates go unconverted to the other two apps.
        double[] point = gaoDeToBaidu(endLat, endLng);
        endLat = point[0];
        endLng = point[1];
        // The trailing & here plus the leading & of destination give an empty pair when no origin
        // is added. Query parsing skips empty pairs.
        StringBuilder url = new StringBuilder("baidumap://map/direction?mode=driving&");
        if (startLat != 0) {
            point = gaoDeToBaidu(startLat, startLng);
            startLat = point[0];
            startLng = point[1];
            url.append("origin=latlng:").append(startLat).append(",").append(startLng).append("|name:").append(sname);
        }
        url.append("&destination=latlng:").append(endLat).append(",").append(endLng).append("|name:").append(dname);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.baidu.BaiduMap");
        intent.setData(Uri.parse(url.toString()));
        context.startActivity(intent);
    }


    /**
     * 坐标系-高德转百度
     *
     * @param gg_lat 高德坐标-lat
     * @param gg_lon 高德坐标-lng
     */
    private double[] gaoDeToBaidu(double gg_lat, double gg_lon) {
        // Treats lat as x and lng as y and works in polar form. It nudges the radius by a sine
        // term and the angle by a cosine term, then shifts by 0.0065 and 0.006. Traced for (0, 0):
        // z = 0, theta = 0.000003, result is (0.0065, 0.006).
        double x = gg_lat, y = gg_lon;
        double[] data = new double[2];
        // 52.35987755982988 = PI * 3000 / 180
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        data[0] = z * Math.cos(theta) + 0.0065;
        data[1] = z * Math.sin(theta) + 0.006;
        return data;
    }

    /**
     * 高德地图算路
     *
     * @param context 上下文
     * @param startLat    起点坐标-lat
     * @param startLng    起点坐标-lng
     * @param sname       起点名称
     * @param endLat      终点坐标-lat
     * @param endLng      终点坐标-lng
     * @param dname       终点名称
     */
    public void openGaoDeNavi(Context context, double startLat, double startLng, String sname,
                              double endLat, double endLng, String dname) {

        // Follows the same pattern as openTencentMap. Here the origin is sname/slat/slon, and
        // dev=0 and t=0 are added after the destination.
        StringBuilder url = new StringBuilder("amapuri://route/plan?sourceApplication=maxuslife");
        if (startLat != 0) {
            url.append("&sname=").append(sname).append("&slat=").append(startLat).append("&slon=").append(startLng);
        }
        url.append("&dlat=").append(endLat).append("&dlon=").append(endLng).append("&dname=").append(dname).append("&dev=0").append("&t=0");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(url.toString()));
        context.startActivity(intent);

    }

    /**
     * Run for every load, including retries. It clears cache and history, so a retry fetches from
     * the network and goBack cannot reach pages from earlier loads. It registers a new
     * JavaScriptInterface named javaScriptInterface for page scripts, reapplies the settings and
     * clients, then loads the URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(X5WebView mWebView, String dynamic_space) {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);//不显示滚动条

        //供html中的js调用
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "javaScriptInterface");
        //设置可以支持缩放
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        //设置可以执行js内容
        mWebView.getSettings().setJavaScriptEnabled(true);//重要
        //设置可以自动弹窗
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);//重要
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 0: 允许混合内容
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Each call installs new client instances; the clients keep no per-load state apart from
        // the activity fields they write.
        mWebView.setWebViewClient(new X5WebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.loadUrl(dynamic_space);
    }

    /**
     * Keeps links inside this web view and records start and finish URLs for the back-key and
     * history logic.
     */
    class X5WebViewClient extends WebViewClient {
        private boolean isAndroid = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.e("yang", "shouldOverrideUrlLoading------>" + url);
            // http and https links are loaded in this same view and consumed with true. Any other
            // scheme returns false and is left to the web view.
            if (url.startsWith("http://")
                    || url.startsWith("https://")) {
                webView.loadUrl(url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Recorded before the base call, so onKeyDown sees the page now loading.
            startUrl = url;
            Log.e("yang", "onPageStarted------->" + url);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            finishUrl = url;
            Log.e("yang", "onPageFinished-----11-->" + url);
            super.onPageFinished(webView, url);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Keeps urlList free of duplicates. A new URL is appended and becomes current.
            // Finishing a URL already listed at a different position drops the entry at urlIndex,
            // then points urlIndex at that URL. Example: [A, B] with index 1, A finishes, B is
            // removed, giving [A] and index 0.
            if (urlList.contains(url)) {
                // If the finished URL is already current, as on a reload, nothing changes.
                if (!urlList.get(urlIndex).equals(url)) {
                    urlList.remove(urlIndex);
                    urlIndex = urlList.indexOf(url);
                }
            } else {
                urlList.add(url);
                urlIndex = urlList.indexOf(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            Log.e("yang", "onReceivedSslError-----00-->");
            // The load with the certificate error is aborted, never proceeded.
            sslErrorHandler.cancel();
        }

    }

    //Web视图
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Passing 90 counts as loaded. It stops the timeout, resets the counter and hides the
            // overlay. Later progress calls cancel the Timer again, which Timer allows.
            if (progress > 90) {
                seconds = 0;
                mTimer.cancel();
                web_loging_gif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the back key is handled here; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the overlay is showing, the page has not passed 90% and the timeout may still
            // be running. So the Timer is cancelled before closing.
            if (web_loging_gif.getVisibility() == View.VISIBLE) {
                seconds = 0;
                if (mTimer != null) mTimer.cancel(); // 页面未开始加载时还没有计时器
                finish();
                return true;
            } else {
                // When the last started URL is also the last finished one, back closes the
                // activity instead of walking the web history.
                if (startUrl.equals(finishUrl)) {
                    finish();
                    return true;
                } else {
                    // With the map chooser open, back neither navigates the page nor closes it.
                    if (map_permission.getVisibility() == View.GONE) {
                        x5_space.goBack();
                    }
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Reached when back was handled by goBack, or ignored because the chooser is open; the
        // base onKeyDown is not called.
        return false;
    }


}
