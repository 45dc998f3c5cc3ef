// Stand-in for ExoMedia's OnCompletionListener: called by the stand-in VideoView at the end of playback.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
