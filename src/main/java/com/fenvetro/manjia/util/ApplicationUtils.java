/*
 * Tracks the app's activities and foreground state through lifecycle callbacks, and offers helpers
 * for closing activities, exiting on a double back press and showing or hiding the soft keyboard.
 * init resets the static state and registers the callbacks, so the list and counter are only
 * maintained after it has run. The callbacks add created activities, remove destroyed ones and
 * keep a count of started minus stopped activities. finish and finishAllActivities drop activities
 * from the same list, and exitAfterPressingTwice uses the last press time to decide when to close
 * them all.
 */
package com.fenvetro.manjia.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中Activity的管理.
 */
public class ApplicationUtils {

    // 两次按返回键的间隔（毫秒）
    private static final long EXIT_INTERVAL = 2000;

    private static final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Started minus stopped activities; a value above zero means at least one activity of the app
     * is visible.
     */
    private static int startedCount;
    /**
     * Zero means there is no pending first press.
     */
    private static long lastBackPressedTime;

    /**
     * 记录应用的Activity，由BaseApplication.onCreate调用.
     */
    public static void init(Application application) {
        activities.clear();
        startedCount = 0;
        lastBackPressedTime = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static void finish(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    public static void finishAllActivities() {
        // Iterates over a copy because finish removes each activity from the list, which would
        // otherwise break the loop with a ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            finish(activity);
        }
    }

    /**
     * 连续按两次返回键退出应用.
     */
    public static void exitAfterPressingTwice() {
        long now = SystemClock.elapsedRealtime();
        // Example: presses at 5000 ms and 6500 ms are 1500 ms apart, under 2000, so the second
        // press closes everything; a second press at 7500 ms instead is 2500 ms later and becomes
        // a new first press.
        if (lastBackPressedTime > 0 && now - lastBackPressedTime < EXIT_INTERVAL) {
            lastBackPressedTime = 0;
            finishAllActivities();
        } else {
            lastBackPressedTime = now;
            MessageUtils.showMessageTip("再按一次退出程序");
        }
    }

    public static void showSoftInput(Context context, EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    public static void hideSoftInput(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * 应用的Activity都不在前台时为true.
     */
    public static boolean isApplicationInBackground(Context context) {
        return startedCount <= 0;
    }
}
