/*
 * Pays from the user's coin balance. Like the Alipay presenter, it runs background message 16,
 * then UI messages 32 and 34 around the request, and ends with 35 on success or 36 on failure. The
 * worker reads the session user and PayManager.getPayInfo(), so startPay must have stored a
 * PayInfo first; if it is null, the first getter call throws NullPointerException.
 */
package payment.presenter;

import app.api.request.PaymentRequest;
import app.config.SdkContext;
import app.user.UserSession;
import payment.manager.PayManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;

/**
 * 金币支付 Presenter
 */
public class CoinPayPresenter extends PayPresenter<CoinPayPresenter.CoinPayView> {

    public CoinPayPresenter(CoinPayView view, Activity activity) {
        // task is null because coin payment builds its own PaymentRequest in the worker.
        super(view, activity, null);
    }

    @Override
    public void start() {
        sendEmptyBackgroundMessageDelayed(16, 300L);
    }

    @SuppressLint("NewApi")
    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);

        switch (msg.what) {
            case 16:
                sendEmptyUiMessage(32);
                final String userid = UserSession.getUserId();
                final String username = UserSession.getUserName();
                final String token = UserSession.getUserToken();
                final long appid = SdkContext.getAppId();
                // The target is fixed at 1 here, whatever PayManager.payTarget holds.
                final int target = 1;
                // If the amount has a fraction, the int cast drops it, so 12.9 becomes 12.
                final int coin = (int) PayManager.getPayInfo().getCoinOfMoney();
                final String apporderid = PayManager.getPayInfo().getOrderId();
                final String serverid = PayManager.getPayInfo().getServerId();
                final String servername = PayManager.getPayInfo().getServerName();
                final String roleId = PayManager.getPayInfo().getRoleId();
                final String roleName = PayManager.getPayInfo().getRoleName();
                final String rolelevel = PayManager.getPayInfo().getRoleLevel();
                final String coupon = PayManager.getPayInfo().getCoupon();
                final String ext = PayManager.getPayInfo().getExt();

                // The response is read right after this call on the same worker thread, between
                // loading message 32 and end message 34.
                final PaymentRequest task = new PaymentRequest()
                        .submitPayment(username, token, appid, target, coin, apporderid, serverid,
                                roleId, roleName, coupon, ext, userid, servername, rolelevel);

                sendEmptyUiMessage(34);

                // The order id is stored before success is checked, so a failed attempt also
                // overwrites the previous value.
                PayManager.setOutOrderId(task.getOrderId());

                if (task.isSuccess()) {
                    // On success, the session user's coin balance is replaced with the balance
                    // from the response.
                    UserSession.getCurrentUser().setCoin(task.getCoin());
                    Message uimsg = obtainUiMessage();
                    uimsg.what = 35;
                    uimsg.sendToTarget();
                } else {
                    Message uimsg = obtainUiMessage();
                    uimsg.what = 36;
                    uimsg.obj = task.getMessage();
                    // arg1 carries the server's code to onPayFailedWithCode, and obj carries the
                    // message.
                    uimsg.arg1 = task.getCode();
                    uimsg.sendToTarget();
                }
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
                mView.onPaySuccess();
                break;
            case 36:
                String message = "支付失败";
                if (msg.obj != null && msg.obj instanceof String) {
                    message = (String) msg.obj;
                }
                mView.onPayFailedWithCode(msg.arg1, message);
                break;
        }
    }

    /**
     * 金币支付View
     */
    public interface CoinPayView extends PayView {

        /**
         * 金币支付失败，带错误码
         */
        void onPayFailedWithCode(int errCode, String msg);
    }
}
