/*
 * Shows a recharge screen with fixed coin amounts, a custom amount box, two payment methods, the
 * user's name and balance, and a pay button. Clicks on every panel go through onClick, which calls
 * selectAmount or selectPayType. Those methods repaint the panels and record the current choices
 * in selectedAmountView and selectedPayTypeView. On pay, the amount is read back from the chosen
 * view's text, checked, multiplied by 100 and handed to PayManager.startPay. Results come back
 * through onActivityResult, and balance updates arrive from the presenter through
 * onUserInfoChanged.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.floatview.JumpHelper;
import payment.manager.PayManager;
import payment.manager.PayTypeState;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ResIds;
import app.presenter.UserInfoChangePresenter;
import app.payment.dialog.RechargeResultDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.OtherScatteredConfigInfo;

/**
 * 充值页面
 */
public class ChargeActivity extends BaseTitleActivity<UserInfoChangePresenter> implements UserInfoChangePresenter.UserInfoChangeView, View.OnClickListener {

    // 小提示
    public TextView tipText;
    // 账号
    public TextView userNameText;
    // 余额
    public TextView balanceText;
    // 汇率
    public TextView rateText;

    // 游戏币标签
    public TextView coinLabelText;
    // 金额布局
    public LinearLayout amount10Layout;
    /**
     * updateAmountState casts child 0 and child 1 of every amount layout to TextView without
     * checks, so each layout must keep that shape. Only a layout whose child 0 is an EditText gets
     * the focus and keyboard handling.
     */
    public LinearLayout amount30Layout;
    public LinearLayout amount50Layout;
    public LinearLayout amount100Layout;
    public LinearLayout amount500Layout;
    public LinearLayout amount1000Layout;
    public LinearLayout amount2000Layout;
    public LinearLayout amount3000Layout;
    public LinearLayout amount5000Layout;
    public LinearLayout amount10000Layout;
    // 金额文本
    public TextView amount10Text;
    public TextView amount30Text;
    public TextView amount50Text;
    public TextView amount100Text;
    public TextView amount500Text;
    public TextView amount1000Text;
    public TextView amount2000Text;
    public TextView amount3000Text;
    public TextView amount5000Text;
    public TextView amount10000Text;

    // 自定义布局
    public LinearLayout customLayout;
    // 自定义标签
    public TextView customLabelText;
    // 自定义输入框
    public EditText customEdit;


    // 微信支付布局
    public LinearLayout wechatLayout;
    // 支付宝支付布局
    public LinearLayout alipayLayout;

    // 保存当前选择的金额view
    public TextView selectedAmountView;
    // 保存当前选择的支付类型view
    public View selectedPayTypeView;

