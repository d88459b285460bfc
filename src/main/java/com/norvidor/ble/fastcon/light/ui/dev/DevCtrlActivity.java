package com.norvidor.ble.fastcon.light.ui.dev;

import android.app.Activity;

/**
 * Opened from the lists with its extras; its own page is not part of this code.
 */
public class DevCtrlActivity extends Activity {
}
