/*
 * Sends debug-level log lines under TAG unless a tag is given; String.valueOf turns a null message
 * into the text null.
 */
package com.brivivia.framework.debug;

import android.util.Log;

// 调试日志
public class LogUtil {

    public static final String TAG = "btgo";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
