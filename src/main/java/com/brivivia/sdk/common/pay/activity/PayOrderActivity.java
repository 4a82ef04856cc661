/*
 * Runs a transparent, fullscreen payment screen. It first starts either the order presenter or,
 * for pay type 99999, the coin payment presenter, and then hands a successful order to a payment
 * presenter chosen by the order's pay type. Presenters report back through the OrderView,
 * CoinPayView and PayView callbacks. Every outcome ends in finishWithResult, which returns
 * pay_result 1 for success, 2 for failure, 3 for cancel or 4 for unknown, along with the message,
 * out order id and pay type from PayManager. A non-cancelable progress dialog covers the screen
 * meanwhile, and activity results are forwarded to the active payment presenter.
 */
package com.brivivia.sdk.common.pay.activity;

import app.api.request.PayOrderRequest;
import app.util.DeviceInfo;
import app.data.FcmConfig;
import payment.manager.PayManager;
import payment.presenter.AlipayPresenter;
import payment.presenter.CoinPayPresenter;
import payment.presenter.BramelioPresenter;
import payment.presenter.OrderPresenter;
import app.sdk.core.common.payment.presenter.OtherPayPresenter;
import payment.presenter.PayPresenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brivivia.framework.base.BaseActivity;
import com.brivivia.sdk.common.pay.presenter.WeiXinPluginPresenter;
import com.brivivia.sdk.ui.activity.OnlineControlActivity;

public class PayOrderActivity extends BaseActivity implements OrderPresenter.OrderView, CoinPayPresenter.CoinPayView {

    /**
     * Set in onOrderSuccess; it stays null before that, or when the order's pay type matches no
     * branch.
     */
    public PayPresenter workerPresenter;
    public ProgressDialog progressDialog;
    public OrderPresenter orderPresenter;
    public CoinPayPresenter coinPayPresenter;
    /**
     * Static flag shared across instances; this class only ever clears it, on destroy.
     */
    public static boolean paying;


    @Override
    public int getLayoutResId() {
        return 0;//不需要显示
    }

    /**
     * Time of the last back press seen by the dialog's key listener; it starts at 0 so the first
     * press only arms the timer.
     */
    public long lastBackPressTime = 0;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so these calls run ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setFinishOnTouchOutside(false);

        initProgressDialog();

        orderPresenter = new OrderPresenter(this);
        coinPayPresenter = new CoinPayPresenter(this, this);
        // Pay type 99999 goes straight to the coin payment presenter; any other type starts the
        // order presenter, whose result comes back to onOrderSuccess or onOrderFailed.
        if (PayManager.getPayType() == 99999) {
            coinPayPresenter.start();
        } else {
            orderPresenter.start();
        }
    }

    public final void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 一秒内连按两次返回键才取消支付
                    if (System.currentTimeMillis() - lastBackPressTime > 1000) {
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        finishWithResult(2, "支付已取消（如果已调出支付界面，请不要支付以免出现掉单的情况~）");
                    }
                    // Consuming the back key-down keeps the non-cancelable dialog open; other keys
                    // and actions return false.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paying = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (workerPresenter != null) {
            workerPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void finishWithResult(int result, String msg) {
        // A null or empty message becomes "unknown msg", which is what onPayUnknown and the
        // anti-addiction path end up sending.
        if (TextUtils.isEmpty(msg)) {
            msg = "unknown msg";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("pay_msg", msg);
        data.putExtra("pay_outorderid", PayManager.getOutOrderId());
        data.putExtra("pay_type", PayManager.getPayType());
        // The activity result code is always RESULT_OK; the actual outcome travels in the
        // pay_result extra.
        this.setResult(Activity.RESULT_OK, data);

        finish();
    }

    @Override
    public void showLoading() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onPayRequestEnd() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPaySuccess() {
        finishWithResult(1, "支付成功");

        // finish() does not stop this method, so the purchase tracking still runs after the result
        // is set.
        DeviceInfo.onToutiaoPurchase(PayManager.getPayType(), true, PayManager.getPayInfo().getMoney());
        DeviceInfo.onGdtPurchase(PayManager.getPayInfo().getMoney());
    }

    @Override
    public void onPayFailed(String errorMsg) {
        finishWithResult(2, errorMsg);

        DeviceInfo.onToutiaoPurchase(PayManager.getPayType(), false, PayManager.getPayInfo().getMoney());
    }

    @Override
    public void onPayCancel() {
        finishWithResult(3, "支付取消");
    }

    @Override
    public void onPayUnknown() {
        finishWithResult(4, null);
    }


    @Override
    public void onOrderSuccess(PayOrderRequest task) {
        // A zero-payment order ends at once as a success with the server message, with no checkout
        // tracking and no payment presenter.
        if (1 == task.getIsZeroPayment()) {
            finishWithResult(1, task.getMessage());
        } else {
            int payType = task.getPayType();
            // The order's pay type replaces the one stored in PayManager, so later results and
            // tracking report the type actually used.
            PayManager.setPayType(payType);

            DeviceInfo.onToutiaoCheckOut(true, PayManager.getPayInfo().getMoney());
            DeviceInfo.onGdtCheckOut();
            //调起第三方支付
            if (payType == 2) {
                workerPresenter = new AlipayPresenter(this, this, task);
            } else if (payType == 7 || payType == 3) {
                workerPresenter = new OtherPayPresenter(this, this, task);
            } else if (payType == 13 || payType == 12) {
                workerPresenter = new BramelioPresenter(this, this, task);
            } else if (payType == 16 || payType == 20) {
                workerPresenter = new WeiXinPluginPresenter(this, this, task);
            }

            // 调用第三方支付的presenter
            if (workerPresenter != null) {
                workerPresenter.start();
            } else {
                // Any unmatched type, such as 5, leaves workerPresenter null and ends as a
                // failure.
                finishWithResult(2, "支付失败(unknow paytype)");
            }
        }
    }

    @Override
    public void onOrderFailed(int code, String errorMsg) {
        //提示错误信息时，先判断一下是否是防沉迷的提示
        onPayFailedWithCode(code, errorMsg);
        // This runs after onPayFailedWithCode has already set the result and finished the
        // activity, and it reports the checkout as failed.
        DeviceInfo.onToutiaoCheckOut(false, PayManager.getPayInfo().getMoney());
    }

    @Override
    public void onPayFailedWithCode(int code, String errorMsg) {
        // Codes 200017 to 200019 open OnlineControlActivity with the message and a type (200019
        // gives 1, 200018 gives 2, 200017 gives 3), then finish with result 4 and "unknown msg".
        // Any other code finishes as a failure with the given message.
        if (code == 200017
                || code == 200018
                || code == 200019) {
            FcmConfig fcmInfo = new FcmConfig();
            // 需要特殊处理的防沉迷提示
            fcmInfo.setFcmState(1);

            fcmInfo.setFcmTip(errorMsg);
            if (code == 200018
                    || code == 200019) {
                fcmInfo.setFcmType(code == 200019 ? 1 : 2);
            } else if (code == 200017) {
                fcmInfo.setFcmType(3);
            }
            Intent intent = new Intent(this, OnlineControlActivity.class);
            intent.putExtra("key_fcminfo", fcmInfo);
            startActivity(intent);
            finishWithResult(4, null);

        } else {
            finishWithResult(2, errorMsg);
        }
    }

}
