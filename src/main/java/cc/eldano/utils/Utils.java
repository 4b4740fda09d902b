/*
 * Keeps the Application and one lifecycle callback object, both set by init. ActivityLifecycleImpl
 * moves each created or resumed activity to the end of mActivityList and removes it when
 * destroyed, and ActivityUtils reads that list as the stack. It also counts started activities and
 * tells the keyed listeners when that count leaves or returns to zero.
 */
package cc.eldano.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 全局初始化：记录 Application，维护 Activity 栈，并按已启动 Activity 的计数通知前后台切换。
 */
public class Utils {

    private static Application sApp;
    /**
     * Created eagerly so getActivityLifecycle never returns null before init; init replaces it,
     * and only the replacement receives callbacks.
     */
    private static ActivityLifecycleImpl sLifecycle = new ActivityLifecycleImpl();

    /** 每个 Application 实例调用一次 */
    public static void init(Application app) {
        sApp = app;
        sLifecycle = new ActivityLifecycleImpl();
        app.registerActivityLifecycleCallbacks(sLifecycle);
    }

    static Application getApp() {
        return sApp;
    }

    public static ActivityLifecycleImpl getActivityLifecycle() {
        return sLifecycle;
    }

    public interface OnAppStatusChangedListener {
        void onForeground();

        void onBackground();
    }

    public static class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {
        /** 栈顶在末尾 */
        final LinkedList<Activity> mActivityList = new LinkedList<>();
        /**
         * Keyed by name: adding with an existing key replaces that listener, and notification
         * follows insertion order.
         */
        private final Map<String, OnAppStatusChangedListener> mListeners = new LinkedHashMap<>();
        private int mStartedCount;

        public void addListener(String key, OnAppStatusChangedListener listener) {
            mListeners.put(key, listener);
        }

        public void removeListener(String key) {
            mListeners.remove(key);
        }

        private void toTop(Activity activity) {
            mActivityList.remove(activity);
            mActivityList.addLast(activity);
        }

        private void notifyStatus(boolean foreground) {
            // Iterates a copy, so a listener may add or remove listeners while being notified.
            for (OnAppStatusChangedListener l : new ArrayList<>(mListeners.values())) {
                if (foreground) l.onForeground(); else l.onBackground();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            toTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from 0 to 1 signals foreground; a rotation stops the old instance
            // before starting the new one, so it gives background and then foreground.
            if (mStartedCount++ == 0) notifyStatus(true);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming also moves the activity to the end, so returning to an older activity makes
            // it the top again.
            toTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going negative when a stop arrives for an activity
            // started before registration.
            if (mStartedCount > 0 && --mStartedCount == 0) notifyStatus(false);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivityList.remove(activity);
        }
    }
}
