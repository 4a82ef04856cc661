/*
 * Pays through the Alipay SDK with the pay data held in the PayOrderRequest. start posts
 * background message 16. The worker then sends UI message 32 to show loading, makes the blocking
 * payV2 call, sends 34 to end the request, and sends 35 with the result map. The UI handler turns
 * the result status into a view callback.
 */
package payment.presenter;

import app.api.request.PayOrderRequest;
import payment.alipay.PayResult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝 Presenter
 */
public class AlipayPresenter extends PayPresenter<PayPresenter.PayView> {

    public AlipayPresenter(PayView view, Activity activity, PayOrderRequest task) {
        super(view, activity, task);
    }

    @Override
    public void start() {
        // The 300 ms delay comes before the worker step begins.
        sendEmptyBackgroundMessageDelayed(16, 300L);
    }

    @SuppressLint("NewApi")
    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);

        switch (msg.what) {
            case 16:
                final String payData = task.getPayData();
                sendEmptyUiMessage(32);
                // payV2 blocks until the user leaves Alipay, which is why it runs here on the
                // background message and not on the UI thread. The true argument asks the SDK to
                // show its own loading UI.
                final Map<String, String> result = new PayTask(activity).payV2(payData, true);
                sendEmptyUiMessage(34);

                Message respMsg = obtainUiMessage();
                respMsg.what = 35;
                respMsg.obj = result;
                respMsg.sendToTarget();
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what) {
            case 32:
                mView.showLoading();
                break;
            case 34:
                mView.onPayRequestEnd();
                break;
            case 35:
                // A null or non-Map object is reported as a plain failure.
                if (msg.obj != null && msg.obj instanceof Map) {
                    final PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 不要删这行
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" is success and "6001" is a cancel. "8000" (still processing)
                    // and "6002" (network error) get their own messages, and any other status gets
                    // the generic failure text.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mView.onPaySuccess();
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            mView.onPayCancel();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            mView.onPayFailed("正在处理交易，请稍候");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            mView.onPayFailed("网络连接错误");
                        } else {
                            mView.onPayFailed("支付失败");
                        }
                    }
                } else {
                    mView.onPayFailed("支付失败");
                }
                break;
            case 36:
                String message = "支付失败";
                // The message is used only when obj is a String; otherwise the default text is
                // shown.
                if (msg.obj != null && msg.obj instanceof String) {
                    message = (String) msg.obj;
                }
                mView.onPayFailed(message);
                break;
        }
    }
}
