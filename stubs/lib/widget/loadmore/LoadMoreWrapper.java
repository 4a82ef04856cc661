// Stand-in for the outside list widget lib.widget.loadmore (not served): a small working replacement.
// Builder: wraps a list adapter in a LoadMoreAdapter and sets it on the RecyclerView.
package lib.widget.loadmore;

import android.support.v7.widget.RecyclerView;

import com.brivivia.framework.base.BaseRecyclerAdapter;

public class LoadMoreWrapper {

    private final LoadMoreAdapter adapter;

    private LoadMoreWrapper(BaseRecyclerAdapter original) {
        adapter = new LoadMoreAdapter(original);
    }

    public static LoadMoreWrapper with(BaseRecyclerAdapter original) {
        return new LoadMoreWrapper(original);
    }

    public LoadMoreWrapper setLoadMoreEnabled(boolean enabled) {
        adapter.setLoadMoreEnabled(enabled);
        return this;
    }

    public LoadMoreWrapper setListener(LoadMoreAdapter.OnLoadMoreListener listener) {
        adapter.listener = listener;
        return this;
    }

    public LoadMoreWrapper setShowNoMoreEnabled(boolean enabled) {
        adapter.showNoMore = enabled;
        return this;
    }

    public LoadMoreAdapter into(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
        return adapter;
    }
}
