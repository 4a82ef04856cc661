/*
 * Receiver whose onReceive only logs the action; subclasses call super.onReceive to keep that log,
 * as BaseWorkerPresenter's receiver does.
 */
package com.brivivia.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivivia.framework.debug.LogUtil;

// 应用内广播接收器基类（见 BroadcastUtil）
public class BaseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("receive " + intent.getAction());
    }
}
