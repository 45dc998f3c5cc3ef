/*
 * Runs the call screen. onCreate inflates activity_call, publishes the instance in the static
 * librtcActivity and in OverallSituation.contextList, attaches one MyListener to four image
 * buttons, and fetches the AudioManager. onKeyDown turns the back key into a confirmation dialog
 * and routes the volume keys to the voice-call stream. The hang-up button finishes the activity,
 * and onDestroy then calls EConnLeaveRoom with the shared EBD_HANDLE and resets that shared state.
 * The record, extroverted and camera buttons only flip a boolean and swap their icon.
 */
package com.dalrilio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renlelin.util.DialogSure;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.webrtc.SurfaceViewRenderer;

public class LibrtcActivity extends BaseActivity {

    /**
     * Set in onCreate and nulled in onDestroy. onKeyDown and the hang-up click reach the activity
     * through this static rather than through this, so it must stay set while the screen is live.
     */
    public static LibrtcActivity librtcActivity = null;
    private SurfaceViewRenderer localRender;
    private ImageButton librtc_call, librtc_record, librtc_extroverted, librtc_camera;
    private MyListener listener;
    private AudioManager audio;
    /**
     * Holds the icon state for each toggle button: extroverted starts true, and record and camera
     * start false.
     */
    private boolean extroverted = true;
    private boolean record = false;
    private boolean camera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        librtcActivity = this;
        OverallSituation.contextList.add(librtcActivity);
        initView();
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void initView() {
        localRender= (SurfaceViewRenderer) findViewById(R.id.local_video_view);
        listener = new MyListener();
        librtc_call = (ImageButton) findViewById(R.id.librtc_call);
        librtc_record = (ImageButton) findViewById(R.id.librtc_record);
        librtc_extroverted = (ImageButton) findViewById(R.id.librtc_extroverted);
        librtc_camera = (ImageButton) findViewById(R.id.librtc_camera);

        librtc_call.setOnClickListener(listener);
        librtc_record.setOnClickListener(listener);
        librtc_extroverted.setOnClickListener(listener);
        librtc_camera.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The dialog is kept in OverallSituation.dialogSure. Returning true consumes the
                // back press, so the activity is not closed here and the call ends only through
                // the dialog.
                OverallSituation.dialogSure = new DialogSure(librtcActivity, R.style.dialog, "您确定要结束通话吗？", 3);
                OverallSituation.dialogSure.setCanceledOnTouchOutside(false);
                OverallSituation.dialogSure.show();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Targets STREAM_VOICE_CALL so the volume keys change call volume during the call.
                // FLAG_SHOW_UI shows the system volume panel, and returning true stops the default
                // key handling.
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The room is left with the current handle before EBD_HANDLE is zeroed. Reversing the two
        // steps would pass 0 to EConnLeaveRoom.
        OverallSituation.voeActivity.m_ebd.EConnLeaveRoom(OverallSituation.EBD_HANDLE);
        OverallSituation.EBD_HANDLE=0;
        OverallSituation.BOOLBER = false;
        // The static is removed from the list before it is nulled. Nulling it first would ask the
        // list to remove null and leave the activity registered.
        OverallSituation.contextList.remove(librtcActivity);
        librtcActivity = null;
        super.onDestroy();
    }

    class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.librtc_call:   //挂断
                    // Finishing leads to onDestroy, which does the room leave and the shared-state
                    // reset.
                    librtcActivity.finish();
                    break;
                case R.id.librtc_record:
                    // Each click inverts the flag and shows the matching icon. For example, on the
                    // first click record is false, so record_close is shown and record becomes
                    // true.
                    if (record) {
                        librtc_record.setImageResource(R.drawable.record_down);
                        record = false;
                    } else {
                        librtc_record.setImageResource(R.drawable.record_close);
                        record = true;
                    }
                    break;
                case R.id.librtc_extroverted:
                    if (extroverted) {
                        librtc_extroverted.setImageResource(R.drawable.extroverted);
                        extroverted = false;
                    } else {
                        librtc_extroverted.setImageResource(R.drawable.extroverted_down);
                        extroverted = true;
                    }
                    break;
                case R.id.librtc_camera:     //摄像头切换
                    if (camera) {
                        librtc_camera.setImageResource(R.drawable.ic_camera_top_bar_sw_camera_normal);
                        camera = false;
                    } else {
                        librtc_camera.setImageResource(R.drawable.ic_camera_top_bar_sw_camera_click);
                        camera = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
