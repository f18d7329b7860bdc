/*
 * Builds every screen as a vertical column: a title bar, hidden until setTitleBar is called, with
 * the subclass layout stretched below it. onCreate calls getLayoutId, then initActivity, then
 * initListener, so subclasses can look up their views in initActivity. One loading dialog is
 * created on first use, reused on later shows, and dismissed in onDestroy.
 */
package com.library.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base screen of the module: shows getLayoutId() under a title bar (a back button and a centred
 * title, shown once setTitleBar is called), then runs initActivity and initListener. Offers a
 * loading dialog and the RxJava 1 schedulers of its requests.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set by buildTitleBar during onCreate, so setTitleBar works only after onCreate has run.
     */
    private TextView titleView;
    private View titleBar;
    private Dialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initActivity(Bundle savedInstanceState);

    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar = buildTitleBar(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        // With attachToRoot true, the layout's root becomes child 1 after the title bar at child
        // 0, which is why the next lines read getChildAt(1).
        LayoutInflater.from(this).inflate(getLayoutId(), root, true);
        // The inflated layout takes what the title bar leaves.
        View content = root.getChildAt(1);
        // Height 0 with weight 1 gives the content the height left after the 48dp bar; while the
        // bar is GONE it takes no space and the content fills the screen.
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs after setContentView so subclass view lookups find the inflated layout, and before
        // initListener so listeners attach to views already set up.
        initActivity(savedInstanceState);
        initListener();
    }

    /** Shows the title bar with this title. */
    public void setTitleBar(String title) {
        titleView.setText(title);
        titleBar.setVisibility(View.VISIBLE);
    }

    /** Requests run on the io threads and answer on the main thread. */
    public <T> Observable.Transformer<T, T> applySchedulers() {
        // Applied with compose: the call runs on the io pool and its results reach the subscriber
        // on the main thread, so a RequestCallBack can touch views.
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void showLoadingDialog() {
        // A finishing activity gets no dialog.
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            // The back key cannot close it; only dismissLoadingDialog does.
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        // Calling again while it is showing does nothing, so repeated calls give a single dialog.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses before super so the dialog window does not outlive the activity.
        dismissLoadingDialog();
        super.onDestroy();
    }

    private View buildTitleBar() {
        FrameLayout bar = new FrameLayout(this);
        bar.setBackgroundColor(Color.WHITE);
        ImageView back = new ImageView(this);
        back.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setContentDescription("返回");
        back.setOnClickListener(v -> onBackPressed());
        bar.addView(back, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.START | Gravity.CENTER_VERTICAL));
        titleView = new TextView(this);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        bar.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts GONE; setTitleBar makes it visible.
        bar.setVisibility(View.GONE);
        return bar;
    }

    private int dp(int value) {
        // Truncates toward zero, e.g. 48 at density 3.0 gives 144 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
