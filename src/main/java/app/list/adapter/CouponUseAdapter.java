/*
 * Shows the user's coupons in one of three styles fixed by the type given to the constructor. Type
 * 0 uses normal colours and hides the mark icon, type 1 shows the used mark, and type 2 shows the
 * expired mark, with disabled colours for every non-zero type. Rows whose coupon has share info
 * show an action button. A tap on that button takes one of three paths. Inside the app package it
 * shares directly through AppUtils. When the target package is installed it opens a deep link.
 * Otherwise it offers a download dialog built from the short URL in ConfigStore. The context taken
 * from the parent in onCreateViewHolder is shared by bind and the click listener.
 */
package app.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.ConfigStore;
import app.config.SdkContext;
import app.payment.dialog.HtmlMessageDialog;
import app.presenter.MyCouponPresenter;
import app.util.AppUtils;
import app.util.ResIds;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.framework.utils.UrlEncodeUtil;
import com.brivivia.sdk.common.entity.BtgoAppInfo;
import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.entity.ShareInfo;
import com.google.gson.Gson;

public class CouponUseAdapter extends BaseRecyclerAdapter<CouponInfo, CouponUseAdapter.CouponUseHolder> {
    /**
     * Coupon style: 0 normal, 1 used, 2 expired; any other value gets disabled colours and a
     * visible icon with no image set here.
     */
    private int useType;

    /**
     * Replaced with the parent's context on every onCreateViewHolder; used to read colours and to
     * start activities.
     */
    private Context context;

