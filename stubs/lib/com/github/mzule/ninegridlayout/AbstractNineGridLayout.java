/*
 * onMeasure sets the column count and cell size for the shown cells, and onLayout places the cells
 * from those values, so a new count or single size takes effect only after the measure pass that
 * requestLayout triggers; a 2x2 grid keeps the one-third-width cells.
 */
package com.github.mzule.ninegridlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Array;

/**
 * Stand-in for NineGridLayout's AbstractNineGridLayout: up to nine cells inflated from one item
 * layout (fill), of which the first displayCount show. One cell takes the single-mode size (px,
 * narrowed to the width if needed); four make a 2x2 grid; otherwise three square cells a row, 4dp
 * apart.
 */
public abstract class AbstractNineGridLayout<T> extends ViewGroup {
    private static final int MAX_CELLS = 9;

    private final int spacing;
    private int displayCount;
    private int singleWidth;
    private int singleHeight;
    private int cellWidth;
    private int cellHeight;
    private int columns = 3;

    public AbstractNineGridLayout(Context context) {
        this(context, null);
    }

    public AbstractNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    /** Builds the cells, usually with fill(layoutResId). */
    protected abstract void fill();

    public abstract void render(T data);

    protected void fill(int layoutResId) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < MAX_CELLS; i++) {
            addView(inflater.inflate(layoutResId, this, false));
        }
        setDisplayCount(displayCount);
    }

    /** The view with this id in each cell, in cell order (null where a cell has none). */
    @SuppressWarnings("unchecked")
    protected <V extends View> V[] findInChildren(int viewId, Class<V> type) {
        V[] views = (V[]) Array.newInstance(type, getChildCount());
        for (int i = 0; i < views.length; i++) {
            views[i] = (V) getChildAt(i).findViewById(viewId);
        }
        return views;
    }

    public void setDisplayCount(int count) {
        displayCount = Math.max(0, Math.min(count, getChildCount() == 0 ? count : getChildCount()));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i < displayCount ? VISIBLE : GONE);
        }
        requestLayout();
    }

    public void setSingleModeSize(int width, int height) {
        singleWidth = width;
        singleHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int count = Math.min(displayCount, getChildCount());
        int height = 0;
        if (count == 1 && singleWidth > 0 && singleHeight > 0) {
            columns = 1;
            cellWidth = Math.min(singleWidth, inner);
            cellHeight = (int) ((long) singleHeight * cellWidth / singleWidth);
            height = cellHeight;
        } else if (count > 0) {
            columns = count == 4 ? 2 : 3;
            cellWidth = (inner - 2 * spacing) / 3;
            cellHeight = cellWidth;
            int rows = (count + columns - 1) / columns;
            height = rows * cellHeight + (rows - 1) * spacing;
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = Math.min(displayCount, getChildCount());
        for (int i = 0; i < count; i++) {
            int left = getPaddingLeft() + (i % columns) * (cellWidth + spacing);
            int top = getPaddingTop() + (i / columns) * (cellHeight + spacing);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
