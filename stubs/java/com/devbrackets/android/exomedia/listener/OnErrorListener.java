// Stand-in for ExoMedia's OnErrorListener: called by the stand-in VideoView on a player error; true = handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
