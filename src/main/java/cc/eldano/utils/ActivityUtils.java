/*
 * Starts and finishes activities using the stack kept by the lifecycle callbacks in Utils, so
 * Utils.init must have run first.
 */
package cc.eldano.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 基于 Utils 维护的 Activity 栈的跳转与关闭。
 */
public class ActivityUtils {

    /** 有栈顶 Activity 时从它启动，否则从 Application 以新任务启动 */
    public static void startActivity(Intent intent) {
        Activity top = getTopActivity();
        Context context = top != null ? top : Utils.getApp();
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the
        // application context is null if Utils.init never ran.
        if (top == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Activity getTopActivity() {
        LinkedList<Activity> list = Utils.getActivityLifecycle().mActivityList;
        // Walks from the end of the list, where the most recently created or resumed activity
        // sits, and skips activities already finishing.
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (!activity.isFinishing()) return activity;
        }
        return null;
    }

    public static void finishAllActivities() {
        // Iterates a copy because onActivityDestroyed later removes each finished activity from
        // the original list.
        for (Activity activity : new ArrayList<>(Utils.getActivityLifecycle().mActivityList)) {
            activity.finish();
        }
    }
}
