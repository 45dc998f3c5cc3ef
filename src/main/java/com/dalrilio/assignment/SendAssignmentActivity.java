/*
 * Composes new homework (type 0) or a submission for existing homework (any other type; type 3
 * first reloads an earlier submission) from text, up to nine images, one video and one voice
 * recording. Images pass through two compression stages that fill the index-aligned full-size and
 * thumbnail lists shown by GridviewAdapter, and choosing a video clears both lists. Pressing send
 * runs sendNoticeImage, which hands each local attachment to NetUploadFile under a numeric tag.
 * OnUploadFileFinish counts the tagged completions and, once the count reaches uploadNum, builds
 * the Images, Videos and Audios JSON arrays and calls commitHomework. The server reply comes back
 * through mHandler to get_data or get_commitdata, and on success message 3 to handler closes the
 * screen.
 */
package com.dalrilio.assignment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.MyGridView;
import com.renlelin.control.Control;
import com.renlelin.guard.MusicServer;
import com.renlelin.util.BitmapUtil;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.ExtAudioRecorder;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.ClassSpaceVideoPlayActivityLowerVersion;
import com.renlelin.video.ClassSpaceVideoPlayActivity_2;
import com.renlelin.widget.CustomDatePicker;
import com.dalrilio.BaseActivity;
import com.dalrilio.CameraActivity;
import com.dalrilio.RecordVideoActivity;
import com.dalrilio.official.bean.NotificationBean;
import com.dalrilio.official.http.OkhttpRequest;
import com.dalrilio.school.bean.NoticeUserBean;
import com.dalrilio.school.util.SchoolDialogSure;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.syderen.R;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapBatchCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发作业
 **/
