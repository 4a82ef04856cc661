/*
 * Looks up the result of an order for the signed-in user and reports it to an OrderView.
 * queryOrder queues background message 16 with the id. The handler shows loading, waits, queries
 * with the session's name and token, may refresh the session user, and then posts exactly one of
 * three outcomes to the view on the UI thread.
 */
package app.presenter;

import android.content.Intent;
import android.os.Message;

import app.api.request.OrderQueryRequest;
import app.user.UserSession;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.common.entity.DownloadAppTipInfo;
import com.brivivia.sdk.common.user.UserInfo;

public class OrderPresenter extends BaseWorkerPresenter<OrderPresenter.OrderView> {
    public OrderPresenter(OrderView view) {
        super(view);
    }

    public void queryOrder(String orderId) {
        Message msg = obtainBackgroundMessage();
        msg.what = 16;
        // A null id becomes "", so the handler's String check still accepts it.
        msg.obj = orderId == null ? "" : orderId;
        msg.sendToTarget();
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == 16 && msg != null && msg.obj instanceof String) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.showLoading();
                }
            });


            try {
                // Pauses three seconds before querying; an interrupt only prints the trace, and
                // the query goes ahead.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String orderId = (String) msg.obj;
            String username = UserSession.getUserName();
            String token = UserSession.getUserToken();
            final OrderQueryRequest task = new OrderQueryRequest().queryOrder(orderId,username, token);
            if (task.isSuccess()) {
                UserInfo userInfo = task.getUserInfo();
                // When the server returns an updated user, the session is replaced, and a
                // USER_INFO_CHANGED broadcast lets other listeners refresh.
                if (userInfo != null){
                    UserSession.setCurrentUser(userInfo);
                    Intent intent = new Intent("com.brivivia.sdk.USER_INFO_CHANGED");
                    BroadcastUtil.sendBroadcast(intent);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.onOrderQueried(task.getState(), task.getMoney(), task.getTimeString(),
                                task.getMessage(), task.getDownloadAppTipInfo());
                    }
                });
            } else {
                // An empty result means no such order was found and gets its own callback, apart
                // from other failures.
                if (task.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.onOrderNotFound();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.onOrderFailed(task.getMessage());
                        }
                    });
                }
            }
        }
    }

    public interface OrderView {

        void showLoading();

        void onOrderNotFound();

        void onOrderFailed(String message);

        void onOrderQueried(int state, int money, String timeString, String message,DownloadAppTipInfo data);
    }
}
