/*
 * Works like LoginTask, but for orders: the constructor starts a worker that posts the pay
 * parameters through LoginTask.post and turns the reply into a PayOrder for onPayOrder or an
 * ErrorInfo for onPayError.
 */
package com.s.plugin.platform.task;

import android.app.Activity;

import com.s.core.model.ErrorInfo;
import com.s.plugin.platform.entity.PayOrder;
import com.sdk.core.plugin.platform.BasePlatform;

import org.json.JSONObject;

import java.util.Map;

/**
 * 宿主下单：把支付参数发给宿主服务器（serverUrl + appId + "/pay/" + 平台 ID，与插件的 payUrl 相同），结果在主线程回调。
 * 应答为 {"code":0,"message":"","data":{"orderId","notice"}}，code 0 为成功；notice 非空时只显示公告。
 */
public class PayOrderTask {

    public PayOrderTask(final Activity activity, final Map<String, String> params, final HostTaskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorInfo error;
                try {
                    // The callback must also be a BasePlatform; otherwise the cast throws inside
                    // the try and onPayError gets the network-failure error.
                    JSONObject reply = LoginTask.post("/pay/" + ((BasePlatform) callback).getPlatformId(), params);
                    if (reply.optInt("code", -1) == 0) {
                        JSONObject data = reply.getJSONObject("data");
                        final PayOrder order = new PayOrder();
                        // orderId is required: without it getString throws and the network-failure
                        // error is reported.
                        order.orderId = data.getString("orderId");
                        order.notice = data.optString("notice");
                        // A missing notice reads as "", so hasNotice is false for it.
                        order.hasNotice = order.notice.length() > 0;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPayOrder(order);
                            }
                        });
                        return;
                    }
                    // The server's code and message pass through; a missing code becomes -1.
                    error = new ErrorInfo(reply.optInt("code", -1), reply.optString("message"));
                } catch (Exception e) {
                    error = new ErrorInfo(-1, "网络异常，下单失败");
                }
                final ErrorInfo result = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayError(result);
                    }
                });
            }
        }).start();
    }
}
