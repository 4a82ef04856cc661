/*
 * Sets up a RecyclerView for a paged list: its layout, a LoadMoreWrapper around the given adapter,
 * pull-to-refresh, header and empty views, and loading or error states shown through
 * LoadingHelper. The constructor does this setup once, and the ListPresenter then drives the
 * loading. Results come back through onRefreshSuccess, onLoadMoreSuccess, onRefreshFailed and
 * onPageFailed. A swipe calls presenter.refresh, a load-more event calls presenter.loadPage with
 * the adapter's next page index, and item clicks go to the ListView. finishLoading switches
 * pull-to-refresh and load-more on or off as each page arrives.
 */
package app.floatview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import app.config.SdkContext;
import app.data.PageResult;
import app.util.ResIds;
import app.ui.common.ListPresenter;
import app.ui.common.ListPresenter.ListView;

import lib.widget.loadmore.LoadMoreAdapter;
import lib.widget.loadmore.LoadMoreWrapper;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.framework.utils.ToastUtil;

/**
 * 用于加载分页列表的Presenter
 */
public class ListHelper<M> {

    public Activity activity;
    public LoadingHelper stateHelper;
    public RecyclerView recyclerView;
    public ListView view;
    public ListConfig config;
    /**
     * Set only by setupLoadMore. It stays null when the constructor returned early or no adapter
     * was given.
     */
    public BaseRecyclerAdapter adapter;
    /**
     * The wrapper that holds the adapter. Header, empty view and the load-more switch are all set
     * through it.
     */
    public LoadMoreAdapter loadMoreAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public ListPresenter presenter;

    public ListHelper(Activity activity, ListView view, ListConfig config, ListPresenter presenter, RecyclerView recyclerView, BaseRecyclerAdapter adapter, SwipeRefreshLayout swipeRefreshLayout) {
        this.activity = activity;
        this.view = view;
        this.config = config;
        this.presenter = presenter;
        this.recyclerView = recyclerView;
        // An early return leaves stateHelper, adapter and loadMoreAdapter null. Later methods
        // check these before use.
        if (activity == null || view == null || config == null || presenter == null || recyclerView == null) {
            return;
        }
        this.stateHelper = new LoadingHelper(recyclerView);
        applyLayout(config.getLayoutManager(),config.getItemDecoration());
        // This must run before addHeaderView and setEmptyView. Both do nothing until setupLoadMore
        // has created loadMoreAdapter.
        bindAdapter(adapter);
        bindSwipeRefresh(swipeRefreshLayout);
        addHeaderView(config.getHeaderView());
        setEmptyView(config.getEmptyView());
    }



    /**
     * The constructor does not call this, so the caller invokes it after construction. config is
     * read here without a null check and must be set.
     */
    public ListHelper<M> autoLoad() {
        if (config.isAutoLoad()) {
            loadFirstPageIfEmpty();
        }
        return this;
    }


