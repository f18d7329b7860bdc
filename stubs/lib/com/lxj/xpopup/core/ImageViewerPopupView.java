// Stand-in for XPopup's ImageViewerPopupView: a full-screen black pager of images (each loaded by
// the XPopupImageLoader), an "n/total" indicator, tap to close; page changes are reported to the
// OnSrcViewUpdateListener so the caller can point it at the matching thumbnail.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    private final List<Object> urls = new ArrayList<>();
    private int position;
    private boolean showIndicator = true;
    /**
     * This stub only stores the thumbnail, and no animation reads it. XPopup's viewer grows out of
     * this view when it opens and shrinks back into it when it closes.
     */
    private ImageView srcView;
    private OnSrcViewUpdateListener srcViewUpdateListener;
    private XPopupImageLoader imageLoader;
    private TextView indicator;

    public ImageViewerPopupView(Context context) { super(context); }

    public ImageViewerPopupView setImageUrls(List<Object> urls) {
        this.urls.clear();
        if (urls != null) this.urls.addAll(urls);
        return this;
    }

    public ImageViewerPopupView setSrcView(ImageView srcView, int position) {
        this.srcView = srcView;
        this.position = position;
        return this;
    }

    public ImageViewerPopupView setSrcViewUpdateListener(OnSrcViewUpdateListener listener) {
        srcViewUpdateListener = listener;
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public ImageViewerPopupView isShowIndicator(boolean show) {
        showIndicator = show;
        if (indicator != null) indicator.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** The thumbnail that belongs to the current page. */
    public void updateSrcView(ImageView srcView) { this.srcView = srcView; }

    @Override
    protected int popupPlacement() { return PLACE_FULL; }

    @Override
    protected void initPopupContent() {
        Context c = getContext();
        setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(c);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return urls.size(); }

            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }

            @NonNull @Override
            public Object instantiateItem(@NonNull ViewGroup container, int pos) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap is the only way to close a page here. XPopup's viewer also closes when the
                // image is dragged vertically, and this stub has no such gesture.
                iv.setOnClickListener(v -> dismiss());
                if (imageLoader != null && urls.get(pos) != null) imageLoader.loadImage(pos, urls.get(pos), iv);
                container.addView(iv, new ViewGroup.LayoutParams(-1, -1));
                return iv;
            }

            @Override public void destroyItem(@NonNull ViewGroup container, int pos, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int pos) {
                position = pos;
                updateIndicator();
                if (srcViewUpdateListener != null) srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, pos);
            }
        });
        addView(pager, new LayoutParams(-1, -1));
        indicator = new TextView(c);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (30 * getResources().getDisplayMetrics().density);
        indicator.setPadding(0, 0, 0, pad);
        addView(indicator, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        isShowIndicator(showIndicator);
        if (position > 0 && position < urls.size()) pager.setCurrentItem(position, false);
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicator != null) indicator.setText((position + 1) + "/" + urls.size());
    }
}
