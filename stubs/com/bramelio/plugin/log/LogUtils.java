// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): its log.
package com.bramelio.plugin.log;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "BramelioPlugin";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
