/*
 * Shows read-only rebate record rows: the app name, the role name after a fixed label prefix, the
 * amount with a plus sign in front and a unit suffix after it, and the pay time. The rows have no
 * click handling.
 */
package app.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.RebateRecordInfo;

import app.config.SdkContext;
import app.util.ResIds;

public class RebateRecordAdapter extends BaseRecyclerAdapter<RebateRecordInfo, RebateRecordAdapter.RebateRecordViewHolder> {


    @Override
    public RebateRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context from SdkContext rather than the parent's context.
        return new RebateRecordViewHolder(
                LayoutInflater.from(SdkContext.getAppContext()).inflate(ResIds.LayoutRes.itemRebateRecord, parent, false));
    }

    @Override
    public void onBindViewHolder(RebateRecordViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        RebateRecordInfo rebateRecordInfo = getDataAtIndex(position);
        viewHolder.titleText.setText(rebateRecordInfo.getAppName());
        // The role name is appended as given after the fixed label.
        viewHolder.roleNameText.setText("角色名称：" + rebateRecordInfo.getRoleName());
        // For a money text of 12.5 the row reads +12.5 followed by the unit suffix. The text is
        // used exactly as supplied, with no number formatting.
        viewHolder.amountText.setText("+" + rebateRecordInfo.getMoneyText() + "元");
        // Shows the pay time string as supplied, with no date formatting here.
        viewHolder.dateText.setText(rebateRecordInfo.getPayTimeStr());
    }

    public static class RebateRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView roleNameText;
        public TextView amountText;
        public TextView dateText;

        public RebateRecordViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(ResIds.IdRes.tvTime);
            titleText = itemView.findViewById(ResIds.IdRes.tvTitle);
            roleNameText = itemView.findViewById(ResIds.IdRes.tvRoleName);
            amountText = itemView.findViewById(ResIds.IdRes.tvMoney);
        }
    }
}
