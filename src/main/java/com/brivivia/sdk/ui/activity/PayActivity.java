/*
 * Shows a payment dialog for one order and lets the user pay with Alipay, WeChat or the platform
 * coin, with an optional coupon. onCreate builds and sizes the window in initView, then initData
 * reads the "payinfo" extra, registers a user-info receiver and asks the presenter for balance and
 * coupon data; the BalanceView callbacks then fill in the coupon line and the amount to pay.
 * Tapping pay either shows a shortfall dialog or hands payInfo to PayManager.startPay. Results
 * arrive in onActivityResult: request 32 carries a chosen coupon, and request 16 carries a payment
 * outcome that is shown, reported and ends the paying state. While isPaying is true, checkCanExit
 * blocks both the close button and the back key.
 */
package com.brivivia.sdk.ui.activity;

import app.config.ConfigStore;
import app.config.CallbackNotifier;
import app.config.SdkContext;
import payment.manager.PayTypeState;
import payment.manager.PayManager;
import app.crash.StatReporter;
import app.floatview.LoadingHelper;
import app.floatview.JumpHelper;
import app.user.UserSession;
import app.util.DeviceInfo;
import app.util.ImageLoader;
import app.util.ResIds;
import app.util.AppUtils;
import app.presenter.BalancePresenter;
import app.payment.dialog.RechargeResultDialog;
import app.payment.dialog.HtmlMessageDialog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseBroadcastReceiver;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.base.BaseDialogActivity;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.CouponInfo;

/**
 * 文件描述：支付界面
 */
public class PayActivity extends BaseDialogActivity<BalancePresenter> implements BalancePresenter.BalanceView, View.OnClickListener {

    // 订单支付信息
    public PayInfo payInfo;

    // 内容布局及其父布局
    public ViewGroup contentLayout;
    /**
     * Parent of contentLayout; showLoading sets its background to bg_loading and onBalanceLoaded
     * switches it to bg_content.
     */
    public ViewGroup rootLayout;
    /**
     * Wraps contentLayout to show a loading view, hide it, or show an error view whose click
     * repeats the balance query.
     */
    public LoadingHelper loadingHelper;

    /**
     * 以下为控件
     **/
    public TextView coinPayNameText;
    public TextView gameNameText, userNameText, orderMoneyText, payMoneyText, couponText;
    /**
     * These three act as radio buttons: each branch in onClick unchecks the other two, and the pay
     * button picks the pay type from whichever one is left checked.
     */
    public CheckBox alipayCheckBox, wxpayCheckBox, coinPayCheckBox;
    public Button payButton;
    public TextView balanceText;
    public ImageView closeImage, logoImage, vipLevelImage;

    // 代金卷信息
    public CouponInfo couponInfo;

    // 是否存在优惠券
    public boolean hasCoupon;

    // 是否在支付中
    public boolean isPaying;

    // 需要支付的金额
    public int needPayMoney;

    // 本游戏可用代金券数量
    public int couponCount;
    public View alipayLayout;
    public View wxpayLayout;
    public View coinPayLayout;
    /**
     * initPayChannels greys these icons and labels when a channel is unavailable, but the rows
     * stay clickable.
     */
    public ImageView wxpayIcon;
    public TextView wxpayLabel;
    public ImageView alipayIcon;
    public TextView alipayLabel;

    /**
     * Static, so it is shared by every instance and outlives any one activity; finish sets it back
     * to false.
     */
    public static boolean isOpened;

    // 用户信息变化广播接收器
    public BaseBroadcastReceiver infoReceiver;

    // 图片加载器
    public ImageLoader imageLoader;

    @Override
    public BalancePresenter initPresenter() {
        // The activity passes itself as the BalanceView that receives the presenter's callbacks.
        return new BalancePresenter(this);
    }

