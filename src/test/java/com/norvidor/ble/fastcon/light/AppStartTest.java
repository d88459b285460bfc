/*
 * Boots the app under Robolectric and checks that, with no saved devices, the launcher activity
 * shows its empty image and hides its content area. A recursive walk over the view tree prints the
 * visible views that carry app ids, with any text, so the first screen can be read from the
 * console.
 */
package com.norvidor.ble.fastcon.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts through its own Application and launcher; with no device the empty view shows.
 * Also the README's start command: it prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsEmptyDeviceList() {
        // Robolectric creates the Application class named in the manifest, so this confirms the
        // app's own subclass is running before any activity starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof EBaseApplication);
        // setup() drives the create, start, resume and visible steps, so the layout and any work
        // done in those callbacks have run before the checks below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Launcher screen shows: " + describe(activity.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_content).getVisibility());
    }

    /**
     * The visible views, with their ids and texts.
     */
    static String describe(View view) {
        // A view that is not visible adds nothing, and its children are skipped too because the
        // walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Only ids in the app's own resource package, whose top byte is 0x7f, are named. Framework
        // ids and views with no id are left out, but their children are still visited below.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            sb.append('[').append(view.getResources().getResourceEntryName(view.getId()));
            if (view instanceof TextView) {
                sb.append(" \"").append(((TextView) view).getText()).append('"');
            }
            sb.append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
