// Stand-in for ExoMedia's VideoControls: an overlay the VideoView hosts, with a title and the button listener.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;

public class VideoControls extends RelativeLayout {

    protected VideoView videoView;
    protected VideoControlsButtonListener buttonsListener;
    protected TextView titleTextView;

    public VideoControls(Context context) {
        super(context);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        addView(titleTextView);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    /**
     * The listener is only stored, because this stub has no buttons to call it, unlike ExoMedia's
     * controls.
     */
    public void setButtonListener(VideoControlsButtonListener listener) {
        buttonsListener = listener;
    }
}
