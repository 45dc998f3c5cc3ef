/*
 * A fragment that shows a video's title and its comment count. onCreateView puts up the title held
 * in videoTitle and starts requestCommentCount. The request runs on a new thread through
 * OkhttpRequest, and the reply comes back to mHandler. A reply with what 1 goes to
 * parseCommentCount, which fills the count text and passes the count to a hosting
 * ClassLessonPlayActivity_2. The activity field is set only by the one-argument constructor, and
 * every toast, the intent lookup and the host update read it.
 */
package com.dalrilio.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.boutique.ClassLessonPlayActivity_2;
import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.control.Control;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.json.JSONObject;

/**
 * 课程播放界面的“评论”页：视频标题和评论数，评论数也显示到页签上。
 */
@SuppressLint("ValidFragment")
public class CoursePlayCommentFragment extends Fragment {
    private FragmentActivity activity;
    private TextView txt_video_title, txt_comment_count;
    /**
     * Keeps the title until the view exists, so a title set before onCreateView is still shown
     * when the view is built.
     */
    private String videoTitle = "";

    public CoursePlayCommentFragment() {
    }

    @SuppressLint("ValidFragment")
    public CoursePlayCommentFragment(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The what values match the ones passed in requestCommentCount: 1 is a 2xx reply, 2 is a
     * server error status, and 3 is the connection failure code used by OkhttpRequest.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    parseCommentCount((String) msg.obj);
                    break;
                case 2:
                case 3:
                    Toast.makeText(activity, getString(R.string.requestError), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_play_comment_fragment, container, false);
        txt_video_title = (TextView) view.findViewById(R.id.txt_video_title);
        txt_comment_count = (TextView) view.findViewById(R.id.txt_comment_count);
        txt_video_title.setText(videoTitle);
        requestCommentCount();
        return view;
    }

    /**
     * Can be called before or after the view is created; the stored value covers the first case
     * and the null check covers the second.
     */
    public void setVideoTitle(String title) {
        videoTitle = title;
        if (txt_video_title != null) {
            txt_video_title.setText(title);
        }
    }

    /** 视频作者的用户id：评论页不显示 */
    public void setVideoAuthor(String author) {
    }

    /**
     * Without a network it shows a toast and returns, so the count text keeps its layout default.
     */
    private void requestCommentCount() {
        if (!Control.getSingleton().isNetworkAvailable(activity)) {
            Toast.makeText(activity, getString(R.string.doConnect), Toast.LENGTH_SHORT).show();
            return;
        }
        // Fills the URL template's placeholders; a missing weike_id intent extra becomes 0.
        final String url = ClientConnImp.getSingleton().NetQueryWebApi("pinglun", "get_comment_count")
                .replace("[type]", "" + OverallSituation.COMMENT_TYPE)
                .replace("[weikeid]", "" + activity.getIntent().getIntExtra("weike_id", 0))
                .replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkhttpRequest.getInstance().boutiqueRequestyn(url, mHandler, 1, 2);
            }
        }).start();
    }

    private void parseCommentCount(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // An empty "data" string leaves count at 0, which shows "暂无评论". For example, data
            // {"comment_count":5} shows "共 5 条评论" and passes 5 to the host.
            if ("ok".equals(jsonObject.getString("status"))) {
                int count = 0;
                if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                    count = new JSONObject(jsonObject.getString("data")).getInt("comment_count");
                }
                txt_comment_count.setText(count > 0 ? "共 " + count + " 条评论" : "暂无评论");
                if (activity instanceof ClassLessonPlayActivity_2) {
                    ((ClassLessonPlayActivity_2) activity).updateCommentCount(count);
                }
            } else {
                Toast.makeText(activity, getString(R.string.requestError), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("yang", "JSONException error :" + e.getLocalizedMessage());
        }
    }
}
