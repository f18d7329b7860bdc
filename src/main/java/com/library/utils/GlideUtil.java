package com.library.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Image loading with Glide: init once with a context, then load into image views. */
public class GlideUtil {

    private static Context appContext;

    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** Loads an avatar; an empty url leaves the grey placeholder. */
    public static void loadHead(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            return;
        }
        Drawable placeholder = new ColorDrawable(Color.LTGRAY);
        RequestManager glide = Glide.with(appContext != null ? appContext : imageView.getContext());
        glide.load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
