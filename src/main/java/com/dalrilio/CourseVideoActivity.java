/*
 * Shows a paged list of recorded lessons in one of two modes: the user's own class, or any grade
 * and subject of the school picked through a shared filter grid. Each filter change ends in
 * onDownPullRefresh, which resets page, max_number and shiLuList and then starts a request on a
 * worker thread. The reply is handled by mHandler, which passes it to parseData; parseData appends
 * rows and notifies MyAdapter. onLoadingMore raises page while shiLuList holds fewer rows than the
 * server's RecordCount. The request builders read gradeIdData, subjectIdData, isMyClass and page
 * when they run, so these must be set before a refresh starts.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.animation.MyGridView;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.bean.CourseVideoBean;
import com.renlelin.bean.SchoolSubject;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DeviceUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.util.StringUtil;
import com.dalrilio.boutique.ClassLessonPlayActivity_2;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课堂实录界面
 */
public class CourseVideoActivity extends BaseActivity implements View.OnClickListener , OnRefreshListener {

    /**
     * Pull-to-refresh list that shows shiLuList. initList wires its refresh and load-more gestures
     * to onDownPullRefresh and onLoadingMore.
     */
    private SilderListView2 sliderLv;
    private MyAdapter adapter;
    private MyGridView grade_subject;
    /**
     * grade_text_view holds the grid cell tapped last, so the next tap or setFalse can clear its
     * highlight. It is null until the first tap.
     */
    private TextView grade_text_view, txt_myClass, txt_allGrade;
    /**
     * ly_grade is the grade filter button and is visible only in all-grade mode. xueke_lin is the
     * subject filter button. grade_subject_layout is the one panel that hosts the grid for both
     * filters.
     */
    private LinearLayout grade_subject_layout, ly_grade, xueke_lin;
    /**
     * no_ke is shown in place of sliderLv when there are no rows to show.
     */
    private TextView grade_subject_name, class_name, my_class_name, no_ke;
    private ImageView class_ima, my_class_ima;
    /**
     * line_yy is shown and hidden together with the filter panel by showGrade and hideGrade.
     */
    private RelativeLayout line_yy, teacher_lin;
    LayoutInflater inflater;// 声明inflater对象
    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;

    //声明一个String[]数组，并初始化
    private String[] gradeS = {"全部", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一", "初二", "初三", "高一", "高二", "高三"};
    //youer
    private String[] gradeSYouer = {"全部", "小班", "中班", "大班"};

    /**
     * Runs parallel to gradeS: gradeId[i] is the id sent for label gradeS[i]. The ids skip 10, so
     * index 10 (高一) maps to 11. Index 0 (全部) maps to 0, which the grid click handler treats as the
     * no-grade case.
     */
    private Integer[] gradeId = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13};
    /**
     * Runs parallel to gradeSYouer; for example index 2 (中班) maps to 32.
     */
    private Integer[] gradeIdYouer = {0, 31, 32, 33};

    /**
     * Rows shown by MyAdapter, in the order the pages arrived. Only onDownPullRefresh clears it;
     * parseData and Event append to it.
     */
    ArrayList<CourseVideoBean> shiLuList = new ArrayList<CourseVideoBean>();

    ArrayList<CourseVideoBean> sendList = new ArrayList<CourseVideoBean>();

    /**
     * Labels and ids for the grade grid, filled once in initView from one of the two array pairs.
     * The same index pairs a label with its id.
     */
    ArrayList<String> gradeSList = new ArrayList<>();
    ArrayList<Integer> gradeIDList = new ArrayList<>();

