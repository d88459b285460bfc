/*
 * Drops a click that arrives within 500 ms of the last accepted click on the same listener
 * instance, and calls doOnClick for the accepted ones.
 */
package com.norvidor.ble.fastcon.light.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a second click on the same listener within 500 ms.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;

    // -1 means never clicked
    private long mLastClickTime = -1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes. With clicks at 1000 and 1400 ms, the second
        // is dropped and the window still counts from 1000, so a click at 1500 passes.
        if (mLastClickTime >= 0 && now - mLastClickTime < INTERVAL) {
            return;
        }
        mLastClickTime = now;
        doOnClick(v);
    }

    public abstract void doOnClick(View v);
}
