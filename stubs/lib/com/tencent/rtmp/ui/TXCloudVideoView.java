/*
 * Stand-in for LiteAV's TXCloudVideoView (com.tencent.rtmp.ui): the video view of TRTC and the live
 * pusher, a plain FrameLayout holding one TXCGLSurfaceView. Which stream it shows is set by
 * TRTCCloud / TXLivePusher as its content description.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.tencent.liteav.renderer.TXCGLSurfaceView;

public class TXCloudVideoView extends FrameLayout {
    private TXCGLSurfaceView surface;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addVideoView(new TXCGLSurfaceView(context));
    }

    public TXCGLSurfaceView getGLSurfaceView() {
        return surface;
    }

    /** Makes the given surface this view's own, in place of the one it had. */
    public void addVideoView(TXCGLSurfaceView view) {
        if (surface != null && surface != view && surface.getParent() == this) removeView(surface);
        surface = view;
        if (view.getParent() == null) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
