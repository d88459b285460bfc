/*
 * Forwards debug, info and warning messages unchanged to android.util.Log under the caller's tag.
 */
package com.norvidor.ble.fastcon.light.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class ELogUtils {

    private ELogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
