/*
 * Shows short toasts with FwManager's context, re-posting calls from other threads to a handler on
 * the main looper.
 */
package com.brivivia.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivivia.framework.FwManager;

// 短提示，可在任意线程调用，总在主线程显示
public class ToastUtil {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(int resId) {
        // The string is resolved on the calling thread before any hand-off.
        show(FwManager.getContext().getString(resId));
    }

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(FwManager.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper, so this call takes the direct branch.
                    show(msg);
                }
            });
        }
    }
}
