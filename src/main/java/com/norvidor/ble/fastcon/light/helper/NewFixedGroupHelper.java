/*
 * Maps a group kind to one device type code that BLEControlHelper accepts: 1 light, 2 curtain, 3
 * relay panel, 4 scene panel, 5 sensor, 6 gateway.
 */
package com.norvidor.ble.fastcon.light.helper;

public class NewFixedGroupHelper {

    /**
     * The device type that a group of this kind stands for.
     */
    public static int getGroupKindType(int kind) {
        switch (kind) {
            case 1:
                return 43050;
            case 2:
                return 43499;
            case 3:
                return 43463;
            case 4:
                return 43525;
            case 5:
                return 43516;
            case 6:
                return 43500;
        }
        // Any other kind gives 0, which none of those checks accept.
        return 0;
    }
}
