package com.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.library.body.PageBody;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh / load-more layout of the paged lists. It keeps the page being shown in
 * {@link #pageNumber} (the screens set it before each request) and ends the refresh or load-more
 * through {@link #onLoad(int)} with the number of rows the page brought.
 */
public class MySmartRefreshLayout extends SmartRefreshLayout implements RefreshLayout {

    /** The page asked for last; 1 = first page. */
    public int pageNumber = 1;

    public MySmartRefreshLayout(Context context) {
        super(context);
    }

    public MySmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getRefreshHeader() == null) setRefreshHeader(new ClassicsHeader(getContext()));
        if (getRefreshFooter() == null) setRefreshFooter(new ClassicsFooter(getContext()));
    }

    public MySmartRefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(layout -> listener.onRefresh(this));
        return this;
    }

    public MySmartRefreshLayout setOnLoadMoreListener(final OnLoadMoreListener listener) {
        super.setOnLoadMoreListener(layout -> listener.onLoadMore(this));
        return this;
    }

    /**
     * Ends the refresh / load-more of the page just asked for. count = rows it brought, or -1 when
     * the request failed: then the page number goes back, so the next load-more asks for it again.
     * A page shorter than {@link PageBody#PAGE_SIZE} is the last one.
     */
    public void onLoad(int count) {
        if (count < 0) {
            finishRefresh(false);
            finishLoadMore(false);
            if (pageNumber > 1) pageNumber--;
            return;
        }
        finishRefresh();
        if (count < PageBody.PAGE_SIZE) {
            finishLoadMoreWithNoMoreData();
        } else {
            finishLoadMore();
            setNoMoreData(false);
        }
    }
}
