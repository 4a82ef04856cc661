// Stand-in for the aggregating host's core (com.s.core, not available): its log.
package com.s.core.common;

import android.util.Log;

public class Logger {

    private static final String TAG = "SCore";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
