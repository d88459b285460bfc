/*
 * Helpers for the Robolectric tests: waiting on work done by other threads, seeding devices, and
 * searching rendered view trees.
 */
package com.norvidor.ble.fastcon.light;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;

import java.util.function.BooleanSupplier;

class TestUtil {

    /**
     * Runs the main looper until the condition holds, for work handed to other threads.
     */
    static void waitFor(BooleanSupplier condition) {
        // Ten-second wall-clock deadline; the condition is checked before each idle, so an already
        // true condition returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what other threads posted to the main looper, then sleeps 10 ms so they can
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Unlike SceneTest's helper, the name is passed in and no version is set.
     */
    static DeviceInfo saveDev(String did, int addr, String name, int type, int roomId) {
        DeviceInfo dev = new DeviceInfo(name, roomId, type);
        dev.did = did;
        dev.addr = addr;
        StorageHelper.devUpdate(dev);
        return dev;
    }

    /**
     * Depth-first search that tests the root too; gives the first match in child order, or null.
     */
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
