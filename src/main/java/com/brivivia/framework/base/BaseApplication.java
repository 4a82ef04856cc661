/*
 * Application subclass whose onCreate hands itself to FwManager.init; getContext returns whatever
 * FwManager holds, which is null before any init.
 */
package com.brivivia.framework.base;

import android.app.Application;
import android.content.Context;

import com.brivivia.framework.FwManager;

// 启动框架的 Application，Context 即 FwManager 保存的应用 Context
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FwManager.init(this);
    }

    public static Context getContext() {
        return FwManager.getContext();
    }
}
