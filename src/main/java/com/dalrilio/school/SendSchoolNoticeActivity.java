/*
 * Screen for composing and sending a school notice made of a title, body text, a recipient list,
 * up to nine compressed photos and one voice recording. Photos from the picker or the camera go
 * through two Tiny compression passes. These fill photolArrayList and the index-aligned
 * minphotolArrayList, which GridviewAdapter shows. Tapping send uploads the thumbnails, originals
 * and recording through ClientConnImp, tagged with user_data 1, 2 and 3. OnUploadFileFinish
 * collects the returned resource ids, and after the last one sendNotice posts the form on a
 * background thread while sHandler handles the reply. The recipient list ends with a blank
 * NoticeUserBean that UserAdapter draws as an add button.
 */
package com.dalrilio.school;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.MyGridView;
import com.renlelin.control.Control;
import com.renlelin.util.BitmapUtil;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.ExtAudioRecorder;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.CameraActivity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家校通——发通知
 */
public class SendSchoolNoticeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Set in onCreate and cleared in onDestroy. Toasts, dialogs, inflaters and launched screens
     * use it as their context, so it is null before the screen is built and after it is destroyed.
     */
    public static SendSchoolNoticeActivity sendSchoolNoticeActivity;
    /**
     * Holds the last parsed reply of the release request. It is written on the UI thread inside
     * sHandler.
     */
    JSONObject json;
    private MyGridView grade_user, notice_gridview;
    /**
     * Its last entry is always a blank NoticeUserBean that stands for the add button, so the real
     * recipients are at indexes 0 to size()-2.
     */
    ArrayList<NoticeUserBean> userLists = new ArrayList<NoticeUserBean>();
    private String classname, groupid;
    private Button photo_album_bt, camera_bt, photo_cancel_bt;
    private RelativeLayout main_header, update_photo, audio_layout;
    private ImageView main_header_back, send_add_audio_del;
    private TextView main_header_name, lu_time;
    private String[] photos_source;
    /**
     * Reused for each upload task object that sendNoticeImage builds. Each object is put into its
     * array before the field is overwritten.
     */
    JSONObject jsonobj;
    private RelativeLayout send_add_audio, send_add_audio_content, audio_gone;
    private ImageView send_add_audio_start, audio_start, audio_stop;
    private TextView send_add_audio_time, notice_add, luy;
    private EditText notice_title, notice_content;
    private EditItemT editItemt;
    private EditItemC editItemc;
    /**
     * True while the recorded voice is playing; send_add_audio_start toggles between playing and
     * stopping on this flag.
     */
    private boolean isAudio = false;
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Path of the current recording. It is empty until lu_audio starts one, and reset to empty
     * when a recording is rejected as too short or as unreadable.
     */
    private String voice_path = "";
    /**
     * Created on the main thread during construction, so it is bound to the main looper and its
     * messages run on the UI thread. Message 1 carries the raw reply text of the release request;
     * messages 2 and 3 report failures and only re-enable the send button.
     */
    public Handler sHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    Log.e("dahui", "releaseInform==data===" + data);
                    // The handler already runs on the main thread, so this Runnable runs at once.
                    // It only wraps the JSON handling and the UI updates.
                    SendSchoolNoticeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                json = new JSONObject(data);
                                int code = json.getInt("code");

                                // Only code 200 counts as success: the dialog is dismissed and the
                                // screen closes. Any other code re-enables the send button so the
                                // user can try again. A reply that cannot be parsed shows the
                                // timeout toast and re-enables it as well.
                                if (code == 200) {
                                    Toast.makeText(sendSchoolNoticeActivity, "发送成功", Toast.LENGTH_SHORT).show();
                                    if (LoadProgressDialog.customProgressDialog != null) {
                                        LoadProgressDialog.customProgressDialog.dismiss();
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(sendSchoolNoticeActivity, "发送失败", Toast.LENGTH_SHORT).show();
                                    notice_add.setEnabled(true);
                                }
                            } catch (Exception e) {
                                Toast.makeText(sendSchoolNoticeActivity, "网络超时！", Toast.LENGTH_SHORT).show();
                                notice_add.setEnabled(true);
                            }
                        }
                    });
                    break;
                case 2:
                    Toast.makeText(sendSchoolNoticeActivity, "发送失败，请重新发送。", Toast.LENGTH_SHORT).show();
                    notice_add.setEnabled(true);
                    break;
                case 3:
                    Toast.makeText(sendSchoolNoticeActivity, "网络错误。", Toast.LENGTH_SHORT).show();
                    notice_add.setEnabled(true);
                    break;
                default:
                    break;
            }
            ;
        }
    };

    ;
    /**
     * True from the tap on audio_start until audioStop.
     */
    public boolean isStartAudio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no login value the screen is not built at all: only super.onCreate runs, followed
        // by programClear, and none of the views, lists or handlers are set up.
        if (MarsControl.getSingleton().LoginRenlelin == null) {
            super.onCreate(savedInstanceState);
            // 程序结束
            Control.getSingleton().programClear(this);
        } else {
            // 加入全局Activity列表,方便管理
            OverallSituation.contextList.add(this);
            // 去掉Activity标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.send_school_notice);
            sendSchoolNoticeActivity = this;
            CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
            main_header = (RelativeLayout) findViewById(R.id.main_header);
            main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
            main_header_back.setVisibility(View.VISIBLE);
            main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
            main_header_name.setText("发学校通知");
            // 返回
            main_header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFinish();
                }
            });
            // initView must run before initData and before any getData call, because getData and
            // isEndSend use userAdapter and the text fields that initView creates.
            initView();
            initData();
            // Global flag that stays set while this screen lives; onDestroy puts it back to -1.
            OverallSituation.UPLOADFILETYPE = 1;
        }
    }

    /**
     * Shared by the header back arrow and the hardware back key. While the recording panel is
     * open, leaving is refused with a toast. Otherwise a SchoolDialogSure dialog is shown, and
     * whether the screen closes is left to that dialog.
     */
    private void setFinish() {
        if (audio_layout.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "您正在进行录音操作。", Toast.LENGTH_SHORT).show();
        } else {
            new SchoolDialogSure(sendSchoolNoticeActivity, R.style.dialog, 8).show();
        }
    }

    // 拦截返回按钮，自定义返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super.onKeyDown is never called, so the default Activity key handling is skipped and
        // back only reaches setFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinish();
        }
        return false;
    }

    /**
     * Seeds the list with only the blank add entry, so the grid first shows one add button and the
     * send button stays disabled.
     */
    private void initData() {
        userLists.add(new NoticeUserBean());
    }

    /**
     * Public entry point that replaces the recipients with a chosen group. The passed list becomes
     * the field itself, and a blank add entry is appended to it. Example: three chosen users give
     * a list of four, of which UserAdapter shows the last as the add button. isEndSend then
     * re-checks whether sending is allowed.
     */
    public void getData(ArrayList<NoticeUserBean> userLists, String classname, String groupid) {
        this.classname = classname;
        this.groupid = groupid;
        this.userLists.clear();
        this.userLists = userLists;
        this.userLists.add(new NoticeUserBean());
        userAdapter.notifyDataSetChanged();
        isEndSend();
    }

    private void initView() {
        gridviewAdapter = new GridviewAdapter();
        notice_gridview = (MyGridView) findViewById(R.id.notice_gridview);
        notice_gridview.setAdapter(gridviewAdapter);
        notice_add = (TextView) findViewById(R.id.notice_add);
        // The send button starts faded at alpha 100 and disabled; isEndSend switches it to alpha
        // 200 once the form is valid.
        notice_add.setTextColor(Color.argb(100, 0, 0, 0));
        notice_add.setEnabled(false);
        notice_title = (EditText) findViewById(R.id.notice_title);
        notice_content = (EditText) findViewById(R.id.notice_content);
        editItemt = new EditItemT();
        editItemc = new EditItemC();
        notice_title.addTextChangedListener(editItemt);
        notice_content.addTextChangedListener(editItemc);
        // The body field gets a touch listener so that it can scroll inside the scrolling page;
        // see onTouch.
        notice_content.setOnTouchListener(this);
        send_add_image = (RelativeLayout) findViewById(R.id.send_add_image);
        send_add_audio = (RelativeLayout) findViewById(R.id.send_add_audio);
        notice_add.setOnClickListener(this);
        send_add_image.setOnClickListener(this);
        send_add_audio.setOnClickListener(this);
        grade_user = (MyGridView) findViewById(R.id.grade_user);
        grade_user.setOnItemClickListener(new UserOnItem());
        userAdapter = new UserAdapter();
        grade_user.setAdapter(userAdapter);
        send_add_audio_start = (ImageView) findViewById(R.id.send_add_audio_start);
        send_add_audio_del = (ImageView) findViewById(R.id.send_add_audio_del);
        send_add_audio_time = (TextView) findViewById(R.id.send_add_audio_time);
        send_add_audio_start.setOnClickListener(this);
        send_add_audio_del.setOnClickListener(this);
        // When playback ends by itself, voice_stop resets the play icon and the player so that the
        // next tap starts again.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                voice_stop();
            }
        });
        send_add_audio_content = (RelativeLayout) findViewById(R.id.send_add_audio_content);
        audio_gone = (RelativeLayout) findViewById(R.id.audio_gone);
        audio_layout = (RelativeLayout) findViewById(R.id.audio_layout);
        audio_start = (ImageView) findViewById(R.id.audio_start);
        audio_stop = (ImageView) findViewById(R.id.audio_stop);
        lu_time = (TextView) findViewById(R.id.lu_time);
        luy = (TextView) findViewById(R.id.luy);
        audio_start.setOnClickListener(this);
        audio_stop.setOnClickListener(this);
        audio_gone.setOnClickListener(this);
        // Must run after the recorder-related fields are declared and before any recording; it
        // records nothing that is kept.
        initAudio();
        update_photo = (RelativeLayout) findViewById(R.id.update_photo);
        album_alpha = (LinearLayout) update_photo.findViewById(R.id.album_alpha);
        camera_bt = (Button) update_photo.findViewById(R.id.camera_bt);
        photo_album_bt = (Button) update_photo.findViewById(R.id.photo_album_bt);
        photo_cancel_bt = (Button) update_photo.findViewById(R.id.photo_cancel_bt);
        album_alpha.setOnClickListener(this);
        camera_bt.setOnClickListener(this);
        photo_album_bt.setOnClickListener(this);
        photo_cancel_bt.setOnClickListener(this);
    }

    /**
     * Starts a recording to a fixed file under external storage, stops it at once and deletes the
     * file. After this call recorder holds an ExtAudioRecorder instance, which audioStop and
     * lu_audio use.
     */
    private void initAudio() {
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileName += "/syderen/music/caibao.wav";
        recorder = ExtAudioRecorder.getInstanse(false);
        recorder.recordChat(fileName);
        recorder.stopRecord();
        file = new File(fileName);
        file.delete();
    }

    /**
     * Enables sending only when the title has at least 2 characters, the body at least 5, and at
     * least one real recipient sits before the add entry. Example: title "Hi", body "Hello" and
     * one user gives 2 > 1, 5 > 4 and size 2 > 1, so the button turns on. Untrimmed lengths are
     * used here; onClick checks the trimmed ones.
     */
    private void isEndSend() {
        if (notice_title.getText().toString().length() > 1 && notice_content.getText().toString().length() > 4 && userLists.size() > 1) {
            notice_add.setTextColor(Color.argb(200, 0, 0, 0));
            notice_add.setEnabled(true);
        } else {
            notice_add.setTextColor(Color.argb(100, 0, 0, 0));
            notice_add.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the recording row and deletes the file at voice_path. sendNoticeImage and
            // sendNotice decide whether to attach audio only from whether this row is visible.
            case R.id.send_add_audio_del:
                send_add_audio_content.setVisibility(View.GONE);
                file = new File(voice_path);
                file.delete();
                break;
            case R.id.send_add_audio_start:
                // Toggles playback. prepare() is synchronous, so start() follows only after the
                // file is loaded; any error is printed and the icon stays in its playing state.
                if (isAudio) {
                    voice_stop();
                } else {
                    isAudio = true;
                    send_add_audio_start.setImageResource(R.drawable.upload_icon_voice_on);
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(voice_path);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.send_add_image:
                if (photolArrayList.size() < 9) {
                    update_photo.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(sendSchoolNoticeActivity, "最多可以上传9张图片", Toast.LENGTH_SHORT).show();
                }
                update_photo.setVisibility(View.VISIBLE);
                break;
            case R.id.send_add_audio:
                // Only one recording is allowed: a visible recording row blocks a new one.
                // Otherwise the recording panel opens with its dismiss area enabled.
                if (send_add_audio_content.getVisibility() == View.VISIBLE) {
                    Toast.makeText(sendSchoolNoticeActivity, "最多录制1条语音", Toast.LENGTH_SHORT).show();
                } else {
                    audio_gone.setEnabled(true);
                    audio_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.notice_add:
                // Checks the trimmed texts again, because spaces alone can pass isEndSend. On
                // failure the trimmed text is written back into the fields. That fires the
                // TextWatchers, and isEndSend then disables the button. Example: a title of "  a "
                // becomes "a", with length 1.
                if (notice_title.getText().toString().trim().length() > 1 && notice_content.getText().toString().trim().length() > 4) {
                    sendNoticeImage();
                } else {
                    notice_title.setText(notice_title.getText().toString().trim());
                    notice_content.setText(notice_content.getText().toString().trim());
                    isEndSend();
                    Toast.makeText(sendSchoolNoticeActivity, "请输入文字。", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.photo_cancel_bt:
                update_photo.setVisibility(View.GONE);
                break;
            case R.id.camera_bt:// 拍摄
                update_photo.setVisibility(View.GONE);
                // Opens the app camera screen; the photo comes back through the public
                // captureImage method, not through onActivityResult.
                Intent intent = new Intent(sendSchoolNoticeActivity, CameraActivity.class);
                intent.putExtra("type", 20);
                startActivity(intent);
                break;
            case R.id.photo_album_bt:// 相册
                update_photo.setVisibility(View.GONE);
                // 是否排除视频
                OverallSituation.AlbumShowVideo = false;
                // Request code 110 is the one that onActivityResult matches to read the chosen
                // photos.
                CommonUtils.launchActivityForResult(sendSchoolNoticeActivity, PhotoSelectorActivity.class, 110, 1);
                break;

            case R.id.audio_start:
                // The flag is set before lu_audio checks storage, so it stays true even when
                // recording does not start.
                isStartAudio = true;
                lu_audio();
                break;
            case R.id.audio_stop:
                audioStop();
                break;
            case R.id.audio_gone:
                audio_layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 发送公告
     */
    private void sendNoticeImage() {
        // Disabled so a second tap sends nothing more; every failed reply enables it again. The
        // counters and buffers start empty on each send, so a retry repeats none of them.
        notice_add.setEnabled(false);
        // Counters and buffers are reset before each send. Without this, a retry after a failed
        // reply would add the earlier resource ids and recipient ids a second time.
        uploadNum = 0;
        uploadFileFinish = 0;
        stringBuffer.setLength(0);
        stringBufferImg.setLength(0);
        stringBufferThumb.setLength(0);
        map.clear();
        try {
            // Uploads happen only when thumbnails exist, and the loop over the originals is inside
            // this same check. uploadNum counts one per file. Example: three photos plus a
            // recording give 3 + 3 + 1 = 7 expected completions.
            if (minphotolArrayList.size() > 0) {
                JSONArray thumbTasks = new JSONArray();
                for (int i = 0; i < minphotolArrayList.size(); i++) {
                    uploadNum++;
                    jsonobj = new JSONObject();
                    jsonobj.put("restype", "6");
                    jsonobj.put("belongtype", "0");
                    jsonobj.put("belongto", "0");
                    jsonobj.put("filename", minphotolArrayList.get(i).getAttachment_resid());
                    thumbTasks.put(jsonobj);
                }
                Log.e("dahui", "taskid-----------------"
                        + thumbTasks.toString());
                // 缩略图上传，user_data为1
                ClientConnImp.getSingleton().NetUploadFile(thumbTasks.toString(),"1");

                JSONArray imageTasks = new JSONArray();
                for (int i = 0; i < photolArrayList.size(); i++) {
                    uploadNum++;
                    jsonobj = new JSONObject();
                    jsonobj.put("restype", "6");
                    jsonobj.put("belongtype", "0");
                    jsonobj.put("belongto", "0");
                    jsonobj.put("filename", photolArrayList.get(i).getAttachment_resid());
                    imageTasks.put(jsonobj);
                }
                // 原图上传，user_data为2
                ClientConnImp.getSingleton().NetUploadFile(imageTasks.toString(),"2");
            }
            // A visible recording row is the only thing that marks a recording as attached; its
            // upload is tagged "3".
            if (send_add_audio_content.getVisibility() == View.VISIBLE) {
                uploadNum++;
                JSONArray audioTasks = new JSONArray();
                jsonobj = new JSONObject();
                jsonobj.put("restype", "6");
                jsonobj.put("belongtype", "0");
                jsonobj.put("belongto", "0");
                jsonobj.put("filename", voice_path);
                audioTasks.put(jsonobj);
                ClientConnImp.getSingleton().NetUploadFile(audioTasks.toString(), "3");
            }

            // With no attachments the notice is sent at once. Otherwise the progress dialog waits
            // until OnUploadFileFinish has counted every upload.
            if (uploadNum == 0) {
                sendNotice();
            } else {
                LoadProgressDialog.createDialog(sendSchoolNoticeActivity);
                // setCloseable(1) is set on the dialog before the text; the upload waits behind
                // it.
                LoadProgressDialog.customProgressDialog.setCloseable(1);
                LoadProgressDialog.customProgressDialog.setTextName("正在上传附件，请稍后...");
            }
            Log.e("dahui", "uploadNum-----------------" + uploadNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用发布通知接口，传入标题、内容、接收人及附件。
     */
    private void sendNotice() {
        // Runs off the UI thread because both the URL lookup and the request go through blocking
        // calls; the reply comes back through sHandler.
        new Thread(new Runnable() {
            public void run() {
                String url = ClientConnImp.getSingleton().NetQueryWebApi(
                        "school_inform", "releaseInform");
                Log.e("dahui", "releaseInform==url===" + url);
                // Stops before the last index to skip the blank add entry. Example: user ids 5 and
                // 9 plus the blank entry build "5,9,", and the trailing comma is cut to give
                // "5,9". This needs at least one real recipient, which isEndSend requires before
                // the button is enabled.
                for (int i = 0; i < userLists.size() - 1; i++) {
                    stringBuffer.append(userLists.get(i).getFld_userid() + ",");
                }
                send_to_users = stringBuffer.toString();
                send_to_users = send_to_users.substring(0, send_to_users.length() - 1);
                map.put("title", notice_title.getText().toString());
                map.put("content", notice_content.getText().toString());
                map.put("send_to_users", send_to_users);
                // The same check as the upload step decides whether img and thumb are sent. Each
                // buffer's trailing comma is removed, so two photos give "id1,id2".
                if (minphotolArrayList.size() > 0) {
                    String img=stringBufferImg.toString();
                    img= img.substring(0, img.length() - 1);
                    Log.e("dahui", "img==url===" + img);
                    map.put("img",img);
                    String thumb=stringBufferThumb.toString();
                    thumb= thumb.substring(0, thumb.length() - 1);
                    Log.e("dahui", "thumb==url===" + thumb);
                    map.put("thumb",thumb);
                }
                if (send_add_audio_content.getVisibility() == View.VISIBLE) {
                    // The duration is sent as whole seconds. Example: a recording shown as 1'5"
                    // sends 1 * 60 + 5 = 65.
                    map.put("audio_resid", audio_resid);
                    map.put("audio_duration_second", minutes * 60 + seconds + "");
                }


                // The map and handler are passed in; the reply text comes back to sHandler as
                // message 1.
                OkhttpRequest.getInstance().boutiqueWeikeList(url, sHandler, map);
            }
        }).start();
    }

    /**
     * Public callback for each finished upload. user_data is the tag given to NetUploadFile, and
     * parseInt throws on text that is not a number. The ids are appended in the order the calls
     * arrive, so the order of img and thumb follows completion, not selection.
     */
    public void OnUploadFileFinish(int taskid, String filename, String file_resid, String user_data) {
        uploadFileFinish++;
        switch (Integer.parseInt(user_data)) {
            case 1://缩略图
                stringBufferThumb.append(file_resid + ",");
                break;
            case 2://原图
                stringBufferImg.append(file_resid + ",");
                break;
            case 3://语音
                audio_resid = file_resid;
                break;
            default:
                break;
        }

        // The notice is sent exactly when the count reaches uploadNum. Example: with 7 uploads
        // expected, only the seventh call dismisses the dialog and calls sendNotice. If a
        // completion never arrives, the notice is never sent.
        if (uploadFileFinish == uploadNum) {
            if (LoadProgressDialog.customProgressDialog != null) {
                LoadProgressDialog.customProgressDialog.dismiss();
            }
            sendNotice();
        }
        Log.e("dahui", "uploadFileFinish-----------------" + uploadFileFinish);
        Log.e("dahui", "taskid-----------------" + taskid);
        Log.e("dahui", "filename-----------------" + filename);
        Log.e("dahui", "file_resid-----------------" + file_resid);
        Log.e("dahui", "user_data-----------------" + user_data);
    }

    /**
     * Public entry point for a photo taken by the camera screen. It needs the value from
     * getSystemAvailableSize, divided twice by 1024, to be above 100; the single path then takes
     * the same compression route as picked photos.
     */
    public void captureImage(String savePath) {
        if (CommonUtil.getInstance().getSystemAvailableSize() / 1024 / 1024 > 100) {
            LoadProgressDialog.createDialog(sendSchoolNoticeActivity);
            LoadProgressDialog.customProgressDialog.setCloseable(1);
            LoadProgressDialog.customProgressDialog.setTextName("正在处理图片，请稍后...");
            compressFiles(null, savePath);
        } else {
            Toast.makeText(sendSchoolNoticeActivity, "当前储存空间不足,无法发送图片！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * select photo callback
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the album request is handled; any other request code goes straight to super. A null
        // or empty selection returns before the dialog opens and skips super as well.
        if (requestCode == 110) {
            if (CommonUtil.getInstance().getSystemAvailableSize() / 1024 / 1024 > 100) {
                if (data != null && data.getExtras() != null) {
                    photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    if (photos == null || photos.isEmpty()) {
                        return;
                    }
                    LoadProgressDialog.createDialog(sendSchoolNoticeActivity);
                    LoadProgressDialog.customProgressDialog.setCloseable(1);
                    LoadProgressDialog.customProgressDialog.setTextName("正在处理图片，请稍后...");
                    compressFiles(photos, "");
                }
            } else {
                Toast.makeText(sendSchoolNoticeActivity, "当前储存空间不足,无法发送图片！", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The last selection from the picker; compressFiles reads it through its own parameter.
     */
    private List<PhotoModel> photos;

    /**
     * 用Tiny批量压缩原图，完成后再压缩缩略图
     */
    private void compressFiles(List<PhotoModel> photos, String savePath) {
        Tiny.BatchFileCompressOptions options = new Tiny.BatchFileCompressOptions();
        if (TextUtils.isEmpty(savePath)) {
            photos_source = new String[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                PhotoModel photo = photos.get(i);
                photos_source[i] = photo.getOriginalPath();
            }
        } else {
            photos_source = new String[1];
            photos_source[0] = savePath;
        }
        Tiny.getInstance().source(photos_source).batchAsFile().withOptions(options)
                .batchCompress(new FileWithBitmapBatchCallback() {

                    @Override
                    public void callback(boolean isSuccess, Bitmap[] outbitmap, String[] outfile) {
                        if (isSuccess) {
                            for (String filePath : outfile) {
                                Log.e("yang", "max out:" + filePath);

                                NotificationBean photobean = new NotificationBean();
                                photobean.setAttachment_resid(filePath);
                                // The size check runs before adding, so the list never grows past
                                // 9. Example: with 7 already present and 4 new files, only the
                                // first 2 are added.
                                if (photolArrayList.size() >= 9) {
                                    break;
                                }

                                photolArrayList.add(photobean);
                            }
                            compressThumbnails(outfile, savePath);
                        } else {
                            Log.e("yang", "Tiny compress failer");
                            // Message 1 closes the progress dialog; the grid keeps what it had.
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                });
    }

    /**
     * 压缩缩略图
     */
    private void compressThumbnails(final String[] minphoto, String savePath) {
        // Second pass for the grid and the thumbnail upload. For a camera photo it compresses the
        // camera file again; for picked photos it compresses the outputs of the first pass.
        Tiny.BatchFileCompressOptions options = new Tiny.BatchFileCompressOptions();
        options.size = 50;
        if (!TextUtils.isEmpty(savePath)) {
            photos_source = new String[1];
            photos_source[0] = savePath;
        } else {
            photos_source = minphoto;
        }
        Tiny.getInstance().source(photos_source).batchAsFile().withOptions(options)
                .batchCompress(new FileWithBitmapBatchCallback() {

                    @Override
                    public void callback(boolean isSuccess, Bitmap[] outbitmap, String[] outfile) {
                        if (isSuccess) {
                            for (String filePath : outfile) {
                                Log.e("yang", "compressThumbnails out:" + filePath);
                                // The same cap of 9 keeps this list in step with photolArrayList,
                                // since both are filled in the same order.
                                if (minphotolArrayList.size() >= 9) {
                                    break;
                                }
                                NotificationBean minbean = new NotificationBean();
                                minbean.setAttachment_resid(filePath);
                                minphotolArrayList.add(minbean);
                            }
                            // Message 1 closes the dialog and redraws the grid; message 2 adds the
                            // "at most 9 images" toast, and it is sent only when photolArrayList
                            // holds more than 9.
                            if (photolArrayList.size() <= 9) {
                                handler.obtainMessage(1).sendToTarget();
                            } else {
                                handler.obtainMessage(2).sendToTarget();
                            }
                        } else {
                            Log.e("yang", "Tiny compressThumbnails failer");
                            // When thumbnails fail, the full compressed files stand in for them.
                            // The thumbnail list is made a copy of the image list so that indexes
                            // still match in the grid and in the upload.
                            minphotolArrayList.clear();
                            minphotolArrayList.addAll(photolArrayList);
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Bound to the main looper, so it can redraw the grid after the Tiny callbacks and after a
     * photo is removed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (LoadProgressDialog.customProgressDialog != null) {
                        LoadProgressDialog.customProgressDialog.dismiss();
                    }
                    gridviewAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(sendSchoolNoticeActivity, "图片最大为9张!", Toast.LENGTH_SHORT).show();
                    if (LoadProgressDialog.customProgressDialog != null) {
                        LoadProgressDialog.customProgressDialog.dismiss();
                    }
                    gridviewAdapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    private ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();

    /**
     * Builds the preview list from the compressed full-size paths in photolArrayList; a grid tap
     * then passes it to PhotoPreviewActivity with the tapped position.
     */
    private void originalPath() {
        selected.clear();
        for (NotificationBean bean : photolArrayList) {
            PhotoModel model = new PhotoModel();
            model.setOriginalPath(bean.getAttachment_resid());
            selected.add(model);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if ((v.getId() == R.id.notice_content) && canVerticalScroll(notice_content)) {
            // 内容可滚动时由EditText自身处理滚动
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }

        }

        return false;

    }

    /**
     * EditText竖直方向是否可以滚动
     *
     * @param editText 须要推断的EditText
     * @return true：能够滚动 false：不能够滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        // 滚动的距离
        int scrollY = editText.getScrollY();
        // 控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        // 控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        // 控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        if (scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * Records only when external storage is mounted; otherwise the tap does nothing visible. Each
     * recording gets a new file name from getPhotoFileName.
     */
    private void lu_audio() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            voice_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/music/" + BitmapUtil.getInstance().getPhotoFileName(".wav");
            recorder = ExtAudioRecorder.getInstanse(false);
            recorder.recordChat(voice_path);
            byte[] buffer = new byte[1024];
            // One read of 1024 bytes tests whether the recorder gives any data. A result below 1
            // is treated as missing record permission and goes to stopAudio.
            int r = recorder.audioRecorder.read(buffer, 0, buffer.length);
            if (r < 1) {
                stopAudio();
            } else {
                // The timer restarts from 0:00. The dismiss area is disabled, so the panel cannot
                // be closed while recording except through the stop button.
                minutes = 0;
                seconds = 0;
                audio_gone.setEnabled(false);
                audio_start.setVisibility(View.GONE);
                audio_stop.setVisibility(View.VISIBLE);
                luy.setVisibility(View.INVISIBLE);
                lu_time.setVisibility(View.VISIBLE);
                // The first tick comes one second after the start; runnable then posts itself
                // again every second.
                timehandler.postDelayed(runnable, 1000);
            }
        }
    }

    /**
     * Runs audioStop first, which stops the timer and the recorder, then deletes the file, clears
     * the path and shows the permission toast.
     */
    public void stopAudio() {
        audioStop();
        file = new File(voice_path);
        file.delete();
        voice_path = "";
        Toast.makeText(sendSchoolNoticeActivity, "录音权限没有开启。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Ends a recording from the stop button, from the five-minute cap in runnable, or from
     * stopAudio. Example: 1 minute 5 seconds is shown as 1'5", and 7 seconds as 7". A recording
     * under one second is deleted, and its row stays hidden.
     */
    public void audioStop() {
        isStartAudio = false;
        if (minutes > 0) {
            send_add_audio_time.setText(minutes + "'" + seconds + "\"");
            send_add_audio_content.setVisibility(View.VISIBLE);
        } else if (seconds > 0) {
            send_add_audio_time.setText(seconds + "\"");
            send_add_audio_content.setVisibility(View.VISIBLE);
        } else {
            send_add_audio_content.setVisibility(View.GONE);
            file = new File(voice_path);
            file.delete();
            voice_path = "";
            Toast.makeText(sendSchoolNoticeActivity, "语音长度少于1秒，请重新录音。", Toast.LENGTH_SHORT).show();
        }
        lu_time.setText("0:00");
        audio_stop.setVisibility(View.GONE);
        audio_start.setVisibility(View.VISIBLE);
        audio_layout.setVisibility(View.GONE);
        lu_time.setVisibility(View.GONE);
        luy.setVisibility(View.VISIBLE);
        // Removing the pending tick here stops runnable from calling audioStop again or updating
        // the timer after the panel is closed.
        timehandler.removeCallbacks(runnable);
        recorder.stopRecord();
    }

    /**
     * Puts the player back to idle and the icon to the not-playing state; reset allows
     * setDataSource again on the next play.
     */
    private void voice_stop() {
        isAudio = false;
        send_add_audio_start.setImageResource(R.drawable.upload_icon_voice_nor);
        mMediaPlayer.stop();
        mMediaPlayer.reset();
    }

    class GridviewHolder {
        private ImageView members_item_face, members_item_delete;

    }

    /**
     * Its count comes from photolArrayList, while its images come from minphotolArrayList at the
     * same index. Both lists must stay the same length and order, or getView reads past the end of
     * the thumbnail list.
     */
    public class GridviewAdapter extends BaseAdapter {

        /**
         * 返回条目数
         */
        @Override
        public int getCount() {
            return photolArrayList.size();
        }

        /**
         * 返回每一个条目对象
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * 返回每一个条目对象的id
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 返回每一个条目的视图
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridviewHolder holder = null;
            if (convertView == null) {
                holder = new GridviewHolder();
                convertView = LayoutInflater.from(sendSchoolNoticeActivity).inflate(
                        R.layout.school_notice_image_item, null);
                holder.members_item_face = (ImageView) convertView.findViewById(R.id.members_item_face);
                holder.members_item_delete = (ImageView) convertView.findViewById(R.id.members_item_delete);

                convertView.setTag(holder);
            } else {
                holder = (GridviewHolder) convertView.getTag();
            }
            // The bitmap is decoded from the thumbnail file each time a cell is drawn.
            Bitmap bitmap = BitmapFactory.decodeFile(minphotolArrayList.get(position).getAttachment_resid());
            holder.members_item_face.setImageBitmap(bitmap);
            holder.members_item_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both lists lose the same index so that they stay aligned. Message 1 then
                    // redraws the grid.
                    minphotolArrayList.remove(position);

                    photolArrayList.remove(position);

                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                }
            });
            holder.members_item_face.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    originalPath();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", selected);
                    bundle.putInt("type", 1);
                    bundle.putInt("position", position);
                    CommonUtils.launchActivity(sendSchoolNoticeActivity, PhotoPreviewActivity.class, bundle);
                }
            });

            return convertView;
        }

    }

    /**
     * Shows recipients in pages of pageSize. getCount returns the smaller of the list size and
     * pageSize * page. Example: 30 entries show 12, then 24, then all 30. While more entries
     * remain than are shown, the blank add entry at the end is not yet visible.
     */
    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            Log.e("dahui", page + "****" + pageSize * page);
            if (userLists.size() > pageSize * page) {
                return pageSize * page;
            } else {
                return userLists.size();
            }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            final NoticeUserBean bean = userLists.get(position);
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(SendSchoolNoticeActivity.this).inflate(R.layout.assignment_nosub_item, null);
                holder.members_item_face = (ImageView) convertView.findViewById(R.id.members_item_face);
                holder.members_item_name = (TextView) convertView.findViewById(R.id.members_item_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // On a partial page every shown cell is a real user. Drawing the last shown cell, at
            // index pageSize * page - 1, asks mHandler for the next page. Example: cell 11 with
            // page 1 raises the limit to 24.
            if (userLists.size() > pageSize * page) {

                CommonUtil.getInstance().setFaceImage(SendSchoolNoticeActivity.this, bean.getFld_face(), holder.members_item_face);
                holder.members_item_name.setText(bean.getFld_name());
                if (position == pageSize * page - 1) {
                    Message msg = mHandler.obtainMessage(1);
                    mHandler.sendMessage(msg);
                }
            } else {
                // When the whole list fits, the last cell is the blank entry and shows the add
                // icon without a name.
                if (userLists.size() == 1 || position == userLists.size() - 1) {
                    holder.members_item_name.setText("");
                    Glide.with(holder.members_item_face.getContext()).load(R.drawable.group_add).error(R.drawable.e01).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.members_item_face);

                } else {
                    holder.members_item_name.setText(bean.getFld_name());
                    CommonUtil.getInstance().setFaceImage(SendSchoolNoticeActivity.this, bean.getFld_face(), holder.members_item_face);
                }
            }

            return convertView;


        }
    }

    class Holder {
        private ImageView members_item_face;
        private TextView members_item_name;
    }

    /**
     * page counts how many pages of 12 recipients UserAdapter may show; mHandler raises it and it
     * is never lowered.
     */
    private int page = 1;//默认第一页
    private int pageSize = 12;
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    page++;
                    userAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        ;

    };

    /**
     * A tap on the last cell is a tap on the add button: with no recipients it opens the group
     * list, otherwise the user list of the current group with classname and groupid. A tap on any
     * other cell removes that recipient and re-checks whether sending is allowed.
     */
    class UserOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (position == userLists.size() - 1) {
                if (userLists.size() == 1) {
                    Intent intent = new Intent(SendSchoolNoticeActivity.this, SendSchoolNoticeGroupActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SendSchoolNoticeActivity.this, SendSchoolNoticeGroupUserActivity.class);
                    intent.putExtra("groupname", classname);
                    intent.putExtra("groupid", groupid);
                    startActivity(intent);
                }
            } else {
                userLists.remove(position);
                userAdapter.notifyDataSetChanged();
                isEndSend();
            }
        }

    }

    class EditItemT implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The span from start to the cursor is the text just typed or pasted. It is removed if
            // any of its characters fails lengthChar. Deleting that span fires this watcher again,
            // but with an empty span, so the check does not loop.
            int indexSelect = notice_title.getSelectionStart();
            String typed = notice_title.getText().toString().substring(start, indexSelect);

            if (!typed.equals("")) {
                if (!lengthChar(typed)) {
                    Toast.makeText(sendSchoolNoticeActivity, "禁止输入非法表情!", Toast.LENGTH_SHORT).show();
                    notice_title.getText().delete(start, indexSelect);
                }
            }
            isEndSend();

        }

    }

    class EditItemC implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Same check as the title watcher, applied to the body text.
            int indexSelect = notice_content.getSelectionStart();
            String typed = notice_content.getText().toString().substring(start, indexSelect);

            if (!typed.equals("")) {
                if (!lengthChar(typed)) {
                    Toast.makeText(sendSchoolNoticeActivity, "禁止输入非法表情!", Toast.LENGTH_SHORT).show();
                    notice_content.getText().delete(start, indexSelect);
                }
            }
            isEndSend();
        }
    }

    /**
     * Returns true only when every character passes chatasciiString or chineseString, and stops at
     * the first one that fails. An empty string returns true.
     */
    private boolean lengthChar(String str) {
        boolean valid = true;
        for (int i = 0; i < str.length(); i++) {
            if (CommonUtil.getInstance().chatasciiString(str.charAt(i)) || CommonUtil.getInstance().chineseString(str.charAt(i) + "")) {
                valid = true;
            } else {
                valid = false;
                break;
            }
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the screen goes away, so the player does not keep playing for
        // a destroyed screen.
        if (isAudio) {
            voice_stop();
        }
        main_header = null;
        main_header_back = null;
        main_header_name = null;
        sendSchoolNoticeActivity = null;
        // 退出本Activity,上传类型复位
        OverallSituation.UPLOADFILETYPE = -1;
        OverallSituation.contextList.remove(this);
        Control.getSingleton().gc();
        super.onDestroy();
    }

    private LinearLayout album_alpha;
    private UserAdapter userAdapter;
    private GridviewAdapter gridviewAdapter;
    private RelativeLayout send_add_image;
    /**
     * Compressed full-size photo paths, at most 9. Their upload ids become the img field.
     */
    public ArrayList<NotificationBean> photolArrayList = new ArrayList<NotificationBean>();
    /**
     * Thumbnail paths kept index-aligned with photolArrayList. Their upload ids become the thumb
     * field.
     */
    public ArrayList<NotificationBean> minphotolArrayList = new ArrayList<NotificationBean>();
    private ExtAudioRecorder recorder;
    private File file;

    /**
     * Created on the main thread, so runnable can update lu_time directly.
     */
    Handler timehandler = new Handler();
    /**
     * Ticks once a second during recording. Seconds roll into minutes at 60, and the recording
     * ends itself when minutes reach 5. Example: 0 minutes 7 seconds shows "0:07", and 1 minute 15
     * seconds shows "1:15".
     */
    Runnable runnable = new Runnable() {
        public void run() {
            seconds++;
            if (seconds == 60) {
                seconds = 0;
                minutes++;
            }
            if (minutes == 5) {
                audioStop();
            } else {
                if (seconds > 9) {
                    lu_time.setText(minutes + ":" + seconds);
                } else {
                    lu_time.setText(minutes + ":" + "0" + seconds);
                }
                timehandler.postDelayed(this, 1000);
            }

        }
    };
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Number of uploads started by the last send; OnUploadFileFinish compares its own count with
     * it.
     */
    int uploadNum = 0;
    /**
     * Form fields of the release request: title, content, send_to_users and, when present, img,
     * thumb, audio_resid and audio_duration_second.
     */
    Map<String, String> map = new HashMap<String, String>();
    StringBuffer stringBuffer = new StringBuffer();
    String send_to_users = "";
    int uploadFileFinish = 0;
    /**
     * Resource id of the uploaded recording, filled by the upload callback tagged 3.
     */
    String audio_resid = "";
    /**
     * Comma-terminated ids of the uploaded originals and thumbnails; sendNotice cuts the final
     * comma off each.
     */
    StringBuffer stringBufferImg = new StringBuffer();
    StringBuffer stringBufferThumb = new StringBuffer();

}