    @Override
    public View createContentView() {
        // Any orientation other than ORIENTATION_PORTRAIT, including an undefined one, gets the
        // landscape layout.
        return View.inflate(this, SdkContext.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? ResIds.layout.activity_pay_portrait : ResIds.layout.activity_pay_landscape, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData and initPayChannels write into the
        // views that initView looks up.
        initView();
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // Every path that closes through finish resets the flag, including the early finish in
        // initData when the extra is missing.
        isOpened = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // infoReceiver stays null when the intent had no "payinfo" extra, because it is only
        // created in that branch of initData.
        if (infoReceiver != null) {
            BroadcastUtil.unregisterReceiver(infoReceiver);
        }
    }


    /**
     * 设置控件初始值
     */
    public final void initView() {
        imageLoader = new ImageLoader();
        // 控件初始化
        contentLayout = findViewById(ResIds.id.layout_pay_content);
        rootLayout = (ViewGroup) contentLayout.getParent();
        // 空布局显示
        loadingHelper = new LoadingHelper(contentLayout);

        coinPayNameText = findViewById(ResIds.id.tv_coin_pay_name);
        // The coin name goes through DeviceInfo.replaceBrandName before it is shown. The same text
        // is used in the toasts and the shortfall dialog.
        coinPayNameText.setText(DeviceInfo.replaceBrandName(getString(ResIds.string.coin_name)));
        gameNameText = findViewById(ResIds.id.tv_game_name);
        userNameText = findViewById(ResIds.id.tv_user_name);
        orderMoneyText = findViewById(ResIds.id.tv_order_money);
        payMoneyText = findViewById(ResIds.id.tv_pay_money);
        couponText = findViewById(ResIds.id.tv_coupon);
        alipayCheckBox = findViewById(ResIds.id.cb_alipay);
        wxpayCheckBox = findViewById(ResIds.id.cb_wxpay);
        coinPayCheckBox = findViewById(ResIds.id.cb_coinpay);
        payButton = findViewById(ResIds.id.btn_pay);

        balanceText = findViewById(ResIds.id.tv_balance);
        closeImage = findViewById(ResIds.id.iv_close);
        logoImage = findViewById(ResIds.id.iv_logo);
        vipLevelImage = findViewById(ResIds.id.iv_vip_level);

        alipayLayout = findViewById(ResIds.id.layout_alipay);
        wxpayLayout = findViewById(ResIds.id.layout_wxpay);
        coinPayLayout = findViewById(ResIds.id.layout_coinpay);

        wxpayIcon = findViewById(ResIds.id.iv_wxpay);
        wxpayLabel = findViewById(ResIds.id.tv_wxpay);
        alipayIcon = findViewById(ResIds.id.iv_alipay);
        alipayLabel = findViewById(ResIds.id.tv_alipay);


        // 事件处理
        couponText.setOnClickListener(this);
        // All nine click targets share this activity's onClick, which tells them apart by
        // comparing the view with these fields. A new clickable view therefore needs both a field
        // and a branch there.
        payButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        coinPayLayout.setOnClickListener(this);
        alipayCheckBox.setOnClickListener(this);
        wxpayCheckBox.setOnClickListener(this);
        coinPayCheckBox.setOnClickListener(this);

        // 加载渠道图标
        ChlConfInfo chlConfInfo = ConfigStore.getInstance().getChlConfInfo();
        // The remote icon is used only when the config exists and its coin-pay icon URL is
        // non-empty. The bundled channel logo is passed for both drawable arguments, and it is set
        // directly otherwise.
        if (chlConfInfo != null && !TextUtils.isEmpty(chlConfInfo.getCoinPayIcon())) {
            imageLoader.displayImage(logoImage, ResIds.drawable.ic_channel_logo, ResIds.drawable.ic_channel_logo, chlConfInfo.getCoinPayIcon());
        } else {
            logoImage.setImageResource(ResIds.drawable.ic_channel_logo);
        }

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER_VERTICAL);
        int[] screen = DeviceInfo.getScreenSize();
        int orientation = SdkContext.getOrientation();

        // The orientation comes from SdkContext, and min or max makes the result independent of
        // which array index holds the width. For example, on a 1080x1920 screen portrait gives
        // 1080 * 0.8 = 864 and landscape gives 1920 * 0.72 = 1382. The height is left unchanged.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 适配竖屏
            params.width = (int) (Math.min(screen[0], screen[1]) * 0.8);
        } else {
            // 适配横屏
            params.width = (int) (Math.max(screen[0], screen[1]) * 0.72);
        }

