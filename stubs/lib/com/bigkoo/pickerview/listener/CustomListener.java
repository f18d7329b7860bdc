package com.bigkoo.pickerview.listener;

import android.view.View;

/** Stand-in for Android-PickerView's CustomListener: called with the inflated custom layout. */
public interface CustomListener {
    void customLayout(View v);
}
