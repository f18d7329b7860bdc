package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for RecyclerViewDivider 3.x's DividerBuilder: options of a DividerDecoration. */
public class DividerBuilder {
    private final Context context;
    private boolean asSpace;
    private Drawable drawable;
    private int size = -1;

    DividerBuilder(Context context) {
        this.context = context;
    }

    /** The dividers only take up room; nothing is drawn. */
    public DividerBuilder asSpace() {
        asSpace = true;
        return this;
    }

    /** Without size(): dividers across the list are its intrinsic height, those along it its width. */
    public DividerBuilder drawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    /** In px. */
    public DividerBuilder size(int size) {
        this.size = size;
        return this;
    }

    public DividerDecoration build() {
        int fallback = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        return new DividerDecoration(asSpace, drawable, size, fallback);
    }
}