        // Writing the params back is what applies the new width to the window.
        window.setAttributes(params);
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        // Runs before the extra check, so the channel icons are set even when the activity is
        // about to finish.
        initPayChannels();
        if (getIntent() != null && getIntent().hasExtra("payinfo")) {
            IntentFilter infoFilter = new IntentFilter();
            infoFilter.addAction("com.brivivia.sdk.USER_INFO_CHANGED");
            // This keeps the balance and VIP icon current while the page is open. It is registered
            // only when a "payinfo" extra is present, and unregistered in onDestroy.
            BroadcastUtil.registerMultiReceiver(infoReceiver = new BaseBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    super.onReceive(context, intent);
                    String action = intent.getAction();
                    if ("com.brivivia.sdk.USER_INFO_CHANGED".equals(action)) {
                        // The receiver rereads UserSession rather than the intent's extras, so any
                        // broadcast with this action refreshes both the balance and the VIP icon.
                        balanceText.setText("(余额:" + UserSession.getBalance() + ")");
                        vipLevelImage.setImageResource(AppUtils.getGradeRes(UserSession.getVipLevel()));
                    }
                }
            }, infoFilter);

            // The VIP icon is set right away instead of waiting for the first broadcast.
            vipLevelImage.setImageResource(AppUtils.getGradeRes(UserSession.getVipLevel()));

            // If the extra exists but yields null, the receiver stays registered and the page
            // stays open with the layout's default texts and no balance query.
            payInfo = getIntent().getParcelableExtra("payinfo");

            if (payInfo != null) {
                gameNameText.setText(DeviceInfo.getAppName(this));
                userNameText.setText(UserSession.getUserName());
                // Both amounts start at the order amount in yuan. The pay amount is replaced by
                // formatMoney(needPayMoney) once onBalanceLoaded runs.
                orderMoneyText.setText(payInfo.getMoneyYuan() + "元");
                payMoneyText.setText(payInfo.getMoneyYuan() + "元");
                // The coupon line reads "none" until the query answers. hasCoupon is still false,
                // so the coupon chooser cannot open yet.
                couponText.setText(getString(ResIds.string.no_available_coupon));
                balanceText.setText("(余额:" + UserSession.getBalanceText() + ")");
                // 加载优惠券
                mPresenter.queryBalance(UserSession.getUserName(), UserSession.getUserToken(), payInfo.getMoney());
                // The VIP icon is hidden when UserSession.getAge() returns 0.
                if (UserSession.getAge() == 0) {
                    vipLevelImage.setVisibility(View.GONE);
                }

            }
        } else {
            // Without a "payinfo" extra the page closes without registering the receiver or
            // querying anything.
            finish();
        }


    }

    /**
     * 支付方式选择
     */
    public final void initPayChannels() {
        //优化处理屏蔽已经关闭的渠道
        if (PayTypeState.isWechatAvailable()) {
            // WeChat is the only method pre-checked, and only when it is available. Otherwise
            // nothing starts checked, and the pay button asks the user to choose.
            wxpayIcon.setImageResource(ResIds.drawable.ic_wxpay);
            wxpayLabel.setTextColor(getResources().getColor(ResIds.color.text_normal));
            wxpayCheckBox.setChecked(true);
        } else {
            // A disabled channel only changes its look here; its onClick branch refuses the
            // selection with a toast and unchecks it.
            wxpayIcon.setImageResource(ResIds.drawable.ic_wxpay_disabled);
            wxpayLabel.setTextColor(getResources().getColor(ResIds.color.text_disabled));
        }

        if (PayTypeState.isAlipayAvailable()) {
            alipayIcon.setImageResource(ResIds.drawable.ic_alipay);
            alipayLabel.setTextColor(getResources().getColor(ResIds.color.text_normal));
        } else {
            alipayIcon.setImageResource(ResIds.drawable.ic_alipay_disabled);
            alipayLabel.setTextColor(getResources().getColor(ResIds.color.text_disabled));
        }

    }


    @Override
    public void onClick(View v) {
        // The chooser opens only after onBalanceLoaded has set hasCoupon, and never while coin pay
        // is checked. It gets the order amount and any current coupon id, and its answer returns
        // with request code 32.
        if (v == couponText) {
            // 跳转选择代金卷
            if (hasCoupon && !coinPayCheckBox.isChecked()) {
                Intent intent = new Intent(this, CouponChooseActivity.class);
                intent.putExtra("money", payInfo.getMoney());
                if (couponInfo != null) {
                    intent.putExtra("couponid", couponInfo.getCouponId());
                }
                startActivityForResult(intent, 32);
            }
        } else if (v == payButton) {
            // 执行支付请求

            if (alipayCheckBox.isChecked() || wxpayCheckBox.isChecked() || coinPayCheckBox.isChecked()) {
                // Coin pay (34) takes precedence, then WeChat (33), and Alipay otherwise stays 32.
                // For example, with only WeChat checked finalType is 33.
                int finalType = 32;
                if (coinPayCheckBox.isChecked()) {
                    finalType = 34;
                } else if (wxpayCheckBox.isChecked()) {
                    finalType = 33;
                }

                // The balance is converted with yuanToFen so it matches the unit of
                // needPayMoney, which is displayed via formatMoney. If the balance converts to
                // 1250 and needPayMoney is 1500, the shortfall dialog shows and no payment starts.
                if (finalType == 34 && DeviceInfo.yuanToFen(String.valueOf(UserSession.getBalance())) < needPayMoney) {
                    // 余额不足
                    final HtmlMessageDialog appDialog = new HtmlMessageDialog(this, "你当前的" + DeviceInfo.getLocalizedText(ResIds.string.coin_name) + "不足，请充值" + DeviceInfo.getLocalizedText(ResIds.string.coin_name) + "后再进行支付");
                    // Closing only dismisses the dialog. The user's pay method stays selected for
                    // another attempt.
                    appDialog.setSecondaryButton("关闭", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            appDialog.dismiss();
                        }
                    });
                    appDialog.setPrimaryButton("充值" + DeviceInfo.getLocalizedText(ResIds.string.coin_name), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The pay page stays open behind the charge screen. Each later pay tap
                            // reads UserSession.getBalance() afresh, so a top-up is taken into
                            // account.
                            JumpHelper.openCharge();
                            appDialog.dismiss();
                        }
                    });

                    appDialog.show();
                } else {
                    // A true result from startPay blocks closing until an OK result for request 16
                    // clears isPaying. A false result leaves closing allowed.
                    isPaying = PayManager.startPay(this, finalType, 1, payInfo);
                }
            } else {
                // With no method checked nothing is sent and only a toast appears.
                ToastUtil.show("请选择支付方式");
            }
        } else if (v == closeImage) {
            // 关闭当前界面
            if (checkCanExit()) {
                // checkCanExit has already sent the pay-cancel notice when it returns true.
                finish();
            }
        } else if (v == alipayLayout || v == alipayCheckBox) {
            if (v == alipayLayout) {
                // Tapping the row toggles the box by hand. A tap on the checkbox itself has
                // already toggled it before onClick runs, so it is not toggled twice.
                alipayCheckBox.setChecked(!alipayCheckBox.isChecked());
            }
            // 支付宝支付
            wxpayCheckBox.setChecked(false);
            coinPayCheckBox.setChecked(false);

            if (!PayTypeState.isAlipayAvailable() && alipayCheckBox.isChecked()) {
                ToastUtil.show("支付宝支付暂未开通，请使用微信或" + DeviceInfo.getLocalizedText(ResIds.string.coin_name) + "支付");
                alipayCheckBox.setChecked(false);
            }

            // 更新优惠券数量
            if (couponInfo == null) {
                // The line is rewritten only while no coupon has been chosen, so a chosen coupon's
                // text survives switching between Alipay and WeChat. The count appears only if
                // Alipay ended up checked.
                if (alipayCheckBox.isChecked() && couponCount > 0) {
                    couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));
                    // The colour resource is put into the font tag as a decimal int, the same way
                    // as in the WeChat branch and in onBalanceLoaded.
                    couponText.setText(Html.fromHtml("有 <font color='" + getResources().getColor(ResIds.color.coupon_count) + "'>" + couponCount
                            + "</font> 张可用代金券"));
                } else {
                    couponText.setTextColor(getResources().getColor(ResIds.color.coupon_none));
                    couponText.setText(ResIds.string.no_available_coupon);
                }
            }
        } else if (v == wxpayLayout || v == wxpayCheckBox) {
            // 微信支付
            if (v == wxpayLayout) {
                wxpayCheckBox.setChecked(!wxpayCheckBox.isChecked());
            }

            alipayCheckBox.setChecked(false);
            coinPayCheckBox.setChecked(false);

            if (!PayTypeState.isWechatAvailable() && wxpayCheckBox.isChecked()) {
                ToastUtil.show("微信支付暂未开通，请使用支付宝" + "或" + DeviceInfo.getLocalizedText(ResIds.string.coin_name) + "支付");
                wxpayCheckBox.setChecked(false);
            }

            // 更新优惠券数量
            if (couponInfo == null) {
                // Same rule as the Alipay branch, with the count drawn in the coupon_count_alt
                // colour.
                if (wxpayCheckBox.isChecked() && couponCount > 0) {
                    couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));
                    couponText.setText(Html.fromHtml("有 <font color='" + getResources().getColor(ResIds.color.coupon_count_alt) + "'>" + couponCount
                            + "</font> 张可用代金券"));
                } else {
                    couponText.setTextColor(getResources().getColor(ResIds.color.coupon_none));
                    couponText.setText(getString(ResIds.string.no_available_coupon));
                }
            }
        } else if (v == coinPayLayout || v == coinPayCheckBox) {
            // 平台币支付
            if (v == coinPayLayout) {
                // Coin pay follows the same toggle-and-exclude pattern as the other two rows.
                coinPayCheckBox.setChecked(!coinPayCheckBox.isChecked());
            }
            alipayCheckBox.setChecked(false);
            wxpayCheckBox.setChecked(false);

            if (!PayTypeState.isCoinEnabled() && coinPayCheckBox.isChecked()) {
                ToastUtil.show("该游戏暂不支持" + DeviceInfo.getLocalizedText(ResIds.string.coin_name) + "支付，请使用支付宝或微信支付");
                coinPayCheckBox.setChecked(false);
            }

            // 平台币支付取消代金卷选择
            if (coinPayCheckBox.isChecked()) {
                // Coin pay drops any chosen coupon from both couponInfo and payInfo, and it
                // restores the undiscounted amount. For example, after a 500 coupon on 3000 showed
                // formatMoney(2500), this shows formatMoney(3000) again.
                couponInfo = null;
                payInfo.setCoupon("");
                couponText.setTextColor(getResources().getColor(ResIds.color.coupon_none));
                // The "coupon not usable with coin" text appears only when coupons exist;
                // otherwise the plain "none" text is used.
                couponText.setText(couponCount > 0 ? DeviceInfo.replaceBrandName(getString(ResIds.string.coupon_disabled_for_coin)) : getString(ResIds.string.no_available_coupon));
                payMoneyText.setText(DeviceInfo.formatMoney(needPayMoney) + "元");
            }
        }
    }

    @Override
    public void showLoading() {
        // onBalanceLoaded reverses both steps. onBalanceFailed keeps the loading background and
        // swaps in the error view.
        rootLayout.setBackgroundResource(ResIds.color.bg_loading);
        loadingHelper.showLoading();
    }

    @Override
    public void onBalanceLoaded(int isFirstPay, int totalCoupon, int needPayMoney, float coinNum) {
        // The parameter shadows the field, so this. is needed. The stored value feeds the
        // coin-balance check, the coupon subtraction and the coin-pay display.
        this.needPayMoney = needPayMoney;
        couponCount = totalCoupon;
        // The coin count is stored on the session user before the balance text is read back from
        // UserSession.
        UserSession.getCurrentUser().setCoin(coinNum);

        balanceText.setText("(余额:" + UserSession.getBalanceText() + ")");
        // Reset first, so a reload that returns zero coupons disables the chooser again.
        hasCoupon = false;

        if (totalCoupon > 0) {
            // 有代金卷
            hasCoupon = true;
            couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));
            couponText.setText(Html.fromHtml("有 <font color='" + getResources().getColor(ResIds.color.coupon_count) + "'>" + totalCoupon
                    + "</font> 张可用代金券"));
        } else {
            // 没有代金卷 或者代金卷数量小于1
            couponText.setTextColor(getResources().getColor(ResIds.color.coupon_none));
            couponText.setText(ResIds.string.no_available_coupon);
        }

        // The amount shown here has no discount. Every reload is preceded by clearing couponInfo,
        // as in onActivityResult.
        payMoneyText.setText(DeviceInfo.formatMoney(this.needPayMoney) + "元");
        rootLayout.setBackgroundResource(ResIds.color.bg_content);
        loadingHelper.hide();
    }

    @Override
    public void onBalanceFailed() {
        // The chooser stays disabled until a retry succeeds.
        hasCoupon = false;
        couponText.setTextColor(getResources().getColor(ResIds.color.coupon_none));
        couponText.setText(ResIds.string.no_available_coupon);
        // Retry repeats the same coupon request, and its outcome arrives back through
        // onBalanceLoaded or onBalanceFailed.
        loadingHelper.showError(new View.OnClickListener() {
            // 错误界面回调
            @Override
            public void onClick(View v) {
                // 加载优惠券
                mPresenter.queryBalance(UserSession.getUserName(), UserSession.getUserToken(), payInfo.getMoney());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付返回
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored, even for request 16, so isPaying is cleared only by an
        // OK result.
        if (resultCode == RESULT_OK) {
            if (requestCode == 16) {
                // Missing extras default to -1, which matches no branch. isPaying and the coupon
                // are still reset below.
                int result = data.getIntExtra("pay_result", -1);
                String msg = data.getStringExtra("pay_msg");
                String outTradeNo = data.getStringExtra("pay_outorderid");
                int paytype = data.getIntExtra("pay_type", -1);

                // 1 shows the recharge result dialog, 2 toasts any non-empty message and reports a
                // failure, and 3 toasts a cancel and reports it.
                if (result == 1) {
                    // 支付成功
                    new RechargeResultDialog(this, outTradeNo, 1).show();
                } else if (result == 2) {
                    // 支付失败
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(msg);
                    }

                    recordPayFailure(paytype, false);
                } else if (result == 3) {
                    // 支付取消
                    ToastUtil.show("已取消支付");
                    recordPayFailure(paytype, true);
                }

                // Cleared whatever the result value was, which lets the page close again.
                isPaying = false;

                // A used coupon is dropped after any outcome, and the query runs again so the
                // coupon count and needPayMoney are refreshed.
                if (couponInfo != null) {
                    couponInfo = null;
                    payInfo.setCoupon("");
                    // 加载优惠券
                    mPresenter.queryBalance(UserSession.getUserName(), UserSession.getUserToken(), payInfo.getMoney());
                }
            } else if (requestCode == 32) {
                // The chosen coupon's id goes into payInfo, and the amount shown is needPayMoney
                // minus its discount. For example, 3000 - 500 displays as formatMoney(2500).
                couponInfo = data.getParcelableExtra("couponinfo");
                payInfo.setCoupon(couponInfo.getCouponId());
                // The coupon text is built from the coupon's own limit and value texts.
                couponText.setText("满" + couponInfo.getLimitValueText() + "减" + couponInfo.getValueText() + "代金券");
                // finalNeedPay is only displayed. needPayMoney keeps the undiscounted amount, so
                // picking another coupon subtracts from the original and not from an already
                // discounted figure.
                int finalNeedPay = needPayMoney - couponInfo.getValue();
                payMoneyText.setText(DeviceInfo.formatMoney(finalNeedPay) + "元");
            }
        }
    }

    /**
     * 记录支付错误日志
     *
     * @param payType  支付方式
     * @param isCancel 是否取消支付
     */
    public final void recordPayFailure(int payType, boolean isCancel) {

        // Two groups of pay-type codes map to different report codes: the first reports 3 on
        // cancel or 4 on failure, the second 7 or 8. For example, type 8 cancelled reports 7. Any
        // other type, including the -1 default, reports nothing.
        switch (payType) {
            case 2:
            case 7:
            case 9:
            case 12:
                StatReporter.report(isCancel ? 3 : 4);
                break;

            case 3:
            case 8:
            case 13:
            case 16:
            case 20:
                StatReporter.report(isCancel ? 7 : 8);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key while paying stops the base class from handling back.
            if (!checkCanExit()) {
                // 支付提醒
                return true;
            }
        }
        // Reached either for other keys or after checkCanExit has already sent the cancel notice.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A true result has already fired onPayCancel, so every caller must finish right after a true
     * result. Both callers do.
     */
    public final boolean checkCanExit() {
        // isPaying is true from a successful startPay until an OK result for request 16 arrives.
        if (isPaying) {
            ToastUtil.show("正在支付中，请稍候...");
            return false;
        } else {
            CallbackNotifier.notifyPayCancel();
        }
        return true;
    }
}
