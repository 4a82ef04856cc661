/*
 * Passes the order's pay data to the Bramelio plugin singleton and turns its callback into view
 * calls. The constructor initializes the plugin with the activity. start registers this presenter
 * as the result receiver and begins the payment, and onBramelioTransResult gets the response
 * later.
 */
package payment.presenter;

import app.api.request.PayOrderRequest;

import android.app.Activity;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

/**
 * Bramelio 支付 Presenter
 */
public class BramelioPresenter extends PayPresenter<PayPresenter.PayView> implements
        ReceivePayResult {

    public BramelioPresenter(PayView view, Activity activity, PayOrderRequest task) {
        super(view, activity, task);
        BramelioPlugin.getInstance().init(activity);
    }

    @Override
    public void start() {
        // The result comes back through onBramelioTransResult on this object, with no background
        // message.
        BramelioPlugin.getInstance().setCallResultReceiver(this).pay(task.getPayData());
    }

    @Override
    public void onBramelioTransResult(ResponseParams resp) {
        // A missing response is reported as a failure with the "not paid" message.
        if (null == resp) {
            mView.onPayFailed("未支付");
            return;
        }
        String respCode = resp.respCode;
        String errCode = resp.errorCode;
        String respMsg = resp.respMsg;
        // "00" means success and "02" means cancel. For example, respCode "01" with errorCode "E1"
        // and respMsg "x" produces "交易状态:失败\n错误码:E1原因:x". "03" reports an unknown state with its
        // reason, and any other code gets the default text.
        if ("00".equals(respCode)) {
            mView.onPaySuccess();
        } else if ("02".equals(respCode)) {
            mView.onPayCancel();
        } else {
            StringBuilder message = new StringBuilder();
            if ("01".equals(respCode)) {
                message.append("交易状态:失败").append("\n").append("错误码:").append(errCode)
                        .append("原因:").append(respMsg);
            } else if ("03".equals(respCode)) {
                message.append("交易状态:未知").append("\n").append("原因:").append(respMsg);
            } else {
                message.append("支付失败");
            }
            mView.onPayFailed(message.toString());
        }
    }

}
