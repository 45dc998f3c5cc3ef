/*
 * Shows the details of one lesson video (title, teacher, play count, grade, time and a collapsible
 * intro) and a grid of the students in a class who have or have not watched it. onCreateView binds
 * the views and then calls initData, which fills the adapter, copies the host's course info and,
 * for student accounts, calls requestData. requestData and getViewCount post HTTP requests on
 * worker threads, and the replies come back through mHandler. mHandler hands them to parseData,
 * which refills studentWatchList for StudentListAdapter, or to parseViewCount, which builds the
 * per-class list in classRooms. Picking an entry from that list through onItemClick switches
 * classid and repeats requestData.
 */
package com.dalrilio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.MyGridView;
import com.renlelin.bean.TastModel;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.renlelin.util.StringUtil;
import com.dalrilio.TopActivity;
import com.dalrilio.boutique.ClassLessonPlayActivity_2;
import com.dalrilio.boutique.adapter.WatchHistoryClassAdapter;
import com.dalrilio.boutique.bean.ShopModel;
import com.dalrilio.contacts.ContactFriendInfoActivity;
import com.dalrilio.learning.adapter.OnItemClickListener;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ClassLessonWatchDetailFragment extends Fragment implements OnItemClickListener, View.OnClickListener {
    private ArrayList<Object> watchers;//观看列表
    private ArrayList<Object> notWatchers;//未观看列表
    private ClassLessonWatchDetailFragment.StudentListAdapter hadWatchAdapter;
    /**
     * Per-class entries built by parseViewCount; onItemClick reads an entry by the clicked
     * position to get its class id.
     */
    private ArrayList<TastModel> classRooms;
    private LinearLayout layoutHeader;//观看列表头部布局
    private MyGridView recy_had_watch;//观看列表

    private TextView txt_count, txt_title, txt_teacher, txt_play_count, txt_grade, txt_time, txt_intro;
    private ImageView iv_expansion;

    private int weike_id; //视频ID
    /**
     * Index of the class now selected in classRooms. It starts at 0, which is the first class that
     * parseViewCount already loads, so tapping index 0 first sends no new request.
     */
    private int position;
    private int classid;
    private WatchHistoryClassAdapter clsAdapter;
    /**
     * Picks which endpoint requestData calls; the weike type is kept unless the constructor or the
     * intent's "videotype" extra sets another.
     */
    private int mVideoType = OverallSituation.videoTypeWeike;//默认微课

    private boolean isHadWatchRecyShow = true;
    private boolean isNotHadWatchRecyShow = true;

    /**
     * Set by the two-argument constructor; it is null after the system recreates the fragment, and
     * initData then fills it from getActivity().
     */
    private FragmentActivity activity;

    /**
     * Used by the system when it recreates the fragment; activity and video type are then
     * recovered in initData.
     */
    @SuppressLint("ValidFragment")
    public ClassLessonWatchDetailFragment() {
    }

    /**
     * Stores the host activity and the video type that decides which watch-list endpoint
     * requestData uses.
     */
    @SuppressLint("ValidFragment")
    public ClassLessonWatchDetailFragment(FragmentActivity activity, int videoType) {
        this.mVideoType = videoType;
        this.activity = activity;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * parse methods run there and may update views. The message codes match the pairs given to
     * postInit: requestData passes 1 and 2, getViewCount passes 6 and 7. Any other code is
     * ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            switch (msg.what) {
                case 1:
                case 2:
                    parseData(str);
                    break;
                case 3:
                    Toast.makeText(activity, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                case 7:
                    parseViewCount(str);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view must be bound before initData runs, because hadWatchRecord and
        // classLessonInfo write to these fields straight away.
        View view = inflater.inflate(R.layout.boutique_classlesson_play_detail, container, false);
        recy_had_watch = (MyGridView) view.findViewById(R.id.recy_had_watch);//已观看列表
        layoutHeader = (LinearLayout) view.findViewById(R.id.layoutHeader);
        txt_count = (TextView) view.findViewById(R.id.txt_count);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_teacher = (TextView) view.findViewById(R.id.txt_teacher);
        txt_play_count = (TextView) view.findViewById(R.id.txt_play_count);
        txt_grade = (TextView) view.findViewById(R.id.txt_grade);
        txt_time = (TextView) view.findViewById(R.id.txt_time);
        txt_intro = (TextView) view.findViewById(R.id.txt_intro);
        iv_expansion = (ImageView) view.findViewById(R.id.iv_expansion);
        iv_expansion.setVisibility(View.GONE);
        iv_expansion.setOnClickListener(this);
        initData();
        return view;
    }

    private void initData() {
        if (activity == null) {//系统重建时用的是无参构造
            activity = getActivity();
            // The video type then comes from the intent's "videotype" extra, and falls back to the
            // weike default if the extra is absent.
            mVideoType = activity.getIntent().getIntExtra("videotype", mVideoType);
        }
        weike_id = activity.getIntent().getIntExtra("weike_id", 0);
        // The class id is held as a long and narrowed to int. It is the default class for
        // requestData until parseViewCount or onItemClick replaces it.
        classid = (int) MarsControl.getSingleton().studySchoolInfoResponse.getClassid();
        // The list must exist before the adapter is attached and before any reply reaches
        // parseData.
        studentWatchList = new ArrayList<>();

        hadWatchRecord();
        if (activity instanceof ClassLessonPlayActivity_2) {
            ShopModel shopModel = ((ClassLessonPlayActivity_2) activity).courseInfo;
            if (shopModel != null)
                classLessonInfo(shopModel);
        }
        // The watch list is fetched here only for student accounts.
        if (MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsStudent()) {
            requestData();
        }

    }


    public void hideWatchList() {
        recy_had_watch.setVisibility(View.GONE);
        layoutHeader.setVisibility(View.GONE);
    }


    /**
     * Fills the header from the course model. It hides the watch grid when the current classid is
     * not among the course's class ids, for example classid 12 with the list {10, 12} keeps it
     * shown.
     */
    public void classLessonInfo(ShopModel shopModel) {
        txt_intro.setText(shopModel.getMessage());
        if (TextUtils.isEmpty(shopModel.getMessage())) {
            txt_intro.setVisibility(View.GONE);
            iv_expansion.setVisibility(View.GONE);
        } else {
            // Posted so that it runs after layout, since getLineCount only reports the wrapped
            // line count once the text has been laid out.
            txt_intro.post(new Runnable() {
                @Override
                public void run() {
                    int count = txt_intro.getLineCount();
                    Log.e("dahui", count + "-------");
                    // For example, an intro that wraps to three lines is cut to one with an
                    // ellipsis, and the expand icon appears.
                    if (count > 1) {//大于一行，折叠，显示展开图片
                        txt_intro.setMaxLines(1);
                        txt_intro.setEllipsize(TextUtils.TruncateAt.END);
                        iv_expansion.setVisibility(View.VISIBLE);
                    } else {
                        txt_intro.setMaxLines(1);
                        iv_expansion.setVisibility(View.GONE);
                    }
                }
            });
        }

        txt_title.setText(shopModel.getTitle());
        txt_teacher.setText(shopModel.getUserName());
        txt_play_count.setText(shopModel.getCnum() + "");
        //处理年级年度字数
        if (shopModel.getMood().length() > 5) {
            txt_grade.setText(shopModel.getCourseFace() + " " + shopModel.getMood().substring(0, 5));
        } else {
            txt_grade.setText(shopModel.getCourseFace() + " " + shopModel.getMood());
        }

        txt_time.setText(shopModel.getView_time());
        boolean flag = false;//是不是在视频的课程id里面
        for (int i = 0; i < shopModel.getClassidList().length; i++) {
            if (classid == shopModel.getClassidList()[i]) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            hideWatchList();///不存在，直接隐藏课程学生观看情况
        }
    }

    private boolean isExpansion = false;//已经展开

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_expansion:
                // Toggles between one ellipsized line and unlimited lines, and swaps the icon each
                // time; isExpansion starts false, so the first click expands.
                if (isExpansion) {//是已展开状态
                    isExpansion = false;//标记改为收起状态
                    iv_expansion.setImageResource(R.drawable.icon_select);//图标改为展开图片
                    txt_intro.setMaxLines(1);
                    txt_intro.setEllipsize(TextUtils.TruncateAt.END);
                    txt_intro.requestLayout();
                } else {
                    isExpansion = true;
                    iv_expansion.setImageResource(R.drawable.icon_not_select);//图标改为收起图片
                    txt_intro.setMaxLines(Integer.MAX_VALUE);
                    txt_intro.requestLayout();
                }
                break;
        }
    }

    //动画显示
    private void showAnimation(RecyclerView view) {
        Animation show = AnimationUtils.loadAnimation(activity, R.anim.scale_pw_show);
        view.startAnimation(show);
    }

    //动画隐藏
    private void hideAnimation(final RecyclerView recy) {
        // The view is set GONE only in onAnimationEnd, so it stays visible while the hide
        // animation plays.
        Animation hide = AnimationUtils.loadAnimation(activity, R.anim.scale_pw_hide);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recy.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recy.startAnimation(hide);
    }

    @Override
    public void onItemClick(View view, int position, int type) {
        // Type 1 means a class was picked from classRooms. The request is only sent when the
        // picked position differs from the current one.
        if (type == 1) {//切换上课班级
            if (this.position != position) {
                this.position = position;
                classid = classRooms.get(position).getClassId();
                requestData();
            }
        }
        // Any type other than 1 is passed on as the "userid" extra. Playback is paused first when
        // the host is the play activity.
        if (type != 1) {//跳转到个人信息
            if (activity instanceof ClassLessonPlayActivity_2)
                ((ClassLessonPlayActivity_2) activity).pausePlay();
            Intent intent = new Intent(activity, ContactFriendInfoActivity.class);
            intent.putExtra("userid", type);
            intent.putExtra("isFriend", false);
            intent.putExtra("isChannelMember", true);
            startActivity(intent);
        }
    }

    private void hadWatchRecord() {
        hadWatchAdapter = new ClassLessonWatchDetailFragment.StudentListAdapter();
        recy_had_watch.setAdapter(hadWatchAdapter);
    }


    /**
     * Takes the first teaching class as classid; an empty list leaves classid as it was.
     */
    private void getClassList() {
        List<ClientConnSchool.TeachInfo> teacherTeachInfoBuilderList = MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClassList();
        if (teacherTeachInfoBuilderList.size() > 0) {
            classid = (int) teacherTeachInfoBuilderList.get(0).getClassid();
        }
    }

    private void getViewCount() {
        // Joins all teaching class ids with commas and then drops the trailing one, so ids 5 and 8
        // give "5,8," and then "5,8".
        StringBuffer classids = new StringBuffer();
        List<ClientConnSchool.TeachInfo> teacherTeachInfoBuilderList = MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClassList();
        for (int i = 0; i < teacherTeachInfoBuilderList.size(); i++) {
            classids.append(teacherTeachInfoBuilderList.get(i).getClassid());
            classids.append(",");
        }
        classids.deleteCharAt(classids.length() - 1);
        Log.e("yang", "classids:" + classids);
        String url = ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "getclassweikeviewcount");
        Map map = new HashMap();
        map.put("weike_id", weike_id + "");
        map.put("classid", classids + "");
        if (!Control.getSingleton().isNetworkAvailable(activity)) {
            Toast.makeText(activity, "当前无可用网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is only sent when a session value exists; otherwise the method returns
        // without any message.
        if (!TextUtils.isEmpty(OkhttpRequest.getInstance().sessionValue))
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkhttpRequest.getInstance().postInit(url, mHandler, map, 6, 7);
                }
            }).start();
    }


    /**
     * Handles replies to requestData. The list is cleared first so that a class switch replaces
     * the rows instead of adding to them.
     */
    protected void parseData(String jsonData) {
        try {
            if (studentWatchList != null)
                studentWatchList.clear();
            JSONObject jsonObject = new JSONObject(jsonData);
            boolean isResult;
            // When Result is false, the ErrCode is turned into a message through CommonUtil and
            // shown as a toast, and no rows are added.
            if ((isResult = jsonObject.getBoolean("Result"))) {
                // Data holds JSON in string form, so it is parsed a second time.
                JSONObject dataJsonObj = new JSONObject(jsonObject.getString("Data"));
                JSONArray readedList = null;
                if (!StringUtil.jsonValueIsNull(dataJsonObj, "ReadedList")) {
                    readedList = new JSONArray(dataJsonObj.getString("ReadedList"));
                }
                JSONArray unreadList = null;
                if (!StringUtil.jsonValueIsNull(dataJsonObj, "UnReadList")) {
                    unreadList = new JSONArray(dataJsonObj.getString("UnReadList"));
                }
                // Watched students are added before unwatched ones, so they appear first in the
                // grid.
                int idx = 0;
                if (null != readedList) {
                    while (idx < readedList.length()) {
                        StudentWatchItem watchItem = new StudentWatchItem();
                        watchItem.name = readedList.getJSONObject(idx).getString("UserName");
                        watchItem.watchtime = readedList.getJSONObject(idx).getString("LastTime");
                        watchItem.count = readedList.getJSONObject(idx).getInt("ViewCount");
                        watchItem.lastDevice = readedList.getJSONObject(idx).getInt("LastDeviceType");
                        watchItem.watched = true;
                        studentWatchList.add(watchItem);
                        idx++;
                    }
                }

                idx = 0;
                if (null != unreadList) {
                    while (idx < unreadList.length()) {
                        // Unwatched entries keep the default empty time and device 0, so their
                        // rows show no time and no device icon.
                        StudentWatchItem watchItem = new StudentWatchItem();
                        watchItem.name = unreadList.getJSONObject(idx).getString("UserName");
                        watchItem.count = 0;
                        watchItem.watched = false;
                        studentWatchList.add(watchItem);
                        idx++;
                    }
                }
                hadWatchAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity, CommonUtil.getInstance().errorMsg(jsonObject.getInt("ErrCode")), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("error", "errStr=" + e.toString() + " JSONException error :" + e.getLocalizedMessage());
        }
    }

    /**
     * Handles replies to getViewCount, where code 200 means success and any other code shows the
     * reply's msg as a toast.
     */
    protected void parseViewCount(String jsonData) {
        try {
            JSONObject object = new JSONObject(jsonData);
            int code = object.getInt("code");
            if (code == 200) {
                JSONArray jsonArray = new JSONArray(object.getString("data"));
                int readcount = 0;
                int allcount = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // This local classid shadows the field, so the field is written through
                    // this.classid below.
                    int classid = jsonArray.getJSONObject(i).getInt("classid");
                    int classReadCount = jsonArray.getJSONObject(i).getInt("readcount");
                    int classAllCount = jsonArray.getJSONObject(i).getInt("allcount");
                    String classname = jsonArray.getJSONObject(i).getString("classname");
                    readcount += classReadCount;
                    allcount += classAllCount;

                    TastModel model = new TastModel();
                    model.setClassId(classid);
                    // Only the part after "年级" is kept. For example, "三年级2班" with 5 read out of 40
                    // gives "2班 5/40".
                    if (classname.contains("年级"))
                        model.setText(classname.split("年级")[1] + " " + classReadCount + "/" + classAllCount);
                    else
                        model.setText(classname + " " + classReadCount + "/" + classAllCount);
                    classRooms.add(model);
                    // Only the first class in the reply becomes the current class and starts a
                    // watch-list request.
                    if (i == 0) {
                        this.classid = classid;
                        requestData();
                    }
                }
                // Shows the totals across all classes: 5/40 and 10/38 give "15/78".
                txt_count.setText(readcount + "/" + allcount);
                clsAdapter.notifyDataSetChanged();
            } else {
                String msg = object.getString("msg");
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e("yang", "JSONException error :" + e.getLocalizedMessage());
        }
    }

    private void requestData() {
        // Without a network connection, a toast is shown and no request is made.
        if (!Control.getSingleton().isNetworkAvailable(activity)) {
            Toast.makeText(activity, "当前无可用网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (OkhttpRequest.getInstance() != null) {
            String url;
            // The endpoint depends on mVideoType: weike videos use the classweike API, and every
            // other type uses the school course video API.
            if (mVideoType == OverallSituation.videoTypeWeike) {
                url = ClientConnImp.getSingleton().NetQueryWebApi("classweike", "getClassWeiKeUserList");
            } else {
                url = ClientConnImp.getSingleton().NetQueryWebApi("schoolcoursevideo", "getCourseVideoUserList");
            }

            String accountId = MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "";
            String sessionKey = MarsControl.getSingleton().sessionKey;
            Map map = new HashMap();
            map.put("UserId", accountId);
            map.put("SessionKey", sessionKey);
            map.put("OS", "2");
            map.put("ItemId", weike_id + "");
            // Uses the current classid. That is the school class from initData, the first class
            // set by parseViewCount, or the class picked in onItemClick.
            map.put("ClassId", classid + "");
            // Runs on a new thread; the reply returns through mHandler with code 1 or 2 and ends
            // in parseData.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkhttpRequest.getInstance().postInit(url, mHandler, map, 1, 2);
                }
            }).start();
        }
    }

    /**
     * Reads studentWatchList straight from the fragment, so every change to that list has to be
     * followed by notifyDataSetChanged, as parseData does.
     */
    public class StudentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 before initData has created the list.
            if (studentWatchList != null) {
                return studentWatchList.size();
            }
            return 0;
        }

        /**
         * Always returns null; getView reads studentWatchList directly rather than calling this.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // Recycles rows through a Holder kept in the view tag, so each row's child views are
            // looked up once.
            if (convertView == null) {
                holder = new Holder();
                // Inflates with the current top activity and no parent view.
                convertView = LayoutInflater.from(TopActivity.topActivity).inflate(R.layout.video_student_watch_list, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.watchTime = (TextView) convertView.findViewById(R.id.time);
                holder.device = (ImageView) convertView.findViewById(R.id.device);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            StudentWatchItem item = studentWatchList.get(position);
            holder.name.setText(item.name);
            holder.count.setText("" + item.count);
            holder.watchTime.setText(item.watchtime);
            // Status text and colour are set on every call, because a recycled row may still show
            // another student's state.
            if (item.watched == true) {
                holder.status.setText("已观看");
                holder.status.setTextColor(Color.argb(0xff, 187, 243, 124));
            } else {
                holder.status.setText("未观看");
                holder.status.setTextColor(Color.argb(0xff, 255, 161, 168));
            }
            // Device types 1 and 4 show the PC icon and 2 and 3 the phone icon. Any other value
            // clears the image, so a recycled row does not keep an old icon.
            if (item.lastDevice == 1 || item.lastDevice == 4) {
                holder.device.setImageResource(R.drawable.pc);
            } else if (item.lastDevice == 2 || item.lastDevice == 3)
                holder.device.setImageResource(R.drawable.phone1);
            else
                holder.device.setImageResource(0);
            return convertView;
        }

    }

    class Holder {
        private TextView name, status, count, watchTime;
        private ImageView device;
    }


    /**
     * Adds the given space to the left and bottom of each item in a RecyclerView.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = outRect.bottom = space;
            int lim = parent.getChildLayoutPosition(view) % 3;
        }
    }

    /**
     * Filled by parseData and shown by StudentListAdapter. It stays null until initData creates
     * it.
     */
    public ArrayList<StudentWatchItem> studentWatchList = null;

    /**
     * One row of the watch grid. The defaults are what unwatched students show: an empty time,
     * count 0 and device 0.
     */
    class StudentWatchItem {
        private String name = "";
        private String watchtime = "";
        private boolean watched = false;
        private int count = 0;
        private int lastDevice = 0;
    }
}
