// Stand-in for WebRTC's SurfaceViewRenderer: the video call's render surface, a plain SurfaceView (no frames to draw).
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
