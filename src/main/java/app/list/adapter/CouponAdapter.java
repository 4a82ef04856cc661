/*
 * Shows a list of coupons the user can pick from, each row with discount text, a validity note, a
 * checkbox and a divider. At bind time, only the row whose coupon id equals chosenCouponId gets a
 * ticked checkbox. Each checkbox carries its bound CouponInfo as its tag. One shared click
 * listener reads that tag and reports the coupon to the registered listener. The adapter never
 * changes chosenCouponId after a click, so the caller decides which id is chosen next.
 */
package app.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.config.SdkContext;
import app.util.ResIds;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.CouponInfo;

public class CouponAdapter extends BaseRecyclerAdapter<CouponInfo, CouponAdapter.CouponHolder> {

    /**
     * Id of the coupon whose checkbox is ticked on bind; null or empty means no row is ticked.
     */
    private String chosenCouponId;
    private OnCouponSelectListener listener;

    public void setListener(OnCouponSelectListener listener) {
        this.listener = listener;
    }

    /**
     * One listener instance serves every holder, so it reads the coupon from the clicked view's
     * tag rather than capturing a row.
     */
    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox) v;
            // A click that unticks the box is ignored, so the listener only ever hears about a
            // selection, never a deselection.
            if (cb.isChecked()) {
                CouponInfo couponInfo = (CouponInfo) cb.getTag();
                if (couponInfo != null) {
                    if (listener != null) {
                        listener.onCouponSelected(couponInfo);
                    }
                }
            }
        }
    };

    public void setChosenCouponId(String chosenCouponId) {
        this.chosenCouponId = chosenCouponId;
    }

    @Override
    public CouponHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the app-wide context, not from the parent's context.
        LayoutInflater inflater = LayoutInflater.from(SdkContext.getAppContext());
        View itemView = inflater.inflate(ResIds.LayoutRes.item_coupon_choose, parent, false);

        return new CouponHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CouponHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        CouponInfo couponInfo = getDataAtIndex(position);

        holder.tvDiscount.setText("满" + couponInfo.getLimitValueText() + "减" + couponInfo.getValueText());
        holder.tvExpire.setText("（有效期：" + couponInfo.getTime() + "）");

        // Each branch sets the box explicitly, because holders are reused and would otherwise keep
        // the tick of an earlier row.
        if (!TextUtils.isEmpty(chosenCouponId)) {
            if (chosenCouponId.equals(couponInfo.getCouponId())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setChecked(false);
        }
        // The tag is set on every bind, so a reused checkbox reports the coupon it currently
        // shows.
        holder.checkBox.setTag(couponInfo);

        // 最后一条无分隔线
        if (position == getItemCount() -1) {
            // The VISIBLE branch is needed because a reused holder may have hidden its divider
            // when it was the last row.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    public class CouponHolder extends RecyclerView.ViewHolder {
        TextView tvDiscount;
        TextView tvExpire;
        CheckBox checkBox;
        View divider;

        public CouponHolder(View itemView) {
            super(itemView);

            tvDiscount = itemView.findViewById(ResIds.IdRes.tv_discount);
            tvExpire = itemView.findViewById(ResIds.IdRes.tv_expire);
            checkBox = itemView.findViewById(ResIds.IdRes.cb_choose);
            divider = itemView.findViewById(ResIds.IdRes.view_divider);

            checkBox.setOnClickListener(checkListener);
        }
    }

    /**
     * 优惠券选择监听器
     */
    public interface OnCouponSelectListener {
        /**
         * 选择一项
         */
        public void onCouponSelected(CouponInfo couponInfo);
    }
}
