/*
 * Shows a draggable floating window over other apps that holds the live call's video surface.
 * onCreate inflates the float layout and adds it to the window manager near the bottom-right
 * corner. onBind, which runs after onCreate, reads the voice-mode flag, moves the shared GL video
 * surface into the floating video view and wires the touch, click and close handlers. A tap
 * reopens the live activity, a drag moves the window, and the close button posts an event and
 * finishes that activity. Constents.isShowFloatWindow is set true once wiring is done and false
 * when onDestroy removes the window.
 */
package com.melbelia.inquiry.doctor.business;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.melbelia.inquiry.doctor.R;
import com.melbelia.inquiry.doctor.business.live.LiveActivity;
import com.melbelia.inquiry.doctor.util.Constents;
import com.melbelia.inquiry.doctor.util.ScreenUtil;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.liteav.renderer.TXCGLSurfaceView;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class FloatVideoWindowService extends Service {

    /**
     * Created in onCreate and set back to null after removal in onDestroy, so onDestroy removes it
     * at most once.
     */
    private View mFloatingLayout;
    private WindowManager mWindowManager;

    private int mTouchCurrentX;
    private int mTouchCurrentY;
    /**
     * The raw finger position at the previous touch event; each MOVE shifts the window by the
     * change from this point.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    /**
     * The raw position at DOWN, kept unchanged so it can be compared with the UP position to
     * decide whether the gesture was a drag.
     */
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;
    /**
     * Set true when an UP lands away from the DOWN point; onTouch returns it so that a drag
     * swallows the click.
     */
    private boolean isMove;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams wmParams;
    private ImageView mImageViewClose;
    private TXCloudVideoView mTXCloudVideoView;
    private RelativeLayout smallSizePreviewLayout;
    private TextView ivVoiceMode;
    private boolean isVoiceMode;

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate has already built mFloatingLayout by the time the service is bound, and
        // initFloating depends on it.
        isVoiceMode = intent.getBooleanExtra("isVoiceMode", false);
        initFloating();
        return new MyBinder();
    }

    //获取参数对象
    private WindowManager.LayoutParams createLayoutParams() {
        wmParams = new WindowManager.LayoutParams();
       // From API 26, an app's overlay window must use TYPE_APPLICATION_OVERLAY; older releases
       // take TYPE_PHONE.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置悬浮窗的行为
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL// 窗口外的触摸事件交给后面的窗口
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH // 可以touch触屏外的区域，比如返回
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN; //悬浮到状态栏上面，和屏幕位置重合

        // 调整悬浮窗大小
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return wmParams;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 创建一个浮动的窗口显示区域
        initWindow();


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingLayout != null) {
            mWindowManager.removeView(mFloatingLayout);
            mFloatingLayout = null;
            Constents.isShowFloatWindow = false;  //标识浮动窗口未显示
        }
    }


    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = createLayoutParams();
        //以左上角为停靠基准
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点设置x、y初始值，使悬浮窗靠近屏幕右下方
        wmParams.x = ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 103);
        wmParams.y = ScreenUtil.getScreenHeight(this) - ScreenUtil.dp2px(this, 252);
        inflater = LayoutInflater.from(getApplicationContext());
        // 获取浮动窗口视图所在布局
        mFloatingLayout = inflater.inflate(R.layout.float_live_layout, null);
        //绑定浮动窗口到窗口管理器中
        mWindowManager.addView(mFloatingLayout, wmParams);
    }

    private void initFloating() {
        mTXCloudVideoView = (TXCloudVideoView) mFloatingLayout.findViewById(R.id.float_videoview);
        ivVoiceMode = (TextView) mFloatingLayout.findViewById(R.id.ivVideoMode);
        if (isVoiceMode) {
            ivVoiceMode.setVisibility(View.VISIBLE);
        }
        // Constents.mTxCloudVideoView must already be set when the service is bound. A view can
        // have only one parent, so the surface is detached from its current parent before it is
        // added here. A surface with no parent is left where it is.
        TXCGLSurfaceView tXCGLSurfaceView = Constents.mTxCloudVideoView.getGLSurfaceView();
        if (null != tXCGLSurfaceView) {
            if (null != tXCGLSurfaceView.getParent()) {
                ViewGroup parentView = (ViewGroup) tXCGLSurfaceView.getParent();
                parentView.removeView(tXCGLSurfaceView);
                mTXCloudVideoView.addVideoView(tXCGLSurfaceView);
            }
        }
        Constents.isShowFloatWindow = true;
        // The touch listener runs before the click listener, so when it returns true for the UP of
        // a drag, the click does not fire.
        mTXCloudVideoView.setOnTouchListener(new FloatingListener());  //设置触摸移动监听

        mTXCloudVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatVideoWindowService.this, LiveActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // 关闭按钮
        mImageViewClose = (ImageView) mFloatingLayout.findViewById(R.id.ivCloseFloatWindow);
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用停止浮动窗口功能
                LiveEventBus.get("2029").post(null);
                ActivityUtils.finishActivity(LiveActivity.class);

            }
        });
    }


    /**
     * 视频窗体触摸回调
     */
    private class FloatingListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    mTouchStartX = (int) event.getRawX(); //触屏位置
                    mTouchStartY = (int) event.getRawY();
                    mStartX = (int) event.getRawX();
                    mStartY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    // Adds the finger's change since the previous event. A move from raw x 500 to
                    // 530 shifts the window 30 px right, and 530 then becomes the new reference
                    // for the next step.
                    wmParams.x += mTouchCurrentX - mTouchStartX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;
                    mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                    mStopX = (int) event.getRawX();
                    mStopY = (int) event.getRawY();
                    // A drag is judged from raw screen positions at DOWN and UP. A difference of 1
                    // px or more on either axis counts as a move.
                    if (Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1) {
                        isMove = true;
                    }
                    break;
            }
            // Only an UP after a drag returns true. DOWN and MOVE return the false set at DOWN,
            // which leaves the view's own click handling active.
            return isMove;
        }

    }

    //Binder获得实例
    public class MyBinder extends Binder {
        /**
         * Lets a bound client reach this service instance directly.
         */
        public FloatVideoWindowService getService() {
            return FloatVideoWindowService.this;
        }
    }

}
