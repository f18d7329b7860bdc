package com.library.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.library.constant.EventCenter;

/**
 * Base page of the module, hosted by a {@link BaseActivity} (kept in {@link #context}): shows
 * getLayoutResId(), runs initFragment and initListener once the view exists, and, when
 * isBindEventBusHere() is true, hands every {@link EventCenter} posted on LiveEventBus under
 * {@link EventCenter#KEY} to onEventComing while its view lives.
 */
public abstract class BaseFragment extends Fragment {

    /** The hosting activity. */
    protected BaseActivity context;
    private View rootView;

    public abstract int getLayoutResId();

    public abstract void initFragment(Bundle savedInstanceState);

    public abstract void initListener();

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = (BaseActivity) requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isBindEventBusHere()) {
            LiveEventBus.get(EventCenter.KEY, EventCenter.class).observe(getViewLifecycleOwner(), this::onEventComing);
        }
        initFragment(savedInstanceState);
        initListener();
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
        rootView = null;
    }

    /** Looks the id up in this page's view. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /** true: this page receives the EventCenter events in onEventComing. */
    protected boolean isBindEventBusHere() {
        return false;
    }

    protected void onEventComing(EventCenter eventCenter) {
    }

    public void showLoadingDialog() {
        if (context != null) context.showLoadingDialog();
    }

    public void dismissLoadingDialog() {
        if (context != null) context.dismissLoadingDialog();
    }
}
