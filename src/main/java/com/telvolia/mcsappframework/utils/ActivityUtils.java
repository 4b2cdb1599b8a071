/*
 * Keeps a process-wide stack of activities behind a lazily created singleton. addActivity pushes,
 * getCurrentActivity peeks at the most recently added one or returns null, and exit finishes every
 * stacked activity and then empties the stack.
 */
package com.telvolia.mcsappframework.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class ActivityUtils {
    private static ActivityUtils instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.lastElement();
    }

    /**
     * 结束所有Activity，退出应用
     */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
