/*
 * Checks a payment request, turns the caller's pay type into an internal channel code, and keeps
 * the channel, target and PayInfo in static fields before opening PayOrderActivity for a result.
 * These static fields are shared state: the order and coin presenters read them through the
 * getters on worker threads, so startPay must have stored them first. Those presenters also write
 * the server's order id back through setOutOrderId. A call made while PayOrderActivity.paying is
 * true changes nothing and returns false.
 */
package payment.manager;

import app.util.DeviceInfo;

import android.app.Activity;
import android.content.Intent;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.pay.activity.PayOrderActivity;

/**
 * 支付管理器
 */
public class PayManager {

    /**
     * Holds the channel code, not the type given to startPay: 32 is stored as 2, 33 as 3 and 34 as
     * 99999.
     */
    public static int payType;

    public static int payTarget;

    public static PayInfo payInfo;

    public static String outOrderId;

    /**
     * 正在支付的目标
     */
    public static int getPayTarget() {
        return payTarget;
    }

    /**
     * 获取支付渠道
     */
    public static int getPayType() {
        return payType;
    }

    /**
     * 设置支付渠道
     */
    public static void setPayType(int type) {
        payType = type;
    }

    /**
     * 正在支付的参数
     */
    public static PayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * 设置外部订单号
     */
    public static void setOutOrderId(String orderId) {
        outOrderId = orderId;
    }

    /**
     * 获取外部订单号
     */
    public static String getOutOrderId() {
        return outOrderId;
    }

    /**
     * 启动支付
     */
    public static boolean startPay(Activity activity, int payType, int payTarget, PayInfo payInfo) {
        // Stays false unless the activity is launched, which covers bad arguments, an unsupported
        // type, missing WeChat, and a payment already running.
        boolean result = false;
        if (payType == -1 || payTarget == -1 || payInfo == null) {
            ToastUtil.show("支付参数错误");
        } else {
            // No toast is shown when a payment is already running; the call just returns false.
            if (!PayOrderActivity.paying) {
                int payChannel = -1;
                if (payType == 32) {
                    payChannel = 2;
                } else if (payType == 33) {
                    // Type 33 is only accepted when the WeChat package is installed on the device.
                    if (DeviceInfo.isPackageInstalled("com.tencent.mm")) {
                        payChannel = 3;
                    } else {
                        ToastUtil.show("手机没有安装微信，请先安装微信");
                        return false;
                    }
                } else if (payType == 34) {
                    payChannel = 99999;
                } else {
                    ToastUtil.show("暂不支持此支付方式");
                    return false;
                }
                // The fields are written only after a channel is chosen, so a rejected call leaves
                // the previous payment's values in place.
                PayManager.payType = payChannel;
                PayManager.payTarget = payTarget;
                PayManager.payInfo = payInfo;
                Intent intent = new Intent(activity, PayOrderActivity.class);
                // The caller gets the outcome back under request code 16.
                activity.startActivityForResult(intent, 16);
                result = true;
            }
        }
        return result;
    }
}
