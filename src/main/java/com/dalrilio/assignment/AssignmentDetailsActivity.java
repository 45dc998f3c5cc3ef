/*
 * Shows one homework item for the logged-in user and builds the screen from a chain of background
 * POST requests whose replies return through mHandler by message code. Code 4 loads the item;
 * after it, 5 loads the user's own submission, 6 marks an item that needs no submission as read,
 * and 7 fetches the five-star list. The item JSON fills the header, attachments, teacher audio,
 * video and images, while the submission JSON feeds a one-row list. Audio and attachment downloads
 * finish through OnDownLoadFileFinish, which re-enters the handler with codes 1 to 3, and both
 * recordings share one MediaPlayer guarded by isAudio and isMyAudio.
 */
package com.dalrilio.assignment;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.MyGridView;
import com.renlelin.animation.MyListView;
import com.renlelin.control.Control;
import com.renlelin.guard.MusicServer;
import com.renlelin.util.BitmapUtil;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DialogSure;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.ClassSpaceVideoPlayActivityLowerVersion;
import com.renlelin.video.ClassSpaceVideoPlayActivity_2;
import com.dalrilio.BaseActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.dalrilio.school.util.SchoolDialogSure;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;
import com.syderen.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its header, media and action views, and onClick dispatches on the
 * view id. The list rows in the submission panel attach their own listeners instead.
 */
