/*
 * Lists sub-accounts with a numbered title, a divider between rows, and styling driven by status.
 * Status 1 gets a visible status icon, the login color and the login background. Status 2 gets the
 * sale label. Any other status gets an empty label. Every row is restyled on each bind so that
 * recycled holders lose their earlier styling.
 */
package app.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.SubAccountInfo;

import app.util.ResIds;

public class SubAccountAdapter extends BaseRecyclerAdapter<SubAccountInfo, SubAccountAdapter.SubAccountViewHolder> {
    /**
     * The twenty entries cover positions 0 to 19; later rows fall back to plain numbers.
     */
    public String[] circledNumbers = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩", "⑪", "⑫", "⑬", "⑭", "⑮", "⑯", "⑰", "⑱", "⑲", "⑳"};

    @Override
    public SubAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubAccountViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(ResIds.LayoutRes.itemSubAccount, parent, false));
    }

    @Override
    public void onBindViewHolder(SubAccountViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SubAccountInfo subAccountInfo = getDataAtIndex(position);
        // Position 0 gives the first circled numeral. Position 19 gives the twentieth, because 20
        // is not greater than 20. Position 20 gives 21, because 21 exceeds the array length.
        holder.titleText.setText("小号" + (position+1 > circledNumbers.length ? position+1 : circledNumbers[position]) + "：" + subAccountInfo.getNickName());
        // The last row hides its divider. For example, with 3 items the row at position 2 hides
        // it.
        holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        // status 1: can enter the game, status 2: on sale
        holder.statusIcon.setVisibility(
                subAccountInfo.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
        // Status values other than 1 and 2 produce an empty label.
        holder.statusText.setText(
                subAccountInfo.getStatus() == 1 ? "进入游戏"
                        : (subAccountInfo.getStatus() == 2 ? "小号出售中" : ""));
        // The color is resolved through the resources of the row's own context.
        holder.statusText.setTextColor(
                holder.statusText.getContext().getResources().getColor(
                        subAccountInfo.getStatus() == 1 ? ResIds.ColorRes.statusLogin : ResIds.ColorRes.statusNormal));
        // Rows with status 1 get a drawable background; all other rows get a color resource as
        // background.
        holder.itemLayout.setBackgroundResource(
                subAccountInfo.getStatus() == 1 ? ResIds.DrawableRes.subAccountLoginBg : ResIds.ColorRes.itemBackground);

    }

    public static class SubAccountViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView titleText;
        public View divider;
        public ImageView statusIcon;
        public TextView statusText;

        public SubAccountViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ResIds.IdRes.layoutItem);
            titleText = itemView.findViewById(ResIds.IdRes.tvName);
            statusText = itemView.findViewById(ResIds.IdRes.tvStatus);
            divider = itemView.findViewById(ResIds.IdRes.viewDivider);
            statusIcon = itemView.findViewById(ResIds.IdRes.ivStatus);
        }
    }
}
