/*
 * A generic paged-list screen that wires a RecyclerView, a SwipeRefreshLayout and a subclass-made
 * adapter into a ListHelper, which drives loading through the fragment's presenter. The presenter
 * reports results through the ListView callbacks, and each one is forwarded to the helper. The
 * ListConfig methods supply the layout manager, status views and paging switches. Subclasses
 * provide the adapter and may override the status texts and item click handling.
 */
package app.ui.common;

import app.data.PageResult;
import app.floatview.ListHelper;
import app.floatview.LoadingHelper;
import app.util.ResIds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.brivivia.framework.base.BaseMvpFragment;
import com.brivivia.framework.base.BaseRecyclerAdapter;

/**
 * 通用列表Fragment
 *
 */
public abstract class ListFragment<P extends ListPresenter, M> extends BaseMvpFragment<P>
        implements ListPresenter.ListView<M>, ListHelper.ListConfig {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public BaseRecyclerAdapter adapter;
    public ListHelper<M> listHelper;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View rootView) {
        recyclerView = rootView.findViewById(ResIds.IdRes.t4);
        refreshLayout = rootView.findViewById(ResIds.IdRes.k);

        // The adapter has to exist before ListHelper is built, since the helper receives it in its
        // constructor.
        adapter = createAdapter();

        // This fragment is passed twice, once as config and once as the list view, together with
        // mPresenter and the views found above. autoLoad is then called on the new helper, and
        // isAutoLoad here returns true.
        listHelper = new ListHelper<M>(getActivity(), this, this,
                mPresenter, recyclerView, adapter, refreshLayout)
                .autoLoad();
    }

    public abstract BaseRecyclerAdapter createAdapter();

    @Override
    public boolean isAutoLoad() {
        return true;
    }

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


    /**
     * Null by default; subclasses override the three text getters to customize the loading, empty
     * and error views.
     */
    public String getLoadingText() {
        return null;
    }

    @Override
    public View getLoadingView() {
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
                        // Tapping the error view retries through loadFirstPageIfEmpty.
                        listHelper.loadFirstPageIfEmpty();
                    }
                })
                .build();
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_list;
    }

    /**
     * Does nothing by default; subclasses override it to react to item taps.
     */
    @Override
    public void onItemClicked(int position, M itemInfo) {

    }

    @Override
    public void onRefreshStart() {
        // listHelper is null until initViews runs, so callbacks that arrive earlier are dropped;
        // every callback below uses the same guard.
        if (listHelper != null) {
            listHelper.showLoading();
        }
    }

    @Override
    public void onRefreshData(PageResult<M> data, boolean isAllDataLoaded) {
        if (listHelper != null) {
            listHelper.onRefreshSuccess(data, isAllDataLoaded);
        }
    }

    @Override
    public void onRefreshFailed() {
        if (listHelper != null) {
            listHelper.onRefreshFailed();
        }
    }

    @Override
    public void onLoadMoreData(PageResult<M> data, boolean isAllDataLoaded) {
        if (listHelper != null) {
            listHelper.onLoadMoreSuccess(data, isAllDataLoaded);
        }
    }

    @Override
    public void onPageFailed(int pageIndex) {
        if (listHelper != null) {
            listHelper.onPageFailed(pageIndex);
        }
    }
}
