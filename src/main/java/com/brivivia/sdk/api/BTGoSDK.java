/*
 * Static entry points the host game calls into the SDK. init must run first: it starts the OAID
 * lookup, sets up the shared SdkContext, starts config loading and installs a crash handler.
 * login, pay, exitSdk and showFloatView return silently while SdkContext reports it is not
 * initialized. login and pay store the caller's activity and listener in SdkContext before opening
 * SDK screens. The lifecycle hooks record the given activity as current there. The static
 * sFloatViewHelper holds the float ball, shared by showFloatView, exitSdk and onDestroy.
 */
package com.brivivia.sdk.api;

import app.config.CallbackNotifier;
import app.config.ConfigStore;
import app.config.SdkContext;
import app.crash.CrashHandler;
import app.crash.StatReporter;
import app.floatview.FloatBallManager;
import app.floatview.FloatButtonManager;
import app.floatview.OaidHelper;
import app.user.UserSession;
import app.user.UserStore;
import app.util.AppUtils;
import app.util.StoragePaths;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.entity.ControlInfo;
import com.brivivia.sdk.common.user.UserInfo;
import com.brivivia.sdk.permission.OnPermissionListener;
import com.brivivia.sdk.permission.PermissionActivity;
import com.brivivia.sdk.ui.activity.LoginActivity;

public class BTGoSDK {

    /**
     * Float ball created by the latest showFloatView task. It is null until then, is set back to
     * null by the exit confirmation, and onDestroy calls hide on it.
     */
    public static FloatBallManager sFloatViewHelper;

    //初始化
    public static void init(Context context, SdkParams params){
        // Null context or params fail fast with an unchecked exception, before any SDK state is
        // touched.
        if (context == null) {
            throw new RuntimeException("context can't be null.");
        }
        if (params == null) {
            throw new RuntimeException("sdkParams can't be null.");
        }
        LogUtil.d("--BTGoSDK->init()");
        // OAID lookup starts before anything else, because getOaid blocks on this same helper
        // until it reports finished.
        OaidHelper.getInstance().init(context, null);
        // The other entry points check SdkContext.isInitialized and return without effect while it
        // is false.
        SdkContext.init(context,params);
        LogUtil.d("--sdkparams="+params.toString());
        AppUtils.loadConfigInBackground();
        AppUtils.showPendingPushes();
        StatReporter.report(1);
        // Replaces the process-wide default handler, so an uncaught exception on any thread now
        // goes to CrashHandler, and a handler the host set earlier is overwritten.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    //登录
    public static void login(final Activity activity, final OnLoginListener listener) {
        // Null arguments throw. An uninitialized SDK, or a login screen already flagged as
        // showing, makes the call return without calling the listener.
        if(activity == null){
            throw new RuntimeException("activity can't be null.");
        }
        if(listener == null){
            throw new RuntimeException("listener can't be null.");
        }
        if (!SdkContext.isInitialized()) {
            return;
        }
        if (LoginActivity.loginShowing) {
            return;
        }

        LogUtil.d("--BTGoSDK->login()");
        // Login goes on only through onPermissionGranted. onPermissionDenied does nothing, so a
        // refusal ends the attempt with no listener callback.
        String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                .permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionActivity.checkAndRequestPermissions(activity, permissions,
                false, new OnPermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        // Storage directories are prepared, then the activity, the showing flag
                        // and the listener are stored before any login screen starts.
                        StoragePaths.ensureDirectories();
                        SdkContext.setCurrentActivity(activity);
                        // Set before the flow opens, so a second login call made meanwhile stops
                        // at the loginShowing check.
                        LoginActivity.loginShowing = true;
                        SdkContext.setLoginListener(listener);
                        UserInfo storedUser = UserStore.loadLoggedInUser();
                        ControlInfo controlInfo = ConfigStore.getInstance().getControlInfo();
                        // Three cases. A saved user goes to autoLogin, first starting a config
                        // reload if no ControlInfo is cached. With no saved user but cached
                        // ControlInfo, it also goes to autoLogin. With neither, it opens the
                        // normal login flow.
                        if (storedUser != null) {

                            if (controlInfo==null) {
                                AppUtils.loadConfigInBackground();
                            }
                            AppUtils.autoLogin(activity);
                        } else if (ConfigStore.getInstance().getControlInfo() != null) {
                            AppUtils.autoLogin(activity);
                        } else {
                            AppUtils.login(activity);
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });
    }

    //支付
    public static void pay(final Activity activity, PayInfo payInfo, final OnPayListener listener) {
        // Paying needs a logged-in session and a non-empty sub-account id. Otherwise a toast asks
        // the user to log in and the listener is never called.
        if (activity == null) {
            throw new RuntimeException("activity can't be null.");
        }
        if (payInfo == null) {
            throw new RuntimeException("payInfo can't be null.");
        }
        if (listener == null) {
            throw new RuntimeException("listener can't be null.");
        }
        if (!SdkContext.isInitialized()) {
            return;
        }
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(UserSession.getSubAccountId())) {
            LogUtil.d("--BTGoSDK->pay()");
            SdkContext.setCurrentActivity(activity);
            // Coupon and server pay data are blanked on the caller's object before it is stored,
            // so the pay screen starts without them even when a PayInfo is reused.
            payInfo.setCoupon("");
            payInfo.setServerPayData("");
            SdkContext.setPayListener(listener);
            SdkContext.setPayInfo(payInfo);
            AppUtils.openPayScreen(activity);
        } else {
            ToastUtil.show("请先登录");
        }
    }

