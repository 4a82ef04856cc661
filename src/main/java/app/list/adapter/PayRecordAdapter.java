/*
 * Lists payment records as rows showing time, amount, pay type and target. Each row has a detail
 * panel with a tip and an order number, which a tap on the row expands or collapses. The holder is
 * stored as the row layout's tag, so one shared toggle listener can reach the panel and arrow. The
 * detail layout's own tag remembers which record object it last showed. A rebind of that same
 * object keeps its current open state.
 */
package app.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.SdkContext;
import app.util.ResIds;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.PayRecordInfo;

public class PayRecordAdapter extends BaseRecyclerAdapter<PayRecordInfo, PayRecordAdapter.PayRecordHolder> {

    /**
     * One instance serves every row; it gets the holder from the tapped layout's tag.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PayRecordHolder payRecordHolder = (PayRecordHolder) v.getTag();
            // Toggles from the panel's current visibility and switches the arrow image with it.
            if (payRecordHolder.detailLayout.getVisibility() == View.VISIBLE) {
                payRecordHolder.detailLayout.setVisibility(View.GONE);
                payRecordHolder.arrowIcon.setImageResource(ResIds.DrawableRes.ic_arrow_collapsed);
            } else {
                payRecordHolder.detailLayout.setVisibility(View.VISIBLE);
                payRecordHolder.arrowIcon.setImageResource(ResIds.DrawableRes.ic_arrow_expanded);
            }
        }
    };

    @Override
    public PayRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the app-wide context, not the parent's context.
        LayoutInflater inflater = LayoutInflater.from(SdkContext.getAppContext());
        View itemView = inflater.inflate(ResIds.LayoutRes.item_pay_record, parent, false);

        return new PayRecordHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PayRecordHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        PayRecordInfo item = getDataAtIndex(position);
        holder.tvTime.setText(item.getTimeStr());
        // Concatenating with "" turns the amount into its string form before it is shown, whatever
        // number type getMoney returns.
        holder.tvAmount.setText(item.getMoney() + "");
        holder.tvPayType.setText(item.getPayTypeDesc());
        holder.tvTarget.setText(item.getTargetDesc());

        holder.tvTip.setText(item.getTip());
        holder.tvOrderNo.setText("订单号：" + item.getOrderId());
        // A row now showing another record starts collapsed.
        if (holder.detailLayout.getTag() != item) {
            // The check is by reference, so an equal but separate record object still counts as a
            // different record and collapses the panel.
            holder.detailLayout.setTag(item);
            holder.detailLayout.setVisibility(View.GONE);
            holder.arrowIcon.setImageResource(ResIds.DrawableRes.ic_arrow_collapsed);
        }

        // The tag is refreshed on each bind so the shared listener always toggles the holder now
        // showing this record.
        holder.itemLayout.setTag(holder);
        holder.itemLayout.setOnClickListener(toggleListener);
    }

    public static class PayRecordHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView tvTime;
        TextView tvAmount;
        TextView tvPayType;
        TextView tvTarget;
        ImageView arrowIcon;
        LinearLayout detailLayout;
        TextView tvTip;
        TextView tvOrderNo;

        public PayRecordHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(ResIds.IdRes.layout_record);
            tvTime = itemView.findViewById(ResIds.IdRes.tv_time);
            tvAmount = itemView.findViewById(ResIds.IdRes.tv_money);
            tvPayType = itemView.findViewById(ResIds.IdRes.tv_pay_type);
            tvTarget = itemView.findViewById(ResIds.IdRes.tv_target);
            arrowIcon = itemView.findViewById(ResIds.IdRes.iv_arrow);
            detailLayout = itemView.findViewById(ResIds.IdRes.layout_detail);
            tvTip = itemView.findViewById(ResIds.IdRes.tv_tip);

            tvOrderNo = itemView.findViewById(ResIds.IdRes.tv_order_id);
        }
    }
}
