/*
 * Places the payment order with the server. start posts background message 16. The worker sends
 * the order through submitOrder, saves the returned order id in PayManager, and posts UI 35 with
 * the whole request on success, or 36 with its message and code on failure. The UI side calls
 * OrderView. onOrderSuccess receives a PayOrderRequest, the same type the Alipay and Bramelio
 * presenters read their pay data from.
 */
package payment.presenter;

import app.api.request.PayOrderRequest;
import app.config.SdkContext;
import app.user.UserSession;
import payment.manager.PayManager;

import android.annotation.SuppressLint;
import android.os.Message;

import com.brivivia.framework.base.BaseWorkerPresenter;

import java.util.UUID;

/**
 * 下单 Presenter
 */
public class OrderPresenter extends BaseWorkerPresenter<OrderPresenter.OrderView> {

    public OrderPresenter(OrderView view) {
        super(view);
    }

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
                // The request blocks this worker thread, and UI messages 32 and 34 bracket it.
                final PayOrderRequest task = submitOrder();
                sendEmptyUiMessage(34);

                // The order id is saved whether or not the order succeeded.
                PayManager.setOutOrderId(task.getOrderId());

                if (task.isSuccess()) {
                    Message uimsg = obtainUiMessage();
                    uimsg.what = 35;
                    // The request object itself is passed on, so the view can read the order's
                    // reply from it.
                    uimsg.obj = task;
                    uimsg.sendToTarget();
                } else {
                    Message uimsg = obtainUiMessage();
                    uimsg.what = 36;
                    uimsg.obj = task.getMessage();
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
                mView.onOrderSuccess((PayOrderRequest) msg.obj);
                break;
            case 36:
                // The default text is used when obj is not a String.
                String message = "下单失败";
                if (msg.obj != null && msg.obj instanceof String) {
                    message = (String) msg.obj;
                }
                mView.onOrderFailed(msg.arg1, message);
                break;
        }
    }

    /**
     * 提交下单请求（cmd 201），返回带应答的请求
     */
    public final PayOrderRequest submitOrder() {
        // Reads the state that PayManager.startPay stored, so it throws if no PayInfo has been
        // set. It sends the request on whatever thread calls it.
        final String userid = UserSession.getUserId();
        final String username = UserSession.getUserName();
        final long appid = SdkContext.getAppId();
        // This is the channel code stored by startPay (2, 3 or 99999), not the type the caller
        // passed in.
        final int paytype = PayManager.getPayType();
        final int target = PayManager.getPayTarget();
        final int money = PayManager.getPayInfo().getMoney();
        final String coupon = PayManager.getPayInfo().getCoupon();
        final String goodsId = PayManager.getPayInfo().getGoodsId();
        final String altId = PayManager.getPayInfo().getAltId();
        final String altAppId = PayManager.getPayInfo().getAltAppId();
        String apporderid;
        // Target 1 uses the app's own order id. Any other target gets a fresh random UUID, so
        // repeated calls send different ids.
        if (target == 1) {
            apporderid = PayManager.getPayInfo().getOrderId();
        } else {
            apporderid = UUID.randomUUID().toString();
        }

        final String serverid = PayManager.getPayInfo().getServerId();
        final String servername = PayManager.getPayInfo().getServerName();
        final String roleId = PayManager.getPayInfo().getRoleId();
        final String roleName = PayManager.getPayInfo().getRoleName();
        final String rolelevel = PayManager.getPayInfo().getRoleLevel();
        final String ext = PayManager.getPayInfo().getExt();
        return new PayOrderRequest().submitPayOrder(username, appid, paytype, target,
                money, apporderid, serverid, roleId, roleName, coupon, goodsId, altId, altAppId,
                ext, userid, servername, rolelevel);
    }

    /**
     * 下单 View
     */
    public interface OrderView {

        /**
         * 显示加载对话框
         */
        void showLoading();

        /**
         * 请求订单结束
         */
        void onPayRequestEnd();

        /**
         * 下单成功
         */
        void onOrderSuccess(PayOrderRequest task);

        /**
         * 下单失败
         */
        void onOrderFailed(int errCode, String message);
    }

}
