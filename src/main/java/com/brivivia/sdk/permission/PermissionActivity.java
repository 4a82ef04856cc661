/*
 * Asks the user for Android runtime permissions through a short-lived activity and reports the
 * outcome to a listener. checkAndRequestPermissions stores the permission list, the force flag and
 * the listener in static fields, then starts this activity only if something is missing. The
 * activity reads those statics in onCreate, asks the system, and handles the answer in
 * onRequestPermissionsResult. With force on, a refusal schedules another request after three
 * seconds through the main-thread handler, repeating until everything is granted. The statics are
 * cleared once an outcome is reported, so a second call before then overwrites the first caller's
 * request.
 */
package com.brivivia.sdk.permission;

import app.util.DeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Static because the activity is started with a plain Intent that carries no extras.
     */
    public static String[] sPermissions;
    public static OnPermissionListener sOnPermissionListener;
    public static boolean sIsForce; //是否强制执行权限请求，如果true，权限不申请到则一直去申请，如果false，不授予权限则不去申请

    /**
     * 0x0010 is 16; results arriving with any other code are treated as not granted.
     */
    public static int REQUEST_PERMISSION_CODE = 0x0010;

    /**
     * Bound to the main looper, so the delayed retry runs on the UI thread; any message, whatever
     * its what value, triggers a new request.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            requestPermissions();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    private void requestPermissions() {
        // A process restored by the system has lost the static request, so there is nothing to ask.
        if (sPermissions == null) {
            finish();
            return;
        }
        // Only still-missing permissions are requested, so a retry after a partial grant asks
        // again just for the rest.
        List<String> notGrantedPermissions = getNotGrantedPermissions(this, sPermissions);
        if (notGrantedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(
                    this,
                    notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
                    REQUEST_PERMISSION_CODE
            );
        } else {
            sPermissions = null;
            sOnPermissionListener = null;
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, an empty (cancelled) result, or any entry not granted, counts as a
        // failure.
        boolean allGranted = false;
        if (requestCode == REQUEST_PERMISSION_CODE) {
            allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        if (allGranted) {
            // The listener is called before the statics are cleared, because it is read from them.
            sOnPermissionListener.onPermissionGranted();
            sPermissions = null;
            sOnPermissionListener = null;
            finish();
        } else {
            if (sIsForce) {
                Toast.makeText(this, "应用缺少必要的权限，需要您再次授权", Toast.LENGTH_LONG).show();
                // 延迟后再次申请
                mHandler.sendEmptyMessageDelayed(0, 3000);
            } else {
                Toast.makeText(this, "应用缺少必要的权限", Toast.LENGTH_LONG).show();
                sOnPermissionListener.onPermissionDenied();
                sPermissions = null;
                sOnPermissionListener = null;
                finish();
            }
        }
    }

    /**
     * 检查权限
     *
     * @param context
     * @param permissions
     * @return 返回没有赋予的权限
     */
    public static List<String> getNotGrantedPermissions(Context context, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }


    /**
     * 检查并申请权限
     */
    public static void checkAndRequestPermissions(Activity activity, String[] permissions, boolean isForce, OnPermissionListener onPermissionListener) {
        if (activity == null || permissions == null || onPermissionListener == null) {
            return;
        }

        PackageInfo packageInfo = DeviceInfo.getPackageInfo(activity);
        // Runtime prompts apply only when both the device and the app's target are API 23 (M) or
        // later.
        int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            // 检测app需要的目标权限
            sPermissions = permissions;
            sIsForce = isForce;
            sOnPermissionListener = onPermissionListener;
            List<String> notGrantedPermissions = getNotGrantedPermissions(activity, permissions);
            if (notGrantedPermissions.size() > 0) {
                Intent intent = new Intent(activity, PermissionActivity.class);
                activity.startActivity(intent);
            } else {
                // Everything is already granted, so the listener is called at once and no activity
                // starts.
                sOnPermissionListener.onPermissionGranted();
            }

        } else {
            // On older devices or older targets, permissions are granted at install time, so
            // success is reported without checking.
            onPermissionListener.onPermissionGranted();
        }

    }


}
