package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the 1.x name of the served 2.x interface
 * (com.scwang.smart.refresh.layout.api.RefreshLayout), whose SmartRefreshLayout does the work; a
 * 2.x SmartRefreshLayout subclass can declare it and hand itself to 1.x listeners.
 */
public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
