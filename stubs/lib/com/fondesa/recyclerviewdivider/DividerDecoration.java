package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for RecyclerViewDivider 3.x's DividerDecoration: dividers between the items of a
 * LinearLayoutManager or GridLayoutManager list (none at the outer edges; grid columns keep equal
 * widths), drawn with the drawable unless built asSpace (drawing is done for linear lists).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final boolean asSpace;
    private final Drawable drawable;
    private final int size;
    private final int fallbackSize;

    DividerDecoration(boolean asSpace, Drawable drawable, int size, int fallbackSize) {
        this.asSpace = asSpace;
        this.drawable = drawable;
        this.size = size;
        this.fallbackSize = fallbackSize;
    }

    public static DividerBuilder builder(Context context) {
        return new DividerBuilder(context);
    }

    /** A divider's thickness: a horizontal line takes the height, a vertical one the width. */
    private int thickness(boolean horizontalLine) {
        if (size >= 0) {
            return size;
        }
        int intrinsic = drawable == null ? -1
                : horizontalLine ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
        return intrinsic >= 0 ? intrinsic : fallbackSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (position == RecyclerView.NO_POSITION || count == 0) {
            return;
        }
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spans = grid.getSpanCount();
            boolean vertical = grid.getOrientation() == RecyclerView.VERTICAL;
            int between = thickness(vertical);  // between rows (vertical list)
            int across = thickness(!vertical);  // between columns
            int spanIndex = lookup.getSpanIndex(position, spans);
            int spanSize = lookup.getSpanSize(position);
            boolean lastGroup = lookup.getSpanGroupIndex(position, spans) == lookup.getSpanGroupIndex(count - 1, spans);
            int start = spanIndex * across / spans;
            int end = across - (spanIndex + spanSize) * across / spans;
            int after = lastGroup ? 0 : between;
            if (vertical) {
                outRect.set(start, 0, end, after);
            } else {
                outRect.set(0, start, after, end);
            }
        } else if (lm instanceof LinearLayoutManager) {
            boolean vertical = ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
            int after = position < count - 1 ? thickness(vertical) : 0;
            if (vertical) {
                outRect.set(0, 0, 0, after);
            } else {
                outRect.set(0, 0, after, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Grid lists get offsets but no drawn dividers in this stub, whereas the library also
        // draws dividers for a GridLayoutManager.
        if (asSpace || drawable == null || lm instanceof GridLayoutManager || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        boolean vertical = ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        int thickness = thickness(vertical);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            if (vertical) {
                int top = child.getBottom() + Math.round(child.getTranslationY());
                drawable.setBounds(child.getLeft(), top, child.getRight(), top + thickness);
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                drawable.setBounds(left, child.getTop(), left + thickness, child.getBottom());
            }
            drawable.draw(canvas);
        }
    }
}
