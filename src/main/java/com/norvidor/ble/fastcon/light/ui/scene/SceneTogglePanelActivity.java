package com.norvidor.ble.fastcon.light.ui.scene;

import android.app.Activity;

/**
 * Opened from the lists with its extras; its own page is not part of this code.
 */
public class SceneTogglePanelActivity extends Activity {
}
