// Stand-in for Gloading (com.billy.android:gloading): wraps a view (or an activity's content) in a
// FrameLayout and swaps status views over it. The registered Adapter makes the view for each
// status; STATUS_LOAD_SUCCESS shows the wrapped content again.
package com.billy.android.loading;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Gloading {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    /** Makes the view shown for a status; convertView is the one made last time for that status. */
    public interface Adapter {
        View getView(Holder holder, View convertView, int status);
    }

    private static volatile Gloading defaultInstance;
    private static boolean debug;
    private final Adapter adapter;

    private Gloading(Adapter adapter) { this.adapter = adapter; }

    public static Gloading from(Adapter adapter) { return new Gloading(adapter); }

    public static void initDefault(Adapter adapter) { defaultInstance = new Gloading(adapter); }

    public static Gloading getDefault() {
        if (defaultInstance == null) defaultInstance = new Gloading(null);
        return defaultInstance;
    }

    public static void debug(boolean on) { debug = on; }

    /** Wraps the activity's content view (the first child of android.R.id.content). */
    public Holder wrap(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) return wrap(content.getChildAt(0));
        FrameLayout wrapper = new FrameLayout(activity);
        content.addView(wrapper, new ViewGroup.LayoutParams(-1, -1));
        return new Holder(adapter, activity, wrapper, null);
    }

    /** Puts view inside a new FrameLayout, which takes its place (index, layout params) in its parent. */
    public Holder wrap(View view) {
        FrameLayout wrapper = new FrameLayout(view.getContext());
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            parent.addView(wrapper, index, lp != null ? lp : new ViewGroup.LayoutParams(-1, -1));
        } else if (lp != null) {
            wrapper.setLayoutParams(lp);
        }
        wrapper.addView(view, new FrameLayout.LayoutParams(-1, -1));
        return new Holder(adapter, view.getContext(), wrapper, view);
    }

    public static class Holder {
        private final Adapter adapter;
        private final Context context;
        private final FrameLayout wrapper;
        private final View content;
        private final SparseArray<View> statusViews = new SparseArray<>();
        private Runnable retryTask;
        private Object data;

        Holder(Adapter adapter, Context context, FrameLayout wrapper, View content) {
            this.adapter = adapter;
            this.context = context;
            this.wrapper = wrapper;
            this.content = content;
        }

        public Holder withRetry(Runnable task) { retryTask = task; return this; }

        public Holder withData(Object data) { this.data = data; return this; }

        public void showLoading() { showLoadingStatus(STATUS_LOADING); }

        public void showLoadSuccess() { showLoadingStatus(STATUS_LOAD_SUCCESS); }

        public void showLoadFailed() { showLoadingStatus(STATUS_LOAD_FAILED); }

        public void showEmpty() { showLoadingStatus(STATUS_EMPTY_DATA); }

        public void showLoadingStatus(int status) {
            View shown = null;
            // This stub never asks the adapter for STATUS_LOAD_SUCCESS, and without an adapter it
            // still shows the content again. The library passes every status to the adapter,
            // success included, and with no adapter it does nothing at all. The library also
            // ignores a call that repeats the status already shown, which this stub redraws each
            // time.
            if (status != STATUS_LOAD_SUCCESS && adapter != null) {
                View old = statusViews.get(status);
                shown = adapter.getView(this, old, status);
                if (shown != old && old != null) wrapper.removeView(old);
                if (shown != null) {
                    statusViews.put(status, shown);
                    if (shown.getParent() != wrapper) {
                        if (shown.getParent() instanceof ViewGroup) ((ViewGroup) shown.getParent()).removeView(shown);
                        wrapper.addView(shown, new FrameLayout.LayoutParams(-1, -1));
                    }
                    shown.bringToFront();
                }
            }
            for (int i = 0; i < statusViews.size(); i++) {
                View v = statusViews.valueAt(i);
                v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
            }
            if (content != null) content.setVisibility(shown == null ? View.VISIBLE : View.INVISIBLE);
            if (debug) android.util.Log.d("Gloading", "status " + status + (shown == null ? " (content)" : ""));
        }

        public View getWrapper() { return wrapper; }

        public Context getContext() { return context; }

        public Object getData() { return data; }

        public Runnable getRetryTask() { return retryTask; }
    }
}
