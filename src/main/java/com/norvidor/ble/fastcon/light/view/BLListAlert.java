/*
 * Shows a single-choice list dialog on the given activity, with checkedIndex marking the initial
 * choice and -1 marking none. Tapping any row closes the dialog and reports the row's index.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Single choice list dialog; picking an item closes it.
 */
public class BLListAlert {

    private BLListAlert() {
    }

    public static void showAlert(Activity act, String[] items, int checkedIndex, String cancelText,
                                 OnItemClickLister listener) {
        new AlertDialog.Builder(act)
                .setSingleChoiceItems(items, checkedIndex, (dialog, which) -> {
                    // The dialog is dismissed before the listener runs, so the listener can open
                    // another dialog.
                    dialog.dismiss();
                    listener.onClick(which);
                })
                .setNegativeButton(cancelText, null)
                .show();
    }

    public interface OnItemClickLister {
        void onClick(int pos);
    }
}
