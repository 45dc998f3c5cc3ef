// Stand-in for ExoMedia's OnPreparedListener: called by the stand-in VideoView when android's player is prepared.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