    //退出SDK
    public static void exitSdk(final Activity activity, final RoleInfo roleInfo) {
        if (activity == null) {
            throw new RuntimeException("activity can't be null.");
        }
        if (!SdkContext.isInitialized()) {
            return;
        }
        LogUtil.d("--BTGoSDK->exitSdk()");

        // A plain AlertDialog on the caller's activity. Only its positive button ends the process;
        // the negative one just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();

        dialog.setTitle("您确定要退出游戏吗？");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new
                DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, role info is reported, the float ball is hidden and
                        // released, and after a one-second pause the process kills itself. Nothing
                        // after killProcess runs.
                        reportRoleInfo(roleInfo);
                        if (sFloatViewHelper != null) {
                            sFloatViewHelper.hide();
                            sFloatViewHelper = null;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    //显示悬浮球
    public static void showFloatView(final Activity activity) {
        // Does nothing if the SDK is not initialized, no one is logged in, or the ball already
        // belongs to this activity.
        if (activity == null) {
            throw new RuntimeException("activity can't be null.");
        }
        if (!SdkContext.isInitialized()) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            return;
        }

        if (FloatBallManager.isActivityCurrent(activity)) {
            return;
        }
        LogUtil.d("--BTGoSDK->showFloatView()");
        // The ball is built inside a task passed to CallbackNotifier.postToMain, so
        // sFloatViewHelper is assigned by that task and not during this call.
        CallbackNotifier.postToMain(new Runnable() {

            @Override
            public void run() {
                // Checked again here: a second call made before this task ran saw no ball yet.
                if (FloatBallManager.isActivityCurrent(activity)) {
                    return;
                }
                // Replaces any earlier helper in the shared field. It is assigned before show, so
                // it stays set even when show throws.
                sFloatViewHelper = new FloatBallManager(activity);
                try {
                    sFloatViewHelper.show();
                } catch (Exception e) {
                }
            }
        });
    }

    // 上报角色信息
    public static void reportRoleInfo(RoleInfo roleInfo) {
        // Has no init check. exitSdk also calls this from its confirm button, just before the
        // process is killed.
        LogUtil.d("--BTGoSDK->reportRoleInfo()");
        AppUtils.reportRoleInfo(roleInfo);
    }

    /**
     * Every lifecycle hook below does the same three things: it rejects a null activity with
     * IllegalArgumentException, requires the main thread through AppUtils.checkMainThread, and
     * records the activity as current in SdkContext. Whichever hook ran last decides the current
     * activity.
     */
    public static void onCreate(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onCreate must run on main thread");
        LogUtil.d("--BTGoSDK.onCreate->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    public static void onStart(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onStart must run on main thread");
        LogUtil.d("--BTGoSDK.onStart->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    public static void onResume(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onResume must run on main thread");
        LogUtil.d("--BTGoSDK.onResume->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    public static void onRestart(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onRestart must run on main thread");
        LogUtil.d("--BTGoSDK.onRestart->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    public static void onBackPressed(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onBackPressed must run on main thread");
        LogUtil.d("--BTGoSDK.onBackPressed->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    public static void onNewIntent(Activity activity, Intent newIntent) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onNewIntent must run on main thread");
        LogUtil.d("--BTGoSDK.onNewIntent->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    /**
     * Even pause and stop record the given activity as current, so SdkContext keeps pointing at it
     * until another hook or call replaces it.
     */
    public static void onPause(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onPause must run on main thread");
        LogUtil.d("--BTGoSDK.onPause->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    public static void onStop(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onStop must run on main thread");
        LogUtil.d("--BTGoSDK.onStop->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    public static void onDestroy(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onDestroy must run on main thread");
        LogUtil.d("--BTGoSDK.onDestroy->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
        // 页面销毁时移除挂在它窗口上的加速按钮和悬浮球
        FloatButtonManager.onDestroy(activity);
        // The ball is hidden only when FloatBallManager reports it belongs to this activity.
        // Unlike the exit confirmation, this leaves the shared field set.
        if (FloatBallManager.isActivityCurrent(activity)) {
            sFloatViewHelper.hide();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int
            resultCode, Intent data) {
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        AppUtils.checkMainThread("onActivityResult must run on main thread");
        LogUtil.d("--BTGoSDK.onActivityResult->activity=" + activity);
        SdkContext.setCurrentActivity(activity);
    }

    /**
     * Waits on the helper's monitor while it reports unfinished, then returns its current OAID. An
     * interrupt ends the wait early and the current value is returned anyway.
     */
    public static String getOaid(){
        synchronized(OaidHelper.getInstance()){
            if(!OaidHelper.getInstance().isFinished()){
                try{
                    OaidHelper.getInstance().wait();
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
        return OaidHelper.getInstance().getOaid();
    }
}