    private View.OnClickListener jumpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Bind stores the row's CouponInfo as the button's tag, and that coupon supplies the
            // share info and id.
            CouponInfo couponInfo = (CouponInfo) v.getTag();
            ShareInfo shareInfo = couponInfo.getShareInfo();
            // Inside the app package, sharing is handed to AppUtils and none of the jump logic
            // runs.
            if (AppUtils.isAppPackage()) {
                AppUtils.shareCoupon(shareInfo, couponInfo.getCouponId());
                return;
            }
            if (AppUtils.isPackageInstalled("com.brivivia.android")) {
                // A JumpInfo of type 4 is serialised with Gson, URL-encoded as UTF-8 and passed as
                // the jumpdata query parameter of the deep link.
                JumpInfo jumpInfo = new JumpInfo();
                jumpInfo.setType(4);
                String jumpDataStr = new Gson().toJson(jumpInfo);
                String jumpUrl = "gamebox://gamebox.example/jump?jumpdata=" + UrlEncodeUtil.encode(jumpDataStr, "utf-8");
                // 隐式对应的action=ACTION_VIEW，协议schme + 域名host + pathPrefix
                LogUtil.d(getClass().getSimpleName(), jumpUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                context.startActivity(intent);
            } else {
                final BtgoAppInfo btgoAppInfo = ConfigStore.getInstance().getBtgoAppInfo();
                // The dialog is only built from an Activity context with a non-empty short URL;
                // otherwise a toast is shown and nothing opens.
                if (btgoAppInfo == null || TextUtils.isEmpty(btgoAppInfo.getShortUrl()) || !(context instanceof Activity)) {
                    ToastUtil.show("数据有误");
                    return;
                }
                HtmlMessageDialog messageDialog = new HtmlMessageDialog(context, "检测到未下载游戏盒子，请下载游戏盒子后，登录游戏账号且在“我的→代金券”中分享领取代金券。");
                messageDialog.setPrimaryText("取消");
                // The download button opens the configured short URL with ACTION_VIEW; btgoAppInfo
                // is final so this inner listener can capture it.
                messageDialog.setSecondaryButton("去下载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(btgoAppInfo.getShortUrl()));
                        context.startActivity(intent);
                    }
                });
                messageDialog.show();
            }
        }
    };


    /**
     * couponType becomes useType and stays fixed for the adapter's lifetime; the presenter is not
     * kept.
     */
    public CouponUseAdapter(MyCouponPresenter presenter, int couponType) {
        this.useType = couponType;
    }

    @Override
    public String getItemId(CouponInfo item) {
        // Rows are identified by coupon id; a null item falls back to the base implementation.
        return item != null ? item.getCouponId() : super.getItemId(item);
    }

    @Override
    public CouponUseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Layout inflation uses the app-wide context, while colours and activity starts go through
        // the parent's context held in the context field.
        LayoutInflater inflater = LayoutInflater.from(SdkContext.getAppContext());
        View itemView = inflater.inflate(ResIds.LayoutRes.item_coupon, parent, false);

        return new CouponUseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CouponUseHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        holder.icon.setVisibility(useType == 0 ? View.GONE : View.VISIBLE);
        // For type 0 the colour is read through the holder's resources; otherwise the disabled
        // colour is read through the stored context.
        holder.tvPrimary.setTextColor(useType == 0 ? holder.tvPrimary.getResources().getColor(ResIds.ColorRes.coupon_value_normal) : context.getResources().getColor(ResIds.ColorRes.coupon_value_disabled));
        // The value text reuses the primary text's ColorStateList, so both always share one
        // colour.
        holder.tvValue.setTextColor(holder.tvPrimary.getTextColors());
        holder.tvContent.setTextColor(context.getResources().getColor(useType == 0 ? ResIds.ColorRes.coupon_content_normal : ResIds.ColorRes.coupon_content_disabled));
        holder.container.setBackgroundResource(useType == 0 ? ResIds.DrawableRes.bg_coupon_normal : ResIds.DrawableRes.bg_coupon_disabled);

        CouponInfo couponInfo = getDataAtIndex(position);

        // Type 0 needs no image because its icon is hidden above.
        switch (useType) {
            case 1:
                holder.icon.setImageResource(ResIds.DrawableRes.ic_coupon_mark_used);
                break;

            case 2:
                holder.icon.setImageResource(ResIds.DrawableRes.ic_coupon_mark_expired);
                break;

            default:
                break;
        }

        // The button appears only when the coupon has share info, which is what the click listener
        // shares.
        holder.btnAction.setVisibility(couponInfo.getShareInfo() != null ? View.VISIBLE : View.GONE);
        holder.tvValue.setText(couponInfo.getValueText());
        holder.tvCondition.setText(String.format("满%s可用", couponInfo.getLimitValueText()));
        holder.tvContent.setText(couponInfo.getContent());
        holder.tvValidity.setText(couponInfo.getTime());
        // A null range shows nothing. With share info the range appears bare; without it the label
        // is prefixed, e.g. range "X" becomes "适用范围：X".
        holder.tvScope.setText(couponInfo.getRange() == null ? "" : ((couponInfo.getShareInfo() != null ? "" : "适用范围：") + couponInfo.getRange()));

        holder.btnAction.setTag(couponInfo);
        // Tag and listener are set on every bind so a reused button acts on its current coupon.
        holder.btnAction.setOnClickListener(jumpClickListener);
    }

    public static class CouponUseHolder extends RecyclerView.ViewHolder {
        View container;

        ImageView icon;
        TextView tvPrimary;
        TextView tvValue;
        TextView tvCondition;
        TextView tvContent;
        TextView tvValidity;
        TextView tvScope;
        Button btnAction;

        public CouponUseHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(ResIds.IdRes.layout_coupon);

            icon = itemView.findViewById(ResIds.IdRes.iv_icon);
            tvPrimary = itemView.findViewById(ResIds.IdRes.tv_primary);
            tvValue = itemView.findViewById(ResIds.IdRes.tv_value);
            tvCondition = itemView.findViewById(ResIds.IdRes.tv_condition);
            tvContent = itemView.findViewById(ResIds.IdRes.tv_content);
            tvScope = itemView.findViewById(ResIds.IdRes.tv_range);
            tvValidity = itemView.findViewById(ResIds.IdRes.tv_time);
            btnAction = itemView.findViewById(ResIds.IdRes.btn_share);
        }
    }
}
