/*
 * Holds the Application and the most recently created or resumed activity in static fields, filled
 * by lifecycle callbacks that init registers. init must run before getApp, getString, EToastUtils
 * or EAlertUtils are used, since they read these fields. Two string helpers for device ids pad a
 * short did and build a pid from a type.
 */
package com.norvidor.ble.fastcon.light.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the Application and tracks the activity on top.
 */
public class EAppUtils {

    private static Application sApp;
    /**
     * Null before the first activity is created and after the tracked one is destroyed.
     */
    private static Activity    sTopActivity;

    private EAppUtils() {
    }

    public static void init(Application app) {
        sApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sTopActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = activity;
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

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The field is cleared only when the destroyed activity is the tracked one, so if
                // B resumed over A and A is destroyed later, B stays tracked.
                if (sTopActivity == activity) {
                    sTopActivity = null;
                }
            }
        });
    }

    public static Application getApp() {
        return sApp;
    }

    public static String getString(int res, Object... args) {
        return getApp().getString(res, args);
    }

    public static Activity getTopActivity() {
        return sTopActivity;
    }

    /**
     * Left-pads a did with '0' to 32 chars; empty and longer dids are kept as they are.
     */
    public static String shortDid2Long(String did) {
        // Example: "abc" gets 29 zeros in front, giving 32 chars.
        if (did == null || did.isEmpty() || did.length() >= 32) return did;
        StringBuilder sb = new StringBuilder();
        for (int i = did.length(); i < 32; i++) {
            sb.append('0');
        }
        return sb.append(did).toString();
    }

    /**
     * The type goes in as two little-endian bytes, e.g. 0xaac7 gives "...c7aa0000".
     */
    public static String type2Pid(int type) {
        // Bits above the low 16 are dropped, so 0x1aac7 gives the same pid as 0xaac7.
        return String.format("000000000000000000000000%02x%02x0000", type & 0xff, (type >> 8) & 0xff);
    }
}
