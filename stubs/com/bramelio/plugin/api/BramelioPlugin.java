// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the plug-in's entry. It has no pay
// screen of its own: pay() runs the plug-in's tasks against the vendor's server (UrlConfig) and reports what they
// found. Its Alipay channel ("channel=alipayisv" in the pay string) opens the trade (AlipayIsvTask) and asks for its
// state (AlipayIsvQueryTask); its other channel asks for the order's state (RetryQueryTask). A trade the server does
// not report as paid has no transaction result (null), which callers report as unpaid.
package com.bramelio.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.core.check.PluginInstallChecker;
import com.bramelio.plugin.core.task.TaskCallback;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.handler.AlipayIsvQueryTask;
import com.bramelio.plugin.core.task.handler.AlipayIsvTask;
import com.bramelio.plugin.core.task.handler.RetryQueryTask;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

public class BramelioPlugin {

    private static final BramelioPlugin INSTANCE = new BramelioPlugin();
    private ReceivePayResult receiver;
    private boolean usable;

    public static BramelioPlugin getInstance() {
        return INSTANCE;
    }

    /** The plug-in needs the network permissions and, for its Alipay channel, the Alipay SDK. */
    public void init(Activity activity) {
        usable = PluginInstallChecker.getInstance().hasRequiredPermissions(activity)
                && PluginInstallChecker.checkPluginInstalled(TRANS_TYPE.ALIPAY.getCode());
    }

    public BramelioPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(final String payData) {
        LogUtils.i("pay: " + payData);
        final ReceivePayResult target = receiver;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseParams result;
                try {
                    result = usable ? trade(payData) : response("01", "PE003", "支付插件不可用");
                } catch (RuntimeException e) {
                    // A reply the tasks cannot read ends like no reply.
                    LogUtils.e(e.toString());
                    result = response("03", "PE002", "网络通讯超时");
                }
                final ResponseParams resp = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            target.onBramelioTransResult(resp);
                        }
                    }
                });
            }
        }).start();
    }

    private static ResponseParams trade(String payData) {
        TaskCallback host = new TaskCallback() {
            @Override
            public void showProgress(String message) {
                LogUtils.i(message);
            }
        };
        TaskMessage result;
        String statusKey;
        if (payData != null && payData.startsWith("channel=alipayisv&")) {
            result = new AlipayIsvTask(host).execute(payData);
            if (result.status == BASIC_STATUS_CODE.HANDLE_SUCCESS) {
                result = new AlipayIsvQueryTask(host).execute("txnType=WP002&tradeNo=" + result.mask.get("tradeNo"));
            }
            statusKey = "tradeStatus";
        } else {
            result = new RetryQueryTask(host).execute(payData);
            statusKey = "transStatus";
        }
        if (result.status != BASIC_STATUS_CODE.HANDLE_SUCCESS) {
            return response(result.status.getCode(), result.errorCode, result.respMsg);
        }
        return "A001".equals(result.mask.get(statusKey)) ? response("00", "", "交易成功") : null;
    }

    private static ResponseParams response(String respCode, String errorCode, String respMsg) {
        ResponseParams resp = new ResponseParams();
        resp.respCode = respCode;
        resp.errorCode = errorCode;
        resp.respMsg = respMsg;
        return resp;
    }
}