    /**
     * Each part is applied only when non-null. addItemDecoration adds to the existing decorations
     * rather than replacing them, so calling this twice stacks dividers.
     */
    public final void applyLayout(RecyclerView.LayoutManager layoutManager,RecyclerView.ItemDecoration divider) {
        if (recyclerView != null && activity != null) {
            if (layoutManager != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
            if (divider != null) {
                recyclerView.addItemDecoration(divider);
            }
        }
    }

    public void bindSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefresh = swipeRefreshLayout;
        // Pull-to-refresh stays off until finishLoading enables it, so a refresh cannot start
        // before the first load has finished.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_purple);
        // The spinner is drawn between 0 and 250 px from the top. It does not scale with the list.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 250);
        // A pull calls presenter.refresh. The result must come back through onRefreshSuccess or
        // onRefreshFailed, because those are what stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (presenter != null) {
                            presenter.refresh();
                        }
                    }
                });
    }

    public final void addHeaderView(View view) {
        if (loadMoreAdapter != null && view != null) {
            loadMoreAdapter.addHeaderView(view);
            // This tells the wrapped adapter that one header row comes before its items, so item
            // positions stay aligned.
            loadMoreAdapter.getOriginalAdapter().setHeaderNum(1);
        }
    }

    public void setEmptyView(View view) {
        if (loadMoreAdapter != null && view != null) {
            loadMoreAdapter.setEmptyView(view);
        }
    }

    /**
     * The listener asks the adapter for getNextPageIndex at each load-more event, so the index
     * follows the pages already shown.
     */
    public final void bindAdapter(BaseRecyclerAdapter adapter) {
        setupLoadMore(adapter, new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreAdapter.LoadMoreEvent event) {
                if (presenter != null) {
                    presenter.loadPage(adapter.getNextPageIndex());
                }
            }
        });
    }

    public ListHelper setupLoadMore(BaseRecyclerAdapter adapter, LoadMoreAdapter.OnLoadMoreListener listener) {
        // Without a RecyclerView or adapter nothing is wrapped. loadMoreAdapter then stays null
        // and header, empty view and load-more are skipped.
        if (recyclerView == null || adapter == null) {
            return this;
        }
        this.adapter = adapter;
        // into(recyclerView) returns the LoadMoreAdapter, which is kept in loadMoreAdapter and
        // used for every later header, empty-view and load-more call.
        LoadMoreWrapper wrapper = LoadMoreWrapper.with(adapter);
        // The listener is attached only when load-more is enabled. The no-more footer is
        // configured either way.
        if (config.isLoadMoreEnabled()) {
            wrapper.setLoadMoreEnabled(true);
            wrapper.setListener(listener);
        }
        wrapper.setShowNoMoreEnabled(config.isLoadMoreFooterEnabled());
        loadMoreAdapter = wrapper.into(recyclerView);
        // Clicks are passed to the ListView with their position and item, and are dropped when
        // view is null.
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<M>() {
            @Override
            public void onItemClicked(int position, M itemInfo) {
                if (view != null) {
                    view.onItemClicked(position, itemInfo);
                }
            }
        });
        return this;
    }


    /**
     * This acts only when the adapter shows nothing, so repeated calls never reload data already
     * on screen.
     */
    public ListHelper loadFirstPageIfEmpty() {
        if (presenter != null && adapter != null && adapter.getItemCount() == 0)
            presenter.loadPage(adapter.getNextPageIndex());
        return this;
    }

    /**
     * 下拉刷新成功
     *
     * @param isLastPage 是否是最后一页
     */
    public void onRefreshSuccess(PageResult<M> result, boolean isLastPage) {
        // This runs before the data is applied, so the state view is hidden and load-more is set
        // for the new page.
        finishLoading(isLastPage);

        // 尝试设置空View
        setEmptyView(config.getEmptyView());

        if (adapter != null) {
            // refreshAllData replaces all shown rows with this page. onLoadMoreSuccess appends
            // with showMoreData instead.
            adapter.refreshAllData(result.getList());
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * 上拉加载更多成功
     *
     * @param isLastPage 是否是最后一页
     */
    public void onLoadMoreSuccess(PageResult<M> result, boolean isLastPage) {
        // Follows the same order as onRefreshSuccess, but rows are appended and the swipe spinner
        // is left alone, because only a pull starts it.
        finishLoading(isLastPage);

        // 尝试设置空View
        setEmptyView(config.getEmptyView());

        if (adapter != null) {
            adapter.showMoreData(result.getList());
        }
    }

    public final void finishLoading(boolean isLastPage) {
        if (stateHelper != null) {
            stateHelper.hide();
        }
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(true);
        }
        if (loadMoreAdapter != null) {
            // After the last page, load-more is switched off so the footer stops asking for pages.
            // onPageFailed turns it back on for later pages.
            loadMoreAdapter.setLoadMoreEnabled(!isLastPage);
        }
    }

    /**
     * Shows the config's loading view, and a later finishLoading hides it. This does nothing when
     * the constructor returned early.
     */
    public void showLoading() {
        if (stateHelper != null) {
            stateHelper.showLoadingView(config.getLoadingView());
        }
    }

    /**
     * Only the spinner is stopped. Rows already shown stay, and the state view is not touched.
     */
    public void onRefreshFailed() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        ToastUtil.show("刷新失败");
    }

    public void onPageFailed(int pageIndex) {
        if (stateHelper == null) {
            return;
        }
        // Page indexes start at 1. Later pages only re-enable load-more and leave the current rows
        // visible.
        if (pageIndex == 1) {
            stateHelper.showErrorView(config.getErrorView());
        } else {
            if (loadMoreAdapter != null) {
                loadMoreAdapter.setLoadMoreEnabled(true);
            }
        }
    }

    /**
     * Supplies the views and switches that ListHelper reads. Layout, decoration and header view
     * are read once by the constructor. The empty view is read again after every successful page,
     * and the loading and error views are read on each state change.
     */
    public interface ListConfig {
        RecyclerView.LayoutManager getLayoutManager();
        RecyclerView.ItemDecoration getItemDecoration();

        boolean isLoadMoreEnabled();


        View getLoadingView();

        View getEmptyView();

        View getErrorView();

        boolean isLoadMoreFooterEnabled();

        View getHeaderView();

        boolean isAutoLoad();
    }

    /**
     * Page size from ResIds.PAGE_SIZE, exposed statically so it can be used without a helper
     * instance.
     */
    public static int getPageSize() {
        return ResIds.PAGE_SIZE;
    }

    /**
     * Passing true gives a vertical list and false a horizontal one.
     */
    public static RecyclerView.LayoutManager createLayoutManager(boolean verticality) {
        // The application context is used here, not an activity, so this static factory needs no
        // presenter instance.
        LinearLayoutManager layoutManager = new LinearLayoutManager(SdkContext.getAppContext());
        layoutManager.setOrientation(verticality ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }
}
