// Stand-in for the aggregating host's core (com.s.core, not available): its toast and alert.
package com.s.core.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

public class ToastUtil2 {

    public static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showAlert(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("确定", null).show();
            }
        });
    }
}
