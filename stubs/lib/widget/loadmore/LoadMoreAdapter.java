// Stand-in for the outside list widget lib.widget.loadmore (not served): a small working replacement.
// Wraps a list adapter with an optional header row, an empty view (shown while the list has no rows)
// and a footer. While load-more is on, the footer reads "正在加载..." and, once it scrolls into view
// (or is in view after a layout), asks the listener for the next page, once until the rows change or
// load-more is set again. With load-more off the footer reads "没有更多了" if that is enabled.
package lib.widget.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -10001;
    private static final int TYPE_EMPTY = -10002;
    private static final int TYPE_FOOTER = -10003;

    private final BaseRecyclerAdapter original;
    OnLoadMoreListener listener;
    boolean showNoMore;
    private boolean loadMoreEnabled;
    private boolean loading;
    private View headerView;
    private View emptyView;

    public interface OnLoadMoreListener {
        void onLoadMore(LoadMoreEvent event);
    }

    public static class LoadMoreEvent {
    }

    LoadMoreAdapter(BaseRecyclerAdapter original) {
        this.original = original;
        original.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loading = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                onChanged();
            }
        });
    }

    public BaseRecyclerAdapter getOriginalAdapter() {
        return original;
    }

    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loading = false;
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    private boolean showsEmpty() {
        return original.getItemCount() == 0 && emptyView != null;
    }

    private boolean showsFooter() {
        return original.getItemCount() > 0 && ((loadMoreEnabled && listener != null) || showNoMore);
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) {
            return headerCount() + 1;
        }
        return headerCount() + original.getItemCount() + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        if (showsEmpty()) {
            return TYPE_EMPTY;
        }
        if (position - headerCount() == original.getItemCount()) {
            return TYPE_FOOTER;
        }
        return original.getItemViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_EMPTY || viewType == TYPE_FOOTER) {
            View box;
            if (viewType == TYPE_FOOTER) {
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
                text.setPadding(0, pad, 0, pad);
                box = text;
            } else {
                box = new FrameLayout(parent.getContext());
            }
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    viewType == TYPE_EMPTY ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(box) {
            };
        }
        return original.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(loadMoreEnabled && listener != null ? "正在加载..." : "没有更多了");
        } else if (type == TYPE_HEADER || type == TYPE_EMPTY) {
            // The same header or empty view moves into whichever holder shows it.
            View view = type == TYPE_HEADER ? headerView : emptyView;
            FrameLayout box = (FrameLayout) holder.itemView;
            if (view.getParent() != box) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                box.removeAllViews();
                box.addView(view);
            }
        } else {
            original.onBindViewHolder(holder, position - headerCount());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        rv.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        rv.removeOnScrollListener(scrollListener);
    }

    // Also called with (0, 0) after a layout that changes the visible rows, so a short list that
    // cannot scroll still asks for its next page.
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (loading || !loadMoreEnabled || listener == null || !showsFooter() || rv.getLayoutManager() == null
                    || rv.getLayoutManager().findViewByPosition(getItemCount() - 1) == null) {
                return;
            }
            loading = true;
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoadMore(new LoadMoreEvent());
                    }
                }
            });
        }
    };
}
