/*
 * Shows a paged list of live courses from a web API, filtered by grade, subject and status, which
 * the user picks from one shared grid. onCreate checks for a logged-in user, builds the header,
 * then calls initView and initData. initData sends the current filters and page from a background
 * thread; mHandler passes a JSON reply (what 1) to data, or closes the loading state on failure
 * (what 3). data parses the reply on the UI thread, appends the courses to liveLists and refreshes
 * the list. The field sign, shared by onClick, choose and GridviewAdapter, decides which filter
 * the grid shows and which filter a tap changes.
 */
package com.dalrilio;

import android.content.Intent;
import android.databinding.DataBindingUtil;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.adapter.DirectSeedingAdapter;
import com.renlelin.adapter.LiveCourseBean;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.bean.GradeBean;
import com.renlelin.bean.SchoolSubject;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.util.StringUtil;
import com.dalrilio.official.http.HttpRequestURL;
import com.dalrilio.official.http.OkhttpRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syderen.R;
import com.syderen.databinding.DirectSeedingBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**  @describe: 直播课堂界面*/
public class DirectSeedingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OnRefreshListener{
    /**
     * Static reference set in onCreate only when a user is logged in. It serves as the Context for
     * the list adapter, grid inflater, loading dialog, toasts and intents.
     */
    public static DirectSeedingActivity directSeedingActivity;
    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;
    public DirectSeedingBinding mbind;
    private String[] subjectArray, gradeArray;
    /**
     * Subjects shown in the grid, which puts "全部" at position 0, so grid position p maps to index
     * p-1. choose replaces this reference whenever the grade changes.
     */
    private ArrayList<SchoolSubject> newSubjectList = new ArrayList<>();
    /**
     * One-based page number sent as "Page". onDownPullRefresh resets it to 1 and onLoadingMore
     * increments it.
     */
    private int page = 1;
    /**
     * Request parameters, rebuilt by each initData call and then read by the request thread.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Holds the whole reply at first, then is reassigned to each element of the Data array while
     * data parses it.
     */
    JSONObject jsonObject;
    private GoogleApiClient client;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so handleMessage runs there.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: /*获取数据*/
                    String jsonString = (String) msg.obj;
                    data(jsonString);
                    break;
                case 3: /*请求网络失败*/
                    Toast.makeText(DirectSeedingActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    hideFooter();
                    hideHeader();
                    loadingFinish();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Each entry is "code,label". choose sends the code as Status and shows the label, so "2,正在直播"
     * gives seedingType 2.
     */
    private String[] typeArray = new String[]{"0,全部","1,尚未开始","2,正在直播","3,直播历史"};
    public DirectSeedingAdapter adapter = null;
    /**
     * Filter values sent as Grade, Subject and Status. They start at 0, which is the value the
     * subject and status "全部" entries set.
     */
    private int seedingGrade=0,seedingSubject=0,seedingType=0;
    private ArrayList<GradeBean> gradeBeanArrayList = new ArrayList<>();
    /**
     * Marks which filter grid is open. viewUpdate clears all three together.
     */
    private boolean grade = false,subject = false,type = false;
    /**
     * sign selects the filter (0 grade, 1 subject, 2 status) that the grid lists and that choose
     * updates. totalpage and totalcount come from each successful reply, and onLoadingMore
     * compares totalcount with the records loaded.
     */
    private int sign = 0,totalpage = 0,totalcount=0;
    /**
     * Records from every page loaded so far. Only onDownPullRefresh empties it.
     */
    private ArrayList<LiveCourseBean> liveLists = new ArrayList<>();

    /**
     * Without a login it hands off to programClear and skips all view setup. super.onCreate runs
     * last on both paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (MarsControl.getSingleton().LoginRenlelin==null) {
            Control.getSingleton().programClear(this);
        } else {
            directSeedingActivity = this;
            OverallSituation.contextList.add(directSeedingActivity);
            // Must come before setContentView, because window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mbind= DataBindingUtil.setContentView(this, R.layout.direct_seeding);
            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            // An intent extra "ketang" equal to 1 selects the first title. A missing extra
            // defaults to 0 and shows the second.
            if (getIntent().getIntExtra("ketang",0)==1){
                main_header_name.setText("直播课堂");
            }else{
                main_header_name.setText("空中课堂");
            }
            main_header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // initView creates the list adapter that data later updates, so it must run before the
            // first request.
            initView();
            initData();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Every call opens the loading dialog. It is closed by loadingFinish, either in data's finally
     * block or in mHandler's what-3 branch.
     */
    private void initData() {
        HttpRequestURL.getInstance().sessionkey = ClientConnImp.getSingleton().NetGetSessionKey();
        loading();
        // Cleared first so that no keys from an earlier request remain.
        map.clear();
        map.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + ""); //用户ID
        map.put("SessionKey", MarsControl.getSingleton().sessionKey); //accesstoken
        map.put("OS", "2"); //2android
        map.put("Page", page + "");
        // Pages hold 10 records, so a totalcount of 25 is served as pages 1, 2 and 3.
        map.put("PageSize", "10");
        map.put("SchoolId", MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid()+"");
        map.put("Grade", seedingGrade+"");
        map.put("Subject",seedingSubject+"");
        map.put("Status",seedingType+"");
        // The URL is resolved on the calling thread. It is final so the Runnable can capture it.
        final String url = ClientConnImp.getSingleton().NetQueryWebApi("live", "getLiveList");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("dahui", "getLiveList==url===" + url);
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 1, 1);
            }
        }).start();
    }

    /**
     * Wires the three filter tabs, builds the grade choices, copies the global subject list, and
     * binds the list adapter to liveLists.
     */
    private void initView() {
        mbind.seedingGradeLayout.setOnClickListener(this);
        mbind.seedingSubjectLayout.setOnClickListener(this);
        mbind.seedingTypeLayout.setOnClickListener(this);
        gradeArray = getResources().getStringArray(R.array.school_grade);
        for(int i=0;i<gradeArray.length;i++){
            // Each resource entry is split at its first comma, and the part before it goes to
            // getGradeName.
            gradeBeanArrayList.add(CommonUtil.getInstance().getGradeName(gradeArray[i].split(",")[0]));
        }
        // Copied element by element into this activity's own list. A later grade choice swaps the
        // reference instead of copying.
        for(SchoolSubject newSubject:CommonUtil.getInstance().newSubjectList){
            newSubjectList.add(newSubject);
        }
        // One adapter serves all three filters. What it lists depends on sign whenever the grid
        // asks for data.
        gridviewAdapter = new GridviewAdapter();
        mbind.seedingLv.setOnRefreshListener(this);
        adapter = new DirectSeedingAdapter(directSeedingActivity);
        adapter.upData(liveLists);
        mbind.seedingLv.setOnItemClickListener(this);
        mbind.seedingLv.setAdapter(adapter);

    }
    GridviewAdapter gridviewAdapter;

    /**
     * Applies the tapped grid cell to the filter named by sign, reloads from page 1, then resets
     * the tabs and hides the grid.
     */
    private void choose(int position) {
        //获取年级 subject,grade
        switch (sign) {
            case 0:
                seedingGrade = gradeBeanArrayList.get(position).getId();
                mbind.seedingGrade.setText(gradeBeanArrayList.get(position).getName());
                // Subject choices follow the grade. Grade 0 gets the full list, 1 to 9 use their
                // own grade, above 30 uses getSbjByGd2, and 10 to 30 all use getSbjByGd(15). For
                // example, grade 12 takes the grade-15 subjects.
                if (seedingGrade==0){
                    newSubjectList = CommonUtil.getInstance().newSubjectList;
                }else{
                    if (seedingGrade<=9){
                        newSubjectList = CommonUtil.getInstance().getSbjByGd(seedingGrade);
                    }else{
                        if (seedingGrade>30){
                            newSubjectList = CommonUtil.getInstance().getSbjByGd2();
                        }else{
                            newSubjectList = CommonUtil.getInstance().getSbjByGd(15);
                        }
                    }
                }
                onDownPullRefresh();
                break;
            case 1:
                // Position 0 sets subject 0 and the label "全部".
                if (position==0) {
                    seedingSubject = 0;
                    mbind.seedingSubject.setText("全部");
                }else{
                    // position 0 is "全部", so subjects start at position 1
                    seedingSubject = newSubjectList.get(position-1).getId();
                    mbind.seedingSubject.setText(newSubjectList.get(position-1).getName());
                }
                onDownPullRefresh();
                break;
            case 2:
                // Position 2 reads "2,正在直播", so Status becomes 2 and the tab shows "正在直播".
                seedingType = Integer.parseInt(typeArray[position].split(",")[0]);
                mbind.seedingType.setText(typeArray[position].split(",")[1]);
                onDownPullRefresh();
                break;
        }
        viewUpdate();
        mbind.seedingGridview.setVisibility(View.GONE);
    }
    /**
     * Each branch sets sign before setAdapter. Re-setting the adapter makes the grid rebuild, and
     * getCount then reads the new sign.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seeding_grade_layout:
                sign = 0;
                // Tapping the same filter again while its grid is open closes it. viewUpdate
                // clears all three open flags, so only one filter is ever marked open.
                if (grade) {
                    viewUpdate();
                    mbind.seedingGridview.setVisibility(View.GONE);
                } else {
                    viewUpdate();
                    mbind.seedingGrade.setTextColor(getResources().getColor(R.color.Green));
                    mbind.seedingGradeState.setImageResource(R.drawable.icon_sxjt_b_d);
                    mbind.seedingGradePoint.setVisibility(View.VISIBLE);
                    grade = true;
                    mbind.seedingGridview.setVisibility(View.VISIBLE);
                    mbind.seedingGridview.setAdapter(gridviewAdapter);
                }
                break;
            case R.id.seeding_subject_layout:
                sign = 1;
                if (subject) {
                    viewUpdate();
                    mbind.seedingGridview.setVisibility(View.GONE);
                } else {
                    viewUpdate();
                    mbind.seedingSubject.setTextColor(getResources().getColor(R.color.Green));
                    mbind.seedingSubjectState.setImageResource(R.drawable.icon_sxjt_b_d);
                    mbind.seedingSubjectPoint.setVisibility(View.VISIBLE);
                    subject = true;
                    mbind.seedingGridview.setVisibility(View.VISIBLE);
                    mbind.seedingGridview.setAdapter(gridviewAdapter);
                }
                break;
            case R.id.seeding_type_layout:
                sign = 2;
                if (type) {
                    viewUpdate();
                    mbind.seedingGridview.setVisibility(View.GONE);
                } else {
                    viewUpdate();
                    mbind.seedingType.setTextColor(getResources().getColor(R.color.Green));
                    mbind.seedingTypeState.setImageResource(R.drawable.icon_sxjt_b_d);
                    mbind.seedingTypePoint.setVisibility(View.VISIBLE);
                    type = true;
                    mbind.seedingGridview.setVisibility(View.VISIBLE);
                    mbind.seedingGridview.setAdapter(gridviewAdapter);
                }
                break;
        }
    }

    /**
     * Returns all three tabs to the closed look and clears every open flag. Callers hide the grid
     * themselves.
     */
    private void viewUpdate() {
        mbind.seedingGrade.setTextColor(getResources().getColor(R.color.font_color_black));
        mbind.seedingGradeState.setImageResource(R.drawable.icon_sxjt_b);
        mbind.seedingGradePoint.setVisibility(View.GONE);
        mbind.seedingSubject.setTextColor(getResources().getColor(R.color.font_color_black));
        mbind.seedingSubjectState.setImageResource(R.drawable.icon_sxjt_b);
        mbind.seedingSubjectPoint.setVisibility(View.GONE);
        mbind.seedingType.setTextColor(getResources().getColor(R.color.font_color_black));
        mbind.seedingTypeState.setImageResource(R.drawable.icon_sxjt_b);
        mbind.seedingTypePoint.setVisibility(View.GONE);
        grade = false;
        subject = false;
        type = false;
    }



    /**
     * Lists the choices of the filter selected by sign: the grades, the subjects plus one leading
     * "全部" cell, or the four status entries.
     */
    public class GridviewAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            switch (sign) {
                case 0:
                    return gradeBeanArrayList.size();
                case 1:
                    return newSubjectList.size()+1;
                case 2:
                    return typeArray.length;
                default:
                    return 0;
            }
        }

        /**
         * Items are addressed by position alone, so the position itself stands for the item.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled cells through the Holder tag. The click listener is set again on every
         * bind, so a recycled cell calls choose with its current position.
         */
        @Override
        public View getView( final int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view;
            if (convertView == null) {
                holder = new Holder();
                view = LayoutInflater.from(directSeedingActivity).inflate(R.layout.seeding_item, null);
                holder.seeding_item_name = (TextView) view.findViewById(R.id.seeding_item_name);
                view.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                view = convertView;
            }

            switch (sign) {
                case 0:
                    holder.seeding_item_name.setText(gradeBeanArrayList.get(position).getName());
                    break;
                case 1:
                    if (position==0){
                        holder.seeding_item_name.setText("全部");
                    }else {
                        holder.seeding_item_name.setText(newSubjectList.get(position-1).getName());
                    }
                    break;
                case 2:
                    holder.seeding_item_name.setText(typeArray[position].split(",")[1]);
                    break;
            }
            holder.seeding_item_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position);
                }
            });
            return view;
        }
    }

    class Holder {
        private TextView seeding_item_name;
    }

    /**
     * Empties the list and redraws it before requesting, so rows from the old filter vanish at
     * once. It then asks for page 1.
     */
    @Override
    public void onDownPullRefresh() {
        liveLists.clear();
        adapter.upData(liveLists);
        adapter.notifyDataSetChanged();
        page = 1;
        initData();
    }

    /**
     * Stops when nothing is loaded or every record has arrived. With totalcount 25, 20 loaded rows
     * request page 3, while 25 loaded rows only hide the footer.
     */
    @Override
    public void onLoadingMore() {
        if (liveLists.size()==0 || liveLists.size()==totalcount) {
            hideFooter();
        } else {
            page++;
            initData();
        }
    }

    /**
     * Hides the header only if the list has one.
     */
    private void hideHeader() {
        if (mbind.seedingLv.getHeaderViewsCount() != 0) {
            mbind.seedingLv.hideHeaderView();
        }
    }

    /**
     * Hides the footer only if the list has one.
     */
    private void hideFooter() {
        if (mbind.seedingLv.getFooterViewsCount() != 0) {
            mbind.seedingLv.hideFooterView();
        }
    }

    /**
     * The list index is the clicked position minus one, so position 1 opens liveLists element 0.
     * The course id and status go to the details screen as extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(directSeedingActivity,DirectSeedingDetailsActivity.class);
        intent.putExtra("id",liveLists.get(position-1).getId());
        intent.putExtra("status",liveLists.get(position-1).getStatus());
        startActivity(intent);

    }

    /**
     * Parses on the UI thread. When Result is true it stores the page and record counts, and it
     * appends Data records to liveLists or shows a toast when Data is null.
     */
    public void data(final String data){
        System.out.println("data+++++"+data);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    jsonObject=new JSONObject(data);
                    boolean result = jsonObject.getBoolean("Result");
                    if (result){
                        totalpage = jsonObject.getInt("PageCount");
                        totalcount = jsonObject.getInt("RecordCount");
                        if (StringUtil.jsonValueIsNull(jsonObject,"Data")){
                            Toast.makeText(directSeedingActivity,"当前无数据",Toast.LENGTH_SHORT).show();
                        }else{
                            JSONArray array=jsonObject.getJSONArray("Data");
                            for (int i=0;i<array.length();i++){

                                // Overwrites the top-level object with each array element in turn.
                                jsonObject=array.getJSONObject(i);
                                LiveCourseBean liveCourseBean=new LiveCourseBean();
                                // Id and Status are read as ints and stored as strings. A missing
                                // or mistyped field throws, jumping to the catch, and records
                                // already added from this page stay in liveLists.
                                liveCourseBean.setId(""+jsonObject.getInt("Id") );
                                liveCourseBean.setTitle(jsonObject.getString("Title"));
                                liveCourseBean.setGrade(jsonObject.getString("Grade"));
                                liveCourseBean.setSubjectid(jsonObject.getString("Subject"));
                                liveCourseBean.setUsername(jsonObject.getString("UserName"));
                                liveCourseBean.setBegintime(jsonObject.getString("Date"));
                                liveCourseBean.setLogo_img(jsonObject.getString("ImagePath"));
                                liveCourseBean.setStatus(""+jsonObject.getInt("Status"));
                                liveLists.add(liveCourseBean);
                            }
                        }
                        adapter.upData(liveLists);
                        adapter.notifyDataSetChanged();

                    }else{
                        Toast.makeText(DirectSeedingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    com.tencent.mars.xlog.Log.e("yang", "****get NoticeListData error *****" + e.getMessage());
                    CommonUtil.getInstance().promptInfo(main_header_back,directSeedingActivity, "获取列表失败，可尝试刷新");
                } finally {
                    hideFooter();
                    hideHeader();
                    loadingFinish();
                    adapter.upData(liveLists);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Asks again for the current page with the current filters.
     */
    private void requestList() {
        initData();
    }
    /**
     * Creates the dialog kept in LoadProgressDialog.customProgressDialog, the one that
     * loadingFinish dismisses.
     */
    private void loading(){
        LoadProgressDialog.createDialog(directSeedingActivity);
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    private void loadingFinish(){
        if (LoadProgressDialog.customProgressDialog!=null){
            LoadProgressDialog.customProgressDialog.dismiss();
        }
    }


    /**
     * Releases the header views and grade list. It also removes this activity from
     * OverallSituation.contextList, where onCreate added it.
     */
    @Override
    protected void onDestroy() {
        main_header=null;
        main_header_back=null;
        main_header_name=null;
        gradeBeanArrayList.clear();
        gradeBeanArrayList=null;
        OverallSituation.contextList.remove(directSeedingActivity);
        Control.getSingleton().gc();
        super.onDestroy();
    }
}
