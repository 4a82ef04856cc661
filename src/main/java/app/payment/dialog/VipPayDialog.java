/*
 * Shows a bottom sheet for paying for one VipOptionInfo with WeChat Pay or Alipay. The constructor
 * sets the layout, makes the window full-width at the bottom and wires the views, so everything is
 * ready before show. Each tap on a payment row goes through selectPayType, which restyles both
 * rows from PayTypeState and records the chosen row in selectedPayView. The pay button checks the
 * price and the selection, then hands a PayInfo to PayManager.startPay.
 */
package app.payment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import payment.manager.PayManager;
import payment.manager.PayTypeState;
import app.util.DeviceInfo;
import app.util.ResIds;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.entity.VipOptionInfo;
import com.brivivia.sdk.ui.widget.button.AlphaButton;

/**
 * Vip支付弹窗
 */
public class VipPayDialog extends Dialog implements View.OnClickListener
{
    public Activity activity;  //上下文
    public TextView closeText;  //关闭
    public TextView priceText;  //价格
    public TextView originalPriceText;  //原价
    public LinearLayout wechatPayLayout;  //微信支付
    public LinearLayout alipayPayLayout;  //支付宝支付
    public AlphaButton payButton;  //支付按钮
    /**
     * Null until an available row is selected. It is set only in updatePayTypeView and never
     * cleared, so it keeps its last value when no row is chosen.
     */
    public View selectedPayView;  //当前选中的支付

    public VipOptionInfo optionInfo;  //当前选中的界面价格信息


    public VipPayDialog(Activity activity, VipOptionInfo optionInfo) {
        super(activity, ResIds.style.DialogTheme);
        this.activity = activity;
        this.optionInfo = optionInfo;
        // 设置可以触摸外部取消
        setCanceledOnTouchOutside(true);
        setContentView(ResIds.layout.xxsdk_dialog_vip_pay);
        // The window attributes are written after setContentView and before initViews looks up the
        // views.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 宽度铺满屏幕，底部弹出
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        initViews();
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        closeText = findViewById(ResIds.id.tv_vip_dialog_close);
        priceText = findViewById(ResIds.id.tv_vip_pay_price);
        originalPriceText = findViewById(ResIds.id.tv_vip_original_price);
        wechatPayLayout = findViewById(ResIds.id.ll_wechat);
        alipayPayLayout = findViewById(ResIds.id.ll_alipay);
        payButton = findViewById(ResIds.id.btn_vip_pay);
        wechatPayLayout.setOnClickListener(this);
        alipayPayLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        closeText.setOnClickListener(this);
        // This runs once here, and price and selection are not refreshed again unless it is
        // called.
        refreshPriceAndPayTypes();
    }

    /**
     * 刷新顶部价格及支付类型
     */
    public final void refreshPriceAndPayTypes() {
        // The + "" concatenation turns the value into a String for setText.
        priceText.setText(optionInfo.getMoneyStr() + "");  //设置价格
        // An empty or null old price hides the original price line.
        originalPriceText.setVisibility(TextUtils.isEmpty(optionInfo.getOldPrice()) ? View.GONE : View.VISIBLE);  //原价
        originalPriceText.setText(optionInfo.getOldPrice() + "");
        // setFlags replaces the paint's flags with anti-aliasing plus strike-through, so any
        // earlier paint flags are dropped.
        originalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);  //中划线
        // WeChat is preferred when both methods are available. With neither available, no row is
        // checked and selectedPayView keeps its earlier value.
        if (PayTypeState.isWechatAvailable()) {
            selectPayType(wechatPayLayout);  //选中微信
        } else if (PayTypeState.isAlipayAvailable()) {
            selectPayType(alipayPayLayout);  //选中支付宝
        } else {
            selectPayType(null);
        }
    }

    /**
     * 选中某个支付类型
     */
    public final void selectPayType(LinearLayout payTypeView) {
        // Both rows are restyled on every call, so selecting one clears the other's check mark.
        updatePayTypeView(wechatPayLayout, PayTypeState.isWechatAvailable(), payTypeView == wechatPayLayout);
        updatePayTypeView(alipayPayLayout, PayTypeState.isAlipayAvailable(), payTypeView == alipayPayLayout);
    }

    public final void updatePayTypeView(LinearLayout payTypeView, boolean isEnable, boolean isSelect) {
        if (payTypeView != null) {
            // Each row's children must be in this order: icon at 0, label at 1 and check mark at
            // 2. Other view types at those positions make these casts fail.
            ImageView imageView = (ImageView) payTypeView.getChildAt(0);
            TextView textView = (TextView) payTypeView.getChildAt(1);
            ImageView checkedView = (ImageView) payTypeView.getChildAt(2);
            if (isEnable) // 当前支付方式可用
            {
                // The icon is chosen by comparing against alipayPayLayout, and any other row gets
                // the WeChat images.
                imageView.setImageResource(payTypeView == alipayPayLayout ? ResIds.drawable.xxsdk_ic_alipay : ResIds.drawable.xxsdk_ic_wxpay);
                textView.setTextColor(activity.getResources().getColor(ResIds.color.xxsdk_color_99_text));
                checkedView.setSelected(isSelect);
                if (isSelect) {
                    selectedPayView = payTypeView;
                }
            } else {
                // A disabled row is never checked or recorded, even when it was the one requested.
                imageView.setImageResource(payTypeView == alipayPayLayout ? ResIds.drawable.xxsdk_ic_alipay_no : ResIds.drawable.xxsdk_ic_wxpay_disable);
                textView.setTextColor(activity.getResources().getColor(ResIds.color.xxsdk_color_ccc_text));
                checkedView.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeText) {
            dismiss();
        } else if (v == wechatPayLayout || v == alipayPayLayout) {
            // A tap on an unavailable row only shows a toast and leaves the current choice
            // unchanged.
            if (v == wechatPayLayout && !PayTypeState.isWechatAvailable()) {
                ToastUtil.show("微信支付暂未开通，请使用支付宝支付");
            } else if (v == alipayPayLayout && !PayTypeState.isAlipayAvailable()) {
                ToastUtil.show("支付宝支付暂未开通，请使用微信支付");
            } else {
                selectPayType((LinearLayout) v);
            }
        } else if (v == payButton) {  //点击支付
            // Checked before conversion so yuanToFen is never given a missing or empty price.
            if (optionInfo == null || TextUtils.isEmpty(optionInfo.getPrice())){
                ToastUtil.show("数据异常，请退出该界面重进");
                return;
            }
            int money = DeviceInfo.yuanToFen(optionInfo.getPrice());
            // A converted amount of zero or less is treated as bad data.
            if (money <= 0) {
                ToastUtil.show("数据异常，请退出该界面重进");
            } else if (selectedPayView == null) {
                ToastUtil.show("暂无可用的支付方式");
            } else if (selectedPayView == wechatPayLayout && money > 300000) {
                ToastUtil.show("微信支付单笔限额3000，请使用支付宝充值");
            } else {
                // WeChat maps to pay type 33 and the other row to 32, and the VIP level goes into
                // ext as text. The dialog stays open after the payment starts.
                int payType = selectedPayView == wechatPayLayout ? 33 : 32;
                PayInfo payInfo = new PayInfo();
                payInfo.setMoney(money);
                payInfo.setExt(optionInfo.getVipLevel() + "");
                PayManager.startPay(activity, payType, 6, payInfo);
            }
        }
    }
}
