/*
 * Base for list screens built on BaseTitleActivity. After the title setup, it finds the
 * RecyclerView and SwipeRefreshLayout, gets an adapter from the subclass, and builds a ListHelper
 * from the activity, presenter, views and adapter, calling autoLoad on it. The presenter's
 * ListView callbacks are forwarded to that ListHelper. The overridable getters supply the layout
 * manager, header, paging switches and the loading, empty and error views.
 */
package com.brivivia.sdk.common.base;

import app.data.PageResult;
import app.floatview.ListHelper;
import app.floatview.LoadingHelper;
import app.ui.common.ListPresenter;
import app.util.ResIds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.brivivia.framework.base.BaseRecyclerAdapter;

public abstract class BaseListActivity<P extends ListPresenter, M> extends
        BaseTitleActivity<P>
        implements ListPresenter.ListView<M>, ListHelper.ListConfig {

    // SwipeRefresh的布局
    public SwipeRefreshLayout refreshLayout;

    // 跟Activity相关的RecyclerView列表帮助类
    public ListHelper<M> listHelper;

    public RecyclerView recyclerView;

    public BaseRecyclerAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs first, so the toolbar views exist before the list views are looked
        // up.
        super.onCreate(savedInstanceState);
        // 设置视图
        initListViews();
    }

    /**
     * listHelper is null until this method returns, which is why every forwarding callback below
     * checks it.
     */
    public void initListViews() {
        recyclerView = findViewById(ResIds.IdRes.recycler_view);
        refreshLayout = findViewById(ResIds.IdRes.swipe_refresh_layout);
        adapter = createAdapter();
        listHelper = new ListHelper<M>(this, this, this,
                mPresenter, recyclerView, adapter, refreshLayout).autoLoad();
    }

    @Override
    public boolean isAutoLoad() {
        return true;
    }

    /**
     * 此处创建recyclerView的adapter
     */
    public abstract BaseRecyclerAdapter createAdapter();

    /**
     * region 能被子类覆盖的方法
     */

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return ListHelper.createLayoutManager(true);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public boolean isLoadMoreFooterEnabled() {
        return true;
    }

    public boolean isPullRefreshEnabled() {
        return true;
    }

    public String getLoadingText() {
        return null;
    }

    @Override
    public View getLoadingView() {
        // Each status view takes its text from the matching text hook; the defaults pass null to
        // setTips.
        return LoadingHelper.StatusViewBuilder.create(LoadingHelper.StatusViewBuilder.VIEW_TYPE_LOADING)
                .setTips(getLoadingText())
                .build();
    }

    public String getEmptyText() {
        return null;
    }

    @Override
    public View getEmptyView() {
        // Only the empty view is given recyclerView as its parent.
        return LoadingHelper.StatusViewBuilder.create(LoadingHelper.StatusViewBuilder.VIEW_TYPE_EMPTY)
                .setParent(recyclerView)
                .setTips(getEmptyText())
                .build();
    }

    public String getErrorText() {
        return null;
    }

    @Override
    public View getErrorView() {
        return LoadingHelper.StatusViewBuilder.create(LoadingHelper.StatusViewBuilder.VIEW_TYPE_ERROR)
                .setTips(getErrorText())
                .setClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the error view calls loadFirstPageIfEmpty on listHelper.
                        listHelper.loadFirstPageIfEmpty();
                    }
                })
                .build();
    }

    /**
     * RecyclerView刷新页面前调用
     */
    @Override
    public void onRefreshStart() {
        // The null check covers callbacks that arrive before initListViews has assigned
        // listHelper.
        if (listHelper != null) {
            listHelper.showLoading();
        }
    }

    /**
     * 刷新成功获取到新数据的回调
     */
    @Override
    public void onRefreshData(PageResult<M> data, boolean isAllDataLoaded) {
        if (listHelper != null) {
            listHelper.onRefreshSuccess(data, isAllDataLoaded);
        }
    }

    /**
     * 刷新失败的回调
     */
    @Override
    public void onRefreshFailed() {
        if (listHelper != null) {
            listHelper.onRefreshFailed();
        }
    }

    /**
     * 加载下一页成功的回调
     */
    @Override
    public void onLoadMoreData(PageResult<M> data, boolean isAllDataLoaded) {
        if (listHelper != null) {
            listHelper.onLoadMoreSuccess(data, isAllDataLoaded);
        }
    }

    /**
     * 加载下一页失败的回调
     */
    @Override
    public void onPageFailed(int pageIndex) {
        if (listHelper != null) {
            listHelper.onPageFailed(pageIndex);
        }
    }

    /* RecyclerView的条目点击事件 */
    @Override
    public void onItemClicked(int position, M itemInfo) {

    }

    /**
     * 获取页面布局ID
     */
    @Override
    public int getLayoutResId() {
        // A subclass overriding this must keep the recycler_view and swipe_refresh_layout ids, or
        // initListViews gets null views.
        return ResIds.LayoutRes.activity_list;
    }
}
