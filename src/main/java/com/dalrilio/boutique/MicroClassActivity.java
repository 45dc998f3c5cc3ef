/*
 * Shows the micro-lesson list for the logged-in user's class and pages through it from a web API.
 * onCreate builds the screen, and initView wires the list adapters before getStartData sends the
 * first request. Every request goes through initData, which fills the shared parameter map, shows
 * a progress dialog and fetches on a background thread. The result comes back through mHandler to
 * get_classweike, which appends parsed beans to classWeiList and refreshes MyAdapter. Search,
 * pull-to-refresh, load-more and a class pick in the grid all reuse the shared page, max_number,
 * map and classWeiList, and each resets or advances page before calling initData.
 */
package com.dalrilio.boutique;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.renlelin.animation.MyGridView;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.util.StringUtil;
import com.dalrilio.BaseActivity;
import com.dalrilio.SettingSchoolNewActivity;
import com.dalrilio.boutique.bean.ClassWeiKeBean;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级微课列表
 */
public class MicroClassActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private MyGridView grade_subject;
    private GradeAdapter gradeAdapter;
    /**
     * grade_text_view keeps the grade cell tapped last, so the next tap in GradeAdapter can clear
     * its highlight.
     */
    private TextView set_information, main_header_name, class_name,grade_text_view ;
    private RelativeLayout main_header, line_yy;
    private ImageView main_header_back, my_class_ima, class_ima, class_jpk, class_msk, class_sx;
    private EditText et_lesson;        //搜索框
    private Button btn_search;           //搜索按钮
    private LinearLayout class_layout, th_no_class, no_ke;
    LayoutInflater inflater;
    private SilderListView2 sliderLv;
    private MyAdapter adapter;
    JSONObject json;
    /**
     * Shared request parameters. Each caller clears the map or adds to it before initData, so keys
     * from an earlier request do not carry over.
     */
    Map<String, String> map = new HashMap<String, String>();
    private int pagesize = 10;
    /**
     * page is 1-based. It is reset to 1 for every fresh query and raised by one only in
     * onLoadingMore.
     */
    private int page = 1;
    private String classId = "";
    private String gradeid = "";
    /**
     * 消息接收机制
     */
    public  Handler mHandler = new Handler() {
        // The handler is created with the no-argument constructor as a field initializer, so it is
        // bound to the thread that builds the activity and messages are handled there. The request
        // code sends what 1 with the response string, while 2 and 3 carry only an error kind.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    get_classweike(data);
                    break;
                // Both failure kinds end the loading state the same way: toast, collapse the
                // refresh header and footer, and close the dialog.
                case 2:
                    Toast.makeText(MicroClassActivity.this, "请求失败，请尝试重新登陆或稍后重试", Toast.LENGTH_SHORT).show();
                    hideHeader();
                    hideFooter();
                    loadingFinish();
                    break;
                case 3:
                    Toast.makeText(MicroClassActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    hideHeader();
                    hideFooter();
                    loadingFinish();
                    break;
            }
        }
    };
    /**
     * Total record count reported by the server. onLoadingMore compares it with
     * classWeiList.size() to decide whether another page exists.
     */
    private int max_number = 0;
    /**
     * True until a failed response is seen. The first failure shows the server's mapped error, and
     * any later failures in a row show the re-login message. A successful response sets it back to
     * true.
     */
    boolean isSessionKey = true;
    /**
     * Backing list for MyAdapter. Pages are appended here, and it is cleared whenever a query
     * starts again at page 1.
     */
    ArrayList<ClassWeiKeBean> classWeiList = new ArrayList<ClassWeiKeBean>();
    /**
     * Class name captured when the grade grid opens. GradeAdapter highlights the cell whose text
     * equals it.
     */
    private String nameString = "";
    private int sign = 0;
    /**
     * Parallel lists indexed by grid position: display text, class id and grade id for the same
     * entry.
     */
    ArrayList<String> classSList = new ArrayList<String>();
    ArrayList<Integer> classIDList = new ArrayList<Integer>();
    ArrayList<Integer> gradeIDList = new ArrayList<Integer>();
    /**
     * Whether the class grid is expanded. It is toggled by the my_class_name click and cleared by
     * a grid pick.
     */
    private boolean isClassName = false;
    private boolean isMyName = false;
    private boolean isSearch = false;
    /**
     * Keyword last read from et_lesson, sent as the "Keyword" parameter.
     */
    private String searchStr = "";
    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate's logged-in branch.
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no login, the activity skips layout and view setup and only hands itself to
        // programClear. initView never runs on this path, so no view fields are set.
        if(MarsControl.getSingleton().LoginRenlelin == null) {
            super.onCreate(savedInstanceState);
            Control.getSingleton().programClear(this);
        }else{
            // Marks the comment type for class micro-lessons and registers this activity in the
            // shared context list, which onDestroy removes it from.
            OverallSituation.COMMENT_TYPE = OverallSituation.COMMENT_TYPE_CLASS_WEIKE;
            OverallSituation.contextList.add(this);
            // requestWindowFeature must be called before the content view is set, so it comes
            // before super.onCreate and setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.micro_class);
            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
            main_header = (RelativeLayout) this.findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText("班级微课");
            inflater = LayoutInflater.from(this);
            initView();
        }
    }
    public void initView(){
        et_lesson   = (EditText)findViewById(R.id.et_lesson);
        btn_search  = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        th_no_class = (LinearLayout) this.findViewById(R.id.th_no_class);
        class_name = (TextView) this.findViewById(R.id.class_name);
        no_ke = (LinearLayout) this.findViewById(R.id.no_ke);
        class_ima = (ImageView) this.findViewById(R.id.class_ima);
        my_class_ima = (ImageView) this.findViewById(R.id.my_class_ima);
        sliderLv = (SilderListView2) this.findViewById(R.id.sliderLv);
        grade_subject = (MyGridView) this.findViewById(R.id.grade_subject);
        set_information = (TextView) this.findViewById(R.id.set_information);
        set_information.setSelected(true);
        line_yy = (RelativeLayout) this.findViewById(R.id.line_yy);
        line_yy.setOnClickListener(this);
        set_information.setOnClickListener(this);
        class_layout = (LinearLayout) this.findViewById(R.id.class_layout);
        class_jpk = (ImageView) this.findViewById(R.id.class_jpk);
        class_msk = (ImageView) this.findViewById(R.id.class_msk);
        class_sx = (ImageView) this.findViewById(R.id.class_sx);
        class_jpk.setOnClickListener(this);
        class_msk.setOnClickListener(this);
        class_sx.setOnClickListener(this);
        // initList must run first: getStartData leads to get_classweike, which calls
        // adapter.notifyDataSetChanged and needs the adapter to exist.
        initList();
        getStartData();
    }
    /**
     * Resets paging, counts and the cached lists, then loads the first page only if the user's
     * class identity is confirmed.
     */
    private void getStartData() {
        max_number = 0;
        page = 1;
        sb = new StringBuilder();
        classSList.clear();
        classIDList.clear();
        classWeiList.clear();
        map.clear();
        // Status value 2 is the only case that requests data. In any other case the "no class"
        // panel is shown and the list is hidden.
        if(MarsControl.getSingleton().studySchoolInfoResponse.getIdentityStatusValue()==2){
            th_no_class.setVisibility(View.GONE);
            classId = String.valueOf(MarsControl.getSingleton().studySchoolInfoResponse.getClassid());
            map.put("ClassId", classId);
            initData(map);
        }else{
            th_no_class.setVisibility(View.VISIBLE);
            sliderLv.setVisibility(View.GONE);
        }
    }
    private void getWeikeListBySearch(){
        // Starts a keyword query from page 1. The list is emptied and notified first, so the old
        // rows vanish before the response arrives.
        page = 1;
        classWeiList.clear();
        adapter.notifyDataSetChanged();
        max_number = 0;
        map.clear();
        map.put("Keyword",searchStr);
        initData(map);
    }
    private void initData(final Map<String, String> map) {
        // Adds the common parameters on top of whatever the caller put in the map. Keys with the
        // same name overwrite earlier values.
        map.put("UserId", String.valueOf(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()));
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "2");
        map.put("Page", page + "");
        map.put("PageSize", pagesize + "");
        // ClassId is always set here from the school info, so search, refresh and load-more stay
        // scoped to that class even after map.clear().
        map.put("ClassId", (int) MarsControl.getSingleton().studySchoolInfoResponse.getClassid() + "");
        final String url = ClientConnImp.getSingleton().NetQueryWebApi("classweike", "getClassWeiKeList");
        // Any open dialog is dismissed before a new one is created, so a second request does not
        // stack dialogs.
        loadingFinish();
        loading();
        // The network call runs off the UI thread. Its outcome reaches the activity only through
        // mHandler messages.
        new Thread(new Runnable() {
            public void run() {
				Log.e("MicroClass", "getclassweikelist==url===" + url);
				OkhttpRequest.getInstance().boutiqueWeikeList(url,mHandler,map);
            }}).start();
    }

    private void get_classweike(final String data) {
        Log.e("MicroClass", "getclassweikelist====="+data);
        // Parsing and view updates are posted to the UI thread. Because mHandler already runs
        // there, the posted code runs right away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    json = new JSONObject(data);
                    // "Result" false leaves classWeiList untouched and only shows a toast.
                    if (json.getBoolean("Result")) {
                        isSessionKey = true;
                        max_number = json.getInt("RecordCount");
                        // A null "Data" shows the empty-state views. Rows from earlier pages stay
                        // in the list and are still shown.
                        if(StringUtil.jsonValueIsNull(json, "Data")){
                            no_ke.setVisibility(View.VISIBLE);
                            class_layout.setVisibility(View.VISIBLE);
                        }else{
                            JSONArray jsonArray = new JSONArray(json.getString("Data"));
                            no_ke.setVisibility(View.GONE);
                            class_layout.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                ClassWeiKeBean weiKeBean = new ClassWeiKeBean();
                                weiKeBean.setTitle(object.getString("Title"));
                                weiKeBean.setWeike_id(object.getInt("Id"));
                                weiKeBean.setUserid(object.getInt("UserId"));
                                weiKeBean.setUsername(object.getString("UserName"));
                                weiKeBean.setCover_resid(object.getString("CoverPath"));
                                weiKeBean.setPublic_time(object.getString("EffectTime2"));
                                weiKeBean.setView_type(object.getInt("Access"));
                                weiKeBean.setFile_resid(object.getString("FilePath"));
                                // FileDuration is taken as seconds and turned into milliseconds
                                // for formatting. For example, 90 becomes 90000 ms.
                                weiKeBean.setDuiation(TimeFormatUtil.formatMs(object.getInt("FileDuration")*1000));
                                weiKeBean.setGrade(object.getString("GradeName"));
                                weiKeBean.setSubject(object.getString("SubjectName"));
                                classWeiList.add(weiKeBean);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if(isSessionKey){
                            isSessionKey = false;
                            Toast.makeText(MicroClassActivity.this, CommonUtil.getInstance().errorMsg(json.getInt("ErrCode")), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(MicroClassActivity.this, "获取会话信息失败，请退出账号重新登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged. The cleanup below still runs because it sits
                    // outside the try.
                    Log.e("MicroClassJson", "JSONException error :" + e.getLocalizedMessage());
                }
                // Runs on every path, success, server failure or parse error, so the refresh
                // header, footer and dialog never stay open.
                hideHeader();
                hideFooter();
                loadingFinish();
            }
        });
    }
    private void initList(){
        adapter = new MyAdapter();
        sliderLv.setOnRefreshListener(this);
        sliderLv.setOnItemClickListener(new ListOnItem());
        sliderLv.setAdapter(adapter);
        gradeAdapter = new GradeAdapter();
        grade_subject.setAdapter(gradeAdapter);
    }
    StringBuilder sb;
    /**
     * Reloads from page 1 for the grid entry at position. position must be a valid index into
     * classIDList, and into gradeIDList on the teacher branch.
     */
    private void getClassData(int position){
        page = 1;
        classWeiList.clear();
        adapter.notifyDataSetChanged();
        map.clear();
        // userid and gradeid are added only for a teacher whose teaching identity status is 2.
        if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()) {
            if(MarsControl.getSingleton().teachSchoolInfoResponse.getIdentityStatusValue()==2) {
                map.put("userid",""+MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
                gradeid = "" + String.valueOf(gradeIDList.get(position));
                map.put("gradeid",gradeid);
            }
        }
        // A class id of 0 means no class filter: classId is blanked and no "classid" key is sent.
        // initData still adds "ClassId" from the school info.
        if(classIDList.get(position)==0) {
            classId = "";
        }else{
            classId = "" + String.valueOf(classIDList.get(position));
            map.put("classid", classId);
        }
        Log.e("MicroClass", "classId====="+classId);
        // These lowercase keys are sent alongside the "Page" and "PageSize" keys that initData
        // adds.
        map.put("pagesize",""+pagesize);
        map.put("page",""+page);
        initData(map);
    }

    /**
     * 隐藏头部
     */
    private void hideHeader() {
        // The custom list view's hide methods are called only when a header or footer view is
        // attached.
        if (sliderLv.getHeaderViewsCount() != 0) {
            sliderLv.hideHeaderView();
        }
    }
    /**
     * 隐藏底部
     */
    private void hideFooter(){
        if(sliderLv.getFooterViewsCount()!=0){
            sliderLv.hideFooterView();
        }
    }


    private void loading() {
        LoadProgressDialog.createDialog(this);
    }

    private void loadingFinish() {
        // The dialog lives in a static field, so this closes whichever dialog was shown last, and
        // does nothing before the first one exists.
        if (LoadProgressDialog.customProgressDialog != null) {
            LoadProgressDialog.customProgressDialog.dismiss();
        }
    }
    /**
     * 自定义ListView刷新  头部视图的刷新监听回调方法
     */
    public void onDownPullRefresh() {
        // Runs on the UI thread because it reads et_lesson and notifies the adapter. It restarts
        // the current keyword query from page 1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                page = 1;
                classWeiList.clear();
                adapter.notifyDataSetChanged();
                max_number = 0;
                map.clear();
                searchStr = et_lesson.getText().toString();
                map.put("Keyword",searchStr);
                initData(map);
            }
        });
    }

    /**
     * 自定义ListView刷新 底部视图刷新监听回调方法
     */
    @Override
    public void onLoadingMore() {
        // Asks for the next page only while fewer rows are loaded than RecordCount. With pagesize
        // 10 and 23 records, pages 2 and 3 are fetched, and then 23 is not less than 23, so the
        // "no more" toast shows.
        if(classWeiList.size()<max_number){
            page = page+1;
            // The map is cleared, so only the keyword plus initData's common keys are sent for the
            // next page.
            map.clear();
            searchStr = et_lesson.getText().toString();
            map.put("Keyword",searchStr);
            initData(map);
        }else{
            Toast.makeText(this, "没有更多课程！", Toast.LENGTH_SHORT).show();
        }
        // The footer is hidden at once. On the request path, get_classweike hides it again when
        // the response arrives.
        hideFooter();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Takes the current text, even if empty, as the keyword and restarts from page 1.
            case R.id.btn_search:
                searchStr = et_lesson.getText().toString();
                getWeikeListBySearch();
                break;
            case R.id.class_jpk:
                intent = new Intent(MicroClassActivity.this, ExcellentActivity.class);
                // The "type" extra is 1 for the excellent-course screen and 2 for the
                // famous-teacher screen.
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.class_msk:
                intent = new Intent(MicroClassActivity.this, FamousTeacherActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.class_sx:
                intent = new Intent(MicroClassActivity.this, UpgradeActivity.class);
                startActivity(intent);
                break;
            // Toggles the class grid. Closing shows the no-lessons view only if the list is empty.
            // Opening loads classSList into the grid and remembers the current class name for
            // highlighting.
            case R.id.my_class_name:
                if (isClassName) {
                    isClassName = false;
                    hideGrade(class_name, my_class_ima);
                    if(classWeiList.size()==0) {
                        no_ke.setVisibility(View.VISIBLE);
                    }
                }else{
                    nameString = class_name.getText().toString();
                    isMyName = false;
                    sign = 1;
                    gradeAdapter.setContent(classSList);
                    gradeAdapter.notifyDataSetChanged();
                    isClassName = true;
                    no_ke.setVisibility(View.GONE);
                    showGrade(class_name, my_class_ima);
                }
                break;
            case R.id.set_information:
                startActivity(new Intent(MicroClassActivity.this, SettingSchoolNewActivity.class));
                break;
        }
    }

    /**
     * 隐藏班级
     */
    private void hideGrade(TextView cName, ImageView ima){
        // Flips the arrow icon down and hides both the grid and its overlay line_yy. The cName
        // parameter is not read here.
        ima.setImageDrawable(getResources().getDrawable(R.drawable.icon_sel_down));
        grade_subject.setVisibility(View.GONE);
        line_yy.setVisibility(View.GONE);
    }
    /**
     * 展开班级
     */
    private void showGrade(TextView cName, ImageView ima){
        // Marks the class name selected, flips the arrow up and shows the grid with its overlay.
        cName.setSelected(true);
        ima.setImageDrawable(getResources().getDrawable(R.drawable.icon_sel_up));
        grade_subject.setVisibility(View.VISIBLE);
        line_yy.setVisibility(View.VISIBLE);
    }

    class ListOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有头部视图，位置需减一
                ClassWeiKeBean weikeBean = classWeiList.get(position-1);
                Log.e("MicroClass", "weikeBean ==ID==="+weikeBean.getWeike_id());
                // Opens the player with the lesson id, author user id, title, formatted duration
                // and the micro-lesson video type.
                Intent intent = new Intent(MicroClassActivity.this, ClassLessonPlayActivity_2.class);
                intent.putExtra("weike_id", weikeBean.getWeike_id());
                intent.putExtra("courseAuthor", weikeBean.getUserid());
                intent.putExtra("courseTitle", weikeBean.getTitle());
                intent.putExtra("duiation", weikeBean.getDuiation());
                intent.putExtra("videotype", OverallSituation.videoTypeWeike);
                MicroClassActivity.this.startActivity(intent);

        }

    }
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the size of classWeiList. Header and footer rows are not counted
            // here, which is why clicks subtract one.
            return classWeiList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return placeholders. Callers read classWeiList directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            ClassWeiKeBean recommendBean = classWeiList.get(position);
            // View-holder pattern: a recycled row reuses the child views stored in its tag instead
            // of looking them up again.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.micro_class_list, null);
                holder.result_item_image = (ImageView) convertView.findViewById(R.id.result_item_image);
                holder.result_item_title = (TextView) convertView.findViewById(R.id.result_item_title);
                holder.result_item_name = (TextView) convertView.findViewById(R.id.result_item_name);
                holder.result_item_ms = (TextView) convertView.findViewById(R.id.result_item_ms);
                holder.micro_time = (TextView) convertView.findViewById(R.id.micro_time);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CommonUtil.getInstance().setHttpImage(MicroClassActivity.this, recommendBean.getCover_resid(), holder.result_item_image);
            holder.result_item_title.setText(recommendBean.getTitle());
            holder.result_item_name.setText(recommendBean.getUsername());
            // Subject names longer than 5 characters keep only the first 5. A 7-character subject
            // is shown as its first 5, followed by a space and the duration.
            if(recommendBean.getSubject().length() > 5){
                holder.result_item_ms.setText(recommendBean.getGrade()+"."+recommendBean.getSubject().substring(0, 5)+ " "+recommendBean.getDuiation());
            }else{
                holder.result_item_ms.setText(recommendBean.getGrade()+"."+recommendBean.getSubject()+ " "+recommendBean.getDuiation());
            }
            // Publish time acts as a group label. It shows on the first row and on any row whose
            // time differs from the row above, so grouping depends on the list order from the
            // server.
            if(position==0){
                holder.micro_time.setText(recommendBean.getPublic_time());
                holder.micro_time.setVisibility(View.VISIBLE);
            }else{
                if(recommendBean.getPublic_time().equals(classWeiList.get(position-1).getPublic_time())){
                    holder.micro_time.setVisibility(View.GONE);
                }else{
                    holder.micro_time.setText(recommendBean.getPublic_time());
                    holder.micro_time.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

    }
    class Holder {
        private ImageView result_item_image;         //课程封面
        private TextView result_item_title;           //课程题目
        private TextView result_item_name;         //课程作者
        private TextView result_item_ms;         //课程描述
        private TextView micro_time;         //微课显示公布时间
    }
    class GradeHolder {
        private TextView grade_text;
    }



    public class GradeAdapter extends BaseAdapter {
        private ArrayList<String> content;

        /**
         * Keeps the given list itself rather than a copy, so later changes to it show on the next
         * notifyDataSetChanged.
         */
        public void setContent(ArrayList<String> content) {
            this.content = content;
        }

        // 获得数据集的大小
        @Override
        public int getCount() {
            // No rows until setContent has been called.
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

        // 根据每个数组下标获得视图并且显示
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GradeHolder holder;
            if (convertView == null) {
                holder = new GradeHolder();
                convertView = inflater.inflate(R.layout.micro_class_grade, null);
                holder.grade_text = (TextView) convertView.findViewById(R.id.grade_text);
                convertView.setTag(holder);
            } else {
                holder = (GradeHolder) convertView.getTag();
            }
            holder.grade_text.setText(content.get(position));
            // The cell matching the class name captured when the grid opened is drawn selected in
            // white, and every other cell in the prompt color.
            if (nameString.equals(content.get(position))) {
                holder.grade_text.setSelected(true);
                holder.grade_text.setTextColor(getResources().getColor(R.color.font_color_white));
            }else {
                holder.grade_text.setSelected(false);
                holder.grade_text.setTextColor(getResources().getColor(R.color.prompt));
            }
            holder.grade_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the highlight on the cell tapped last, highlights this one, collapses
                    // the grid and shows the chosen name as the current class.
                    if(grade_text_view!=null) {
                        grade_text_view.setSelected(false);
                        grade_text_view.setTextColor(getResources().getColor(R.color.prompt));
                    }
                    holder.grade_text.setSelected(true);
                    holder.grade_text.setTextColor(getResources().getColor(R.color.font_color_white));
                    grade_text_view = holder.grade_text;
                    hideGrade(class_name, my_class_ima);
                    isClassName = false;
                    class_name.setText(content.get(position));
                    // Reloads the list for this entry, using the same position to index the
                    // parallel id lists.
                    getClassData(position);
                }
            });

            return convertView;
        }
    }

}
