/*
 * Hosts one WebView that shows one of many web pages, chosen in onCreate by the integer "sign"
 * extra, with "subsign" and per-page extras adding detail. Most addresses come from templates
 * fetched by group and key through ClientConnImp.NetQueryWebApi, whose bracketed placeholders are
 * filled with the logged-in user's id, session key and other values read from the MarsControl,
 * Control and OverallSituation singletons. HelloWebViewClient keeps navigation inside the WebView
 * and records each started URL in startUrl, which the header back button and the back key read to
 * step back inside the error-book pages instead of closing. A location path (showGPSContacts, the
 * permission result, getLocation, updateLocation) reloads the page with coordinates appended. The
 * static interspaceActivity reference lives from onCreate to onDestroy, and the public methods
 * inject javascript: calls into the loaded page or open the homework screen.
 */
package com.dalrilio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DialogSure;
import com.renlelin.util.JavaScriptInterface;
import com.renlelin.util.OverallSituation;
import com.dalrilio.contacts.ContactsBaseActivity;
import com.syderen.R;

@SuppressLint({"ShowToast", "SetJavaScriptEnabled"})
public class InterspaceActivity extends ContactsBaseActivity {

    // Header bar holding the back button and title; it is hidden for sign 2 and sign 32, where no
    // title is set.
    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;
    // Public so other code can reach the page; it is set to null in onDestroy, so it is only
    // usable between onCreate and onDestroy.
    public WebView interspace_web;
    // Filled only for sign 0 to 7, 9 and 10; onStart reloads it for sign 7 and onPageFinished
    // hands it to the base class.
    private String url;
    // Points at the live instance from onCreate until onDestroy; startHomework uses it as the
    // Intent context.
    public static InterspaceActivity interspaceActivity = null;
    /**
     * 状态，空间类型
     */
    private int sign;
    // Holds the URL of the page that last started loading; it starts empty, so the "getErrorList"
    // check is false before the first page begins.
    private String startUrl = "";
    private int del_id = 0;


