package payment.presenter;

import app.api.request.PayOrderRequest;

import android.app.Activity;
import android.content.Intent;

import com.brivivia.framework.base.BaseWorkerPresenter;

/**
 * 支付 Presenter 基类
 */
public abstract class PayPresenter<V> extends BaseWorkerPresenter<V> {

    /**
     * Kept for subclasses: the Alipay PayTask and the Bramelio plugin are both built from this
     * activity.
     */
    public Activity activity;
    /**
     * Holds the pay data from the order step. It is null for coin payment, which submits its own
     * request.
     */
    public PayOrderRequest task;

    public PayPresenter(V view, Activity activity, PayOrderRequest task) {
        super(view);
        this.activity = activity;
        this.task = task;
    }

    /**
     * 启动支付
     */
    public abstract void start();

    /**
     * 支付页面返回
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 支付 View
     */
    public interface PayView {

        /**
         * 显示加载对话框
         */
        void showLoading();

        /**
         * 请求订单结束
         */
        void onPayRequestEnd();

        /**
         * 支付成功
         */
        void onPaySuccess();

        /**
         * 支付取消
         */
        void onPayCancel();

        /**
         * 支付未知
         */
        void onPayUnknown();

        /**
         * 支付失败
         */
        void onPayFailed(String message);
    }
}
