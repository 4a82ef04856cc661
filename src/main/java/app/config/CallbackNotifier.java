/*
 * Delivers SDK login and payment results to the listeners registered in SdkContext, always on the
 * main thread through one shared Handler. Each notify method logs, then posts a Runnable that
 * looks the listener up when it runs, so the listener in place at that moment is the one called.
 * Listener exceptions are caught and printed so they don't abort the rest of the task. A
 * successful login also schedules push-check work one second later and may show the float button.
 */
package app.config;

import app.floatview.FloatButtonManager;
import app.presenter.FcmPushPresenter;
import app.util.AppUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.sdk.api.OnLoginListener;
import com.brivivia.sdk.api.OnPayListener;

/**
 * 异步回调通知工具类
 */
public final class CallbackNotifier {

    /**
     * Bound to the main looper, so every task posted through postToMain or postToMainDelayed runs
     * on the UI thread, in the order posted.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    // --- 主线程调度 ---

    public static void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public static void postToMainDelayed(Runnable task, long delayMillis) {
        // The delay counts on the uptime clock used by Handler, so time the device spends in deep
        // sleep doesn't count toward it.
        mainHandler.postDelayed(task, delayMillis);
    }

    // --- 登录回调 ---

    public static void notifyLoginSuccess(final String userId, final String token) {
        // Only the user id is logged; the token is kept out of the log.
        LogUtil.d("--notifyLoginSuccess. userId=" + userId);

        // Runs one second later. The next check is scheduled only when the fcm state is 1 and
        // the fcm interval is positive. Without control config the state reads 0, so nothing is
        // scheduled.
        postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs whatever the fcm state is, before the conditional check below.
                FcmPushPresenter.getInstance().scheduleImageLoad();
                if (ConfigStore.getInstance().getFcmState() == 1
                        && ConfigStore.getInstance().getFcmInterval() > 0) {
                    FcmPushPresenter.getInstance().scheduleNextCheck();
                }
            }
        }, 1000);

        // Posted without delay, so the listener and the float button normally run ahead of the
        // one-second task above.
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Read when the task runs, not when notify was called; a null listener just skips
                // delivery.
                OnLoginListener listener = SdkContext.getLoginListener();
                if (listener != null) {
                    try {
                        listener.onLoginSuccess(userId, token);
                    } catch (Exception e) {
                        // Catching here keeps a failing listener from skipping the speed setup
                        // below.
                        e.printStackTrace();
                    }
                }
                // The activity comes from a weak reference and may already be null; the speed
                // setup is then skipped.
                Activity activity = SdkContext.getCurrentActivity();
                if (activity != null && AppUtils.isSpeedEnabled(activity)) {
                    AppUtils.initSpeedAccelerator(activity);
                    FloatButtonManager.getInstance(activity).show();
                }
            }
        });
    }

    // --- 支付回调 ---

    public static void notifyPaySuccess(final String orderId) {
        LogUtil.d("--notifyPaySuccess.");
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Same delivery rule as login: the listener is read at run time, and without one
                // the result is dropped.
                OnPayListener listener = SdkContext.getPayListener();
                if (listener != null) {
                    try {
                        listener.onPaySuccess(orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void notifyPayFailed(final String errorMsg) {
        LogUtil.d("--notifyPayFailed.");
        postToMain(new Runnable() {
            @Override
            public void run() {
                // errorMsg is handed on exactly as given, null included.
                OnPayListener listener = SdkContext.getPayListener();
                if (listener != null) {
                    try {
                        listener.onPayFailed(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void notifyPayCancel() {
        LogUtil.d("--notifyPayCancel.");
        postToMain(new Runnable() {
            @Override
            public void run() {
                OnPayListener listener = SdkContext.getPayListener();
                if (listener != null) {
                    try {
                        listener.onPayCancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
