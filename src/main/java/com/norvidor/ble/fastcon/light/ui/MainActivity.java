/*
 * Launcher activity that shows DevRoomFragment, created with argument 0, as its whole content.
 */
package com.norvidor.ble.fastcon.light.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.norvidor.ble.fastcon.light.ui.fragment.DevRoomFragment;

/**
 * Launcher: the device list of all rooms.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, DevRoomFragment.newInstance(0))
                    .commit();
        }
    }
}
