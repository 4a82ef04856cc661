/*
 * Keeps live activities in a list ordered by last creation or resume, so the tail is the current
 * one. It only sees events once registered as the application's lifecycle callbacks.
 */
package com.brivivia.framework.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

// 跟踪存活的 Activity，最后创建或恢复的为当前 Activity
public class ActivityHolder implements Application.ActivityLifecycleCallbacks {

    public static final ActivityHolder instance = new ActivityHolder();

    public final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityHolder getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onActivityResumed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing first keeps each activity in the list once and moves it to the tail. For
        // example, if A resumes when the list is [A, B], it becomes [B, A] and A is current.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroyed activities leave the list; with none left, getCurrentActivity returns null.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