    /**
     * Labels and ids of the subjects for the current grade, rebuilt by getSubjectData. A grid
     * position indexes both lists.
     */
    ArrayList<String> subjectSList = new ArrayList<>();
    ArrayList<Integer> subjectIDList = new ArrayList<>();
    private GradeAdapter gradeAdapter;
    /**
     * The Handler is created with the Activity as a field, on the main thread, so handleMessage
     * runs on the UI thread and may touch views even though the requests run on worker threads.
     * msg.what picks the reply: 1 and 2 carry list pages from the class and grade requests, 3
     * shows a failure toast, and 4 only logs.
     */
    public Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            switch (msg.what){
                case 1://获取录播列表
                    parseData(data);
                    break;
                case 2://获取点播列表
                    parseData(data);
                    break;
                case 3://错误提示
                    Toast.makeText(CourseVideoActivity.this,"数据获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                case 4://观看记录+1
                    Log.e("yang","数+1");
                    break;
            }
            // Runs for every message, success or failure, so the loading dialog and footer are
            // cleared even when no rows were added.
            loadingFinish();
            hideFooter();
            hideFooter();
        }
    };

    /**
     * gradeIdData and subjectIdData are the filters sent with the next request. 0 is the value set
     * for 全部 or for no chosen subject.
     */
    private int gradeIdData;
    private long schoolid = 0;
    int pagesize = 10;
    /**
     * page is 1-based. onDownPullRefresh sets it back to 1 and onLoadingMore raises it by one.
     */
    int page = 1;
    /**
     * max_number holds the total record count from the last reply and bounds load-more.
     */
    int max_number = 0;
    /**
     * isMyClass picks the request: true uses getSendVideoList with the user's class, false uses
     * getGradeSbjList with the school, grade and subject. The screen starts in my-class mode.
     */
    private boolean isMyClass = true;
    private int subjectIdData;
    /**
     * nameString is the label of the current filter. GradeAdapter highlights the grid cell whose
     * text equals it.
     */
    private String nameString = "";
    /**
     * sign tells the grid click handler what the grid lists: 1 for grades, 2 for subjects. While
     * it is 0, a tap matches neither case.
     */
    private int sign = 0;
    /**
     * isClassName and isMyName record whether the grade panel or the subject panel is open. Every
     * path that opens one panel clears the other flag.
     */
    private boolean isClassName = false, isMyName = false;
    /**
     * newSubjectList holds the subjects for gradeIdData from getSbjByGd; getSubjectData copies it
     * into subjectSList and subjectIDList.
     */
    ArrayList<SchoolSubject> newSubjectList;
    @Override
    protected void onCreate(Bundle arg0) {
        // The layout, views, EventBus registration and contextList entry are set up only when a
        // login exists. Every request builder reads LoginRenlelin.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            Control.getSingleton().programClear(this); // 未登录时清理程序
        } else {
            OverallSituation.contextList.add(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.course_video);
            CommonUtil.getInstance().setColor(this,getResources().getColor(R.color.font_color_white));
            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText("课堂实录");
            // Paired with the unregister in onDestroy. Event receives replies only while the
            // Activity is registered.
            EventBus.getDefault().register(this);
            main_header_back.setOnClickListener(this);
            // 实例化LayoutInflater对象
            inflater = LayoutInflater.from(this);
            // inflater must be set before this call: initView ends by starting the first refresh,
            // and both adapters inflate their rows with inflater.
            initView();
        }

        super.onCreate(arg0);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        teacher_lin = (RelativeLayout) findViewById(R.id.teacher_lin);
        xueke_lin = (LinearLayout) findViewById(R.id.xueke_lin);
        ly_grade = (LinearLayout) findViewById(R.id.ly_grade);
        txt_myClass = (TextView) findViewById(R.id.txt_myClass);
        txt_allGrade = (TextView) findViewById(R.id.txt_allGrade);
        // The grade button starts hidden because the screen opens in my-class mode.
        ly_grade.setVisibility(View.GONE);
        class_name = (TextView) findViewById(R.id.class_name);
        class_ima = (ImageView) findViewById(R.id.class_ima);
        my_class_name = (TextView) findViewById(R.id.my_class_name);
        my_class_ima = (ImageView) findViewById(R.id.my_class_ima);
        no_ke = (TextView) findViewById(R.id.no_ke);
        line_yy = (RelativeLayout) findViewById(R.id.line_yy);
        line_yy.setOnClickListener(this);
        sliderLv = (SilderListView2) findViewById(R.id.sliderLv);
        grade_subject_layout = (LinearLayout) findViewById(R.id.grade_subject_layout);
        grade_subject_name = (TextView) findViewById(R.id.grade_subject_name);
        grade_subject = (MyGridView) findViewById(R.id.grade_subject);
        xueke_lin.setOnClickListener(this);

        ly_grade.setOnClickListener(this);
        txt_myClass.setOnClickListener(this);
        txt_allGrade.setOnClickListener(this);

        // Kindergarten mode uses the shorter label and id arrays. Both grid lists are filled from
        // the same pair, so indexes stay aligned.
        if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {

            Collections.addAll(gradeSList, gradeSYouer);
            Collections.addAll(gradeIDList, gradeIdYouer);

        } else {
            Collections.addAll(gradeSList, gradeS);
            Collections.addAll(gradeIDList, gradeId);
        }
        schoolid = getIntent().getLongExtra("schoolid", 0);
        // initList creates adapter and gradeAdapter, which parseData and the grid use, so it must
        // run before the first refresh that getSubjectData starts.
        initList();
        // My-class mode starts from the user's own grade, so the subject grid lists that grade's
        // subjects.
        gradeIdData = MarsControl.getSingleton().studySchoolInfoResponse.getGrade();
        newSubjectList = CommonUtil.getInstance().getSbjByGd(gradeIdData);
        getSubjectData();
    }

    /**
     * 获取录播列表
     */
    private void getSendVideoList(){
        // Checks connectivity on the calling thread. When offline it shows a toast and starts no
        // request.
        if (!Control.getSingleton().isNetworkAvailable(this)){
            Toast.makeText(this,this.getResources().getString(R.string.doConnect),Toast.LENGTH_SHORT).show();
            return;
        }
        if (OkhttpRequest.getInstance() == null) {return;}
        // The HTTP call runs on a new thread, which reads subjectIdData and page when it runs, not
        // when it was started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String class_url = ClientConnImp.getSingleton().NetQueryWebApi("schoolcoursevideo","getClassVideoList");
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("UserId", ""+ MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());//登录用户id
                maps.put("SessionKey", MarsControl.getSingleton().sessionKey);//令牌
                maps.put("OS", "2");//系统
                // This request filters by the user's class from studySchoolInfoResponse, not by
                // gradeIdData.
                maps.put("ClassId", ""+MarsControl.getSingleton().studySchoolInfoResponse.getClassid());
                maps.put("SubjectId", ""+subjectIdData);
                maps.put("Page", "" + page); // 页索引，从1开始
                // The page size sent is the literal 10.
                maps.put("PageSize", "" + 10); // 分页大小
                // Both codes passed here are 1, matching case 1 in mHandler, which hands the reply
                // body to parseData.
                OkhttpRequest.getInstance().postInit(class_url, mHandler, maps, 1, 1);
            }
        }).start();
    }
    /**
     * 获取点播列表
     */
    private void getGradeSbjList() {
        if (!Control.getSingleton().isNetworkAvailable(this)){
            Toast.makeText(this,this.getResources().getString(R.string.doConnect),Toast.LENGTH_SHORT).show();
            return;
        }
        if (OkhttpRequest.getInstance() == null) {return;}
        new Thread(new Runnable() {
            @Override
            public void run() {
                String class_url = ClientConnImp.getSingleton().NetQueryWebApi("schoolcoursevideo","getVideoList");
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("UserId", ""+ MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());//登录用户id
                maps.put("SessionKey", MarsControl.getSingleton().sessionKey);//令牌
                maps.put("OS", "2");//系统
                // The school comes from studySchoolInfoResponse; the schoolid read from the Intent
                // is not sent here.
                maps.put("SchoolId", ""+MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid());//学校id
                maps.put("GradeId", ""+gradeIdData);//年级
                maps.put("SubjectId", "" + subjectIdData); //科目
                maps.put("Page", "" + page); // 页索引，从1开始
                maps.put("PageSize", "" + 10); // 分页大小
                DeviceUtil.logMsg(" gradeIdData :" + gradeIdData + " subjectIdData :" + subjectIdData + " page:" + page);
                // Both codes are 2, matching case 2 in mHandler, which also ends in parseData.
                OkhttpRequest.getInstance().postInit(class_url, mHandler, maps, 2, 2);
            }
        }).start();
    }

    /**
     * 解析返回数据
     * @param data
     */
    private void parseData(String data){
        try {
            JSONObject dataJson= new JSONObject(data);
            // RecordCount is read before Result is checked, so max_number is updated even when
            // Result is false. A missing key throws into the catch, which only logs.
            max_number = dataJson.getInt("RecordCount");
            if (dataJson.getBoolean("Result")){
                // Rows are appended, not replaced; onDownPullRefresh clears the list before page 1
                // is requested.
                if (StringUtil.jsonValueIsNull(dataJson,"Data")){
                    sliderLv.setVisibility(View.GONE);
                    no_ke.setVisibility(View.VISIBLE);
                }else{
                    JSONArray jsonArray = dataJson.getJSONArray("Data");
                    JSONObject obj ;
                    // If any field is missing, getInt or getString throws and ends the loop. Rows
                    // added before that stay in shiLuList, and the adapter is not notified.
                    for (int i = 0 ; i <jsonArray.length() ; i++ ){
                        obj = jsonArray.getJSONObject(i);
                        CourseVideoBean courseVideoBean = new CourseVideoBean();
                        courseVideoBean.setCourseId(obj.getInt("ItemId"));
                        courseVideoBean.setTitle(obj.getString("Title"));
                        courseVideoBean.setGradeName(obj.getString("GradeName"));
                        courseVideoBean.setSubjectName(obj.getString("SubjectName"));
                        courseVideoBean.setDuration(obj.getInt("FileDuration"));
                        courseVideoBean.setView_count(obj.getInt("BrowseCount"));
                        courseVideoBean.setCreator_name(obj.getString("UserName"));
                        courseVideoBean.setLogo_res_url(obj.getString("CoverPath"));
                        courseVideoBean.setFile_res_url(obj.getString("FilePath"));
                        shiLuList.add(courseVideoBean);
                    }
                    sliderLv.setVisibility(View.VISIBLE);
                    no_ke.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }else{
                // On a failed Result the server's ErrCode is turned into a message by
                // CommonUtil.errorMsg, and the list is left as it was.
                Toast.makeText(this, CommonUtil.getInstance().errorMsg(dataJson.getInt("ErrCode")), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("yang","JSONException error :"+e.getLocalizedMessage());
        }
    }

    private void getStartData() {
        loading();
        ClientConnSchool.SearchCourseVideoRequest.Builder builder = ClientConnSchool.SearchCourseVideoRequest.newBuilder();
        builder.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        builder.setPagesize(pagesize);// 页面大小
        builder.setPage(page);// 页面号
        builder.setSchoolid(schoolid);// 学校id
        builder.setGrade(gradeIdData);
        builder.setSubjectid(subjectIdData);

        byte[] bs = builder.build().toByteArray();
        MarsWrapple.marsSend(2, MarsControl.CMD_SEARCH_COURSE_VIDEO, bs, bs.length, "SearchCourseVideo");
    }

    // 网络数据接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final EventBusPojo pojo) {
        // Replies for other screens or commands are dropped by the cls and cmd checks before
        // pojo.obj is cast.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (pojo.cls.equals(CourseVideoActivity.class)) {
                    if (pojo.cmd == MarsControl.CMD_SEARCH_COURSE_VIDEO) {

                        Log.e("dahui", "ChurchWorkActivity***********kCmdSearchSeatWorks_VALUE*****");
                        ClientConnSchool.SearchCourseVideoResponse response = (ClientConnSchool.SearchCourseVideoResponse) pojo.obj;
                        switch (response.getResult()) {

                            case kCmdResultNone:
                                Toast.makeText(CourseVideoActivity.this, "服务调用失败 ", Toast.LENGTH_SHORT).show();
                                break;

                            case kCmdResultSuccess:
                                // The success case appends rows like parseData does. Only this
                                // case dismisses the loading dialog and hides the footer.
                                max_number = response.getRecordcount();
                                if (response.getListCount() > 0) {

                                    for (ClientConnSchool.CourseVideoInfo ps : response.getListList()) {
                                        Log.e("dahui", "getSubjectid---------" + ps.getSubjectid());
                                        CourseVideoBean courseVideoBean = new CourseVideoBean();
                                        courseVideoBean.setCourseId(ps.getCourseid());
                                        courseVideoBean.setTitle(ps.getTitle());
                                        courseVideoBean.setGrade(ps.getGrade());
                                        courseVideoBean.setSubjectid(ps.getSubjectid());
                                        courseVideoBean.setDuration(ps.getDuration());
                                        courseVideoBean.setView_count(ps.getViewCount());
                                        courseVideoBean.setCreator_name(ps.getCreatorName());
                                        courseVideoBean.setLogo_res_url(ps.getLogoResUrl());
                                        courseVideoBean.setFile_res_url(ps.getFileResUrl());
                                        shiLuList.add(courseVideoBean);
                                    }
                                    sliderLv.setVisibility(View.VISIBLE);
                                    no_ke.setVisibility(View.GONE);
                                } else {

                                    sliderLv.setVisibility(View.GONE);
                                    no_ke.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();

                                loadingFinish();
                                hideFooter();
                                hideFooter();
                                break;

                            case kCmdResultServiceError:
                                Toast.makeText(CourseVideoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                                break;

                            case kCmdResultInputError:
                                Toast.makeText(CourseVideoActivity.this, "传入数据格式错误或不合法", Toast.LENGTH_SHORT).show();
                                break;

                            default:
                                break;

                        }

                    }
                }
            }

        });

    }


    /**
     * Opens the player for a tapped row, passing its id as an int, its duration and the
     * course-video type.
     */
    class ListOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = new Intent(CourseVideoActivity.this, ClassLessonPlayActivity_2.class);
            // The list position is shifted by one, so position 1 reads shiLuList[0]. This depends
            // on the list having one row ahead of the data rows.
            it.putExtra("weike_id", (int)shiLuList.get(position - 1).getCourseId());
            it.putExtra("duiation", shiLuList.get(position - 1).getDuration());
            it.putExtra("videotype", OverallSituation.videoTypeCourseVideo);
            startActivity(it);
        }
    }

    private void initList() {
        // Connects the list to this Activity's refresh callbacks and the row click handler. The
        // grid gets a GradeAdapter with no content, so it shows nothing until a panel is opened.
        adapter = new MyAdapter();
        sliderLv.setOnRefreshListener(this);
        sliderLv.setOnItemClickListener(new ListOnItem());
        sliderLv.setAdapter(adapter);
        gradeAdapter = new GradeAdapter();
        grade_subject.setAdapter(gradeAdapter);
    }

    @Override
    public void onDownPullRefresh() {
        // Resetting page, shiLuList and max_number before the request means the reply's rows start
        // a fresh list. The header is hidden right away, not when the reply arrives.
        page = 1;
        shiLuList.clear();
        max_number = 0;
        if (isMyClass)
            getSendVideoList();
        else
            getGradeSbjList();
        hideHeader();
    }

    @Override
    public void onLoadingMore() {
        // Example: with RecordCount 25, page 1 gives 10 rows, so 10 < 25 and page 2 is requested.
        // After page 3 the size is 25, which is not below 25, so the toast shows.
        if (shiLuList.size() < max_number) {
            page += 1;
            if (isMyClass)
                getSendVideoList();
            else
                getGradeSbjList();
        } else {
            Toast.makeText(CourseVideoActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
        }
        // The footer is hidden here at once, and again by mHandler when the reply arrives.
        hideFooter();
    }

    // 隐藏头部
    private void hideHeader() {
        // The header and footer are hidden only when the list has them; hideFooter uses the same
        // guard.
        if (sliderLv.getHeaderViewsCount() != 0) {
            sliderLv.hideHeaderView();
        }
    }

    // 隐藏尾部
    private void hideFooter() {
        if (sliderLv.getFooterViewsCount() != 0) {
            sliderLv.hideFooterView();
        }
    }

    private void loading() {
        LoadProgressDialog.createDialog(this);
    }

    private void loadingFinish() {
        // customProgressDialog is the static dialog that LoadProgressDialog.createDialog sets up;
        // it is null when no dialog was created.
        if (LoadProgressDialog.customProgressDialog != null) {
            LoadProgressDialog.customProgressDialog.dismiss();
        }
    }

    /**
     * 通知服务器观看录播 +1
     *
     * @param courseID
     */
    private void viewCourseVideoRequest(final long courseID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    public void run() {
                        String class_url = ClientConnImp.getSingleton().NetQueryWebApi("schoolcoursevideo","addShiLuLog");
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("UserId", ""+ MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());//登录用户id
                        maps.put("SessionKey", MarsControl.getSingleton().sessionKey);//令牌
                        maps.put("OS", "2");//系统
                        maps.put("ItemId", ""+courseID);
                        maps.put("ClassId", ""+MarsControl.getSingleton().studySchoolInfoResponse.getClassid());
                        OkhttpRequest.getInstance().postInit(class_url, mHandler, maps, 4, 4);
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        main_header = null;
        main_header_back = null;
        main_header_name = null;

        // 销毁之前注销订阅
        EventBus.getDefault().unregister(this);

        // Removes the entry added to contextList in onCreate.
        OverallSituation.contextList.remove(this); // 移除本context
        Control.getSingleton().gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_grade:// 年级
                // Tapping the grade button toggles its panel. When the panel closes with no rows,
                // no_ke is shown again, because opening the panel hid it.
                if (isClassName) {
                    isClassName = false;
                    hideGrade(class_name, class_ima);
                    if (shiLuList.size() == 0)
                        no_ke.setVisibility(View.VISIBLE);
                } else {
                    // Saves the current grade label so the grid highlights it, and closes the
                    // subject panel so only one panel is open.
                    nameString = class_name.getText().toString();
                    isMyName = false;
                    hideGrade(my_class_name, my_class_ima);
                    sign = 1;

                    // The grid's content is swapped to the grade labels, and sign 1 makes its
                    // clicks set gradeIdData.
                    gradeAdapter.setContent(gradeSList);
                    gradeAdapter.notifyDataSetChanged();

                    isClassName = true;
                    no_ke.setVisibility(View.GONE);
                    grade_subject_name.setText("年级筛选");
                    showGrade(class_name, class_ima);
                }
                break;
            case R.id.txt_myClass://我的班级
                // Only a real mode switch reloads data. Tapping the active tab just closes any
                // open panel.
                if (!isMyClass) {
                    isMyClass = true;
                    txt_myClass.setTextColor(getResources().getColor(R.color.green_title));
                    txt_allGrade.setTextColor(getResources().getColor(R.color.font_gray));
                    ly_grade.setVisibility(View.GONE);
                    // Restores the user's own grade and that grade's subjects, then getSubjectData
                    // resets the subject filter and refreshes.
                    gradeIdData = MarsControl.getSingleton().studySchoolInfoResponse.getGrade();
                    newSubjectList = CommonUtil.getInstance().getSbjByGd(gradeIdData);
                    getSubjectData();
                }
                hideGradeAndSubjectView();
                break;
            case R.id.txt_allGrade://全部
                if (isMyClass) {
                    isMyClass = false;
                    txt_myClass.setTextColor(getResources().getColor(R.color.font_gray));
                    txt_allGrade.setTextColor(getResources().getColor(R.color.green_title));
                    ly_grade.setVisibility(View.VISIBLE);
                    // initGradeSbj clears both filters and refreshes with grade and subject 0.
                    initGradeSbj();
                }
                hideGradeAndSubjectView();
                break;
            case R.id.xueke_lin:// 学科
                // In all-grade mode the subject list depends on a chosen grade. A label that still
                // reads 年级 (after initGradeSbj) or 全部 (grade id 0) blocks the subject panel.
                if (!isMyClass && (class_name.getText().toString().equals("年级") || class_name.getText().toString().equals("全部"))) {
                    Toast.makeText(this, "请先选择年级。", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isMyName) {
                    isMyName = false;
                    hideGrade(my_class_name, my_class_ima);
                    if (shiLuList.size() == 0)
                        no_ke.setVisibility(View.VISIBLE);
                } else {
                    nameString = my_class_name.getText().toString();
                    isClassName = false;
                    hideGrade(class_name, class_ima);
                    sign = 2;

                    // The grid shows subjectSList itself, and sign 2 makes its clicks set
                    // subjectIdData.
                    gradeAdapter.setContent(subjectSList);
                    gradeAdapter.notifyDataSetChanged();

                    isMyName = true;
                    no_ke.setVisibility(View.GONE);
                    // Kindergarten mode calls the subject filter teaching materials, matching the
                    // label getSubjectData sets.
                    if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                        grade_subject_name.setText("教材筛选");
                    } else {
                        grade_subject_name.setText("科目筛选");
                    }
                    showGrade(my_class_name, my_class_ima);
                }
                break;
            case R.id.main_header_back://返回键
                finish();
                break;
        }
    }

    private void hideGradeAndSubjectView() {
        // When the grade panel is open, only it is closed. Otherwise both buttons are reset, which
        // also clears isMyName. Each hideGrade call hides the shared panel.
        if (isClassName) {
            isClassName = false;
            hideGrade(class_name, class_ima);
        }else{
            isMyName = false;
            hideGrade(my_class_name, my_class_ima);
            hideGrade(class_name, class_ima);
        }

    }

    private void initGradeSbj(){
        // Clears both filters and relabels the grade button. A fresh GradeAdapter is set, setFalse
        // clears the highlight on the last tapped cell, and the empty newSubjectList leaves the
        // subject grid empty before getSubjectData refreshes.
        gradeIdData = 0;
        subjectIdData = 0;
        class_name.setText("年级");
        nameString = "年级";
        gradeAdapter = new GradeAdapter();
        gradeAdapter.setContent(gradeSList);
        gradeAdapter.setFalse();
        grade_subject.setAdapter(gradeAdapter);
        gradeAdapter.notifyDataSetChanged();
        newSubjectList = new ArrayList<>();
        getSubjectData();

    }


    /**
     * 根据gradeId获取学科数据
     */
    private void getSubjectData() {
        // The subject filter and its label are reset every time the subject list is rebuilt, so a
        // subject id from the previous grade is never sent with a new grade.
        subjectIdData = 0;
            if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                my_class_name.setText("教材");
            } else {
                my_class_name.setText("学科");
            }
        subjectSList.clear();
        subjectIDList.clear();

        // getSbjByGd may return null; then the subject lists stay empty and the refresh still
        // runs.
        if (newSubjectList !=null){
            for (SchoolSubject schoolSubject : newSubjectList){
                subjectSList.add(schoolSubject.getName());
                subjectIDList.add(schoolSubject.getId());
                Log.e("dahui",schoolSubject.getName()+"-----------------"+schoolSubject.getId());
            }
        }

        // Every rebuild of the subject list ends with a fresh page-1 request.
        onDownPullRefresh();
    }

    /**
     * Both filter buttons share one panel and one overlay; only the text selected state and the
     * arrow image belong to each button.
     */
    private void hideGrade(TextView name, ImageView ima) {
        name.setSelected(false);
        ima.setImageDrawable(getResources().getDrawable(R.drawable.notice_xia));
        grade_subject_layout.setVisibility(View.GONE);
        line_yy.setVisibility(View.GONE);
    }

    private void showGrade(TextView name, ImageView ima) {
        name.setSelected(true);
        ima.setImageDrawable(getResources().getDrawable(R.drawable.notice_shang));
        grade_subject_layout.setVisibility(View.VISIBLE);
        line_yy.setVisibility(View.VISIBLE);
    }

    private void getData() {}

    /**
     * View holder cached in each row's tag by MyAdapter.getView, so recycled rows skip the
     * findViewById calls.
     */
    class Holder {
        private ImageView result_item_image;// 图片
        private TextView result_item_title;// 标题
        private TextView result_item_ms;// 描述
        private TextView result_item_name;// 个人或组织机构名称
        private TextView result_item_num;// 浏览或播放次数
        private TextView result_item_time;// 节目时长
    }

    /**
     * Binds one row per entry of shiLuList.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shiLuList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            final Holder holder;
            // Here the position indexes shiLuList directly, while ListOnItem subtracts one from
            // the list position.
            CourseVideoBean cb = shiLuList.get(position);
            if (view == null) {
                holder = new Holder();
                view = inflater.inflate(R.layout.course_video_list, null);
                holder.result_item_image = (ImageView) view.findViewById(R.id.result_item_image);
                holder.result_item_title = (TextView) view.findViewById(R.id.result_item_title);
                holder.result_item_name = (TextView) view.findViewById(R.id.result_item_name);
                holder.result_item_ms = (TextView) view.findViewById(R.id.result_item_ms);
                holder.result_item_num = (TextView) view.findViewById(R.id.result_item_num);
                holder.result_item_time = (TextView) view.findViewById(R.id.result_item_time);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.result_item_title.setText(cb.getTitle());
            holder.result_item_name.setText(cb.getCreator_name());
            holder.result_item_num.setText("播放 " + cb.getView_count() + "次");
            holder.result_item_ms.setText(cb.getGradeName()+" · "+cb.getSubjectName());
            // Durations are seconds. Under a minute they show as 00:ss, for example 7 gives 00:07
            // and 45 gives 00:45.
            if (cb.getDuration() < 60) {
                if (cb.getDuration() < 10) {
                    holder.result_item_time.setText("00:0" + cb.getDuration());
                } else {
                    holder.result_item_time.setText("00:" + cb.getDuration());
                }
            } else if (cb.getDuration() >= 60 && cb.getDuration() < 3600) {
                if (cb.getDuration() % 60 < 10) {
                    holder.result_item_time.setText(cb.getDuration() / 60 + ":0" + cb.getDuration() % 60);
                } else {
                    holder.result_item_time.setText(cb.getDuration() / 60 + ":" + cb.getDuration() % 60);
                }
            } else {
                // From an hour up, minutes and seconds are both padded to two digits, for example
                // 3725 gives 1:02:05 (3725 % 3600 = 125, which is 2 minutes and 5 seconds).
                if (cb.getDuration() % 3600 / 60 < 10) {
                    if (cb.getDuration() % 3600 % 60 < 10) {
                        holder.result_item_time
                                .setText(cb.getDuration() / 3600 + ":0" + cb.getDuration() % 3600 / 60 + ":0" + cb.getDuration() % 3600 % 60);
                    } else {
                        holder.result_item_time
                                .setText(cb.getDuration() / 3600 + ":0" + cb.getDuration() % 3600 / 60 + ":" + cb.getDuration() % 3600 % 60);
                    }
                } else {
                    if (cb.getDuration() % 3600 % 60 < 10) {
                        holder.result_item_time
                                .setText(cb.getDuration() / 3600 + ":" + cb.getDuration() % 3600 / 60 + ":0" + cb.getDuration() % 3600 % 60);
                    } else {
                        holder.result_item_time
                                .setText(cb.getDuration() / 3600 + ":" + cb.getDuration() % 3600 / 60 + ":" + cb.getDuration() % 3600 % 60);
                    }
                }
            }
            // The cover image is loaded from the row's logo URL into the row's image view on each
            // bind.
            CommonUtil.getInstance().setHttpImage(CourseVideoActivity.this, cb.getLogo_res_url(), holder.result_item_image);
            return view;
        }
    }

    /**
     * This adapter serves both the grade grid and the subject grid. setContent keeps the passed
     * list itself, so clearing subjectSList also empties the grid.
     */
    public class GradeAdapter extends BaseAdapter {
        private ArrayList<String> content;

        public void setContent(ArrayList<String> content) {
            this.content = content;
        }

        @Override
        public int getCount() {
            // Before setContent is first called, content is null and the grid shows no cells.
            return content == null ? 0 : content.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            final GradeHolder holder;
            if (view == null) {
                holder = new GradeHolder();
                // Each grid cell inflates micro_class_grade and caches its single text view in a
                // GradeHolder.
                view = inflater.inflate(R.layout.micro_class_grade, null);
                holder.grade_text = (TextView) view.findViewById(R.id.grade_text);
                view.setTag(holder);
            } else {
                holder = (GradeHolder) view.getTag();
            }
            holder.grade_text.setText(content.get(position));

            // Highlights the cell whose text equals nameString, so reopening a panel marks the
            // current choice.
            if (nameString.equals(content.get(position))) {
                holder.grade_text.setSelected(true);
                holder.grade_text.setTextColor(getResources().getColor(R.color.font_color_white));
            } else {
                holder.grade_text.setSelected(false);
                holder.grade_text.setTextColor(getResources().getColor(R.color.prompt));
            }
            // The listener is set again on every bind, so a recycled cell always acts for its
            // current position.
            holder.grade_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Un-highlights the previously tapped cell before marking this one, so at most
                    // one cell shows as tapped.
                    if (grade_text_view != null) {
                        grade_text_view.setSelected(false);
                        grade_text_view.setTextColor(getResources().getColor(R.color.prompt));
                    }
                    holder.grade_text.setSelected(true);
                    holder.grade_text.setTextColor(getResources().getColor(R.color.font_color_white));
                    grade_text_view = holder.grade_text;
                    switch (sign) {
                        case 1:

                            hideGrade(class_name, class_ima);
                            isClassName = false;
                            class_name.setText(content.get(position));
                            // gradeIDList maps the tapped position to an id, for example position
                            // 10 (高一) gives 11.
                            gradeIdData = gradeIDList.get(position);
                            // Grade 0 clears the subject list and refreshes at once. Any other
                            // grade loads that grade's subjects, and getSubjectData refreshes.
                            if (gradeIdData == 0){
                                subjectIdData = 0;
                                if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                                    my_class_name.setText("教材");
                                } else {
                                    my_class_name.setText("学科");
                                }
                                subjectSList.clear();
                                subjectIDList.clear();
                                onDownPullRefresh();
                            }else{
                                newSubjectList = CommonUtil.getInstance().getSbjByGd(gradeIdData);
                                getSubjectData();
                            }
                            break;
                        case 2:
                            isMyName = false;
                            my_class_name.setText(content.get(position));
                            hideGrade(my_class_name, my_class_ima);
                            // subjectIDList shares indexes with subjectSList, which is the grid's
                            // content while sign is 2.
                            subjectIdData = subjectIDList.get(position);
                            onDownPullRefresh();
                            break;
                    }
                }
            });

            return view;
        }

        /**
         * Clears the highlight on the last tapped cell; initGradeSbj calls it when all-grade mode
         * starts.
         */
        public void setFalse() {
            if (grade_text_view != null) {
                grade_text_view.setSelected(false);
                grade_text_view.setTextColor(getResources().getColor(R.color.prompt));
            }
        }
    }

    /**
     * Holds the one text view of a grade or subject cell, cached in the view tag by
     * GradeAdapter.getView.
     */
    class GradeHolder {
        private TextView grade_text;
    }
}
