/*
 * Lists rebate entries, each with an icon, content text, a time and an apply button. Tapping the
 * button passes that row's RebateInfo to the presenter's applyRebate. One shared click listener
 * finds the entry through the view tag set during binding, so no listener is created per row.
 */
package app.list.adapter;

import app.presenter.RebatePresenter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.RebateInfo;
import com.brivivia.sdk.ui.widget.button.AlphaButton;

import app.util.ImageLoader;
import app.util.ResIds;

public class RebateAdapter extends BaseRecyclerAdapter<RebateInfo, RebateAdapter.RebateViewHolder> {
    public Activity activity;

    public RebatePresenter presenter;
    public ImageLoader imageLoader;

    public RebateAdapter(RebatePresenter presenter) {
        this.presenter = presenter;
        imageLoader = new ImageLoader();
    }

    /**
     * Shared by every row. The RebateInfo comes from the tag, so it always matches the entry last
     * bound to that button. A null tag or a null presenter makes the tap do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RebateInfo rebate = (RebateInfo) v.getTag();
            if (rebate != null && presenter != null) {
                presenter.applyRebate(rebate);
            }
        }
    };

    @Override
    public RebateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (activity == null) {
            // Cached from the first parent and cast, so the host context must be an Activity.
            activity = (Activity) parent.getContext();
        }

        return new RebateViewHolder(LayoutInflater.from(activity)
                .inflate(ResIds.LayoutRes.itemRebate, parent, false));
    }

    @Override
    public void onBindViewHolder(RebateViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RebateInfo rebateInfo = getDataAtIndex(position);

        String imgUrl = rebateInfo.getIcon();
        // The default icon serves as both the placeholder and the error image for the remote icon
        // URL.
        imageLoader.displayImage(holder.icon, ResIds.DrawableRes.defaultIcon, ResIds.DrawableRes.defaultIcon, imgUrl);

        holder.titleText.setText(rebateInfo.getContent());
        holder.subtitleText.setText(rebateInfo.getTimeStr());
        // The tag is reset on every bind so that a recycled button points at its current entry.
        holder.actionButton.setTag(rebateInfo);
        holder.actionButton.setOnClickListener(clickListener);

    }

    public static class RebateViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleText;
        public TextView subtitleText;
        public AlphaButton actionButton;

        public RebateViewHolder(View itemView) {
            super(itemView);
            actionButton = itemView.findViewById(ResIds.IdRes.btnApply);
            icon = itemView.findViewById(ResIds.IdRes.ivIcon);
            titleText = itemView.findViewById(ResIds.IdRes.tvTitle);
            subtitleText = itemView.findViewById(ResIds.IdRes.tvSubtitle);
        }
    }
}
