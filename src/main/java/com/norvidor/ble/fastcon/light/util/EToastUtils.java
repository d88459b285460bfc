/*
 * Shows short toasts through the Application held by EAppUtils, so they work without a live
 * activity but need EAppUtils.init first. showSuccess and showFail use the common_success and
 * common_fail strings.
 */
package com.norvidor.ble.fastcon.light.util;

import android.widget.Toast;

import com.norvidor.ble.fastcon.light.R;

/**
 * Short toasts on the application context.
 */
public class EToastUtils {

    private EToastUtils() {
    }

    public static void show(String msg) {
        Toast.makeText(EAppUtils.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int res) {
        Toast.makeText(EAppUtils.getApp(), res, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess() {
        show(R.string.common_success);
    }

    public static void showFail() {
        show(R.string.common_fail);
    }
}
