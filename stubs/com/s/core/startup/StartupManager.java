// Stand-in for the aggregating host's core (com.s.core, not available): the host's start-up step after
// the plug-in's init. The stand-in host has no start-up jobs of its own; it only records the activity.
package com.s.core.startup;

import android.app.Activity;

import com.s.core.common.Logger;

public class StartupManager {

    private static final StartupManager INSTANCE = new StartupManager();
    private Activity activity;

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        Logger.debug(activity != null ? "startup started" : "startup skipped: no activity");
    }
}
