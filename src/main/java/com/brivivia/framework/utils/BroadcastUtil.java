/*
 * Sends and receives in-process broadcasts through a LocalBroadcastManager built on FwManager's
 * context, so intents never leave the app.
 */
package com.brivivia.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brivivia.framework.FwManager;

// 应用内广播
public class BroadcastUtil {

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(FwManager.getContext()).sendBroadcast(intent);
    }

    public static void registerMultiReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(FwManager.getContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        // Pass the same receiver instance that was registered.
        LocalBroadcastManager.getInstance(FwManager.getContext()).unregisterReceiver(receiver);
    }
}