    /**
     * 判断GPS是否开启
     */
    public void showGPSContacts() {
        // Location is only tried when the GPS provider is on; otherwise the user is sent to the
        // system location settings page under LOCATION_SETTINGS_REQUEST.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Below Android M permissions are granted at install time, so the location is read
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Asks for all three permissions in LOCATIONGPS at once; the answer arrives in
                    // onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST.
                    ActivityCompat.requestPermissions(this, LOCATIONGPS, LOCATION_PERMISSION_REQUEST);
                } else {
                    //开启定位服务
                    getLocation();
                }
            } else {
                //开启定位服务
                getLocation();
            }
        } else {
            Toast.makeText(this, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, LOCATION_SETTINGS_REQUEST);
        }
    }

    private static final int LOCATION_PERMISSION_REQUEST = 100;//定位权限请求
    private static final int LOCATION_SETTINGS_REQUEST = 1315;//打开定位设置页的请求码
    // Order matters: onRequestPermissionsResult reads only grantResults[0], which answers the
    // first entry here, coarse location.
    static final String[] LOCATIONGPS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST:
                // Only the first result is checked, so granting coarse while denying fine or phone
                // state still calls getLocation, whose own check passes on coarse alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //开启定位服务
                    getLocation();
                } else {
                    // A denial only shows a toast; the permission is not requested again here.
                    Toast.makeText(this, "无法获取到位置信息：", Toast.LENGTH_SHORT).show(); ///没有的权限：不再反复申请
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no request code, LOCATION_SETTINGS_REQUEST included,
        // is acted on here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void getLocation() {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission is enough to continue; with neither granted the method
        // returns without a message.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Uses the cached last fix of the network provider without asking for a new one, so the
        // result is null when no fix is cached.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        //更新定位
        updateLocation(location);
    }
    /**
     * 更新定位信息
     * @param location ->当前位置
     */
    private void updateLocation(Location location) {
        Log.e("dahui", "location==：" + location);
        // A null location ends with a toast and leaves the current page as it is.
        if (location != null) {
            //经度
            double longitude = location.getLongitude();
            //维度
            double latitude = location.getLatitude();
            Log.e("dahui", "维度：" + latitude + "\n" + "经度" + longitude);
            Toast.makeText(this, "维度：" + latitude + "\n" + "经度" + longitude, Toast.LENGTH_SHORT).show();
            // Same address as sign 32 with the coordinates appended; for example latitude 30.5 and
            // longitude 114.3 add "&latitude=30.5&longitude=114.3". The username is trimmed first.
            String urllocation = "http://h5.learning-app.example/h5/index.html#/" + "?userid=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "&name=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername().trim() + "&face=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace()+"&latitude="+latitude+"&longitude="+longitude;

            // Loading this replaces whatever page the WebView was showing.
            interspace_web.loadUrl(urllocation);
        } else {
            Toast.makeText(this, "无法获取到位置信息：", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("dahui", "getErrorListgetErrorList ：" + startUrl.contains("getErrorList"));
            // Same rule as the header back button: on the error-book page (sign 33) the WebView
            // steps back whenever the current page URL contains "getErrorList".
            if (sign == 33 && startUrl.contains("getErrorList")) {
                interspace_web.goBack();
                // Skipping super keeps the activity from finishing; the key press only moves the
                // WebView back one page.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in the shared context list here and removed in onDestroy.
        OverallSituation.contextList.add(this);
        setContentView(R.layout.interspace);
        CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
        main_header = (RelativeLayout) findViewById(R.id.main_header);
        main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
        main_header_back.setVisibility(View.VISIBLE);
        main_header_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keep this in step with onKeyDown; both decide between WebView back navigation
                // and finishing from sign and startUrl.
                if (sign == 33 && startUrl.contains("getErrorList")) {
                    interspace_web.goBack();
                } else {
                    finish();
                }
            }
        });
        main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
        // Published before the WebView is looked up, so interspace_web is still null for a moment
        // after this assignment.
        interspaceActivity = this;
        interspace_web = (WebView) findViewById(R.id.interspace_web);
        //定位权限
        interspace_web.getSettings().setGeolocationEnabled(true);
        interspace_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every origin that asks (allow true) and does not retain the
                // grant (retain false), so the page is answered again on its next request.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        // setMixedContentMode exists from Lollipop on; compatibility mode lets a secure page load
        // some insecure sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interspace_web.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Removes interfaces that some older WebView versions add by default, so page scripts
        // cannot call them.
        interspace_web.removeJavascriptInterface("searchBoxJavaBridge_");
        interspace_web.removeJavascriptInterface("accessibility");
        interspace_web.removeJavascriptInterface("accessibilityTraversal");
        interspace_web.getSettings().setJavaScriptEnabled(true);
        interspace_web.setVerticalScrollBarEnabled(false);
        interspace_web.getSettings().setSavePassword(false);
        interspace_web.getSettings().setAllowContentAccess(false);
        // Returning true consumes long presses, so the WebView shows no default selection or
        // context menu.
        interspace_web.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Page scripts reach the JavaScriptInterface object under the global name
        // "javaScriptInterface".
        interspace_web.addJavascriptInterface(new JavaScriptInterface(), "javaScriptInterface");
        // Installed before any loadUrl in the switch below, so the first page load already goes
        // through this client.
        interspace_web.setWebViewClient(new HelloWebViewClient());
        // A missing extra gives 0, which opens the teacher space; subsign is read only by case 9.
        sign = getIntent().getIntExtra("sign", 0);
        int subsign = getIntent().getIntExtra("subsign", 0);
        String pageUrl;
        // Each case sets the title and loads one page; an unknown sign loads nothing and leaves
        // the WebView blank.
        switch (sign) {
            case 0: // 加载教师空间
                main_header_name.setText("教师空间");
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_teacher_space");
                // The user id gets a role suffix: user 42 becomes "42_2" here and "42_1" in the
                // student case.
                url = url.replace("[userid]", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "_2");
                interspace_web.loadUrl(url);
                break;
            case 1: // 加载学生空间
                main_header_name.setText("学生空间");
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_student_space");
                url = url.replace("[userid]", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "_1");
                interspace_web.loadUrl(url);
                break;
            case 2: // 加载个人空间
                // The header is hidden, so no title is set for this page.
                main_header.setVisibility(View.GONE);
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_person_zone");
                Log.e("dahui", "我的空间------------" + url);
                url = url.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
                interspace_web.loadUrl(url);
                break;
            case 3: // 加载检测成绩
                main_header_name.setText("检测成绩");
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "school_seatwork_ranking");
                // The school id comes from the user card data and the coaching-class flag is
                // always "false" here.
                url = url.replace("[schoolid]", Control.getSingleton().lnet.data_UserCardInfo.schoolid);
                url = url.replace("[be_coaching_class]", "false");
                url = url.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
                interspace_web.loadUrl(url);
                break;
            case 4: // 加载点播课激励值榜
                main_header_name.setText("点播课激励值榜");
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "record_course_ranking");
                url = url.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
                interspace_web.loadUrl(url);
                break;
            case 5: // 检测结果
                main_header_name.setText("检测结果");
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "school_seatwork_answers");
                // A missing "seatworkid" extra puts 0 into the address.
                url = url.replace("[seatworkid]", "" + getIntent().getIntExtra("seatworkid", 0));
                url = url.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
                interspace_web.loadUrl(url);
                break;
            case 6: // 注册界面
                main_header_name.setText("注册");
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_user_register");
                interspace_web.loadUrl(url);
                break;
            case 7: // 点播课详情
                main_header_name.setText("点播课详情");
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_course_detail");
                int type = 0;
                int classType = getIntent().getIntExtra("classType", 0);
                // classType 0, 1 and 2 map to type 0, 3 maps to 1, and any other value keeps the
                // initial 0.
                switch (classType) {
                    case 0:
                        type = 0;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 0;
                        break;
                    case 3:
                        type = 1;
                        break;
                }
                // Example: user 42, course id 7 and classType 3 give "[action]" the value
                // "42_7_1"; a missing courseid gives 0.
                url = url.replace("[action]", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "_" + getIntent().getLongExtra("courseid", 0) + "_" + type);
                interspace_web.loadUrl(url);
                break;
            case 8: // 一师一优课
                main_header_name.setText("一师一优课");
                interspace_web.loadUrl("http://www.learning-app.example/zhibo/");
                break;
            case 9: // 同步作业
                url = ClientConnImp.getSingleton().NetQueryWebApi("app-embedpage-Seatwork", "getSeatWorkDetailForStudent");
                url = url.replace("[userid]", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
                url = url.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
                url = url.replace("[os]", "2");
                url = url.replace("[itemid]", getIntent().getIntExtra("workid", 0) + "");
                url = url.replace("[classid]", "" + MarsControl.getSingleton().studySchoolInfoResponse.getClassid());
                // With ZIZHUXUEXI true and subsign 0 the work type is 2; subsign 3 gives type 3
                // whatever the flag; every other mix appends no work type and uses the third
                // title.
                if ((OverallSituation.ZIZHUXUEXI) && subsign == 0) {
                    main_header_name.setText("智慧作业");
                    url += "&WorkType=2"; // 智慧作业
                } else if (subsign == 3) {
                    main_header_name.setText("课堂检测");
                    url += "&WorkType=3"; // 课堂检测
                } else {
                    main_header_name.setText("课后诊断");
                }
                // The session key is masked with "***" so it never reaches the log.
                Log.e("yang", "随堂检测 url:" + url.replace(MarsControl.getSingleton().sessionKey, "***"));
                interspace_web.loadUrl(url);
                break;
            case 10: // 成绩累计
                main_header_name.setText("成绩累计");
                url = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_testscores");
                url = url.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
                interspace_web.loadUrl(url);
                break;
            case 11://班级空间

                // Teachers and students see different titles for the same class-space address.
                if (MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()) {
                    main_header_name.setText("学生空间");
                } else {
                    main_header_name.setText("同学空间");
                }
                // The address comes as-is from the "spaceUrl" extra; this variable is declared
                // here and reused by case 21, since the whole switch shares one scope.
                String spaceUrl = getIntent().getStringExtra("spaceUrl");
                interspace_web.loadUrl(spaceUrl);
                break;
            case 20: // 新闻动态
                // A child_grade above 30 picks the first title; for example 31 gives the first and
                // 30 the second.
                if (OverallSituation.boutiqueRecommendActivity.child_grade > 30) {
                    main_header_name.setText("园所动态");
                } else {
                    main_header_name.setText("新闻动态");
                }
                pageUrl = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "school_news");
                // The news id comes from the "url" extra and fills the "[newsid]" placeholder.
                pageUrl = pageUrl.replace("[newsid]", getIntent().getStringExtra("url"));
                Log.e("dahui", "url------------" + pageUrl);
                interspace_web.loadUrl(pageUrl);
                break;
            case 21://好友空间
                main_header_name.setText("好友空间");
                spaceUrl = getIntent().getStringExtra("spaceUrl");
                interspace_web.loadUrl(spaceUrl);
                break;
            case 22://摇奖活动页面url_game_intro
                main_header_name.setText("活动说明");
                pageUrl = ClientConnImp.getSingleton().NetQueryWebApi("sccg_activity", "url_game_intro");
                // Fills three placeholders: user id, session key and the shared game id; the
                // logged copy masks the key.
                pageUrl = pageUrl.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid())
                        .replace("[sessionkey]", MarsControl.getSingleton().sessionKey)
                        .replace("[gameid]", OverallSituation.GAMEID);
                Log.e("dahui", "url------------" + pageUrl.replace(MarsControl.getSingleton().sessionKey, "***"));
                interspace_web.loadUrl(pageUrl);
                break;
            case 23://奖品页面 url_award_list
                main_header_name.setText("获奖信息");
                pageUrl = ClientConnImp.getSingleton().NetQueryWebApi("sccg_activity", "url_award_list");
                // Only the game id is filled here; this page takes no user id or session key.
                pageUrl = pageUrl.replace("[gameid]", OverallSituation.GAMEID);
                Log.e("dahui", "url------------" + pageUrl);
                interspace_web.loadUrl(pageUrl);
                break;
            case 24://排行榜页面 url_ranking_list
                main_header_name.setText("排行榜");
                pageUrl = ClientConnImp.getSingleton().NetQueryWebApi("sccg_activity", "url_ranking_list");
                pageUrl = pageUrl.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid())
                        .replace("[sessionkey]", MarsControl.getSingleton().sessionKey)
                        .replace("[gameid]", OverallSituation.GAMEID);
                Log.e("dahui", "url------------" + pageUrl.replace(MarsControl.getSingleton().sessionKey, "***"));
                interspace_web.loadUrl(pageUrl);
                break;
            case 25://软件评价
                main_header_name.setText("软件评价");
                // Fixed address with the account name appended as the user id; case 26 follows the
                // same pattern.
                pageUrl = "http://system.eduyun.cn/bmp-web/getSpAppDetail_index?appId=YOUR_APP_ID&userId=" + MarsControl.getSingleton().account;
                interspace_web.loadUrl(pageUrl);
                break;
            case 26://举报平台
                main_header_name.setText("举报平台");
                pageUrl = "http://system.eduyun.cn/bmp-web/sysAppReport/appReport?appId=YOUR_APP_ID&userId=" + MarsControl.getSingleton().account;
                interspace_web.loadUrl(pageUrl);
                break;
            case 27://谷歌隐私政策
                main_header_name.setText("Google隐私政策");
                // Cases 27 to 29 open fixed third-party privacy pages that carry no user data.
                interspace_web.loadUrl("https://policies.google.cn/privacy");
                break;
            case 28://腾讯隐私政策
                main_header_name.setText("腾讯隐私政策");
                interspace_web.loadUrl("https://www.tencent.com/zh-cn/privacy-policy.html");
                break;
            case 29://阿里云服务隐私政策
                main_header_name.setText("阿里云服务隐私政策");
                interspace_web.loadUrl("http://terms.aliyun.com/legal-agreement/terms/suit_bu1_ali_cloud/suit_bu1_ali_cloud201902141711_54837.html?spm=a2c4g.11186623.2.14.4242401ffUYU20");
                break;
            case 30://隐私政策
                main_header_name.setText("隐私政策");
                // The template is loaded as returned, without replacing any placeholder.
                pageUrl = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "privacy_policy");
                interspace_web.loadUrl(pageUrl);
                break;
            case 31://用户服务协议
                main_header_name.setText("用户服务协议");
                pageUrl = ClientConnImp.getSingleton().NetQueryWebApi("mobile", "register_protocol");
                interspace_web.loadUrl(pageUrl);
                break;
            case 32://跳转到智能问答
                // The header is hidden; the address matches updateLocation without the
                // coordinates.
                main_header.setVisibility(View.GONE);
                pageUrl = "http://h5.learning-app.example/h5/index.html#/" + "?userid=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "&name=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername().trim() + "&face=" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace();

                interspace_web.loadUrl(pageUrl);
                break;
            case 33://跳转到错题本
                main_header_name.setText("错题本");
                // Uses work type "2" and os "2"; the back handling for this page depends on sign
                // 33 and on the page URL containing "getErrorList".
                pageUrl = ClientConnImp.getSingleton().NetQueryWebApi("err-book", "pageSubject");
                pageUrl = pageUrl.replace("[userid]", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
                pageUrl = pageUrl.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
                pageUrl = pageUrl.replace("[os]", "2");
                pageUrl = pageUrl.replace("[worktype]", "2");
                Log.e("yang", "错题本 url:" + pageUrl.replace(MarsControl.getSingleton().sessionKey, "***"));
                interspace_web.loadUrl(pageUrl);
                break;

            case 34://隐私政策
                main_header_name.setText("隐私政策");
                // Cases 34 and 35 load fixed pages with no user data.
                interspace_web.loadUrl("http://reg.edu-portal.example/protocol");
                break;
            case 35://用户服务协议
                main_header_name.setText("用户服务协议");
                interspace_web.loadUrl("http://reg.edu-portal.example/registerprotocol");
                break;
            // No page is loaded for unlisted sign values.
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        // onStart also runs right after onCreate, so the course page is loaded a second time on
        // first show and again each time the activity comes back to the foreground.
        if (sign == 7) { // 如果是点播课空间，则重新加载
            interspace_web.loadUrl(url);
        }
        super.onStart();
    }

    // Keeps every navigation inside this WebView, records startUrl for the back handling and
    // rejects pages whose certificate fails.
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true stops the default
            // handling from also acting on it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reject pages with SSL certificate errors
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated on every page start, including in-page navigation, so the back checks always
            // see the latest address.
            startUrl = url;
            Log.e("yang", "onPageStarted------->" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("yang", "onPageFinished-----11-->" + url);
            super.onPageFinished(view, InterspaceActivity.this.url);
        }
    }

    /**
     * 进入作业页面
     *
     * @param type
     */
    public void startHomework(int type) {
        // Uses the static instance as the context, and the course info from Control, which
        // onDestroy clears.
        Intent intent = new Intent(interspaceActivity, CourseHomeworkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("info", Control.getSingleton().lnet.recordCourseInfo2);
        intent.putExtras(bundle);
        InterspaceActivity.this.startActivity(intent);
    }

    /**
     * 设置加载数据集合
     */
    public void setAlbumNewData(int albumNum) {
        // Calls the page's group_photo function; for example albumNum 3 runs
        // "javascript:group_photo(3)".
        interspace_web.loadUrl("javascript:group_photo(" + albumNum + ")");
    }

    /**
     * 添加新数据
     */
    public void newAlbum(int albumNum, String id) {
        // The id is wrapped in single quotes as a string argument; for example 3 and "ab" run
        // "javascript:imgcov(3,'ab')".
        interspace_web.loadUrl("javascript:imgcov(" + albumNum + ",'" + id + "')");
    }

    public void refreshAlbum() {
        // Asks the page to run its own reload function instead of reloading the WebView.
        interspace_web.loadUrl("javascript:reload()");
    }

    public void error_del_id() {

        // The confirmation dialog is kept in the shared OverallSituation.dialogSure field and
        // built with code 24; the next line stops outside touches from dismissing it.
        OverallSituation.dialogSure = new DialogSure(InterspaceActivity.this, R.style.dialog, "是否要删除该错题。", 24);
        OverallSituation.dialogSure.setCanceledOnTouchOutside(false);
        OverallSituation.dialogSure.show();
    }

    public void error_del() {
        // Runs the page's del_id function.
        interspace_web.loadUrl("javascript:del_id()");
    }

    // js通信接口
    @JavascriptInterface
    public void callJS() {
    }

    @Override
    protected void onDestroy() {
        // Views are released, then the context-list entry, the shared course info and the static
        // instance are cleared before the base class runs, so these shared references no longer
        // point at this activity or its data.
        interspace_web = null;
        main_header = null;
        main_header_back = null;
        main_header_name = null;
        OverallSituation.contextList.remove(this);
        Control.getSingleton().lnet.recordCourseInfo2 = null;
        interspaceActivity = null;
        Control.getSingleton().gc();
        super.onDestroy();
    }

}
