/*
 * Keeps SDK-wide state in static fields: application context, init parameters, login and pay
 * listeners, pending pay info and the current activity. init rejects hosts targeting above API 26,
 * stores the config, prepares storage, the download queue and the installer, and sets initialized
 * last. CallbackNotifier reads the listeners and current activity here when it delivers results,
 * so they must be set before results arrive.
 */
package app.config;

import app.floatview.InstallHelper;
import app.stats.DownloadQueue;
import app.util.DeviceInfo;
import app.util.ResIds;
import app.util.StoragePaths;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.brivivia.framework.FwManager;
import com.brivivia.sdk.api.OnLoginListener;
import com.brivivia.sdk.api.OnPayListener;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.api.SdkParams;

import java.lang.ref.WeakReference;

/**
 * 全局运行上下文，持有SDK所有运行状态
 */
public class SdkContext {

    public static Context appContext;
    public static SdkParams sdkParams;
    public static OnLoginListener loginListener;
    public static OnPayListener payListener;
    public static PayInfo payInfo;
    public static boolean initialized;
    public static WeakReference<Activity> currentActivity;

    /**
     * SDK初始化入口
     */
    public static void init(Context context, SdkParams sdkConfig) {
        // Checked before any state changes, so a rejected host leaves every field untouched.
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O) {
            throw new IllegalArgumentException("targetSdkVersion需小于等于26");
        }

        initConfig(context, sdkConfig);
        StoragePaths.ensureDirectories();
        DownloadQueue.start(appContext, null);
        InstallHelper.getInstance().init(appContext);
        // Set only after every step succeeds; an exception in any step leaves it false while
        // fields stored earlier remain.
        initialized = true;
    }

    /**
     * 初始化核心配置
     */
    public static void initConfig(Context context, SdkParams sdkConfig) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held.
        appContext = context.getApplicationContext();
        sdkParams = sdkConfig;
        // The caller's params object itself is kept and modified: its channel id is overwritten
        // with the device value. A null sdkConfig throws here.
        sdkParams.setChannelId(DeviceInfo.getChannelId());

        ResIds.init(context);
        ResIds.addPackage("com.brivivia.framework");
        ResIds.addPackage("com.brivivia.sdk");

        FwManager.init(context);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    public static void setLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public static OnPayListener getPayListener() {
        return payListener;
    }

    public static void setPayListener(OnPayListener listener) {
        payListener = listener;
    }

    public static PayInfo getPayInfo() {
        return payInfo;
    }

    public static void setPayInfo(PayInfo info) {
        payInfo = info;
    }

    public static long getAppId() {
        // Numeric getters return 0 and getAppKey returns null until params are set.
        return sdkParams != null ? sdkParams.getAppId() : 0;
    }

    public static String getAppKey() {
        return sdkParams != null ? sdkParams.getAppKey() : null;
    }

    public static int getOrientation() {
        return sdkParams != null ? sdkParams.getOrientation() : 0;
    }

    public static long getChannelId() {
        return sdkParams != null ? sdkParams.getChannelId() : 0;
    }

    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * Clearing the old reference empties it even for other holders of that WeakReference; a null
     * activity is stored as an empty reference, so getCurrentActivity then returns null.
     */
    public static void setCurrentActivity(Activity activity) {
        if (currentActivity != null) {
            currentActivity.clear();
        }
        currentActivity = new WeakReference<>(activity);
    }
}
