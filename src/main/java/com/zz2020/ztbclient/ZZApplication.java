/*
 * Keeps a static handle to the running Application and a list of open activities. Screens register
 * themselves with addActivity, and a logout closes the registered ones with finishAllActivities.
 */
package com.zz2020.ztbclient;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application class: keeps the open activities so logout can close them all.
 */
public class ZZApplication extends Application {

    private static ZZApplication instance;

    private final List<Activity> activities = new ArrayList<>();

    public static ZZApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so screens may call it only after the
        // Application has been created.
        instance = this;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps one entry per activity, even if a screen registers twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
