// Stand-in for ExoMedia's VideoView: plays through android.widget.VideoView (MediaPlayer), with a preview image and controls on top.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView player;
    private final ImageView previewImageView;
    private VideoControls controls;
    private OnPreparedListener onPreparedListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImageView.setVisibility(View.GONE);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.setOnPreparedListener(mp -> {
            previewImageView.setVisibility(View.GONE);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        });
    }

    public void setControls(VideoControls videoControls) {
        if (controls != null) {
            removeView(controls);
        }
        controls = videoControls;
        if (controls != null) {
            controls.videoView = this;
            addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPreviewImage(int resourceId) {
        previewImageView.setImageResource(resourceId);
        previewImageView.setVisibility(View.VISIBLE);
    }

    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void seekTo(long milliseconds) {
        player.seekTo((int) milliseconds);
    }

    /** Plays the current video again from the beginning. */
    public void restart() {
        player.seekTo(0);
        player.start();
    }

    public void release() {
        player.stopPlayback();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * Neither this nor setOnErrorListener checks for null, so a null listener fails only when the
     * player calls it; ExoMedia's VideoView accepts null to clear a listener.
     */
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion());
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) ->
                listener.onError(new Exception("MediaPlayer error " + what + ", " + extra)));
    }
}
