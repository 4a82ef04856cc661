/*
 * Keeps the application Context in a static field for getContext and hooks ActivityHolder into the
 * app's activity lifecycle callbacks.
 */
package com.brivivia.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brivivia.framework.helper.ActivityHolder;

// 框架入口：保存应用 Context，并开始跟踪 Activity
public class FwManager {

    public static Context sContext;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Registers only when the stored Context differs, so calling init again with the same app
        // does not add the callbacks twice; sContext is assigned afterwards so that this check
        // still sees the old value.
        if (sContext != app && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(ActivityHolder.getInstance());
        }
        sContext = app;
        // 调用初始化的宿主 Activity 已在运行，直接记为当前 Activity
        if (context instanceof Activity) {
            ActivityHolder.getInstance().onActivityResumed((Activity) context);
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
