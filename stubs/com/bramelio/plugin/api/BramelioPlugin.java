// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the plug-in's entry. It has
// no billing backend, so a payment is never made: every pay() answers "no transaction result" (null),
// which callers report as unpaid.
package com.bramelio.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

public class BramelioPlugin {

    private static final BramelioPlugin INSTANCE = new BramelioPlugin();
    private Activity activity;
    private ReceivePayResult receiver;

    public static BramelioPlugin getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public BramelioPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        LogUtils.i("pay: " + payData);
        final ReceivePayResult target = receiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onBramelioTransResult(null);
                }
            }
        });
    }
}
