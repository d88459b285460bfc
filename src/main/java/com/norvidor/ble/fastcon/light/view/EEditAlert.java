/*
 * Shows a dialog with one EditText prefilled with text and hint. OK passes the field's current
 * content to the callback, which is an empty string if the field was cleared. Cancel dismisses
 * without calling it.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;

/**
 * Dialog with one text field; OK hands the typed text to the callback.
 */
public class EEditAlert {

    private EEditAlert() {
    }

    public static void show(Activity act, String title, String text, String hint, SimpleCallback<String> callback) {
        EditText editText = new EditText(act);
        editText.setText(text);
        editText.setHint(hint);
        new AlertDialog.Builder(act)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> callback.onCallback(editText.getText().toString()))
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
