/*
 * Stand-in for LiteAV's TXCGLSurfaceView (com.tencent.liteav.renderer): the surface a TXCloudVideoView
 * renders into, a plain SurfaceView here (nothing is drawn). The app moves it between video views.
 */
package com.tencent.liteav.renderer;

import android.content.Context;
import android.view.SurfaceView;

public class TXCGLSurfaceView extends SurfaceView {
    public TXCGLSurfaceView(Context context) {
        super(context);
    }
}
