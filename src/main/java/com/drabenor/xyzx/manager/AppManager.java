/*
 * Static stack of open activities: screens register with addActivity, and finishActivity removes
 * and finishes one. clearAllActivity pops and finishes them all from the top down, as App.logout
 * does.
 */
package com.drabenor.xyzx.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开中的页面栈
 */
public class AppManager {
    private static final Stack<Activity> activities = new Stack<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void clearAllActivity() {
        while (!activities.isEmpty()) {
            activities.pop().finish();
        }
    }
}
