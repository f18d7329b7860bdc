package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Timeline-View's TimelineView: a vertical timeline cell, the marker drawable in the
 * middle with a line above and below; initLine(type from getTimeLineViewType) drops the line above
 * the first row and below the last.
 */
public class TimelineView extends View {
    private static final int NORMAL = 0;
    private static final int BEGIN = 1;
    private static final int END = 2;
    private static final int ONLYONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean lineAbove = true;
    private boolean lineBelow = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The line color and width are fixed here, and the AttributeSet only goes to View. The
        // library reads its marker, line colors and sizes from XML attributes.
        linePaint.setColor(0xFFE6E6E6);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        lineAbove = viewType != BEGIN && viewType != ONLYONE;
        lineBelow = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        requestLayout();
        invalidate();
    }

    private int markerWidth() {
        return marker == null ? 0 : Math.max(0, marker.getIntrinsicWidth());
    }

    private int markerHeight() {
        return marker == null ? 0 : Math.max(0, marker.getIntrinsicHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = Math.max(markerWidth(), Math.round(20 * getResources().getDisplayMetrics().density))
                + getPaddingLeft() + getPaddingRight();
        int minHeight = markerHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec), resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int w = markerWidth();
        int h = markerHeight();
        if (lineAbove) {
            canvas.drawLine(cx, 0, cx, cy - h / 2f, linePaint);
        }
        if (lineBelow) {
            canvas.drawLine(cx, cy + h / 2f, cx, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds(Math.round(cx - w / 2f), Math.round(cy - h / 2f),
                    Math.round(cx + w / 2f), Math.round(cy + h / 2f));
            marker.draw(canvas);
        }
    }
}
