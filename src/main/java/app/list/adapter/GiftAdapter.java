/*
 * Lists gifts with an icon, a name, a description and one action button. The button's text,
 * enabled state and visible panel depend on the gift's state. State 1 offers a claim and shows the
 * remaining percentage. State 2 offers a copy and shows the gift code. State 3 disables the button
 * and still shows the remaining percentage. The button carries the GiftInfo as its tag, and clicks
 * go to the listener passed to the constructor, which decides what claim or copy does. The
 * Activity is taken once from the first parent's context.
 */
package app.list.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ImageLoader;
import app.util.ResIds;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.GiftInfo;

/**
 * 功能：礼包列表适配器
 */
public class GiftAdapter extends BaseRecyclerAdapter<GiftInfo, GiftAdapter.GiftHolder> {

    /**
     * Cached on the first onCreateViewHolder by casting the parent's context, so the list must sit
     * in an Activity context or the cast throws.
     */
    private Activity activity;
    /**
     * Caller's handler for every action button; it receives the button, whose tag is the row's
     * GiftInfo.
     */
    private View.OnClickListener clickListener;
    private ImageLoader imageLoader;

    public GiftAdapter(View.OnClickListener listener) {
        clickListener = listener;
        imageLoader = new ImageLoader();
    }

    @Override
    public String getItemId(GiftInfo item) {
        // Rows are identified by the gift's own id.
        return item.getId();
    }

    @Override
    public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent's context is kept; later calls reuse it for inflation.
        if (activity == null) {
            activity = (Activity) parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(ResIds.LayoutRes.item_gift, parent, false);

        return new GiftHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GiftHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        GiftInfo gift = getDataAtIndex(position);
        // The same default drawable is passed twice to the loader along with the icon URL.
        int GIFT_DEFAULT_ID = ResIds.DrawableRes.ic_gift_default;

        String iconUrl = gift.getIconUrl();
        imageLoader.displayImage(holder.icon, GIFT_DEFAULT_ID, GIFT_DEFAULT_ID, iconUrl);
        holder.tvName.setText(gift.getGiftName());
        holder.tvDetail.setText(gift.getGiftContent());
        // A state other than 1, 2 or 3 matches no case and changes neither the button nor the
        // panels.
        switch (gift.getState()) {
            case 1: // 有效
                holder.btnAction.setEnabled(true);
                holder.btnAction.setText("领取");

                holder.layoutCode.setVisibility(View.GONE);
                holder.layoutRemain.setVisibility(View.VISIBLE);

                // Remaining share in percent, truncated by the int cast: remain 37 of count 120
                // gives 3700/120 = 30.83, shown as "30%". A count of 0 makes the float division
                // give Infinity, cast to Integer.MAX_VALUE, or NaN when remain is also 0, cast to
                // 0.
                int _progress = (int) ((gift.getRemain() * 100f) / (float) (gift.getCount()));
                // %d%% prints the number followed by a literal percent sign.
                holder.tvRemain.setText(String.format("%d%%", _progress));
                break;

            case 2: // 已领取
                holder.btnAction.setEnabled(true);
                holder.btnAction.setText("复制");

                holder.layoutCode.setVisibility(View.VISIBLE);
                holder.layoutRemain.setVisibility(View.GONE);

                holder.tvCode.setText(gift.getGiftCode());
                break;

            case 3: // 已领完
                holder.btnAction.setEnabled(false);
                holder.btnAction.setText("已领完");

                holder.layoutCode.setVisibility(View.GONE);
                holder.layoutRemain.setVisibility(View.VISIBLE);

                // Same truncated percentage as state 1, kept visible so a used-up gift still shows
                // its remaining figure.
                int progress = (int) ((gift.getRemain() * 100f) / (float) (gift.getCount()));
                holder.tvRemain.setText(String.format("%d%%", progress));
                break;
        }
        // Tag and listener are set for every state, including the disabled state 3, so the handler
        // must look at the gift itself.
        holder.btnAction.setTag(gift);
        holder.btnAction.setOnClickListener(clickListener);
    }

    public static class GiftHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView tvName;
        TextView tvDetail;

        Button btnAction;

        LinearLayout layoutCode;
        TextView tvCode;

        LinearLayout layoutRemain;
        TextView tvRemain;

        public GiftHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(ResIds.IdRes.iv_icon);
            tvName = itemView.findViewById(ResIds.IdRes.tv_gift_name);
            tvDetail = itemView.findViewById(ResIds.IdRes.tv_gift_content);

            btnAction = itemView.findViewById(ResIds.IdRes.btn_receive);

            layoutCode = itemView.findViewById(ResIds.IdRes.layout_code);
            tvCode = itemView.findViewById(ResIds.IdRes.tv_code);

            layoutRemain = itemView.findViewById(ResIds.IdRes.layout_remain);
            tvRemain = itemView.findViewById(ResIds.IdRes.tv_remain);

        }
    }
}
