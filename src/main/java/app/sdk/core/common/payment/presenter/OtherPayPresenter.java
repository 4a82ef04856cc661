/*
 * Handles a pay order whose pay data is a page address. start opens that page in whichever app
 * handles the link, and a return carrying the matching request code is reported to the view as
 * success.
 */
package app.sdk.core.common.payment.presenter;

import app.api.request.PayOrderRequest;
import payment.presenter.PayPresenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 网页支付 Presenter（paytype 3/7）：paydata 为支付页地址，交由外部应用打开
 */
public class OtherPayPresenter extends PayPresenter<PayPresenter.PayView> {

    /**
     * Ties the launched page to onActivityResult; results with any other request code are ignored.
     */
    public static final int REQUEST_CODE_PAY = 0x21;

    public OtherPayPresenter(PayView view, Activity activity, PayOrderRequest task) {
        super(view, activity, task);
    }

    @Override
    public void start() {
        String payUrl = task.getPayData();
        if (TextUtils.isEmpty(payUrl)) {
            mView.onPayFailed("支付失败");
            return;
        }
        // A bad address and a missing handler app both land in the catch and are reported as a
        // failed payment.
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)), REQUEST_CODE_PAY);
        } catch (Exception e) {
            mView.onPayFailed("支付失败");
        }
    }

    /**
     * The page gives no result of its own. Returning counts as paid, and the caller then confirms
     * the order with the server (cmd 202), which shows the real state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAY) {
            mView.onPaySuccess();
        }
    }
}