public class SendAssignmentActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private RelativeLayout main_header;
    private ImageView main_header_back;
    private TextView main_header_name;

    private RelativeLayout update_photo;
    private LinearLayout album_alpha;
    private Button camera_bt;
    private Button photo_album_bt;
    private Button photo_cancel_bt;
    private Button record_bt; // 录制

    private MyGridView notice_gridview;
    private GridviewAdapter gridviewAdapter;

    private RelativeLayout fl_video; // 视频布局
    private ImageView iv_screenshot; // 视频截图
    private ImageView iv_play; // 播放按钮

    /**
     * Static handle to the live instance, set in onCreate before initView and cleared in
     * onDestroy. Toasts, dialogs, intents and the grid's click handlers use it as their Context,
     * so it must be set before any of them run.
     */
    public static SendAssignmentActivity sendAssignmentActivity;
    /**
     * Set to true by get_data and get_commitdata once the server accepts the send; it is public
     * and not read inside this class.
     */
    public boolean needFinish;

    /**
     * Created only by initDatePicker, which runs only for type 0. time_relative opens it, and in
     * submit mode that row is hidden, so the null field is never reached.
     */
    private CustomDatePicker customDatePicker;

    /**
     * Read from the "type" intent extra in initView. It picks the makeHomework or submitHomework
     * endpoint in commitHomework, and for any non-zero value message 3 also finishes the details
     * screen.
     */
    private int type = 0; // 0 - 发作业，其余为提交作业，3 时先获取已提交的内容

    /**
     * 1 or 0, toggled by the submission switch and sent as MustSubmit. Turning it off also hides
     * the deadline and visibility rows.
     */
    private int isSubmission = 1;
    /**
     * 1 or 0, toggled by the look_homework switch and sent as AllowWatch.
     */
    private int isHomework = 1;

    private TextView assignment_add;
    private TextView assignment_subject;
    private TextView class_subject;
    private EditText notice_title, notice_content;
    /**
     * Watchers that strip disallowed characters from the title and the content as they are typed.
     */
    private EditItemT editItemt;
    private EditItemC editItemc;

    private ImageView submission;
    private RelativeLayout submission_relative;

    private RelativeLayout time_relative;
    private RelativeLayout look_relative;
    private RelativeLayout class_layout;
    private RelativeLayout subject_layout;

    private ImageView look_homework;

    private TextView time_time;

    /**
     * Teaching entries taken from teachSchoolInfoResponse in setInitSubject. setClass reads them
     * again each time the subject changes.
     */
    List<ClientConnSchool.TeachInfo> infos;
    /**
     * Parallel to subject_valueList: index i holds the name of subject id i. setChosenSubject(i)
     * depends on both lists keeping the same order.
     */
    ArrayList<String> subject_nameList = new ArrayList<String>();
    ArrayList<Integer> subject_valueList = new ArrayList<Integer>();
    /**
     * Classes whose subject list contains the current subjectID. setClass appends to it and
     * setChosenSubject clears it first.
     */
    ArrayList<NoticeUserBean> classList = new ArrayList<NoticeUserBean>();
    private int subjectID = 0;
    /**
     * Comma-joined ids of the chosen classes, for example "12,15". For type 0 it overwrites the
     * ClassId request field, and it is reset to "" whenever the subject changes.
     */
    String classID = "";
    StringBuffer stringBuffer;
    StringBuffer stringBufferId;


    /**
     * Rebuilt by originalPath just before the preview screen opens, so it always mirrors
     * photolArrayList at that moment.
     */
    private ArrayList<PhotoModel> selected = new ArrayList<>();
    /**
     * Shared by compressFiles and compressThumbnails; each one replaces it before starting its own
     * batch.
     */
    private String[] photos_source;
    private String videoPath = "";
    /**
     * Written by getVideoThumbnail and uploaded under tag "5" alongside the video.
     */
    private String screenshotPath; // 视频第一帧的地址
    private List<PhotoModel> photos;

    private RelativeLayout send_add_audio;
    private RelativeLayout send_add_audio_content;

    private RelativeLayout audio_gone;
    private RelativeLayout audio_layout;
    private ImageView audio_stop, audio_start;
    private TextView lu_time, luy;

    private ImageView send_add_audio_start;
    private ImageView send_add_audio_del;
    private TextView send_add_audio_time;

    /**
     * Scratch File handle, reassigned every time a recording is deleted.
     */
    private File file;
    /**
     * True while a recorded clip is playing. The play button and onDestroy use it to decide
     * whether voice_stop must run.
     */
    private boolean isAudio = false;
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Path of the current voice clip: a new .wav from lu_audio or a server ResPath from a type 3
     * reload, and "" when there is none.
     */
    private String voice_path = "";

    private ExtAudioRecorder recorder;

    /**
     * Elapsed recording time, advanced by runnable. It also supplies the audio VideoDuration in
     * OnUploadFileFinish (minutes * 60 + seconds, e.g. 1:07 gives 67).
     */
    private int minutes = 0;
    private int seconds = 0;

    /**
     * Created on the thread that builds the activity; runnable is posted on it once per second
     * during recording.
     */
    Handler timehandler = new Handler();

    /**
     * One-second tick that drives the recording clock. When seconds reaches 60 it wraps to 0 and
     * adds a minute, so 0:59 becomes 1:00. On reaching 5 minutes it calls audioStop instead of
     * reposting, which caps a recording at 5:00. audioStop also removes any pending tick, so
     * stopping early ends the chain.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (seconds == 60) {
                seconds = 0;
                minutes++;
            }
            if (minutes == 5) {
                audioStop();
            } else {
                // Pads single-digit seconds, so 1 minute 7 seconds shows "1:07" and 1 minute 12
                // shows "1:12".
                if (seconds > 9) {
                    lu_time.setText(minutes + ":" + seconds);
                } else {
                    lu_time.setText(minutes + ":0" + seconds);
                }
                timehandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a logged-in user the activity only runs super.onCreate and programClear. No
        // layout is set and none of the view fields get assigned.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            super.onCreate(savedInstanceState);
            Control.getSingleton().programClear(this);
        } else {
            // Registered here and removed again in onDestroy.
            OverallSituation.contextList.add(this);
            // A window feature request has to come before setContentView, which is why it sits
            // above super.onCreate and the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.send_assignment);
            CommonUtil.getInstance().setColor(SendAssignmentActivity.this, getResources().getColor(R.color.font_color_white));
            sendAssignmentActivity = this;

            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFinish();
                }
            });

            initView();
        }
    }

    // back 键
    private void setFinish() {
        // While the recording panel is showing, leaving is refused with a toast. Otherwise the
        // choice is handed to SchoolDialogSure with code 9.
        if (audio_layout.getVisibility() == View.VISIBLE) {
            Toast.makeText(SendAssignmentActivity.this, "您正在进行录音操作。", Toast.LENGTH_SHORT).show();
            return;
        } else {
            new SchoolDialogSure(sendAssignmentActivity, R.style.dialog, 9).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to setFinish. The method returns false for every key and never calls
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinish();
        }
        return false;
    }

    /**
     * Binds every view and listener and prepares the recorder. Then it branches on the "type"
     * extra: type 0 sets up the deadline and subject data, while other types hide the teacher-only
     * rows. The grid adapter is attached here, before getMySubmitWorkInfo can start, because the
     * reload path refreshes it.
     */
    private void initView() {
        OverallSituation.UPLOADFILETYPE = 2;
        send_add_audio = (RelativeLayout) findViewById(R.id.send_add_audio);
        send_add_audio.setOnClickListener(this);

        send_add_audio_start = (ImageView) findViewById(R.id.send_add_audio_start);
        send_add_audio_del = (ImageView) findViewById(R.id.send_add_audio_del);
        send_add_audio_time = (TextView) findViewById(R.id.send_add_audio_time);
        send_add_audio_start.setOnClickListener(this);
        send_add_audio_del.setOnClickListener(this);
        send_add_audio_content = (RelativeLayout) findViewById(R.id.send_add_audio_content);
        // When a clip finishes, voice_stop resets the play icon, returns the player to idle and
        // stops MusicServer.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                voice_stop();
            }
        });

        audio_gone = (RelativeLayout) findViewById(R.id.audio_gone);
        audio_layout = (RelativeLayout) findViewById(R.id.audio_layout);
        audio_start = (ImageView) findViewById(R.id.audio_start);
        audio_stop = (ImageView) findViewById(R.id.audio_stop);
        lu_time = (TextView) findViewById(R.id.lu_time);
        luy = (TextView) findViewById(R.id.luy);
        audio_start.setOnClickListener(this);
        audio_stop.setOnClickListener(this);
        audio_gone.setOnClickListener(this);
        initAudio();

        gridviewAdapter = new GridviewAdapter();
        notice_gridview = (MyGridView) findViewById(R.id.notice_gridview);
        notice_gridview.setAdapter(gridviewAdapter);

        update_photo = (RelativeLayout) findViewById(R.id.update_photo);
        album_alpha = (LinearLayout) update_photo.findViewById(R.id.album_alpha);
        camera_bt = (Button) update_photo.findViewById(R.id.camera_bt);
        photo_album_bt = (Button) update_photo.findViewById(R.id.photo_album_bt);
        photo_cancel_bt = (Button) update_photo.findViewById(R.id.photo_cancel_bt);
        record_bt = (Button) update_photo.findViewById(R.id.record_bt);
        // Shown by default. Once any image is in photolArrayList, the add tile's click hides it,
        // so a recorded video is not offered next to images.
        record_bt.setVisibility(View.VISIBLE);
        album_alpha.setOnClickListener(this);
        camera_bt.setOnClickListener(this);
        photo_album_bt.setOnClickListener(this);
        photo_cancel_bt.setOnClickListener(this);
        record_bt.setOnClickListener(this);

        iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);

        fl_video = (RelativeLayout) findViewById(R.id.fl_video);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        findViewById(R.id.iv_del).setOnClickListener(this);

        submission = (ImageView) findViewById(R.id.submission);
        look_homework = (ImageView) findViewById(R.id.look_homework);
        submission_relative = (RelativeLayout) findViewById(R.id.submission_relative);
        time_relative = (RelativeLayout) findViewById(R.id.time_relative);
        look_relative = (RelativeLayout) findViewById(R.id.look_relative);
        subject_layout = (RelativeLayout) findViewById(R.id.subject_layout);
        class_layout = (RelativeLayout) findViewById(R.id.class_layout);

        time_time = (TextView) findViewById(R.id.time_time);

        assignment_add = (TextView) findViewById(R.id.assignment_add);
        assignment_subject = (TextView) findViewById(R.id.assignment_subject);
        class_subject = (TextView) findViewById(R.id.class_subject);

        notice_title = (EditText) findViewById(R.id.notice_title);
        notice_content = (EditText) findViewById(R.id.notice_content);

        if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
            notice_content.setHint("请输入活动内容，500字以内");
        }

        editItemt = new EditItemT();
        editItemc = new EditItemC();

        // Both watchers check only the newly inserted range, from the change start to the cursor.
        notice_title.addTextChangedListener(editItemt);
        notice_content.addTextChangedListener(editItemc);
        // Lets the content field scroll inside a scrolling parent; see onTouch.
        notice_content.setOnTouchListener(this);

        assignment_add.setOnClickListener(this);
        subject_layout.setOnClickListener(this);
        class_layout.setOnClickListener(this);
        submission.setOnClickListener(this);
        time_relative.setOnClickListener(this);
        look_homework.setOnClickListener(this);

        // 0 - 发作业，其余为提交作业
        type = getIntent().getIntExtra("type", 0);

        // Type 0 prepares the deadline picker and subject and class data. Every other type hides
        // the title, subject, class, deadline, must-submit and visibility rows, and only type 3
        // fetches the earlier submission.
        if (type == 0) {
            assignment_add.setText("发送");

            main_header_name.setText("发作业");

            initDatePicker();
            // Needs at least one subject id among the teaching entries, because setInitSubject
            // reads index 0 of subject_valueList.
            setInitSubject();
        } else {
            assignment_add.setText("提交");

            if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
                main_header_name.setText("提交活动");
            } else {
                main_header_name.setText("做作业");
            }
            look_relative.setVisibility(View.GONE);
            time_relative.setVisibility(View.GONE);
            submission_relative.setVisibility(View.GONE);
            notice_title.setVisibility(View.GONE);
            class_layout.setVisibility(View.GONE);
            subject_layout.setVisibility(View.GONE);

            if (type == 3) {
                getMySubmitWorkInfo();
            }
        }
    }

    /**
     * 重新提交几本信息
     */
    private void getMySubmitWorkInfo() {
        // Reuses the shared map without clearing it and fills user, session, OS "2" and ItemId.
        // ItemId comes from the "workid" extra and defaults to 0 when the extra is absent.
        map.put("UserId", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        map.put("SessionKey", MarsControl.getSingleton().sessionKey);
        map.put("OS", "2");
        map.put("ItemId", getIntent().getIntExtra("workid", 0) + "");
        final String url = ClientConnImp.getSingleton().NetQueryWebApi("schoolhomework", "getHomeworkSubmitInfo");
        Log.e("debug", "getHomeworkSubmitInfo url=" + url);
        // The post runs on a worker thread. mHandler's case 4 passes the reply string to
        // getDataMySubmitWorkInfo.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkhttpRequest.getInstance().postInit(url, mHandler, map, 4, 4);
            }
        }).start();
    }

    /**
     * 得到我的作业信息
     */
    private void getDataMySubmitWorkInfo(final String data) {
        // Restores an earlier submission into the form. A false Result or a missing Data object
        // returns without changes. Restored attachments are written straight into audioJSONA,
        // videoJSONA and imageJSONA as already-uploaded descriptors, so only new local files go
        // through the upload step.
        Log.e("debug", "getDataMySubmitWorkInfo data=" + data);
        gridviewAdapter.notifyDataSetChanged();
        // Parsing and every view change happen on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(data);
                    if (!object.getBoolean("Result")) {
                        return;
                    }
                    if (!object.has("Data")) {
                        return;
                    }

                    JSONObject itemJson = object.getJSONObject("Data");

                    notice_content.setText(itemJson.getString("Content"));

                    // Only the first audio is restored. Its ResPath becomes voice_path, and the
                    // audio row is shown without a duration label.
                    if (itemJson.has("Audios")) {
                        JSONArray Audios = itemJson.getJSONArray("Audios");
                        if (Audios.length() > 0) {
                            JSONObject jsonobj = Audios.getJSONObject(0);
                            voice_path = jsonobj.getString("ResPath");
                            send_add_audio_content.setVisibility(View.VISIBLE);
                            JSONObject AudioObject = new JSONObject();
                            AudioObject.put("Resid", jsonobj.getString("ResId"));
                            AudioObject.put("LogoResid", "");
                            // Carries over the server's duration rather than the local minutes and
                            // seconds.
                            AudioObject.put("VideoDuration", jsonobj.getInt("VideoDuration"));
                            AudioObject.put("FileName", "");
                            AudioObject.put("FileExt", "");
                            AudioObject.put("FileSize", 0);
                            audioJSONA.put(AudioObject);
                        }
                    }

                    // Videos are handled before Images on purpose: changeToVideo clears both image
                    // lists, so running it after the images loop would wipe the images just added.
                    if (itemJson.has("Videos")) {
                        JSONArray Videos = itemJson.getJSONArray("Videos");
                        if (Videos.length() > 0) {
                            JSONObject jsonobj = Videos.getJSONObject(0);
                            videoPath = jsonobj.getString("ResPath");
                            // A non-empty LogoPath makes changeToVideo load the remote thumbnail
                            // instead of extracting a frame locally.
                            changeToVideo(jsonobj.getString("LogoPath"));
                            JSONObject VideosObject = new JSONObject();
                            VideosObject.put("Resid", jsonobj.getString("ResId"));
                            VideosObject.put("VideoDuration", 0);
                            VideosObject.put("FileName", "");
                            VideosObject.put("LogoResid", jsonobj.getString("LogoResId"));
                            VideosObject.put("FileExt", "");
                            VideosObject.put("FileSize", 0);
                            videoJSONA.put(VideosObject);
                        }
                    }

                    if (itemJson.has("Images")) {
                        JSONArray myJsonArray = itemJson.getJSONArray("Images");
                        if (myJsonArray.length() > 0) {
                            for (int i = 0; i < myJsonArray.length(); i++) {
                                JSONObject jsonobj = myJsonArray.getJSONObject(i);
                                JSONObject Imagesobj = new JSONObject();
                                Imagesobj.put("Resid", jsonobj.getString("ResId"));
                                // A restored image has no separate thumbnail id, so its ResId
                                // serves as both the full and the logo resource.
                                Imagesobj.put("LogoResid", jsonobj.getString("ResId"));
                                Imagesobj.put("FileExt", "");
                                Imagesobj.put("FileName", "");
                                Imagesobj.put("FileSize", 0);
                                Imagesobj.put("VideoDuration", 0);
                                imageJSONA.put(Imagesobj);

                                // Each image goes into both lists with the same url. This keeps
                                // index i aligned across minphotolArrayList, photolArrayList and
                                // imageJSONA, which the grid's delete handler relies on.
                                NotificationBean bean = new NotificationBean();
                                bean.setAttachment_resid(jsonobj.getString("ResId"));
                                bean.setUrl(jsonobj.getString("ResPath"));
                                minphotolArrayList.add(bean);

                                NotificationBean bean2 = new NotificationBean();
                                bean2.setAttachment_resid(jsonobj.getString("ResId"));
                                bean2.setUrl(jsonobj.getString("ResPath"));
                                photolArrayList.add(bean2);
                            }

                            // 延迟300毫秒后刷新图片列表
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, so the refresh is
                                    // posted back to the UI thread.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            gridviewAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }, 300);
                        }
                    }
                } catch (Exception e) {
                    // Any missing key or wrong type stops parsing here, and whatever was already
                    // applied to the form stays in place.
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the content field can scroll, the parent is told not to intercept touches; the
        // request is released on ACTION_UP. Returning false still lets the EditText handle the
        // event itself.
        if (v.getId() == R.id.notice_content) {
            if (canVerticalScroll(notice_content)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * EditText竖直方向是否可以滚动
     *
     * @param editText 需要判断的EditText
     * @return true：可以滚动
     * false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        // 滚动的距离
        int scrollY = editText.getScrollY();
        // 控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        // 控件實際顯示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        // 控件內容總高度與實際顯示高度的差值
        int scrollDifference = scrollRange - scrollExtent;
        // Zero means the text exactly fills the visible height.
        if (scrollDifference == 0) {
            return false;
        }
        // Example: text height 600 and visible height 400 give a difference of 200. At scrollY 0
        // the check 0 < 199 is true; at scrollY 199, scrollY > 0 is true. Text shorter than the
        // box gives a negative difference, so scrollY 0 yields false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    class EditItemT implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The range from the change start to the cursor is the text just inserted. For
            // example, pasting "ab" at index 3 leaves the cursor at 5, so substring(3, 5) is
            // checked.
            int delstart = notice_title.getSelectionStart();
            String s1 = notice_title.getText().toString().substring(start, delstart);
            if (!s1.equals("")) {
                boolean f = isAllowedText(s1);
                if (!f) {
                    Toast.makeText(sendAssignmentActivity, "禁止输入非法表情!", Toast.LENGTH_SHORT).show();
                    // Deleting re-enters this watcher with an empty range. The equals("") check
                    // skips that pass.
                    notice_title.getText().delete(start, delstart);
                }
            }
        }
    }

    class EditItemC implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as EditItemT, applied to the content field.
            int delstart = notice_content.getSelectionStart();
            String s1 = notice_content.getText().toString().substring(start, delstart);
            if (!s1.equals("")) {
                boolean f = isAllowedText(s1);
                if (!f) {
                    Toast.makeText(sendAssignmentActivity, "禁止输入非法表情!", Toast.LENGTH_SHORT).show();
                    notice_content.getText().delete(start, delstart);
                }
            }
        }
    }

    /**
     * Returns true for an empty string. It returns false at the first character that neither
     * chatasciiString nor chineseString accepts and skips the rest.
     */
    private boolean isAllowedText(String s) {
        boolean b = true;
        for (int i = 0; i < s.length(); i++) {
            char char_one = s.charAt(i);
            if (CommonUtil.getInstance().chatasciiString(char_one)) {
                b = true;
            } else {
                if (CommonUtil.getInstance().chineseString("" + char_one)) {
                    b = true;
                } else {
                    b = false;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * Starts and immediately stops a recording to the fixed caibao.wav path, then deletes the
     * file, so no audio is kept. The recorder field is left holding this instance until lu_audio
     * replaces it.
     */
    private void initAudio() {
        // 录音对象
        String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filePath = rootDir + "/syderen/music/caibao" + ".wav";
        recorder = ExtAudioRecorder.getInstanse(false);
        recorder.recordChat(filePath);
        recorder.stopRecord();
        file = new File(filePath);
        file.delete();
    }

    /**
     * reset returns the player to its idle state, so the next play can call setDataSource again.
     * It also stops the MusicServer started when playback began.
     */
    private void voice_stop() {
        isAudio = false;
        send_add_audio_start.setImageResource(R.drawable.upload_icon_voice_nor_new);
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        Intent intent = new Intent(this, MusicServer.class);
        stopService(intent);
    }

    /**
     * Set by the audio_start click and cleared by audioStop; nothing inside this class reads it.
     */
    public boolean isStartAudio = false;

    /**
     * Ends a recording and labels its length. Over a minute it shows minutes'seconds" without
     * padding, e.g. 2'5" (the 5-minute cap gives 5'0"). Under a minute it shows seconds", e.g.
     * 42". Zero seconds means stopping before the first tick, so the file is deleted and
     * voice_path cleared. In every case the panel is reset, the tick removed and the recorder
     * stopped.
     */
    public void audioStop() {
        Intent intent = new Intent(this, MusicServer.class);
        stopService(intent);
        isStartAudio = false;
        if (minutes > 0) {// 超过一分钟显示分和秒
            send_add_audio_time.setText(minutes + "'" + seconds + "\"");
            send_add_audio_content.setVisibility(View.VISIBLE);
        } else {// 小于一分钟
            if (seconds > 0) {
                send_add_audio_time.setText(seconds + "\"");
                send_add_audio_content.setVisibility(View.VISIBLE);
            } else { // 删除调
                send_add_audio_content.setVisibility(View.GONE);
                file = new File(voice_path);
                file.delete();
                voice_path = "";
                Toast.makeText(sendAssignmentActivity, "语音长度少于1秒，请重新录音。", Toast.LENGTH_SHORT).show();
            }
        }
        lu_time.setText("0:00");
        audio_stop.setVisibility(View.GONE);
        audio_start.setVisibility(View.VISIBLE);
        audio_layout.setVisibility(View.GONE);
        lu_time.setVisibility(View.GONE);
        luy.setVisibility(View.VISIBLE);
        timehandler.removeCallbacks(runnable);
        recorder.stopRecord();
    }

    /**
     * Records only when external storage is mounted. Each recording gets its own .wav name under
     * syderen/music.
     */
    private void lu_audio() {
        // Nothing happens unless external storage is mounted. Each recording gets a fresh name
        // from getPhotoFileName(".wav").
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(SendAssignmentActivity.this, MusicServer.class);
            startService(intent);
            voice_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/music/" + BitmapUtil.getInstance().getPhotoFileName(".wav");
            recorder = ExtAudioRecorder.getInstanse(false);
            recorder.recordChat(voice_path);
            byte[] buff = new byte[1024];
            // A 1024-byte read right after recording starts acts as the capture check: a result
            // below 1 is handled as a missing record permission through stopAudio.
            int readret = recorder.audioRecorder.read(buff, 0, buff.length);
            if (readret < 1) {
                stopAudio();
            } else {
                minutes = 0;
                seconds = 0;
                // audio_gone is disabled so the panel can't be dismissed mid-recording. The
                // send_add_audio click enables it again.
                audio_gone.setEnabled(false);
                audio_start.setVisibility(View.GONE);
                audio_stop.setVisibility(View.VISIBLE);
                luy.setVisibility(View.INVISIBLE);
                lu_time.setVisibility(View.VISIBLE);
                // The first tick comes after one second, matching the 0:00 start.
                timehandler.postDelayed(runnable, 1000);
            }
        }
    }

    // 权限被禁止以后就需要停止服务
    public void stopAudio() {
        // audioStop runs first to stop the service, the tick and the recorder. Then the partial
        // file is deleted and voice_path cleared.
        audioStop();
        file = new File(voice_path);
        file.delete();
        voice_path = "";
        Toast.makeText(sendAssignmentActivity, "录音权限没有开启。", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and its MusicServer only when a clip is actually playing.
        if (isAudio) {
            voice_stop();
        }
        main_header = null;
        main_header_back = null;
        main_header_name = null;
        // Clearing the static handle means the destroyed instance can no longer be reached through
        // it.
        sendAssignmentActivity = null;
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }

    public void captureImage(String imagePath) {
        // The value from getSystemAvailableSize, divided by 1024 twice, must be over 100 before
        // compression starts. The same check guards album picks in onActivityResult.
        if (CommonUtil.getInstance().getSystemAvailableSize() / 1024L / 1024L > 100L) {
            LoadProgressDialog.createDialog(sendAssignmentActivity);
            LoadProgressDialog.customProgressDialog.setCloseable(1);
            LoadProgressDialog.customProgressDialog.setTextName("正在处理图片，请稍后...");
            // A non-empty imagePath makes compressFiles ignore its list argument, so null is
            // passed here.
            compressFiles(null, imagePath);
        } else {
            Toast.makeText(sendAssignmentActivity, "当前储存空间不足,无法发送图片！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First stage of image handling. A non-empty imagePath compresses just that file; otherwise
     * every picked photo is used, so photos may be null only when imagePath is set. Each output
     * path is appended to photolArrayList until it holds 9. For example, with 7 already present
     * and 4 picked, 2 are added. The outputs then go on to compressThumbnails.
     */
    private void compressFiles(List<PhotoModel> photos, final String imagePath) {
        Tiny.BatchFileCompressOptions options = new Tiny.BatchFileCompressOptions();
        if (!TextUtils.isEmpty(imagePath)) {
            photos_source = new String[1];
            photos_source[0] = imagePath;
        } else {
            photos_source = new String[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                photos_source[i] = photos.get(i).getOriginalPath();
            }
        }
        Tiny.getInstance().source(photos_source).batchAsFile().withOptions(options).batchCompress(new FileWithBitmapBatchCallback() {
            @Override
            public void callback(boolean isSuccess, Bitmap[] bitmap, String[] outfile) {
                if (isSuccess) {
                    for (String outpath : outfile) {
                        Log.e("yang", "max out:" + outpath);
                        NotificationBean bean = new NotificationBean();
                        bean.setAttachment_resid(outpath);
                        if (photolArrayList.size() >= 9) {
                            break;
                        }
                        photolArrayList.add(bean);
                    }
                    compressThumbnails(outfile, imagePath);
                } else {
                    Log.e("yang", "Tiny compress failer");
                    // Message 1 closes the progress dialog; the grid keeps what it had.
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        });
    }

    private void compressThumbnails(String[] outfile, final String imagePath) {
        Tiny.BatchFileCompressOptions options = new Tiny.BatchFileCompressOptions();
        // Smaller target for the grid thumbnails than the default options used in compressFiles.
        options.size = 50;

        // For a single camera image the original file is compressed again. For album picks the
        // first stage's outputs become the input.
        if (!TextUtils.isEmpty(imagePath)) {
            photos_source = new String[1];
            photos_source[0] = imagePath;
        } else {
            photos_source = outfile;
        }

        Tiny.getInstance().source(photos_source).batchAsFile().withOptions(options).batchCompress(new FileWithBitmapBatchCallback() {
            @Override
            public void callback(boolean isSuccess, Bitmap[] bitmap, String[] outfile) {
                if (isSuccess) {
                    for (String outpath : outfile) {
                        Log.e("yang", "compressThumbnails out:" + outpath);
                        // Thumbnails stop at 9, the same cap compressFiles applies to the
                        // full-size list, which keeps the two lists the same length.
                        if (minphotolArrayList.size() >= 9) {
                            break;
                        }
                        NotificationBean bean = new NotificationBean();
                        bean.setAttachment_resid(outpath);
                        minphotolArrayList.add(bean);
                    }

                    // Message 1 refreshes the grid; message 2 also shows the nine-image limit
                    // toast.
                    if (photolArrayList.size() <= 9) {
                        handler.obtainMessage(1).sendToTarget();
                    } else {
                        handler.obtainMessage(2).sendToTarget();
                    }
                } else {
                    Log.e("yang", "Tiny compressThumbnails failer");
                    // On failure the thumbnail list becomes a copy of the full-size list, so both
                    // stay index-aligned and the grid decodes the full-size files instead.
                    minphotolArrayList.clear();
                    minphotolArrayList.addAll(photolArrayList);
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        });
    }

    /**
     * Created with the activity on the main thread, so its cases may touch views. Cases 1 and 2
     * close the progress dialog if it exists and refresh the grid. Case 3 ends the screen after a
     * successful send.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (LoadProgressDialog.customProgressDialog != null) {
                        LoadProgressDialog.customProgressDialog.dismiss();
                    }
                    gridviewAdapter.notifyDataSetChanged();
                    break;
                case 2:// 大于9张
                    Toast.makeText(sendAssignmentActivity, "图片最大为9张!", Toast.LENGTH_SHORT).show();
                    if (LoadProgressDialog.customProgressDialog != null) {
                        LoadProgressDialog.customProgressDialog.dismiss();
                    }
                    gridviewAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // A submission also closes the details screen it was opened from.
                    sendAssignmentActivity.finish();
                    if (type != 0) AssignmentDetailsActivity.assignmentDetailsActivity.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 大图list
     */
    public ArrayList<NotificationBean> photolArrayList = new ArrayList<NotificationBean>();

    /**
     * 小图list
     */
    public ArrayList<NotificationBean> minphotolArrayList = new ArrayList<NotificationBean>();

    /**
     * 大图路径集合
     */
    private void originalPath() {
        // Rebuilds selected from photolArrayList, using each entry's url when it is non-empty and
        // its local path otherwise, so the preview can show server and local images together.
        selected.clear();
        for (NotificationBean bean : photolArrayList) {
            PhotoModel photoModel = new PhotoModel();
            if (bean.getUrl().length() > 0) {
                photoModel.setOriginalPath(bean.getUrl());
            } else {
                photoModel.setOriginalPath(bean.getAttachment_resid());
            }
            selected.add(photoModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 110 is the album picker and 120 the video recorder. Neither case checks
        // resultCode; each relies on the presence of extras alone.
        switch (requestCode) {
            case 110:
                if (CommonUtil.getInstance().getSystemAvailableSize() / 1024L / 1024L > 100L) {
                    if (data != null && data.getExtras() != null) {
                        photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                        // An empty pick returns here without reaching super.onActivityResult.
                        if (photos == null || photos.isEmpty()) {
                            return;
                        } else {
                            // Only the first item is checked. If it is a video, the whole pick is
                            // treated as that one video and the rest is ignored.
                            if (photos.get(0).isVideo()) {
                                videoPath = photos.get(0).getOriginalPath();
                                changeToVideo("");
                            } else {
                                LoadProgressDialog.createDialog(sendAssignmentActivity);
                                LoadProgressDialog.customProgressDialog.setCloseable(1);
                                LoadProgressDialog.customProgressDialog.setTextName("正在处理图片，请稍后...");
                                compressFiles(photos, "");
                            }
                        }
                    }
                } else {
                    Toast.makeText(sendAssignmentActivity, "当前储存空间不足,无法发送图片！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 120:
                if (data == null || data.getExtras() == null) {
                    break;
                }

                // RecordVideoActivity returns its file under "videoPath". changeToVideo then
                // extracts a local frame because the url argument is empty.
                videoPath = data.getExtras().getString("videoPath");
                changeToVideo("");
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * GirdView 数据适配器
     */
    public class GridviewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra position is the add tile. With 3 images the count is 4: positions 0 to 2
            // show images and position 3 shows the tile.
            return photolArrayList.size() + 1;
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SendAssignmentActivity.this).inflate(R.layout.school_notice_image_item, null);
                holder.members_item_face = (ImageView) convertView.findViewById(R.id.members_item_face);
                holder.members_item_delete = (ImageView) convertView.findViewById(R.id.members_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.members_item_delete.setVisibility(View.VISIBLE);

            // The position equal to the thumbnail count is the add tile. At nine images it is
            // hidden, along with its delete icon.
            if (minphotolArrayList.size() == position) {
                if (minphotolArrayList.size() == 9) {
                    holder.members_item_face.setVisibility(View.GONE);
                    holder.members_item_delete.setVisibility(View.GONE);
                } else {
                    holder.members_item_face.setImageResource(R.drawable.icon_addpic_unfocused_new);
                    holder.members_item_delete.setVisibility(View.GONE);
                    holder.members_item_face.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            InputMethodManager imm = (InputMethodManager) SendAssignmentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard before opening the picker sheet, using the window
                            // of the currently focused view.
                            imm.hideSoftInputFromWindow(sendAssignmentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            update_photo.setVisibility(View.VISIBLE);
                            // Once images exist, only the camera and album options remain, so a
                            // recorded video can't be added next to them.
                            record_bt.setVisibility(photolArrayList.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    });
                }

            } else {
                // Entries with a url load remotely; locally compressed ones decode their thumbnail
                // file from attachment_resid.
                if ((minphotolArrayList.get(position).getUrl() != null) && (minphotolArrayList.get(position).getUrl().length() > 0)) {
                    CommonUtil.getInstance().setHttpImage2(SendAssignmentActivity.this, minphotolArrayList.get(position).getUrl(), holder.members_item_face);
                } else {
                    holder.members_item_face.setImageBitmap(BitmapFactory.decodeFile(minphotolArrayList.get(position).getAttachment_resid()));
                }

                holder.members_item_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The same index is removed from both lists and from imageJSONA to keep
                        // all three aligned, then message 1 redraws the grid.
                        minphotolArrayList.remove(position);
                        photolArrayList.remove(position);
                        imageJSONA.remove(position);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });

                holder.members_item_face.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Opens the preview at the tapped index over the full-size images.
                        originalPath();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("photos", selected);
                        bundle.putInt("type", 1);
                        bundle.putInt("position", position);
                        CommonUtils.launchActivity(sendAssignmentActivity, PhotoPreviewActivity.class, bundle);
                    }
                });
            }
            return convertView;
        }
    }

    class ViewHolder {
        private ImageView members_item_face;
        private ImageView members_item_delete;
    }

    /**
     * Reads the duration in milliseconds and stores whole seconds in videoDuration (12500 gives
     * 12), then grabs a frame. The frame is saved as a JPEG at quality 100 next to videoPath:
     * /x/clip.mp4 becomes /x/thumb_clip.jpg, which becomes screenshotPath. A missing duration
     * makes parseInt throw a RuntimeException, which is caught, and the bitmap obtained so far
     * (possibly null) is returned.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filePath);
            String timeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoDuration = Integer.parseInt(timeStr) / 1000;
            bitmap = retriever.getFrameAtTime();

            // 保存第一帧图片
            File tempFile = new File(videoPath);
            // The file name comes from the videoPath field, not the filePath argument. Both
            // callers pass videoPath, so the two agree.
            File videoImgFile = new File(tempFile.getParent() + "/thumb_" + tempFile.getName().replace(".mp4", "") + ".jpg");
            screenshotPath = videoImgFile.getAbsolutePath();
            OutputStream out = new FileOutputStream(videoImgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IllegalArgumentException e) {
            // 无法读取的视频，返回已取得的结果
        } catch (RuntimeException ex) {
            // 同上
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed on every path, including errors.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 录制时长
     */
    private int videoDuration;

    /**
     * 清除视频选择
     */
    private void clearVideo() {
        // Acts only while the video frame is showing. It clears both paths and drops the single
        // videoJSONA entry that a type 3 reload may have added.
        if (fl_video.getVisibility() == View.VISIBLE) {
            videoPath = "";
            screenshotPath = "";
            iv_play.setVisibility(View.VISIBLE);
            fl_video.setVisibility(View.GONE);
            if (videoJSONA.length() > 0) {
                videoJSONA.remove(0);
            }
        }
    }

    /**
     * A video replaces all images: both image lists are cleared and the grid is hidden. A
     * non-empty url loads a remote thumbnail. An empty one extracts a local frame, which also sets
     * screenshotPath and videoDuration.
     */
    private void changeToVideo(String url) {
        minphotolArrayList.clear();
        photolArrayList.clear();
        gridviewAdapter.notifyDataSetChanged();
        notice_gridview.setVisibility(View.GONE);
        fl_video.setVisibility(View.VISIBLE);
        iv_screenshot.setVisibility(View.VISIBLE);
        if (url.length() > 0) {
            CommonUtil.getInstance().setHttpImage2(SendAssignmentActivity.this, url, iv_screenshot);
        } else {
            iv_screenshot.setImageBitmap(getVideoThumbnail(videoPath));
        }
    }

    private void playVideo() {
        Intent intent;
        // 播放视频
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(SendAssignmentActivity.sendAssignmentActivity, ClassSpaceVideoPlayActivity_2.class);
        } else {
            intent = new Intent(SendAssignmentActivity.sendAssignmentActivity, ClassSpaceVideoPlayActivityLowerVersion.class);
        }
        intent.putExtra("videoPath", videoPath);
        startActivity(intent);
    }

    /**
     * Formats the current time in the default locale and appends ".mp4".
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".mp4";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, a denial or an empty result shows a toast and closes the screen; a
        // grant needs no further action.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this, "您拒绝了该权限,请在手机设置中手动恢复", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_add_audio:
                // Only one recording is allowed. If none is shown, the panel opens with audio_gone
                // enabled so a tap outside can close it.
                if (send_add_audio_content.getVisibility() == View.VISIBLE) {
                    Toast.makeText(sendAssignmentActivity, "最多录制1条语音", Toast.LENGTH_SHORT).show();
                } else {
                    audio_gone.setEnabled(true);
                    audio_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.send_add_audio_start:
                // Toggles playback of voice_path. If prepare or start throws, the exception is
                // only printed and isAudio stays true, so the next tap goes through voice_stop.
                if (isAudio) {
                    voice_stop();
                } else {
                    isAudio = true;
                    send_add_audio_start.setImageResource(R.drawable.upload_icon_voice_on_new);
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(voice_path);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        Intent intent = new Intent(SendAssignmentActivity.this, MusicServer.class);
                        startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.send_add_audio_del:
                // Deletes the local clip file and drops the first audioJSONA entry, which a type 3
                // reload may have added. voice_path itself is left unchanged.
                send_add_audio_content.setVisibility(View.GONE);
                file = new File(voice_path);
                file.delete();
                if (audioJSONA.length() > 0) {
                    audioJSONA.remove(0);
                }
                break;
            case R.id.audio_gone:
                audio_layout.setVisibility(View.GONE);
                break;
            case R.id.audio_start:
                isStartAudio = true;
                lu_audio();
                break;
            case R.id.audio_stop:
                audioStop();
                break;
            case R.id.camera_bt:
                update_photo.setVisibility(View.GONE);
                Intent cameraIntent = new Intent(sendAssignmentActivity, CameraActivity.class);
                // Opens CameraActivity with type 21 through startActivity, so its result does not
                // come through onActivityResult.
                cameraIntent.putExtra("type", 21);
                startActivity(cameraIntent);
                break;
            case R.id.photo_album_bt:
                update_photo.setVisibility(View.GONE);
                // Lets the album show videos; onActivityResult checks whether the first pick is
                // one.
                OverallSituation.AlbumShowVideo = true;
                CommonUtils.launchActivityForResult(sendAssignmentActivity, PhotoSelectorActivity.class, 110, 1);
                break;
            case R.id.record_bt:
                update_photo.setVisibility(View.GONE);
                startActivityForResult(new Intent(sendAssignmentActivity, RecordVideoActivity.class), 120);
                break;
            case R.id.photo_cancel_bt:
                update_photo.setVisibility(View.GONE);
                break;
            case R.id.submission:
                if (isSubmission == 1) {
                    isSubmission = 0;
                    submission.setImageResource(R.drawable.table_btn_switch_off);
                    time_relative.setVisibility(View.GONE);
                    look_relative.setVisibility(View.GONE);
                } else {
                    isSubmission = 1;
                    submission.setImageResource(R.drawable.table_btn_switch_on);
                    time_relative.setVisibility(View.VISIBLE);
                    look_relative.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.look_homework:
                if (isHomework == 1) {
                    isHomework = 0;
                    look_homework.setImageResource(R.drawable.table_btn_switch_off);
                } else {
                    isHomework = 1;
                    look_homework.setImageResource(R.drawable.table_btn_switch_on);
                }
                break;
            case R.id.time_relative:
                // Opens the picker at the current closingTime.
                customDatePicker.show(closingTime);
                break;
            case R.id.assignment_add:
                // Starts the upload-then-commit sequence; see sendNoticeImage.
                sendNoticeImage();
                break;
            case R.id.subject_layout:
                Intent SendAssignmentSubjectIntent = new Intent(sendAssignmentActivity, SendAssignmentSubjectActivity.class);
                startActivity(SendAssignmentSubjectIntent);
                break;
            case R.id.class_layout:
                Intent SendAssignmentClassIntent = new Intent(sendAssignmentActivity, SendAssignmentClassActivity.class);
                startActivity(SendAssignmentClassIntent);
                break;
            case R.id.iv_play:
                playVideo();
                break;
            case R.id.iv_del:
                clearVideo();
                // Brings the image grid back after the video is removed.
                notice_gridview.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handles the makeHomework reply from mHandler case 5. The three JSON arrays and the two resid
     * lists are reset before parsing, whatever the result, so a retry rebuilds them from fresh
     * uploads. Code 200 refreshes the list screen and posts message 3; any other code re-enables
     * the button and shows the server's errstr.
     */
    private void get_data(final String data) {
        Log.e("dahui", "makeHomework==data===" + data);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                imageJSONA = new JSONArray();
                videoJSONA = new JSONArray();
                audioJSONA = new JSONArray();
                stringBufferImg.clear();
                stringBufferThumb.clear();
                try {
                    JSONObject object = new JSONObject(data);
                    int code = object.getInt("code");
                    if (code == 200) {
                        Toast.makeText(sendAssignmentActivity, "发送成功！", Toast.LENGTH_SHORT).show();
                        needFinish = true;
                        AssignmentActivity.assignmentActivity.onDownPullRefresh();
                        handler.obtainMessage(3).sendToTarget();
                    } else {
                        Log.e("dahui", "imageJSONA==data===" + imageJSONA.toString());
                        assignment_add.setEnabled(true);
                        String errstr = object.getString("errstr");
                        Toast.makeText(sendAssignmentActivity, errstr, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    assignment_add.setEnabled(true);
                }
            }

        });

    }

    /**
     * Shared request parameters. getMySubmitWorkInfo fills it directly, while commitHomework
     * clears it first on its worker thread.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Routes network results on the main thread: 1 is the submitHomework reply, 2 and 3 are error
     * outcomes that re-enable the send button, 4 is the earlier-submission reply, and 5 is the
     * makeHomework reply.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    get_commitdata((String) msg.obj);
                    break;
                case 2: // 发送作业异常时
                    assignment_add.setEnabled(true);
                    Toast.makeText(SendAssignmentActivity.this, "发送失败，请重新发送。", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    assignment_add.setEnabled(true);
                    Toast.makeText(SendAssignmentActivity.this, "网络错误。", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    String data = (String) msg.obj;
                    getDataMySubmitWorkInfo(data);
                    break;
                case 5:
                    get_data((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 得到服务器端返回的数据
     *
     * @param data
     */
    private void get_commitdata(final String data) {
        // Handles the submitHomework reply. The progress dialog is dismissed first. A true Result
        // posts message 3, which also finishes the details screen for non-zero types, and reloads
        // the list screen through setData. A false Result re-enables the button.
        Log.e("dahui", "makeHomework==data===" + data);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (LoadProgressDialog.customProgressDialog != null) {
                        LoadProgressDialog.customProgressDialog.dismiss();
                    }
                    JSONObject object = new JSONObject(data);
                    boolean Result = object.getBoolean("Result");
                    if (Result) {
                        Toast.makeText(sendAssignmentActivity, "发送成功！", Toast.LENGTH_SHORT).show();
                        needFinish = true;
                        handler.obtainMessage(3).sendToTarget();
                        AssignmentActivity.assignmentActivity.setData();
                    } else {
                        assignment_add.setEnabled(true);
                        Toast.makeText(sendAssignmentActivity, "网络超时！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    assignment_add.setEnabled(true);
                }
            }

        });
    }

    /**
     * Deadline text in "yyyy-MM-dd HH:mm" form, sent as ClosingTime. It defaults to today at
     * 23:59.
     */
    String closingTime = "";

    private void initDatePicker() {// 截止日期
        // The picker's lower bound is the current minute; its upper bound is the fixed end string
        // passed below.
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        closingTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        closingTime = closingTime + " 23:59";
        time_time.setText(closingTime + "之前");

        customDatePicker = new CustomDatePicker(SendAssignmentActivity.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // 回调接口，获得选中的时间
                closingTime = time;
                time_time.setText(time + "之前");
            }
        }, nowTime, "2030-01-01 00:00");
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动
    }

    private void setInitSubject() {
        // Collects the distinct subjects across all teaching entries. Each entry holds
        // comma-separated ids, and every token must parse as an integer. For example, "1,2" and
        // "2,3" give ids 1, 2 and 3, provided their names differ, since duplicates are detected by
        // name. The first subject is preselected and its classes are loaded.
        infos = MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClassList();
        for (ClientConnSchool.TeachInfo info : infos) {
            Log.e("dahui", "-----------" + info.getSubjectids());
            String[] subjectids = info.getSubjectids().split(",");
            for (int i = 0; i < subjectids.length; i++) {
                if (!subject_nameList.contains(CommonUtil.getInstance().getSbjNameBySbjId(Integer.parseInt(subjectids[i])))) {
                    subject_nameList.add(CommonUtil.getInstance().getSbjNameBySbjId(Integer.parseInt(subjectids[i])));
                    subject_valueList.add(Integer.parseInt(subjectids[i]));
                }
            }
        }

        subjectID = subject_valueList.get(0);
        assignment_subject.setText(subject_nameList.get(0));
        setClass();
    }

    private void setClass() {
        for (ClientConnSchool.TeachInfo info : infos) {
            Log.e("dahui", "getSubjectids-----" + info.getSubjectids());
            String[] subjectids = info.getSubjectids().split(",");
            // Matches by exact string, so subjectID 2 matches the token "2" but not " 2".
            boolean b = Arrays.asList(subjectids).contains(subjectID + "");
            if (b) {
                NoticeUserBean bean = new NoticeUserBean();
                bean.setFld_userid((int) info.getClassid());
                // Display name is the grade name, a space, the class number and 班.
                bean.setFld_name(CommonUtil.getInstance().getGradeName("" + info.getGrade()).getName() + " " + info.getClassNo() + "班");
                Log.e("dahui", "setFld_name-----" + bean.getFld_name());
                // Appends without clearing. setChosenSubject clears classList before calling this again.
                classList.add(bean);
            }
        }
    }

    /**
     * i must be a valid index into both subject lists. Changing the subject rebuilds classList and
     * clears any chosen classes, because they may not teach the new subject.
     */
    public void setChosenSubject(int i) {
        subjectID = subject_valueList.get(i);
        Log.e("dahui", "subjectID-----" + subjectID);
        assignment_subject.setText(subject_nameList.get(i));
        classList.clear();
        setClass();
        classID = "";
        class_subject.setText("");
    }

    /**
     * Joins names and ids, each followed by a comma. Ids 12 and 15 give "12,15," and the last
     * character is cut to leave "12,15"; the displayed names keep their trailing comma. The list
     * must hold at least one class, since an empty one makes substring(0, -1) throw.
     */
    public void setChosenClasses(ArrayList<NoticeUserBean> classList) {
        stringBufferId = new StringBuffer();
        stringBuffer = new StringBuffer();
        for (NoticeUserBean bean : classList) {
            stringBuffer.append(bean.getFld_name() + ",");
            stringBufferId.append(bean.getFld_userid() + ",");
        }
        classID = stringBufferId.toString();
        classID = classID.substring(0, classID.length() - 1);

        class_subject.setText(stringBuffer.toString());
    }

    /**
     * uploadNum counts the files handed to NetUploadFile, and uploadFileFinish counts completions
     * reported to OnUploadFileFinish. sendNoticeImage resets both before queuing.
     */
    int uploadFileFinish = 0;
    int uploadNum = 0;

    /**
     * Attachment descriptors sent as Images, Videos and Audios. They are filled either by a type 3
     * reload or by OnUploadFileFinish.
     */
    JSONArray imageJSONA = new JSONArray();
    JSONArray videoJSONA = new JSONArray();
    JSONArray audioJSONA = new JSONArray();

    JSONObject jsonobj;
    /**
     * Resids of full-size images (tag 2) and thumbnails (tag 1), in completion order. Each image
     * descriptor pairs them by position.
     */
    ArrayList<String> stringBufferImg = new ArrayList<String>();
    ArrayList<String> stringBufferThumb = new ArrayList<String>();

    /**
     * Resids of the uploaded video screenshot (tag 5) and the video (tag 4), and the video's
     * reported file name.
     */
    String videoIma = "";
    String videoFile = "";
    String videoFileName = "";

    /**
     * Upload completion callback. user_data is the tag given to NetUploadFile: 1 thumbnail, 2 full
     * image, 3 audio, 4 video, 5 screenshot. Each call counts once. When the count equals
     * uploadNum, the video and image descriptors are assembled and commitHomework runs. For
     * example, two images and no other media give uploadNum 4, so commit follows the fourth
     * callback.
     */
    public void OnUploadFileFinish(final int taskid, final String filename, final String file_resid, final String user_data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("dahui", "uploadFileFinish-----------------" + uploadFileFinish);
                Log.e("dahui", "taskid-----------------" + taskid);
                Log.e("dahui", "filename-----------------" + filename);
                Log.e("dahui", "file_resid-----------------" + file_resid);
                Log.e("dahui", "user_data-----------------" + user_data);
                try {
                    uploadFileFinish++;
                    switch (Integer.parseInt(user_data)) {
                        case 1:
                            stringBufferThumb.add(file_resid);
                            break;
                        case 2:
                            stringBufferImg.add(file_resid);
                            break;
                        case 3:
                            jsonobj = new JSONObject();
                            jsonobj.put("Resid", file_resid);
                            jsonobj.put("LogoResid", "");
                            // Duration in seconds of the most recent recording, e.g. 1:07 becomes
                            // 67.
                            jsonobj.put("VideoDuration", minutes * 60 + seconds);
                            jsonobj.put("FileName", "");
                            jsonobj.put("FileExt", "");
                            jsonobj.put("FileSize", 0);
                            audioJSONA.put(jsonobj);
                            Log.e("dahui", "audioJSONA-----------------" + audioJSONA.toString());
                            break;
                        case 4:
                            videoFile = file_resid;
                            videoFileName = filename;
                            break;
                        case 5:
                            videoIma = file_resid;
                            break;
                        default:
                            break;
                    }

                    // Only the last expected completion closes the dialog and triggers the commit.
                    if (uploadFileFinish == uploadNum) {
                        if (LoadProgressDialog.customProgressDialog != null) {
                            LoadProgressDialog.customProgressDialog.dismiss();
                        }
                        // A video descriptor is added only when a video resid came back. It links
                        // the screenshot resid as its logo.
                        if (!videoFile.equals("")) {
                            jsonobj = new JSONObject();
                            jsonobj.put("Resid", videoFile);
                            jsonobj.put("VideoDuration", 0);
                            jsonobj.put("FileName", "");
                            jsonobj.put("LogoResid", videoIma);
                            jsonobj.put("FileExt", "");
                            jsonobj.put("FileSize", 0);
                            videoJSONA.put(jsonobj);
                        }

                        // 最后拼接图片信息
                        if (stringBufferThumb.size() > 0) {
                            // Loops over the thumbnails and takes the full-size resid at the same
                            // index, so stringBufferImg must hold at least as many entries.
                            for (int i = 0; i < stringBufferThumb.size(); i++) {
                                jsonobj = new JSONObject();
                                jsonobj.put("Resid", stringBufferImg.get(i));
                                jsonobj.put("LogoResid", stringBufferThumb.get(i));
                                jsonobj.put("FileExt", "");
                                jsonobj.put("FileName", "");
                                jsonobj.put("FileSize", 0);
                                jsonobj.put("VideoDuration", 0);
                                imageJSONA.put(jsonobj);
                            }
                        }

                        Log.e("dahui", "imageJSONA==data2===" + imageJSONA.toString());
                        commitHomework();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty submission (no text, no thumbnails, the audio row hidden and no video) shows dialog
     * code 7 and re-enables the button. Otherwise the request is built and posted on a worker
     * thread.
     */
    private void commitHomework() {
        if (notice_content.getText().toString().equals("") && minphotolArrayList.size() == 0 && send_add_audio_content.getVisibility() == View.GONE && videoPath.equals("")) {
            new SchoolDialogSure(sendAssignmentActivity, R.style.dialog, 7).show();
            assignment_add.setEnabled(true);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    map.clear();
                    map.put("UserId", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
                    map.put("SessionKey", MarsControl.getSingleton().sessionKey);
                    map.put("OS", "2");
                    map.put("ItemId", "" + getIntent().getIntExtra("workid", 0));
                    // Default ClassId from the student's school info. For type 0, the HashMap put
                    // below replaces it with the chosen classID.
                    map.put("ClassId", "" + MarsControl.getSingleton().studySchoolInfoResponse.getClassid());
                    map.put("Content", notice_content.getText().toString());
                    map.put("Images", imageJSONA.toString());
                    map.put("Videos", videoJSONA.toString());
                    map.put("Audios", audioJSONA.toString());
                    if (type == 0) { // 发作业：连同标题、学科、班级、截止时间和两个开关发出，应答由 get_data 处理
                        map.put("Title", notice_title.getText().toString());
                        map.put("SubjectId", "" + subjectID);
                        map.put("ClassId", classID);
                        map.put("ClosingTime", closingTime);
                        map.put("MustSubmit", "" + isSubmission);
                        map.put("AllowWatch", "" + isHomework);
                        // Type 0 posts to makeHomework with code 5, so the reply reaches get_data.
                        // It returns here and never reaches the submit post.
                        OkhttpRequest.getInstance().postInit(ClientConnImp.getSingleton().NetQueryWebApi("homework", "makeHomework"), mHandler, map, 5, 5);
                        return;
                    }

                    String url = ClientConnImp.getSingleton().NetQueryWebApi("schoolhomework", "submitHomework");
                    Log.e("dahui", "1111***********jsona*****" + map.toString());
                    // Submissions post to submitHomework with code 1, and the reply reaches
                    // get_commitdata.
                    OkhttpRequest.getInstance().postInit(url, mHandler, map, 1, 1);
                }
            }).start();
        }
    }

    // 上传附件，附件全部上传完成后提交作业
    private void sendNoticeImage() {
        // Disabled so a second tap can't start another upload round. Every failure path (empty
        // submission, failed reply, non-200 code, network error, unreadable reply) sets it
        // enabled again.
        assignment_add.setEnabled(false);
        // Both counters restart at zero, so completions from one send round are compared only
        // against that round's queued count.
        uploadNum = 0;
        uploadFileFinish = 0;
        try {
            // Tags handed to NetUploadFile match the cases in OnUploadFileFinish: "1" thumbnails,
            // "2" full images, "3" audio, "5" screenshot, "4" video. An entry is queued when its
            // getUrl() == "" holds, and every queued file adds one to uploadNum.
            if (minphotolArrayList.size() > 0) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0; i < minphotolArrayList.size(); i++) {
                    if (minphotolArrayList.get(i).getUrl() == "") {
                        uploadNum++;
                        jsonobj = new JSONObject();
                        jsonobj.put("restype", "6");
                        jsonobj.put("belongtype", "0");
                        jsonobj.put("belongto", "0");
                        jsonobj.put("filename", minphotolArrayList.get(i).getAttachment_resid());
                        jsonarray.put(jsonobj);
                    }
                }
                Log.e("dahui", "taskid-----------------" + jsonarray.toString());
                if (jsonarray.length() > 0) {
                    ClientConnImp.getSingleton().NetUploadFile(jsonarray.toString(), "1");
                }

                JSONArray richarray = new JSONArray();

                // Full-size files use the same queuing test and the tag "2", giving one tag-1 and
                // one tag-2 result per local image.
                for (int j = 0; j < photolArrayList.size(); j++) {
                    if (photolArrayList.get(j).getUrl() == "") {
                        uploadNum++;
                        jsonobj = new JSONObject();
                        jsonobj.put("restype", "6");
                        jsonobj.put("belongtype", "0");
                        jsonobj.put("belongto", "0");
                        jsonobj.put("filename", photolArrayList.get(j).getAttachment_resid());
                        richarray.put(jsonobj);
                    }
                }
                if (richarray.length() > 0) {
                    ClientConnImp.getSingleton().NetUploadFile(richarray.toString(), "2");
                }

            }

            if (send_add_audio_content.getVisibility() == View.VISIBLE && !voice_path.startsWith("http://")) {
                uploadNum++;
                JSONArray audiojsonarray = new JSONArray();
                jsonobj = new JSONObject();
                jsonobj.put("restype", "6");
                jsonobj.put("belongtype", "0");
                jsonobj.put("belongto", "0");
                jsonobj.put("filename", voice_path);
                audiojsonarray.put(jsonobj);
                ClientConnImp.getSingleton().NetUploadFile(audiojsonarray.toString(), "3");
            }

            // A local video queues two uploads: the screenshot under "5" and the video under "4".
            // Both count toward uploadNum.
            if (!videoPath.equals("") && !videoPath.startsWith("http://")) {
                uploadNum++;
                JSONArray imgJSONArray = new JSONArray();
                jsonobj = new JSONObject();
                jsonobj.put("restype", "6");
                jsonobj.put("belongtype", "0");
                jsonobj.put("belongto", "0");
                jsonobj.put("filename", screenshotPath);
                imgJSONArray.put(jsonobj);
                ClientConnImp.getSingleton().NetUploadFile(imgJSONArray.toString(), "5");

                uploadNum++;
                JSONArray videoJSONArray = new JSONArray();
                jsonobj = new JSONObject();
                jsonobj.put("restype", "6");
                jsonobj.put("belongtype", "0");
                jsonobj.put("belongto", "0");
                jsonobj.put("filename", videoPath);
                videoJSONArray.put(jsonobj);
                ClientConnImp.getSingleton().NetUploadFile(videoJSONArray.toString(), "4");
            }

            // With nothing to upload the commit happens at once. Otherwise a progress dialog stays
            // up until OnUploadFileFinish dismisses it after the last completion.
            if (uploadNum == 0) {
                commitHomework();
            } else {
                LoadProgressDialog.createDialog(sendAssignmentActivity);
                LoadProgressDialog.customProgressDialog.setCloseable(1);
                LoadProgressDialog.customProgressDialog.setTextName("正在上传附件，请稍后...");
            }
            Log.e("dahui", "uploadNum-----------------" + uploadNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
