/*
 * Shows a paged list of consultation comments fetched from the server, filling a ListView through
 * an EvaluateAdapter that shares the fragment's mData list. initFragment binds the views,
 * initializes Hawk and the HTTP client, builds the NewApi, wires the listeners and then loads page
 * 1. Pull-to-refresh, the tip layout's reload and event code 46 all reset the refresh layout's
 * pageNumber to 1, while load-more increments it. Each of these paths then calls initData, which
 * requests that page and either replaces mData (page 1) or appends to it.
 */
package com.melbelia.inquiry.doctor.business.workbench;

import android.os.Bundle;
import android.widget.ListView;

import com.blankj.utilcode.util.ToastUtils;
import com.melbelia.inquiry.doctor.R;
import com.melbelia.inquiry.doctor.adapter.EvaluateAdapter;
import com.melbelia.inquiry.doctor.api.NewApi;
import com.melbelia.inquiry.doctor.api.response.ConsultCommentCenterListDto;
import com.library.activity.BaseFragment;
import com.library.body.PageBody;
import com.library.constant.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.widget.MySmartRefreshLayout;
import com.library.widget.TipLayout;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class EvaluateFragment extends BaseFragment {

    ListView listView;
    MySmartRefreshLayout refreshLayout;
    TipLayout tipLayout;
    private EvaluateAdapter mAdapter;
    /**
     * Shared by reference with mAdapter, so it is changed in place and never reassigned, and the
     * adapter is notified after each change.
     */
    private List<ConsultCommentCenterListDto> mData = new ArrayList<>();
    /**
     * Created in initFragment. initData dereferences it, so initData must not run before
     * initFragment has built the API.
     */
    private NewApi newApi = null;

    /**
     * Stores the given type in the arguments bundle under the key "type".
     */
    public static EvaluateFragment getInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        EvaluateFragment fragment = new EvaluateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_conpon;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (MySmartRefreshLayout) findViewById(R.id.refreshLayout);
        tipLayout = (TipLayout) findViewById(R.id.tipLayout);

        // Hawk and the shared Http client are set up here, before NewApi is created from Http.http
        // and before the first initData call at the end of this method.
        Hawk.init(context)
                .setEncryption(new NoEncryption())
                .build();
        Http.initHttp(context);
        newApi = Http.http.createApi(NewApi.class);

        mAdapter = new EvaluateAdapter(context, mData);
        listView.setAdapter(mAdapter);
        mAdapter.setCallBack(new EvaluateAdapter.CallBack() {
            @Override
            public void onDetail(int position) {

            }

            @Override
            public void onEvaluate(int position) {

            }

            @Override
            public void onSeeEvaluate(int position) {

            }

            @Override
            public void onDeleteEvaluate(int position) {

            }
        });

        tipLayout.setOnReloadClick(new TipLayout.OnReloadClick() {
            @Override
            public void onReload() {
                refreshLayout.pageNumber = 1;
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The outer field is named explicitly because the listener's parameter shadows it.
                // For example, after pages 1 and 2 have loaded, pageNumber becomes 3 and the next
                // request asks for page 3.
                EvaluateFragment.this.refreshLayout.pageNumber++;
                initData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                EvaluateFragment.this.refreshLayout.pageNumber = 1;
                initData();
            }
        });
        initData();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);
        // 46: refresh the evaluation list
        if (eventCenter.getEventCode() == 46) {
            refreshLayout.pageNumber = 1;
            initData();
        }
    }

    private void initData() {
        // The token is read from EvaluationManagementActivity's companion and sent with the page
        // body on every request.
        String token = EvaluationManagementActivity.Companion.getToken();
        PageBody body = new PageBody();
        body.setPage(refreshLayout.pageNumber);
        showLoadingDialog();
        // Results come back through context.applySchedulers(), and both callbacks dismiss the
        // loading dialog shown just above.
        newApi.getZixunCommentList(body, token).compose(context.applySchedulers()).subscribe(new RequestCallBack<List<ConsultCommentCenterListDto>>() {
            @Override
            public void success(List<ConsultCommentCenterListDto> listDtos) {
                dismissLoadingDialog();
                // A null list leaves the data and the tip layout as they were; the refresh layout
                // is told that no rows came.
                if (listDtos != null) {
                    // Page 1 replaces the list and later pages append to it. For example, 10 rows
                    // on page 1 and then 10 on page 2 leave 20 rows, and a refresh after that
                    // clears back to only the new page 1 rows.
                    if (refreshLayout.pageNumber == 1) {
                        mData.clear();
                    }
                    mData.addAll(listDtos);
                    mAdapter.notifyDataSetChanged();
                    if (mData.size() == 0) {
                        tipLayout.showEmpty();
                    } else {
                        tipLayout.showContent();
                    }
                    // Passes the row count of this page only, not the total now held in mData.
                    refreshLayout.onLoad(listDtos.size());
                } else {
                    refreshLayout.onLoad(0);
                }
            }

            @Override
            public void fail(int i, String s) {
                dismissLoadingDialog();
                tipLayout.showNetError();
                ToastUtils.showLong(s);
                // On failure -1 is passed, which differs from the 0 passed when the response list
                // is null.
                refreshLayout.onLoad(-1);
            }
        });
    }
}
