/*
 * Progress dialog built only through the factories, the second of which sets a message from a
 * string resource of the given activity. It adds no other behaviour to ProgressDialog.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Plain progress dialog with an optional message.
 */
public class BLProgressDialog extends ProgressDialog {

    private BLProgressDialog(Activity activity) {
        super(activity);
    }

    public static BLProgressDialog createDialog(Activity activity) {
        return new BLProgressDialog(activity);
    }

    public static BLProgressDialog createDialog(Activity activity, int messageRes) {
        BLProgressDialog dialog = new BLProgressDialog(activity);
        dialog.setMessage(activity.getString(messageRes));
        return dialog;
    }
}
