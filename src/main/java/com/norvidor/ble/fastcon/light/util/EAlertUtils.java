/*
 * Shows message dialogs on the activity that EAppUtils reports as top. EAppUtils.init must
 * therefore have run, and an activity must be alive, when these are called.
 */
package com.norvidor.ble.fastcon.light.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvidor.ble.fastcon.light.R;

/**
 * Simple message dialogs on the top activity.
 */
public class EAlertUtils {

    private EAlertUtils() {
    }

    public static void showSimpleDialog(String msg, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(EAppUtils.getTopActivity())
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    /**
     * The Cancel button has no listener, so it only dismisses the dialog and okListener is not
     * called.
     */
    public static void showSimpleCancelDialog(String msg, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(EAppUtils.getTopActivity())
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
