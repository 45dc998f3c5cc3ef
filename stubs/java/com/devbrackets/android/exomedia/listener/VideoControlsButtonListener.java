// Stand-in for ExoMedia's VideoControlsButtonListener: button clicks of VideoControls; true = handled.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsButtonListener {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();
}