    /**
     * The pay button is only wired to the checks in onClick.
     */
    public Button payButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the brand-adjusted game-coin name followed by the word for recharge.
        setTitleText(DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)) + "充值");
        // The title action icon opens the recharge history screen.
        setActionView(ResIds.id.sdk_iv_title_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开充值历史
                JumpHelper.openChargeHistory();
            }
        });
        // Views are looked up only after super.onCreate has returned.
        initViews();
    }

    public final void initViews() {

        // 小提示
        tipText = findViewById(ResIds.id.sdk_charge_tip);
        // The config may be missing or have no tips.
        OtherScatteredConfigInfo otherScatteredConfigInfo = ConfigStore.getInstance().getScatteredConfigInfo();
        boolean hasTips = otherScatteredConfigInfo != null && !TextUtils.isEmpty(otherScatteredConfigInfo.getRechargeTips());
        // Configured tips are rendered as HTML; otherwise the default tip string is shown with the
        // brand name replaced.
        tipText.setText(hasTips ? Html.fromHtml(otherScatteredConfigInfo.getRechargeTips()) : DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_charge_tip)));
        // 账号名字
        userNameText = findViewById(ResIds.id.sdk_tv_user_name);
        // 余额
        balanceText = findViewById(ResIds.id.sdk_tv_balance);
        // 汇率显示
        rateText = findViewById(ResIds.id.sdk_tv_rate);
        // The rate is shown as a fixed 1:1 ratio. The pay path likewise treats the entered number
        // as yuan and only multiplies it by 100.
        rateText.setText("1元=1" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        // 充值框标签
        coinLabelText = findViewById(ResIds.id.sdk_tv_gold_label);
        // Here the colon is appended before replaceBrandName runs, unlike the other labels.
        coinLabelText.setText(DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold) + "："));
        // 金额布局
        amount10Layout = findViewById(ResIds.id.sdk_ll_amount_10);
        amount30Layout = findViewById(ResIds.id.sdk_ll_amount_30);
        amount50Layout = findViewById(ResIds.id.sdk_ll_amount_50);
        amount100Layout = findViewById(ResIds.id.sdk_ll_amount_100);
        amount500Layout = findViewById(ResIds.id.sdk_ll_amount_500);
        amount1000Layout = findViewById(ResIds.id.sdk_ll_amount_1000);
        amount2000Layout = findViewById(ResIds.id.sdk_ll_amount_2000);
        amount3000Layout  = findViewById(ResIds.id.sdk_ll_amount_3000);
        amount5000Layout = findViewById(ResIds.id.sdk_ll_amount_5000);
        amount10000Layout  = findViewById(ResIds.id.sdk_ll_amount_10000);

        // 充值面板上的金额
        amount10Text = findViewById(ResIds.id.sdk_tv_amount_10);
        amount30Text = findViewById(ResIds.id.sdk_tv_amount_30);
        amount50Text = findViewById(ResIds.id.sdk_tv_amount_50);
        amount100Text = findViewById(ResIds.id.sdk_tv_amount_100);
        amount500Text = findViewById(ResIds.id.sdk_tv_amount_500);
        amount1000Text = findViewById(ResIds.id.sdk_tv_amount_1000);
        amount2000Text = findViewById(ResIds.id.sdk_tv_amount_2000);
        amount3000Text = findViewById(ResIds.id.sdk_tv_amount_3000);
        amount5000Text = findViewById(ResIds.id.sdk_tv_amount_5000);
        amount10000Text = findViewById(ResIds.id.sdk_tv_amount_10000);

        // Each label is the digits followed by the coin name. onClick gets the number back by
        // removing that same coin name, so this format must stay as it is. For example, "500" plus
        // the coin name becomes "500" again.
        amount10Text.setText("10" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount30Text.setText("30" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount50Text.setText("50" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount100Text.setText("100" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount500Text.setText("500" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount1000Text.setText("1000" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount2000Text.setText("2000" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount3000Text.setText("3000" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount5000Text.setText("5000" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));
        amount10000Text.setText("10000" + DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));

        // The custom label shows only the coin name, since the user types the number.
        customLabelText = findViewById(ResIds.id.sdk_tv_custom_label);
        customLabelText.setText(DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)));

        customLayout = findViewById(ResIds.id.sdk_ll_amount_custom);
        customEdit = findViewById(ResIds.id.sdk_et_custom);
        wechatLayout = findViewById(ResIds.id.sdk_ll_wechat);
        alipayLayout = findViewById(ResIds.id.sdk_ll_alipay);

        payButton = findViewById(ResIds.id.sdk_btn_pay);

        //设置事件监听
        amount10Layout.setOnClickListener(this);
        amount30Layout.setOnClickListener(this);
        amount50Layout.setOnClickListener(this);
        amount100Layout.setOnClickListener(this);
        amount500Layout.setOnClickListener(this);
        amount1000Layout.setOnClickListener(this);
        amount2000Layout.setOnClickListener(this);
        amount3000Layout.setOnClickListener(this);
        amount5000Layout.setOnClickListener(this);
        amount10000Layout.setOnClickListener(this);
        customLayout.setOnClickListener(this);
        // Tapping the edit box selects the custom layout, exactly as tapping the layout does.
        customEdit.setOnClickListener(this);
        customEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 回车键收起软键盘
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter hides the soft keyboard and consumes the key. Other keys return false
                    // and pass through.
                    AppUtils.hideSoftInput(ChargeActivity.this);
                    return true;
                }
                return false;
            }
        });
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // 账号名
        userNameText.setText(UserSession.getUserName());
        // 余额
        balanceText.setText(UserSession.getBalanceText());

        //初始化组件状态
        if (PayTypeState.isWechatAvailable()) {
            // WeChat is preferred when available, then Alipay. selectPayType(null) still shows the
            // 5000 and 10000 panels and selects 10, but it leaves selectedPayTypeView null, so pay
            // later stops with the no-method toast. On this first call selectedPayTypeView is
            // still null, so no re-select toast appears.
            selectPayType(wechatLayout);
        } else if (PayTypeState.isAlipayAvailable()) {
            selectPayType(alipayLayout);
        } else {
            //均不可用时不选中任何支付方式
            selectPayType(null);
        }
    }


    @Override
    public int getLayoutResId() {
        return ResIds.layout.sdk_activity_charge;
    }

    @Override
    public UserInfoChangePresenter initPresenter() {
        return new UserInfoChangePresenter(this);
    }

    @Override
    public void onClick(View view) {
        // The ten fixed amount layouts and the custom layout all go through selectAmount.
        if (view == amount10Layout
                || view == amount30Layout
                || view == amount50Layout
                || view == amount100Layout
                || view == amount500Layout
                || view == amount1000Layout
                || view == amount2000Layout
                || view == amount3000Layout
                || view == amount5000Layout
                || view == amount10000Layout
                || view == customLayout) {
            selectAmount((LinearLayout) view);
        } else if (view == customEdit) {
            // A click on the edit box selects its parent panel, customLayout.
            selectAmount(customLayout);
        } else if (view == wechatLayout || view == alipayLayout) {
            //微信支付
            if (view == wechatLayout && !PayTypeState.isWechatAvailable()) {
                // Tapping an unavailable method shows a toast and returns, keeping the current
                // selection unchanged.
                ToastUtil.show("微信支付暂未开通，请使用支付宝支付");
                return;
            }
            //支付宝
            if (view == alipayLayout && !PayTypeState.isAlipayAvailable()) {
                ToastUtil.show("支付宝支付暂未开通，请使用微信支付");
                return;
            }
            selectPayType((LinearLayout) view);
        } else if (view == payButton) {
            //判断用户是否输入金额
            if (selectedAmountView == null) {
                // selectedAmountView is only assigned inside updateAmountState when a layout is
                // selected.
                showToast("请选择充值金额");
                return;
            }
            try {
                // Removes the coin name and trims. For the custom box the text is whatever the
                // user typed. Text that is not a number makes parseInt throw, which is caught
                // below, so nothing is paid.
                String amountStr = selectedAmountView.getText().toString().replace(DeviceInfo.replaceBrandName(getString(ResIds.string.sdk_game_gold)), "").trim();
                // Both an empty string and 0 are rejected before any payment method check.
                if (TextUtils.isEmpty(amountStr) || Integer.parseInt(amountStr) == 0) {
                    showToast("请输入充值金额");
                    return;
                }
                if (selectedPayTypeView == null) {
                    showToast("暂无可用的支付方式");
                    return;
                }
                // Amounts above 3000 are blocked under WeChat. The custom box is not limited by
                // the hidden 5000 and 10000 panels, so a custom 4000 reaches this check and is
                // refused.
                if (selectedPayTypeView == wechatLayout && Integer.parseInt(amountStr) > 3000) {
                    showToast("微信支付单笔限额3000，请使用支付宝充值");
                    return;
                }
                //支付渠道ID
                int payChannelId = (selectedPayTypeView == wechatLayout) ? 33 : 32;
                PayInfo payInfo = new PayInfo();
                // The amount is multiplied by 100; for example, 30 becomes 3000.
                payInfo.setMoney(Integer.parseInt(amountStr) * 100);
                //发起支付
                PayManager.startPay(this, payChannelId, 2, payInfo);
            } catch (Exception e) {
                // Any exception from parsing or starting the payment is only printed, so the user
                // sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * 选择充值金额
     */
    public final void selectAmount(LinearLayout selectedLayout) {
        // Each of the eleven layouts is repainted, and only the one equal to the argument is
        // marked selected. If the argument matches none of them, nothing is highlighted and
        // selectedAmountView keeps its old value.
        updateAmountState(amount10Layout, selectedLayout == amount10Layout);
        updateAmountState(amount30Layout, selectedLayout == amount30Layout);
        updateAmountState(amount50Layout, selectedLayout == amount50Layout);
        updateAmountState(amount100Layout, selectedLayout == amount100Layout);
        updateAmountState(amount500Layout, selectedLayout == amount500Layout);
        updateAmountState(amount1000Layout, selectedLayout == amount1000Layout);
        updateAmountState(amount2000Layout, selectedLayout == amount2000Layout);
        updateAmountState(amount3000Layout, selectedLayout == amount3000Layout);
        updateAmountState(amount5000Layout, selectedLayout == amount5000Layout);
        updateAmountState(amount10000Layout, selectedLayout == amount10000Layout);
        updateAmountState(customLayout, selectedLayout == customLayout);
    }

    /**
     * 选择支付方式
     */
    public final void selectPayType(LinearLayout selectedPayTypeLayout) {
        // 控制金额 2000 3000 5000 10000
        if (selectedPayTypeLayout == wechatLayout) {
            // WeChat shows 2000 and 3000 and hides 5000 and 10000. Any other argument, including
            // Alipay and null, does the reverse.
            amount2000Layout.setVisibility(View.VISIBLE);
            amount3000Layout.setVisibility(View.VISIBLE);

            amount5000Layout.setVisibility(View.GONE);
            amount10000Layout.setVisibility(View.GONE);
        } else {
            amount5000Layout.setVisibility(View.VISIBLE);
            amount10000Layout.setVisibility(View.VISIBLE);

            amount2000Layout.setVisibility(View.GONE);
            amount3000Layout.setVisibility(View.GONE);
        }
        // 默认定位到10元
        selectAmount(amount10Layout);

        // This check runs before updatePayTypeState sets the new method, so the toast appears only
        // when a method had been chosen before.
        if (selectedPayTypeView != null) {
            showToast("请重新选择充值金额");
        }
        // selectedPayTypeView changes only for a layout that is both available and selected, so
        // passing null leaves it as it was.
        updatePayTypeState(wechatLayout, PayTypeState.isWechatAvailable(), selectedPayTypeLayout == wechatLayout);
        updatePayTypeState(alipayLayout, PayTypeState.isAlipayAvailable(), selectedPayTypeLayout == alipayLayout);
    }

    /**
     * 更新金额
     *
     * @param layout   金额整体布局
     * @param selected 是否选中
     */
    public final void updateAmountState(LinearLayout layout, boolean selected) {
        // Selected layouts get the sdk_shape_sel background; all others get sdk_shape_98.
        layout.setBackgroundResource(selected ? ResIds.drawable.sdk_shape_sel : ResIds.drawable.sdk_shape_98);
        TextView tvCoin = (TextView) layout.getChildAt(0);
        TextView tvRmb = (TextView) layout.getChildAt(1);
        // Only the custom box has an EditText here. When it is deselected, its text is cleared, it
        // can no longer take focus, the keyboard is hidden, the hint is restored and child 1 is
        // hidden. When it is selected, all of that is reversed.
        if (tvCoin instanceof EditText) {
            //设置文本框是否可以获取焦点
            if (!selected) {
                //清除文本框内容
                tvCoin.setText("");
                tvCoin.setFocusableInTouchMode(false);
                tvCoin.setFocusable(false);
                tvCoin.clearFocus();
                AppUtils.hideSoftInput(ChargeActivity.this);
                tvCoin.setHint(getResources().getString(ResIds.string.sdk_text_inputamount));
                tvRmb.setVisibility(View.GONE);
            } else {
                tvCoin.setFocusableInTouchMode(true);
                tvCoin.setFocusable(true);
                tvCoin.requestFocus();
                AppUtils.showSoftInput(ChargeActivity.this, tvCoin);
                tvCoin.setHint("");
                tvRmb.setVisibility(View.VISIBLE);
            }
        }
        // Deselect calls never clear the field, so it always points at the last layout that was
        // selected.
        if (selected) {
            //设置当前选中的金额view
            selectedAmountView = tvCoin;
        }
    }

    /**
     * 更新支付方式
     *
     * @param layout   支付方式布局
     * @param hasPay   是否有支付方式
     * @param selected 是否选中
     */
    public final void updatePayTypeState(LinearLayout layout, boolean hasPay, boolean selected) {
        // Guards against a layout that was not found.
        if (layout == null) {
            return;
        }

        ImageView imageView = (ImageView) layout.getChildAt(0);
        TextView tvPayType = (TextView) layout.getChildAt(1);

        // An available method gets its normal icon and black text, plus the selected or plain
        // background. An unavailable one gets the disabled icon, the sdk_color_i text colour and
        // the sdk_shape_unable background whatever selected is, and never becomes
        // selectedPayTypeView.
        if (hasPay) {
            imageView.setImageResource(layout == alipayLayout ? ResIds.drawable.sdk_img_alipay_n : ResIds.drawable.sdk_img_wechat_n);
            tvPayType.setTextColor(getResources().getColor(ResIds.color.sdk_black));
            layout.setBackgroundResource(selected ? ResIds.drawable.sdk_shape_sel : ResIds.drawable.sdk_shape_98);
            if (selected) {
                //设置当前选中的支付方式
                selectedPayTypeView = layout;
            }
        } else {
            imageView.setImageResource(layout == alipayLayout ? ResIds.drawable.sdk_img_alipay_unable : ResIds.drawable.sdk_img_wechat_unable);
            tvPayType.setTextColor(getResources().getColor(ResIds.color.sdk_color_i));
            layout.setBackgroundResource(ResIds.drawable.sdk_shape_unable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 16 is handled.
        if (resultCode == RESULT_OK && requestCode == 16) {
            // The default -1 matches no case, so a missing pay_result is ignored.
            int payResult = data.getIntExtra("pay_result", -1);
            String payMsg = data.getStringExtra("pay_msg");
            String orderNo = data.getStringExtra("pay_outorderid");
            switch (payResult) {
                // Case 1 shows a result dialog with the order number and 2, which cannot be
                // dismissed by touching outside it. Case 2 shows the returned message. Case 3
                // shows a cancelled toast. Any other value does nothing.
                case 1:
                    // 支付成功
                    RechargeResultDialog rechargeResultDialog = new RechargeResultDialog(ChargeActivity.this, orderNo, 2);
                    rechargeResultDialog.setCanceledOnTouchOutside(false);
                    rechargeResultDialog.show();
                    break;
                case 2:
                    ToastUtil.show(payMsg);
                    break;
                case 3:
                    ToastUtil.show("已取消支付");
                    break;
            }
        }
    }

    @Override
    public void onUserInfoChanged() {
        // Guards against a call that arrives before initViews has assigned balanceText.
        if (balanceText != null) {
            balanceText.setText(UserSession.getBalanceText());
        }
    }

    @Override
    public void onBackClicked() {
        // The soft keyboard is hidden before the base class handles back, so it cannot stay open
        // after leaving.
        hideSoftInput(this);
        super.onBackClicked();
    }
}
