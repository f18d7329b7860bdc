package com.library.body;

/** Request body of the paged list calls: which page, and how many rows a page holds. */
public class PageBody {
    /** Rows per page; MySmartRefreshLayout takes a shorter page as the last one. */
    public static final int PAGE_SIZE = 10;

    private int page = 1;
    private int pageSize = PAGE_SIZE;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }
}
