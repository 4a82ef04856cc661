/*
 * Loads a user's balance figures off the UI thread and reports them to a BalanceView. queryBalance
 * shows loading on the calling thread and posts message 16 with its arguments packed into one
 * string. handleBackgroundMessage unpacks that string and runs BalanceRequest synchronously on the
 * worker thread. It then posts onBalanceLoaded or onBalanceFailed back with runOnUiThread.
 */
package app.presenter;

import android.os.Message;

import app.api.request.BalanceRequest;

import com.brivivia.framework.base.BaseWorkerPresenter;

public class BalancePresenter extends BaseWorkerPresenter<BalancePresenter.BalanceView> {

    public BalancePresenter(BalanceView view) {
        super(view);
    }

    public void queryBalance(String username, String token,int money){
        mView.showLoading();
        Message msg = obtainBackgroundMessage();
        // 16 is the code that handleBackgroundMessage matches, so both places must use the same
        // value.
        msg.what =  16;
        // money is sent as text inside "username;token;money", for example "u;t;100", and split
        // back into three parts. So username and token must not contain ';'.
        msg.obj = username + ";" + token + ";" + money;
        msg.sendToTarget();
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        // super runs first for every message, and this override only adds the case for 16.
        super.handleBackgroundMessage(msg);
        // Only a String payload is handled. Anything else is ignored without a callback.
        if (msg.what == 16 && msg != null && msg.obj instanceof String){
            String[] data = ((String) msg.obj).split(";");
            String username = data[0];
            String token = data[1];
            // money stays a String here, because BalanceRequest.queryBalance takes text. Empty
            // parts still split correctly: an empty token gives "u;;100", which splits into the
            // three parts "u", "" and "100".
            String money = data[2];
            //发起网络请求
            final BalanceRequest task = new BalanceRequest().queryBalance(username, token, money);
            if (task.isSuccess()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success gives first pay, total coupons and needed money as ints, and the
                        // coin balance as a float.
                        mView.onBalanceLoaded(task.getFirstPay(),task.getTotalCoupons(),task.getNeedMoney(),task.getCoin());
                    }
                });
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.onBalanceFailed();
                    }
                });
            }
        }
    }

    public interface BalanceView {
        void onBalanceLoaded(int firstPay, int totalCoupons, int needMoney,float balance);

        void showLoading();

        void onBalanceFailed();
    }

}
