/*
 * Packs a curtain motor action into a one-byte command.
 */
package com.norvidor.ble.fastcon.light.helper.dev;

public class BLECurtainHelper {

    /**
     * Motor action: 1 open, 2 close, 3 pause.
     */
    public static byte[] genMotorCommand(int action) {
        return new byte[]{(byte) action};
    }
}
