// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): its exception report, written to the plug-in's log.
package com.bramelio.plugin.conf;

import android.util.Log;

import com.bramelio.plugin.log.LogUtils;

public class ExceptionHandler {

    public static void handle(Throwable t) {
        LogUtils.e(Log.getStackTraceString(t));
    }
}