public class AssignmentDetailsActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;
    /**
     * Points at the most recently created instance and serves as the Context for dialogs, toasts
     * and screen launches throughout this class.
     */
    public static AssignmentDetailsActivity assignmentDetailsActivity;
    /**
     * Set to 0 when the screen is left by back or the header arrow. Set to 1 by both grid adapters
     * and the details_iamge click before the photo preview opens. It is public and never read
     * inside this class.
     */
    public int percentType = 1;
    /**
     * True only when AllowWatch is false. In that case the class list opened from assignment_tx is
     * started with onlyShowFiveStarWorkList set.
     */
    private boolean mOnlyShowFiveStarWorkList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a logged-in user, the program is cleared and no layout is built. Everything
        // below relies on LoginRenlelin for the user id, and on the session key.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            super.onCreate(savedInstanceState);
            Control.getSingleton().programClear(this);
        } else {
            // Registered in the shared context list here and removed in onDestroy. The logged-out
            // branch above never registers, so the add and the remove stay paired.
            OverallSituation.contextList.add(this);
            // The no-title window feature has to be requested before setContentView adds content,
            // which is why it comes first.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.assignment_details);
            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            // Assigned before initView so the static reference is ready when dialogs, toasts and
            // the reply handlers below use it as their Context.
            assignmentDetailsActivity = this;
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            // The header title, like several labels below, switches to different wording when
            // CurrentShowType equals showTypeYoueryuan.
            if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                main_header_name.setText("活动详情");
            } else {
                main_header_name.setText("作业详情");
            }
            main_header_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    percentType = 0;
                    finish();
                }
            });
            initView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving by back, like the header arrow, sets percentType to
        // 0, while opening the photo preview sets it to 1. The event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            percentType = 0;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds every view, wires the click targets to onClick and reads the Status extra, which is 0
     * when missing. It then starts the detail request through initData and only after that creates
     * the MediaPlayer that startV, stopV and voice_stop all share.
     */
    private void initView() {
        // A global download setting is fixed at 2 each time this screen builds its views, before
        // any download can start from here.
        OverallSituation.DOWNLOADFILETYPE = 2;
        assignment_del = (TextView) findViewById(R.id.assignment_del);
        result_item_image = (ImageView) findViewById(R.id.result_item_image);
        result_item_title = (TextView) findViewById(R.id.result_item_title);
        result_item_name = (TextView) findViewById(R.id.result_item_name);
        result_item_ms = (TextView) findViewById(R.id.result_item_ms);
        details_content = (TextView) findViewById(R.id.details_content);
        detail_title = (TextView) findViewById(R.id.content);
        if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
            detail_title.setText("活动内容");
        }
        assignment_lin = (LinearLayout) findViewById(R.id.assignment_lin);
        fl_video = (RelativeLayout)findViewById(R.id.fl_video);
        iv_play =(ImageView)findViewById(R.id.iv_play);
        iv_screenshot =(ImageView)findViewById(R.id.iv_screenshot);
        iv_play.setOnClickListener(this);
        details_gridview = (MyGridView) findViewById(R.id.details_gridview);
        details_iamge = (ImageView) findViewById(R.id.details_iamge);
        details_iamge.setOnClickListener(this);
        send_add_audio_start = (ImageView) findViewById(R.id.send_add_audio_start);
        send_add_audio_start.setOnClickListener(this);
        lv_info = (MyListView) findViewById(R.id.lv_info);
        workStatusText = (TextView)findViewById(R.id.workStatusText);
        btnReSubmitWork = (TextView)findViewById(R.id.btnReSubmitWork);
        starDivide = (LinearLayout) findViewById(R.id.starDivide);
        layoutScoreStared = (LinearLayout) findViewById(R.id.layout_score_stared);
        starLayoutStared = (LinearLayout) findViewById(R.id.starScore_stared);
        staredTeachername = (TextView) findViewById(R.id.stared_teachername);
        staredComment = (TextView) findViewById(R.id.stared_comment);
        starImgStared1 = (ImageView) starLayoutStared.findViewById(R.id.star1);
        starImgStared2 = (ImageView) starLayoutStared.findViewById(R.id.star2);
        starImgStared3 = (ImageView) starLayoutStared.findViewById(R.id.star3);
        starImgStared4 = (ImageView) starLayoutStared.findViewById(R.id.star4);
        starImgStared5 = (ImageView) starLayoutStared.findViewById(R.id.star5);
        btnReSubmitWork.setOnClickListener(this);
        assignment_tx = (TextView) findViewById(R.id.assignment_tx);
        assignment_tx.setOnClickListener(this);
        assignment_tx_layout = (RelativeLayout) findViewById(R.id.assignment_tx_layout);
        if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
            btnReSubmitWork.setText("重新提交活动");
        }
        send_add_audio_content = (RelativeLayout) findViewById(R.id.send_add_audio_content);
        send_add_audio_time = (TextView) findViewById(R.id.send_add_audio_time);
        assignment_name = (TextView) findViewById(R.id.assignment_name);
        // Status drives assignment(). Value 1 shows the submit button instead of the user's work.
        // Values 2 and 3 lower the submitted count by one, and 3 also shows the complement label.
        status = getIntent().getIntExtra("Status", 0);
        Log.e("AssignmentDetails", "status***********status*****" + status);
        initData();
        mMediaPlayer = new MediaPlayer();
        // When either recording reaches its end, voice_stop resets both flags, both play icons and
        // the MusicServer service, so the next tap starts playback again.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                voice_stop();
            }
        });
    }

    /**
     * jsonData holds the whole getHomeworkInfo reply and json holds its Data object, which
     * assignment() and jsonAdapter() read. get_del later overwrites json with the delete reply.
     */
    JSONObject jsonData, json;
    /**
     * Media arrays from the item's Data. fileJSONArray must match what fileAdapter shows, because
     * item clicks index it by list position.
     */
    JSONArray audioJSONArray, imageJSONArray, videoJSONArray, fileJSONArray;
    FileAdapter fileAdapter;
    private ImageView result_item_image, details_iamge;
    private MyGridView details_gridview;
    private MyListView lv_info;
    private TextView result_item_title, details_content, result_item_name, result_item_ms, assignment_name, detail_title;
    private LinearLayout assignment_lin;
    private TextView assignment_xie, assignment_del, assignment_tx;
    TextView complement;
    private MyListView send_myzuoye;
    RelativeLayout assignment_tx_layout;
    private ZuoYeAdapter zuoyeAdapter;

    /**
     * Data object of the getHomeworkSubmitInfo reply. ZuoYeAdapter reads it on every getView, so
     * it must be set before that adapter is attached, as get_SubmitInfo does.
     */
    private JSONObject jsonCommit;
    GridviewAdapter gridviewAdapter;

    /**
     * Lays out the item's media from json, which get_data must have set. Images choose one of
     * three layouts by count: none hides both views, one loads into details_iamge, and two or more
     * fill imageArrayList for the grid. Every image also becomes a PhotoModel in selected, the
     * list handed to the photo preview. Audios, Videos and Attachments each show their section
     * only when non-empty, using only the first audio and first video. A JSONException skips every
     * section after the failing key.
     */
    private void jsonAdapter() {
        try {
            imageJSONArray = json.optJSONArray("Images");
            Log.e("AssignmentDetails", "UserAdapter***********imageJSONArray*****" + imageJSONArray.length());
            int size = imageJSONArray.length();
            switch (size) {
                case 0:
                    details_gridview.setVisibility(View.GONE);
                    details_iamge.setVisibility(View.GONE);
                    break;
                case 1:
                    Log.e("AssignmentDetails", "1111***********imageJSONArray*****");
                    CommonUtil.getInstance().setHttpImage2(AssignmentDetailsActivity.this, imageJSONArray.getJSONObject(0).getString("ResPath"), details_iamge);
                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setOriginalPath(imageJSONArray.getJSONObject(0).getString("ResPath"));
                    selected.add(photoModel);
                    details_iamge.setVisibility(View.VISIBLE);
                    details_gridview.setVisibility(View.GONE);
                    break;
                default:
                    details_gridview.setVisibility(View.VISIBLE);
                    details_iamge.setVisibility(View.GONE);
                    for (int i = 0; i < imageJSONArray.length(); i++) {
                        JSONObject jsonObject = imageJSONArray.getJSONObject(i);
                        imageArrayList.add(jsonObject.getString("ResPath"));
                        PhotoModel photoModel1 = new PhotoModel();
                        photoModel1.setOriginalPath(jsonObject.getString("ResPath"));
                        selected.add(photoModel1);
                    }
                    gridviewAdapter = new GridviewAdapter();
                    details_gridview.setAdapter(gridviewAdapter);
                    break;
            }
            audioJSONArray = json.getJSONArray("Audios");
            if (audioJSONArray.length() > 0) {
                // Only the first audio is used. Its file name, the last segment of ResPath, is the
                // cache name under IMAGEPATH that the play button checks before playing or
                // downloading.
                audio_resid = audioJSONArray.getJSONObject(0).getString("ResPath");
                audio_duration_second = audioJSONArray.getJSONObject(0).getInt("VideoDuration");
                send_add_audio_content.setVisibility(View.VISIBLE);
                String[] audioSTR = audio_resid.split("/");
                audio_name = audioSTR[audioSTR.length - 1];
                // Durations over 60 seconds are shown as minutes and seconds: 75 gives 1'15",
                // while exactly 60 stays 60".
                if (audio_duration_second > 60) {
                    send_add_audio_time.setText(audio_duration_second / 60 + "'" + audio_duration_second % 60 + "\"");
                } else {
                    send_add_audio_time.setText(audio_duration_second + "\"");
                }
            } else {
                send_add_audio_content.setVisibility(View.GONE);
            }
            videoJSONArray = json.getJSONArray("Videos");
            if(videoJSONArray.length()>0){
                // videoPath feeds the iv_play click. With no video it keeps its empty default and
                // the frame is hidden.
                videoPath =  videoJSONArray.getJSONObject(0).getString("ResPath");
                fl_video.setVisibility(View.VISIBLE);
                CommonUtil.getInstance().setHttpImage2(AssignmentDetailsActivity.this, videoJSONArray.getJSONObject(0).getString("LogoPath"), iv_screenshot);
            }else{
                fl_video.setVisibility(View.GONE);
            }

            // Attachment rows come from FileAdapter, and ItemClickListener reads the same
            // fileJSONArray by position, so both must be set from the same array.
            fileJSONArray = json.getJSONArray("Attachments");
            if (fileJSONArray.length() > 0) {
                fileAdapter = new FileAdapter();
                fileAdapter.setData(fileJSONArray);
                lv_info.setAdapter(fileAdapter);
                lv_info.setOnItemClickListener(new ItemClickListener());
                lv_info.setVisibility(View.VISIBLE);
            } else {
                lv_info.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the submission side of the screen from MustSubmit and status. Items that need no
     * submission are only marked read. With status 1, the empty state and the submit button
     * appear. Any other status requests the user's submission and either shows the class submit
     * count from this reply or asks for the five-star list, depending on AllowWatch. It runs in
     * get_data before jsonAdapter, so a JSONException here, such as a missing AllowWatch key, also
     * skips the media layout.
     */
    private void assignment() throws JSONException {
        if (json.getBoolean("MustSubmit")) {
            if (status == 1) {
                no_submission = (TextView) findViewById(R.id.no_submission);
                no_submission.setVisibility(View.VISIBLE);
                assignment_lin.setVisibility(View.GONE);
                assignment_xie = (TextView) findViewById(R.id.assignment_xie);
                assignment_xie.setOnClickListener(this);
                assignment_xie.setVisibility(View.VISIBLE);
                if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                    assignment_xie.setText("提交活动");
                }
            } else {
                if (status == 3) {
                    complement = (TextView) findViewById(R.id.complement);
                    complement.setVisibility(View.VISIBLE);
                }
                if (json.getBoolean("AllowWatch")) {
                    JSONArray readS = json.getJSONArray("SubmitAndUnSubmitCount");
                    // The class id from the study school info picks the matching row of
                    // SubmitAndUnSubmitCount. Without a match, both counts stay 0.
                    long classid = MarsControl.getSingleton().studySchoolInfoResponse.getClassid();
                    int count = 0;
                    int submit = 0;
                    for (int i = 0; i < readS.length(); i++) {
                        JSONObject infoObject = readS.getJSONObject(i);
                        if (infoObject.getLong("ClassID") == classid) {
                            count = infoObject.getInt("AllStudentCount");
                            submit = infoObject.getInt("SubmitedCount");
                            break;
                        }
                    }
                    // Worked example: AllStudentCount 30, SubmitedCount 12 and status 2 give count
                    // 29 and submit 11, shown as (11/29). Status 1 never reaches here, so only
                    // statuses 2 and 3 lower submit. Both values are floored at 0, so an unmatched
                    // class shows (0/0).
                    count -= 1;
                    if (count < 0) {
                        count = 0;
                    }
                    if (status == 2 || status == 3) {
                        submit -= 1;
                    }
                    if (submit < 0) {
                        submit = 0;
                    }
                    assignment_tx_layout.setVisibility(View.VISIBLE);
                    if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                        assignment_tx.setText("同学活动(" + submit + "/" + count + ")");
                    } else {
                        assignment_tx.setText("同学作业(" + submit + "/" + count + ")");
                    }
                } else {
                    // The flag is set before the request so that a later tap on assignment_tx
                    // passes it on. The button itself becomes visible only once the five-star
                    // reply has entries.
                    mOnlyShowFiveStarWorkList = true;
                    getFiveStarWorkList();
                }
                // Requested for every status other than 1 on items that must be submitted, whether
                // or not AllowWatch is set.
                getHomeworkSubmitInfo();
            }
        } else {
            setHomeworkRead();
        }
    }

    /**
     * Posts the getHomeworkStudentList query for this item and the user's class with fixed
     * SubmitStatus, AppraiseStatus and OrderBy filters, and the reply returns as message 7. map is
     * cleared first because it still holds the detail request's keys. getHomeworkSubmitInfo reuses
     * map without clearing it, so its request also carries these extra keys.
     */
    private void getFiveStarWorkList()
    {
        map.clear();
        map.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "2");
        map.put("ItemId", informid + "");
        map.put("ClassId", MarsControl.getSingleton().studySchoolInfoResponse.getClassid() + "");
        map.put("SubmitStatus", "1");
        map.put("AppraiseStatus", "3");
        map.put("OrderBy", "3");
        final String url = ClientConnImp.getSingleton().NetQueryWebApi("schoolhomework", "getHomeworkStudentList");
        Log.e("debug", "getHomeworkStudentList url=" + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 7, 7);
            }
        }).start();
    }

    /**
     * Counts the entries in Data and shows assignment_tx with that total, so 4 returned works read
     * (4). A false Result, a missing Data key or an empty list leaves the button as it was.
     * Parsing runs on the UI thread, and any exception is only printed.
     */
    private void getDataFiveStarWorkList(final String  data)
    {
        Log.e("trace", "getDataFiveStarWorkList data=" + data);
        AssignmentDetailsActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(!jsonObject.getBoolean("Result") || !jsonObject.has("Data")) {
                        return;
                    }

                    // This local array shadows the data parameter, which is no longer needed once
                    // it has been parsed.
                    JSONArray data = jsonObject.getJSONArray("Data");
                    if (data.length() == 0) {
                        return;
                    }

                    int totalCount = data.length();
                    assignment_tx_layout.setVisibility(View.VISIBLE);
                    if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                        assignment_tx.setText("五星活动" + "(" + totalCount + ")");
                    } else {
                        assignment_tx.setText("五星作业" + "(" + totalCount + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Used only when the item needs no submission. It posts setHomeworkRead with its own mapRead,
     * leaving map untouched, and the reply arrives as message 6, which only logs the result.
     */
    private void setHomeworkRead() {
        mapRead.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
        mapRead.put("SessionKey", MarsControl.getSingleton().sessionKey);
        mapRead.put("OS", "2");
        mapRead.put("ItemId", informid + "");
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = ClientConnImp.getSingleton().NetQueryWebApi("schoolhomework",
                        "setHomeworkRead");
                Log.e("AssignmentDetails", "getHomeworkSubmitInfo==url===" + url);
                Log.e("AssignmentDetails", "mapRead ItemId=====" + mapRead.get("ItemId"));
                OkhttpRequest.getInstance().postInit(url, mHandler, mapRead, 6, 6);
            }
        }).start();
    }

    /**
     * Posts getHomeworkSubmitInfo for this item, and the reply arrives as message 5 for
     * get_SubmitInfo. The keys put here overwrite same-named entries already in map.
     */
    private void getHomeworkSubmitInfo() {
        map.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "2");
        map.put("ItemId", informid + "");
        final String url = ClientConnImp.getSingleton().NetQueryWebApi("schoolhomework", "getHomeworkSubmitInfo");
        Log.e("debug", "getHomeworkSubmitInfo url=" + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 5, 5);
            }
        }).start();
    }

    /**
     * View holder kept in each grid cell's tag so recycled cells skip findViewById.
     */
    class Holder1 {
        private ImageView members_item_face, members_item_delete;
    }

    /**
     * Grid over the item's image URLs in imageArrayList. Cell i shows imageArrayList[i] and opens
     * the preview on selected at index i, which lines up because jsonAdapter fills both lists in
     * the same order.
     */
    public class GridviewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder1 holder = null;
            if (convertView == null) {
                holder = new Holder1();
                convertView = LayoutInflater.from(AssignmentDetailsActivity.this).inflate(
                        R.layout.album_list_item, null);
                holder.members_item_face = (ImageView) convertView
                        .findViewById(R.id.members_item_face);
                holder.members_item_delete = (ImageView) convertView
                        .findViewById(R.id.members_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (Holder1) convertView.getTag();
            }
            CommonUtil.getInstance().setHttpImage2(AssignmentDetailsActivity.this, imageArrayList.get(position), holder.members_item_face);
            // The album cell layout carries a delete badge, and this read-only grid always hides
            // it.
            holder.members_item_delete.setVisibility(View.GONE);
            holder.members_item_face.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    percentType = 1;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", selected);
                    bundle.putInt("type", 1);
                    bundle.putInt("position", position);
                    CommonUtils.launchActivity(AssignmentDetailsActivity.this, PhotoPreviewActivity.class, bundle);
                }
            });
            return convertView;
        }
    }

    class HolderMy {
        private ImageView members_item_face, members_item_delete;
    }

    /**
     * Same grid for the user's submitted images, backed by imageArrayList_my and selected_my.
     * ZuoYeAdapter rebuilds those two lists together, with duplicates removed, so their indexes
     * keep matching.
     */
    public class MyGridviewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageArrayList_my.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderMy holder = null;
            if (convertView == null) {
                holder = new HolderMy();
                convertView = LayoutInflater.from(AssignmentDetailsActivity.this).inflate(
                        R.layout.album_list_item, null);
                holder.members_item_face = (ImageView) convertView
                        .findViewById(R.id.members_item_face);
                holder.members_item_delete = (ImageView) convertView
                        .findViewById(R.id.members_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (HolderMy) convertView.getTag();
            }
            CommonUtil.getInstance().setHttpImage2(AssignmentDetailsActivity.this, imageArrayList_my.get(position), holder.members_item_face);
            holder.members_item_delete.setVisibility(View.GONE);
            holder.members_item_face.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    percentType = 1;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", selected_my);
                    bundle.putInt("type", 1);
                    bundle.putInt("position", position);
                    CommonUtils.launchActivity(AssignmentDetailsActivity.this, PhotoPreviewActivity.class, bundle);
                }
            });
            return convertView;
        }
    }

    int audio_duration_second;
    String audio_name, audio_resid;

    /**
     * Stops whatever the shared player is playing but resets only isMyAudio and the own-recording
     * icon, leaving isAudio and the teacher icon as they are. Called before opening the class list
     * and from the own-recording toggle.
     */
    private void stopV() {
        isMyAudio = false;
        if (view != null) {
            view.setImageResource(R.drawable.upload_icon_voice_nor_new);
        }
        // Stop followed by reset leaves the player idle, ready for the next startV.
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        Intent intent = new Intent(AssignmentDetailsActivity.this, MusicServer.class);
        stopService(intent);
    }

    @Override
    protected void onDestroy() {
        // Playback and the MusicServer service are stopped when the teacher's or the user's own
        // audio plays, and the player is released (it exists only after a login).
        if(isAudio || isMyAudio){
            voice_stop();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        this.main_header = null;
        this.main_header_back = null;
        this.main_header_name = null;
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }
    private Intent intent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_header_function:
                new SchoolDialogSure(assignmentDetailsActivity, R.style.dialog, 3).show();
                break;
            case R.id.assignment_tx:
                stopV();
                // Playback stops before the class list opens. classid is the value parsed in
                // get_SubmitInfo, so it is 0 until that reply arrives, and
                // mOnlyShowFiveStarWorkList tells the list which mode to use.
                intent = new Intent(AssignmentDetailsActivity.this, AssignmentClassDetailsActivity.class);
                if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                    intent.putExtra("name", "同学活动");
                } else {
                    intent.putExtra("name", "同学作业");
                }
                intent.putExtra("classid", classid);
                intent.putExtra("workid", informid);
                intent.putExtra("onlyShowFiveStarWorkList", mOnlyShowFiveStarWorkList);
                startActivity(intent);
                break;
            case R.id.assignment_xie:
                // The submit button opens SendAssignmentActivity with type 1, while
                // btnReSubmitWork below opens the same screen with type 3.
                intent = new Intent(AssignmentDetailsActivity.this, SendAssignmentActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("workid", informid);
                startActivity(intent);
                break;
            case R.id.details_iamge:
                percentType = 1;
                // Opens the preview on the whole selected list without a position, unlike the grid
                // cells, which pass one.
                Bundle bundle= new Bundle();
                bundle.putSerializable("photos", selected);
                CommonUtils.launchActivity(assignmentDetailsActivity,PhotoPreviewActivity.class, bundle);
                break;
            case R.id.send_add_audio_start: //播放老师录音
                // Acts as a toggle. While the teacher recording plays, a tap stops everything.
                // Otherwise any own-recording state is cleared, then the cached file under
                // IMAGEPATH is played, or downloaded with id 1, which routes the finished download
                // to handler case 1 through OnDownLoadFileFinish.
                if(isAudio){
                    voice_stop();
                }else{
                    isMyAudio = false;
                    if (view != null) {
                        view.setImageResource(R.drawable.upload_icon_voice_nor_new);
                    }
                    if (!new File(OverallSituation.IMAGEPATH + audio_name).exists()) {
                        LoadProgressDialog.createDialog(assignmentDetailsActivity);
                        LoadProgressDialog.customProgressDialog.setCloseable(1);
                        LoadProgressDialog.customProgressDialog.setTextName("正在下载语音，请稍后...");
                        ClientConnImp.getSingleton().NetDownloadWebFile(audio_resid, null, OverallSituation.IMAGEPATH + audio_name, 0,"1");
                    } else {
                        isAudio = true;
                        startV(send_add_audio_start, audio_name);
                    }
                }
                break;
            case R.id.btnReSubmitWork:
                intent = new Intent(AssignmentDetailsActivity.this, SendAssignmentActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("workid", informid);
                startActivity(intent);
                break;

            case R.id.iv_play:
                // Off Wi-Fi a confirmation dialog comes first, and only its positive button starts
                // the video. On Wi-Fi the player opens directly.
                if (!CommonUtils.isWifi(assignmentDetailsActivity)) {
                    showDialog("您正在使用2G/3G/4G 网络", "观看视频可能会消耗不少流量，建议在WiFi状态下观看", videoPath);
                } else {
                    gotoPlay(videoPath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播放录音
     * @param view
     * @param audio_name
     */
    private void startV(ImageView view,String audio_name) {
        // The icon switches to its playing state before loading. reset is needed because
        // setDataSource works only on an idle player, and prepare blocks until the local file is
        // ready. Any failure, such as a missing file, is printed, while the icon and the caller's
        // flag stay as set.
        view.setImageResource(R.drawable.upload_icon_voice_on_new);
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(OverallSituation.IMAGEPATH + audio_name);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // MusicServer runs alongside playback and is stopped again in stopV and voice_stop.
            Intent intent = new Intent(AssignmentDetailsActivity.this, MusicServer.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 4G播放提示
     * @param title
     * @param message
     * @param url
     */
    protected void showDialog(String title, String message,final String url) {
        // Builds the dialog on the static activity reference with a centred custom title (40 px
        // top padding, 17 sp). The positive button continues to gotoPlay with the given url, and
        // the neutral button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(assignmentDetailsActivity);
        TextView titleView = new TextView(assignmentDetailsActivity);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setPadding(0,40,0,0);
        titleView.setTextColor(ContextCompat.getColor(assignmentDetailsActivity, R.color.font_color_black));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        titleView.setText(title);
        builder.setCustomTitle(titleView).setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoPlay(url);
            }

        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 跳转到播放页面
     * @param url
     */
    private void gotoPlay(String url) {
        Intent intent = null;
        // Devices on API 21 or newer use ClassSpaceVideoPlayActivity_2 and older ones use
        // ClassSpaceVideoPlayActivityLowerVersion. Both receive the path in the videoPath extra.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            intent = new Intent(assignmentDetailsActivity, ClassSpaceVideoPlayActivity_2.class);
        }else{
            intent = new Intent(assignmentDetailsActivity, ClassSpaceVideoPlayActivityLowerVersion.class);
        }
        intent.putExtra("videoPath", url);
        startActivity(intent);
    }


    /**
     * Full stop used on completion, by the teacher toggle and in onDestroy. It clears both flags
     * and resets the teacher button, plus the own-recording button when one was tapped. It then
     * stops and resets the player and stops MusicServer.
     */
    private void voice_stop() {
        isAudio = false;
        isMyAudio = false;
        send_add_audio_start.setImageResource(R.drawable.upload_icon_voice_nor_new);
        if (view != null) {
            view.setImageResource(R.drawable.upload_icon_voice_nor_new);
        }
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        Intent intent = new Intent(AssignmentDetailsActivity.this, MusicServer.class);
        stopService(intent);
    }

    /**
     * The own-recording play button from the submission row's last tap. It stays null until such a
     * tap, which is why every icon reset checks it first.
     */
    ImageView view;
    /**
     * Single entry point for network replies and download completions, keyed by msg.what. Codes 4
     * to 7 carry the reply string in msg.obj and match the codes passed to postInit. Codes 1 to 3
     * carry no payload and match the id strings given to NetDownloadWebFile.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 播放老师录音
                    isAudio = true;
                    startV(send_add_audio_start, audio_name);
                    break;
                case 2: // 文件
                    CommonUtil.getInstance().openFilePath(assignmentDetailsActivity, file_resid);
                    break;
                case 3: // 播放我的录音
                    isMyAudio = true;
                    startV(view, audio_name_my);
                    break;
                case 4: // 详情
                    String data_details = (String) msg.obj;
                    get_data(data_details);
                    break;
                case 5: // 获取家长的提交状态
                    String data_parent = (String) msg.obj;
                    get_SubmitInfo(data_parent);
                    break;
                case 6: // 设置已读
                    final String data_read = (String) msg.obj;
                    Log.e("AssignmentDetails", "设置已读==data===" + data_read);
                    // The read reply only affects the log, so a Result of true or false changes
                    // nothing on screen.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(data_read);
                                if (jsonObject.getBoolean("Result")) {
                                    Log.e("AssignmentDetails", "设置已读==data===ok");
                                } else {
                                    Log.e("AssignmentDetails", "设置已读==data===error");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 7: // 获取五星作业列表
                    final String dataFiveStarStudentList = (String) msg.obj;
                    getDataFiveStarWorkList(dataFiveStarStudentList);
                    break;
            }

            // Runs for every code, including download completions, whose dialog
            // OnDownLoadFileFinish has already dismissed.
            loadingFinish();// 取消Dialog
        }
    };

    /**
     * Shows the shared progress dialog. loadingFinish dismisses whatever dialog LoadProgressDialog
     * currently holds, and does nothing when none was ever created.
     */
    private void loading() {
        LoadProgressDialog.createDialog(AssignmentDetailsActivity.this);
    }

    private void loadingFinish() {
        if (LoadProgressDialog.customProgressDialog != null) {
            LoadProgressDialog.customProgressDialog.dismiss();
        }
    }

    /**
     * Request body for the detail, submit-info and five-star queries. Only getFiveStarWorkList
     * clears it.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Separate body used only by setHomeworkRead.
     */
    private Map<String, String> mapRead = new HashMap<>();
    /**
     * Item id from the informid extra, 0 when missing. It is sent as ItemId with every request and
     * passed as workid to the next screens.
     */
    private int informid = 0;

    /**
     * Reads the item id, shows the loading dialog and posts getHomeworkInfo on a worker thread.
     * The reply returns as message 4 and is parsed by get_data, which starts the rest of the
     * request chain.
     */
    private void initData() {
        informid = getIntent().getIntExtra("informid", 0);
        Log.e("AssignmentDetails", "informid== ===" + informid);
        loading();
        map.put("UserId", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid() + "");
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "2");
        map.put("ItemId", informid + "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ClientConnImp.getSingleton().NetQueryWebApi("schoolhomework", "getHomeworkInfo");
                Log.e("AssignmentDetails", "getHomeworkInfo==url===" + url);
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 4, 4);
            }
        }).start();
    }

    /**
     * Parses the item reply on the UI thread. On Result true it fills the title, the subject icon
     * chosen from the subjectid extra, the deadline line and the content, then runs assignment()
     * and jsonAdapter() in that order. On Result false a timeout toast appears. A JSONException
     * skips everything after the failing key, and the dialog is dismissed in every case.
     */
    private void get_data(final String data) {
        Log.e("AssignmentDetails", "getTeacherHomeworkDetail==data===" + data);
        AssignmentDetailsActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    jsonData = new JSONObject(data);
                    if (jsonData.getBoolean("Result")) {
                        json = jsonData.getJSONObject("Data");
                        result_item_title.setText(json.getString("Title"));
                        result_item_image.setImageDrawable(assignmentDetailsActivity.getResources().getDrawable(CommonUtil.getInstance().getHomeWorkNew(getIntent().getStringExtra("subjectid"))));
                        // The deadline line appears only for items that must be submitted. It
                        // shows either the passed text or the ClosingTime string, depending on
                        // isTimePassed.
                        if (json.getBoolean("MustSubmit")) {
                            if (isTimePassed(json.getString("ClosingTime"))) {
                                result_item_ms.setText("已过提交时间。");
                            } else {
                                result_item_ms.setText("提交时间：" + json.getString("ClosingTime") + "前");
                            }
                        } else {
                            result_item_ms.setVisibility(View.GONE);
                        }
                        // An empty Content string hides the text view instead of leaving a blank
                        // block.
                        if (json.getString("Content").equals("")) {
                            details_content.setVisibility(View.GONE);
                        } else {
                            details_content.setText(json.getString("Content"));
                            details_content.setVisibility(View.VISIBLE);
                        }
                        assignment();
                        jsonAdapter();
                    } else {
                        Toast.makeText(assignmentDetailsActivity, "网络超时！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingFinish();// 取消Dialog
            }
        });
    }

    /**
     * Compares the deadline with now using only month, day, hour and minute. Both are parsed with
     * the same MM-dd HH:mm pattern, so the year never counts. For example, 03-10 18:00 checked at
     * 03-11 09:00 is passed, while 12-31 23:00 checked at 01-02 08:00 is not. Text the pattern
     * cannot parse is logged and counts as not passed.
     */
    private boolean isTimePassed(String time) {
        boolean passed = false;
        SimpleDateFormat sdformat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        String date = sdformat.format(new Date());// 当前时间
        try {
            Date start = sdformat.parse(time);
            Date now = sdformat.parse(date);
            if (start.getTime() < now.getTime()) {
                passed = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return passed;
    }

    /**
     * Public entry that deletes this item with a GET on deleteHomework, passing the item id as the
     * id query parameter, on a new thread. The result string goes to get_del, which switches to
     * the UI thread. The worker thread prepares a Looper before that call and enters Looper.loop
     * after it.
     */
    public void returnDel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String baseUrl = ClientConnImp.getSingleton().NetQueryWebApi("homework", "deleteHomework") + "?id=" + informid;
                String c = OkhttpRequest.getInstance().httpGetCookieString(baseUrl);
                Looper.prepare();
                get_del(c);
                Looper.loop();
            }
        }).start();
    }

    /**
     * A code of 200 shows a confirmation, calls setDelData on AssignmentActivity and closes this
     * screen. Any other code shows a failure toast. Any exception, including unparseable or null
     * data, shows the timeout toast. The parsed reply replaces json.
     */
    private void get_del(final String data) {
        AssignmentDetailsActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    json = new JSONObject(data);
                    if (json.getInt("code") == 200) {
                        Toast.makeText(assignmentDetailsActivity, "删除成功", Toast.LENGTH_SHORT).show();
                        AssignmentActivity.assignmentActivity.setDelData();
                        finish();
                    } else {
                        Toast.makeText(assignmentDetailsActivity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(assignmentDetailsActivity, "网络超时！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Parses the submission reply on the UI thread, keeps its Data in jsonCommit, stores the class
     * id and shows the user's work panel. A graded submission (hasAppraise) shows the teacher, the
     * grading time, the comment and the stars. An ungraded one shows the resubmit button instead.
     * The one-row ZuoYeAdapter is attached last because it reads jsonCommit, and a false Result
     * shows the timeout toast.
     */
    private void get_SubmitInfo(final String data) {
        Log.e("AssignmentDetails", "getHomeworkSubmitInfo==data===" + data);
        AssignmentDetailsActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonSubmit = new JSONObject(data);
                    if (jsonSubmit.getBoolean("Result")) {
                        jsonCommit = jsonSubmit.getJSONObject("Data");
                        // ClassId arrives as a string and is parsed to int. It becomes the classid
                        // extra for the class list screen.
                        classid = Integer.parseInt(jsonCommit.getString("ClassId"));
                        assignment_lin.setVisibility(View.VISIBLE);
                        if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                            assignment_name.setText("我的活动");
                        }else{
                            assignment_name.setText("我的作业");
                        }
                        if (jsonCommit.getBoolean("hasAppraise")) {
                            workStatusText.setVisibility(View.VISIBLE);
                            layoutScoreStared.setVisibility(View.VISIBLE);
                            starDivide.setVisibility(View.VISIBLE);
                            staredTeachername.setText(jsonCommit.getString("teacher_name") + " 批改于" + jsonCommit.getString("appraise_time"));
                            if (jsonCommit.getString("comment").length() == 0 || jsonCommit.getString("comment") == null) {
                                // An empty comment is replaced by a fixed placeholder text.
                                staredComment.setText("无");
                            } else {
                                staredComment.setText(jsonCommit.getString("comment"));
                            }
                            int star = jsonCommit.getInt("star");
                            // The first star images get star1 and the rest get star, so 3 gives
                            // three star1 and two star images. Values outside 1 to 5 leave all
                            // five images unchanged.
                            switch (star) {
                                case 1:
                                    starImgStared1.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared2.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    starImgStared3.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    starImgStared4.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    break;
                                case 2:
                                    starImgStared1.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared2.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared3.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    starImgStared4.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    break;
                                case 3:
                                    starImgStared1.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared2.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared3.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared4.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    break;
                                case 4:
                                    starImgStared1.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared2.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared3.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared4.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star));
                                    break;
                                case 5:
                                    starImgStared1.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared2.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared3.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared4.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    starImgStared5.setImageDrawable(TopActivity.topActivity.getResources().getDrawable(R.drawable.star1));
                                    break;
                            }
                        } else {
                            btnReSubmitWork.setVisibility(View.VISIBLE);
                        }
                        assignment_name.setVisibility(View.VISIBLE);
                        send_myzuoye = (MyListView) findViewById(R.id.send_myzuoye);
                        send_myzuoye.setVisibility(View.VISIBLE);
                        zuoyeAdapter = new ZuoYeAdapter();
                        send_myzuoye.setAdapter(zuoyeAdapter);
                    } else {
                        Toast.makeText(assignmentDetailsActivity, "网络超时！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Always exactly one row: the user's own submission from jsonCommit, with the logged-in user's
     * face and name, submit time, content, first video, first audio and images. The audio and
     * image branches write activity fields (audio_name_my, selected_my, imageArrayList_my), so the
     * play toggle and the previews share that state with the activity.
     */
    public class ZuoYeAdapter extends BaseAdapter {
        // 调整当前项的总数
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int arg0, View convertView, ViewGroup arg2) {
            ZuoYeHolder holder = null;
            if (convertView == null) {
                holder = new ZuoYeHolder();
                convertView = LayoutInflater.from(AssignmentDetailsActivity.this).inflate(
                        R.layout.assignment_my_commit, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.complement = (TextView) convertView.findViewById(R.id.complement);
                holder.details_content = (TextView) convertView.findViewById(R.id.details_content);
                holder.face = (ImageView) convertView.findViewById(R.id.face);
                holder.fl_video = (RelativeLayout) convertView.findViewById(R.id.fl_video);
                holder.send_add_audio_content = (RelativeLayout) convertView.findViewById(R.id.send_add_audio_content);
                holder.iv_screenshot = (ImageView) convertView.findViewById(R.id.iv_screenshot);
                holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
                holder.details_iamge = (ImageView) convertView.findViewById(R.id.details_iamge);
                holder.send_add_audio_start = (ImageView) convertView.findViewById(R.id.send_add_audio_start);
                holder.send_add_audio_time = (TextView) convertView.findViewById(R.id.send_add_audio_time);
                holder.details_gridview = (MyGridView) convertView.findViewById(R.id.details_gridview);
                convertView.setTag(holder);
            } else {
                holder = (ZuoYeHolder) convertView.getTag();
            }
            holder.face.setImageBitmap(CommonUtil.getInstance().getFace(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace()));
            holder.name.setText(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername());
            try {
                holder.date.setText(jsonCommit.getString("Time"));
                // A Status of 3 in the submission also shows the complement label on the row.
                if (jsonCommit.getInt("Status") == 3) {
                    holder.complement.setVisibility(View.VISIBLE);
                }
                holder.details_content.setText(jsonCommit.getString("Content"));
                JSONArray jsonArray_video = jsonCommit.getJSONArray("Videos");
                // Only the first video is used, and its play button runs the same Wi-Fi check as
                // the item video.
                if (jsonArray_video.length() > 0) {
                    final String path = jsonArray_video.getJSONObject(0).getString("ResPath");
                    holder.fl_video.setVisibility(View.VISIBLE);
                    CommonUtil.getInstance().setHttpImage2(AssignmentDetailsActivity.this, jsonArray_video.getJSONObject(0).getString("LogoPath"), holder.iv_screenshot);
                    holder.iv_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!CommonUtils.isWifi(assignmentDetailsActivity)) {
                                showDialog("您正在使用2G/3G/4G 网络", "观看视频可能会消耗不少流量，建议在WiFi状态下观看", path);
                            } else {
                                gotoPlay(path);
                            }
                        }
                    });
                } else {
                    // These two views are set again by the Images switch below, which decides
                    // their final visibility.
                    holder.details_iamge.setVisibility(View.GONE);
                    holder.details_gridview.setVisibility(View.GONE);
                }
                JSONArray jsonArray_my = jsonCommit.getJSONArray("Audios");
                if (jsonArray_my.length() > 0) {
                    audio_resid_my = jsonArray_my.getJSONObject(0).getString("ResPath");
                    audio_duration_second_my = jsonArray_my.getJSONObject(0).getInt("VideoDuration");
                    // Uses the same minute formatting as the item audio, so 130 seconds shows
                    // 2'10".
                    if (audio_duration_second_my > 60) {
                        holder.send_add_audio_time.setText(audio_duration_second_my / 60 + "'" + audio_duration_second_my % 60 + "\"");
                    } else {
                        holder.send_add_audio_time.setText(audio_duration_second_my + "\"");
                    }
                    String[] audioSTR_my = audio_resid_my.split("/");
                    audio_name_my = audioSTR_my[audioSTR_my.length - 1];
                    final ZuoYeHolder audioHolder = holder;
                    holder.send_add_audio_start.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggle for the own recording. A tap while it plays calls stopV.
                            // Otherwise teacher playback state is cleared and this row's button is
                            // remembered in view. The cached file under IMAGEPATH is then played,
                            // or downloaded with id 3, which ends in handler case 3 and startV on
                            // view.
                            if (isMyAudio) {
                                stopV();
                            } else {
                                isAudio = false;
                                send_add_audio_start.setImageResource(R.drawable.upload_icon_voice_nor_new);
                                view = audioHolder.send_add_audio_start;
                                if (!new File(OverallSituation.IMAGEPATH + audio_name_my).exists()) {
                                    LoadProgressDialog.createDialog(assignmentDetailsActivity);
                                    LoadProgressDialog.customProgressDialog.setCloseable(1);
                                    LoadProgressDialog.customProgressDialog.setTextName("正在下载语音，请稍后...");
                                    ClientConnImp.getSingleton().NetDownloadWebFile(audio_resid_my, null, OverallSituation.IMAGEPATH + audio_name_my, 0, "3");
                                } else {
                                    isMyAudio = true;
                                    startV(audioHolder.send_add_audio_start, audio_name_my);
                                }
                            }
                        }
                    });
                    holder.send_add_audio_content.setVisibility(View.VISIBLE);
                } else {
                    holder.send_add_audio_content.setVisibility(View.GONE);
                }
                JSONArray jsonArray = jsonCommit.getJSONArray("Images");
                int size = jsonArray.length();
                switch (size) {
                    case 0:
                        holder.details_gridview.setVisibility(View.GONE);
                        holder.details_iamge.setVisibility(View.GONE);
                        break;
                    case 1:
                        // selected_my is rebuilt on each getView, so binding the single row again
                        // does not pile up entries.
                        selected_my.clear();
                        CommonUtil.getInstance().setHttpImage2(AssignmentDetailsActivity.this, jsonArray.getJSONObject(0).getString("ResPath"), holder.details_iamge);
                        PhotoModel photoModel = new PhotoModel();
                        photoModel.setOriginalPath(jsonArray.getJSONObject(0).getString("ResPath"));
                        selected_my.add(photoModel);
                        holder.details_iamge.setVisibility(View.VISIBLE);
                        // This preview opens without a position and leaves percentType unchanged,
                        // unlike the grid cells.
                        holder.details_iamge.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("photos", selected_my);
                                CommonUtils.launchActivity(assignmentDetailsActivity,PhotoPreviewActivity.class, bundle);
                            }
                        });
                        holder.details_gridview.setVisibility(View.GONE);
                        break;
                    default:
                        selected_my.clear();
                        imageArrayList_my.clear();
                        holder.details_gridview.setVisibility(View.VISIBLE);
                        holder.details_iamge.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Duplicate ResPath values are skipped, so paths a, b, a give two
                            // cells and two PhotoModels. This keeps each grid index equal to its
                            // preview index.
                            if (!imageArrayList_my.contains(jsonObject.getString("ResPath"))) {
                                imageArrayList_my.add(jsonObject.getString("ResPath"));
                                PhotoModel photoModel1 = new PhotoModel();
                                photoModel1.setOriginalPath(jsonObject.getString("ResPath"));
                                selected_my.add(photoModel1);
                            }
                        }
                        MyGridviewAdapter myGridviewAdapter = new MyGridviewAdapter();
                        holder.details_gridview.setAdapter(myGridviewAdapter);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Keeps the submission row's views in its tag, so rebinding the single row reuses them.
     */
    class ZuoYeHolder {
        private TextView name, date, details_content, complement, send_add_audio_time;
        private ImageView face, details_iamge, send_add_audio_start, iv_screenshot, iv_play;
        private RelativeLayout fl_video;
        private MyGridView details_gridview;
        private RelativeLayout send_add_audio_content;
    }

    /**
     * Keeps the icon, name and size views of one attachment row.
     */
    class HolderF {
        private ImageView details_image;
        private TextView details_name, details_size;
    }

    /**
     * Lists class names from classSList. A tap stops own playback and opens the class list for the
     * id at the same position in classIDList. Both lists must therefore keep the same length and
     * order, and every id must be an integer string.
     */
    public class ClassAdapter extends BaseAdapter {
        // 调整当前项的总数
        @Override
        public int getCount() {
            return classSList.size();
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
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ClassHolder holder = null;
            if (convertView == null) {
                holder = new ClassHolder();
                convertView = LayoutInflater.from(AssignmentDetailsActivity.this).inflate(
                        R.layout.send_school_notice_group_item, null);
                holder.group_item_name = (TextView) convertView.findViewById(R.id.group_item_name);
                holder.group_item_face = (ImageView) convertView.findViewById(R.id.group_item_face);
                holder.group_item_face.setVisibility(View.GONE); // 关闭核对
                convertView.setTag(holder);
            } else {
                holder = (ClassHolder) convertView.getTag();
            }
            holder.group_item_name.setText(classSList.get(position));
            holder.group_item_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopV();
                    Intent intent = new Intent(assignmentDetailsActivity, AssignmentClassDetailsActivity.class);
                    intent.putExtra("name", classSList.get(position));
                    intent.putExtra("classid", Integer.parseInt(classIDList.get(position)));
                    intent.putExtra("workid", informid);
                    assignmentDetailsActivity.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    class ClassHolder {
        private TextView group_item_name;
        private ImageView group_item_face;
    }

    private ClassAdapter classAdapter;
    /**
     * Parallel lists read by ClassAdapter, where the name and id at one index describe the same
     * class.
     */
    ArrayList<String> classSList = new ArrayList<>();
    ArrayList<String> classIDList = new ArrayList<>();
    int can_watch = 0;

    private JSONArray classidJson;

    /**
     * Shows the Attachments array passed through setData, which must be called before the adapter
     * is attached because getCount reads its length. Each row gets an icon chosen from ResPath,
     * the FileName and a size label built from FileSize.
     */
    public class FileAdapter extends BaseAdapter {
        JSONArray jsonArray;

        public void setData(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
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
        public View getView(int position, View convertView, ViewGroup arg2) {
            HolderF holder = null;
            if(convertView == null) {
                holder = new HolderF();
                convertView = LayoutInflater.from(AssignmentDetailsActivity.this).inflate(R.layout.evaluation_details_file, null);
                holder.details_image = (ImageView) convertView.findViewById(R.id.details_image);
                holder.details_name = (TextView) convertView.findViewById(R.id.details_name);
                holder.details_size = (TextView) convertView.findViewById(R.id.details_size);
                convertView.setTag(holder);
            } else {
                holder = (HolderF) convertView.getTag();
            }
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                holder.details_image.setImageDrawable(getResources().getDrawable(BitmapUtil.getInstance().attachIcon(jsonObject.getString("ResPath"))));
                holder.details_name.setText(jsonObject.getString("FileName"));
                DecimalFormat format = new DecimalFormat("0.00");
                String result = "";
                // FileSize in bytes becomes kilobytes, and megabytes from 1024 K upward, always
                // with two decimals: 512000 gives 500.00K and 2621440 gives 2.50M.
                double size = jsonObject.getLong("FileSize") / 1024.0;
                if (size < 1024) {
                    result = format.format(size) + "K";
                } else {
                    size = size / 1024;
                    result = format.format(size) + "M";
                }
                holder.details_size.setText(result);
            } catch (JSONException e) {
                Log.e("AssignmentDetails", "JSONException=====");
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Opens attachment arg2 of fileJSONArray, which matches the list position because FileAdapter
     * shows the same array. A copy cached under FILEPATH by the last ResPath segment opens
     * directly, so .../docs/plan.pdf looks for plan.pdf. Otherwise the network status decides: 0
     * shows a dialog asking to connect, 1 downloads at once through updataFile, 2 shows a
     * SchoolDialogSure of type 5, and other values do nothing.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            JSONObject jsonObject_one;
            try {
                jsonObject_one = fileJSONArray.getJSONObject(arg2);
                networkStatus = CommonUtil.getInstance().getNetWorkStatus(assignmentDetailsActivity);
                residFile = jsonObject_one.getString("ResPath");
                String[] fileSTR = residFile.split("/");
                file_resid = fileSTR[fileSTR.length - 1];
                System.out.println("file_resid==" + file_resid);
                if (new File(OverallSituation.FILEPATH + file_resid).exists()) {
                    CommonUtil.getInstance().openFilePath(assignmentDetailsActivity, file_resid);
                } else {
                    switch (networkStatus) {
                        case 0:
                            OverallSituation.dialogSure = new DialogSure(assignmentDetailsActivity,R.style.dialog, "请连接网络。",41);
                            OverallSituation.dialogSure.setCanceledOnTouchOutside(false);
                            OverallSituation.dialogSure.show();
                            break;
                        case 1:
                            updataFile();
                            break;
                        case 2:
                            SchoolDialogSure dialogSure = new SchoolDialogSure(assignmentDetailsActivity,R.style.dialog, 5);
                            dialogSure.setCanceledOnTouchOutside(false);
                            dialogSure.show();
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * residFile and file_resid hold the URL and the cache name of the attachment tapped last.
     * updataFile and handler case 2 read them, so a tap must set them first.
     */
    String residFile = "";
    private int networkStatus = 0;
    private String file_resid = "";
    /**
     * Shows a closeable progress dialog and downloads residFile to FILEPATH plus file_resid with
     * id 2. That id routes completion to handler case 2, which opens the file by the same cache
     * name.
     */
    public void updataFile() {
        LoadProgressDialog.createDialog(assignmentDetailsActivity);
        LoadProgressDialog.customProgressDialog.setCloseable(1);
        LoadProgressDialog.customProgressDialog.setTextName("正在加载，请稍后...");
        ClientConnImp.getSingleton().NetDownloadWebFile(this.residFile, null, OverallSituation.FILEPATH + file_resid, 0,"2");
    }

    /**
     * Completion hook for the downloads started here. It dismisses the progress dialog and turns
     * the id back into a message code: 1 plays the teacher recording, 2 opens the attachment and 3
     * plays the own recording. An id that is not an integer throws NumberFormatException.
     */
    public void OnDownLoadFileFinish(String id) {
        if (LoadProgressDialog.customProgressDialog != null) {
            LoadProgressDialog.customProgressDialog.dismiss();
        }
        mHandler.obtainMessage(Integer.parseInt(id)).sendToTarget();
    }

    private MediaPlayer mMediaPlayer;
    private LinearLayout starDivide, layoutScoreStared;
    private LinearLayout starLayoutStared;
    private TextView workStatusText, btnReSubmitWork;
    private TextView staredTeachername, staredComment;
    private ImageView starImgStared1, starImgStared2, starImgStared3, starImgStared4, starImgStared5;
    private MyListView send_class;
    String videoPath="";
    private RelativeLayout fl_video;
    private ImageView iv_play,iv_screenshot;
    TextView no_submission;

    private int audio_duration_second_my = 0;
    private String audio_name_my = "", audio_resid_my = "";

    private ImageView send_add_audio_start;
    /**
     * isAudio marks teacher playback and isMyAudio marks own playback. Each toggle clears the
     * other flag before starting its own recording.
     */
    private boolean isAudio = false, isMyAudio = false;
    /**
     * Item and own image URLs, with their PhotoModel lists for the preview. Index i of a URL list
     * matches index i of its PhotoModel list, except in the single-image case, where only the
     * PhotoModel list is filled.
     */
    private ArrayList<String> imageArrayList = new ArrayList<>(), imageArrayList_my = new ArrayList<>();
    private ArrayList<PhotoModel> selected = new ArrayList<>(), selected_my = new ArrayList<>();

    private RelativeLayout send_add_audio_content;
    private TextView send_add_audio_time;
    /**
     * Copy of the Status extra, set in initView before initData runs.
     */
    private int status = 0;
    /**
     * Class id from the submission reply, 0 until that reply arrives.
     */
    int classid = 0;
}
