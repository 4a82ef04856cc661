/*
 * Shows VIP purchase options as a single-choice list. Each row shows a title, a price, the rebate
 * coin, optional discount and recommend badges, a struck-through old price when one exists, and a
 * grade icon. selectedPosition holds the current choice. Tapping a row stores its position and
 * redraws every row so that only that row is marked selected, and getSelectedOption returns the
 * item at that position.
 */
package app.list.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.VipOptionInfo;

import app.config.SdkContext;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.ResIds;

public class VipOptionAdapter extends BaseRecyclerAdapter<VipOptionInfo, VipOptionAdapter.VipOptionViewHolder> {
    /**
     * Starts at 0, so the first option is selected before any tap.
     */
    public int selectedPosition;

    public VipOptionInfo getSelectedOption() {
        // Returns the item at selectedPosition, or null when getDataAtIndex yields null there.
        return getDataAtIndex(selectedPosition) != null ? getDataAtIndex(selectedPosition) : null;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is read from the tag stored under the container's own id, matching the
            // keyed setTag in onBindViewHolder.
            selectedPosition = (int) v.getTag(v.getId());
            // A full refresh is needed because both the previously selected row and the newly
            // selected row change their selected state.
            notifyDataSetChanged();
        }
    };
    public ImageLoader imageLoader;

    @Override
    public VipOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new loader is created for each new holder and replaces the shared field. Binding uses
        // whichever loader was created last.
        imageLoader = new ImageLoader();
        return new VipOptionViewHolder(LayoutInflater.from(SdkContext.getAppContext())
                .inflate(ResIds.LayoutRes.itemVipOption, parent, false));
    }

    @Override
    public void onBindViewHolder(VipOptionViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VipOptionInfo itemData = getDataAtIndex(position);
        holder.titleText.setText(itemData.getTitle());
        holder.priceText.setText("" + itemData.getMoneyStr());
        holder.subtitleText.setText("" + itemData.getRebateCoin());
        // Storing the position under the container's id gives the click listener a key it can
        // rebuild from the clicked view alone.
        holder.container.setTag(holder.container.getId(), position);
        holder.container.setOnClickListener(clickListener);
        // Only the row whose position equals selectedPosition is set to selected; every other row
        // is cleared on bind.
        holder.container.setSelected(position == selectedPosition);
        holder.hotIcon.setVisibility(itemData.isDiscount() ? View.VISIBLE : View.GONE);
        holder.recommendIcon.setVisibility(itemData.isRecommend() ? View.VISIBLE : View.GONE);
        // The old price is hidden when it is null or empty. The text is still set, so a hidden old
        // price holds "null" when the value is missing.
        holder.strikeText.setVisibility(!TextUtils.isEmpty(itemData.getOldPrice()) ? View.VISIBLE : View.GONE);
        holder.strikeText.setText("" + itemData.getOldPrice());
        // setFlags replaces the paint's flags, leaving strike-through and anti-aliasing as the
        // only flags set.
        holder.strikeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

        String imgUrl = itemData.getVipGradeIcon();
        // The grade drawable for the option's VIP level is used as both the placeholder and the
        // error image for the remote grade icon.
        imageLoader.displayImage(holder.iconImage, AppUtils.getGradeRes(itemData.getVipLevel()),
                AppUtils.getGradeRes(itemData.getVipLevel()), imgUrl);
    }

    public static class VipOptionViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView titleText;
        public TextView subtitleText;
        public TextView priceText;
        public ImageView recommendIcon;
        public TextView strikeText;
        public ImageView iconImage;
        public ImageView hotIcon;

        public VipOptionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResIds.IdRes.layoutItem);
            titleText = itemView.findViewById(ResIds.IdRes.tvVipTitle);
            subtitleText = itemView.findViewById(ResIds.IdRes.tvRebateCoin);
            priceText = itemView.findViewById(ResIds.IdRes.tvPrice);
            recommendIcon = itemView.findViewById(ResIds.IdRes.ivRecommend);
            strikeText = itemView.findViewById(ResIds.IdRes.tvOldPrice);
            iconImage = itemView.findViewById(ResIds.IdRes.ivGrade);
            hotIcon = itemView.findViewById(ResIds.IdRes.ivDiscount);
        }
    }
}
