/*
 * Gives each presenter a main-thread Handler that feeds handleUiMessage and its own HandlerThread
 * whose Handler feeds handleBackgroundMessage, both ready from the constructor. onCreate collects
 * action strings from setupActions and, if there are any, registers one receiver that forwards to
 * handleBroadcast. onDestroy unregisters it, drops pending UI work and stops the worker.
 * Subclasses override the empty hooks and use the send helpers to move work between the two
 * threads.
 */
package com.brivivia.framework.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;

import java.util.ArrayList;

// 带 UI 线程 Handler 与后台工作线程的 Presenter（构造时即可用）；onCreate 后接收 setupActions 中的广播
public abstract class BaseWorkerPresenter<V> extends BasePresenter<V> {

    public Handler uiHandler;
    public HandlerThread workerThread;
    public Handler backgroundHandler;
    public BaseBroadcastReceiver receiver;

    public BaseWorkerPresenter(V view) {
        super(view);
        // Bound to the main looper, so handleUiMessage runs on the UI thread whichever thread
        // sends the message.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleUiMessage(msg);
            }
        };
        // The thread is named after the concrete subclass. It must be started before getLooper,
        // which returns null for a thread that is not running.
        workerThread = new HandlerThread(getClass().getSimpleName());
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleBackgroundMessage(msg);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ArrayList<String> actions = new ArrayList<String>();
        setupActions(actions);
        // With no actions no receiver is registered and receiver stays null, which onDestroy
        // checks.
        if (!actions.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            receiver = new BaseBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Calling super keeps BaseBroadcastReceiver's action log.
                    super.onReceive(context, intent);
                    handleBroadcast(context, intent);
                }
            };
            BroadcastUtil.registerMultiReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            BroadcastUtil.unregisterReceiver(receiver);
            // Cleared so a second onDestroy does not unregister again.
            receiver = null;
        }
        // Drops queued UI messages and posted runnables, including those from runOnUiThread, so
        // none of them reach the view after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        // quit discards messages still queued on the worker; after that the background send
        // helpers no longer deliver anything.
        workerThread.quit();
        super.onDestroy();
    }

    public void setupActions(ArrayList<String> actions) {
    }

    public void handleBroadcast(Context context, Intent intent) {
    }

    public void handleUiMessage(Message msg) {
    }

    public void handleBackgroundMessage(Message msg) {
    }

    public Message obtainUiMessage() {
        return uiHandler.obtainMessage();
    }

    public Message obtainBackgroundMessage() {
        return backgroundHandler.obtainMessage();
    }

    public void sendUiMessage(Message msg) {
        uiHandler.sendMessage(msg);
    }

    public void sendBackgroundMessage(Message msg) {
        backgroundHandler.sendMessage(msg);
    }

    public void sendEmptyUiMessage(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    public void sendEmptyUiMessageDelayed(int what, long delayMillis) {
        uiHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void sendEmptyBackgroundMessage(int what) {
        backgroundHandler.sendEmptyMessage(what);
    }

    public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
        backgroundHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeBackgroundMessages(int what) {
        backgroundHandler.removeMessages(what);
    }

    public void runOnUiThread(Runnable action) {
        // Runs inline when already on the main thread; otherwise it queues on uiHandler behind
        // earlier UI messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            uiHandler.post(action);
        }
    }

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }
}
