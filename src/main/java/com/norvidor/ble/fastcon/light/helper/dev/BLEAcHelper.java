/*
 * Maps air-conditioner settings to BLE command bytes and to display strings and icons.
 * genCommandWithType packs one setting as a type byte and a value byte. genCommandWithStatus packs
 * a whole BLESceneAcStatus into four bytes. The getters turn a device mode or speed byte into an
 * index shared by the parallel string and image arrays, so each pair of arrays must keep the same
 * order and length.
 */
package com.norvidor.ble.fastcon.light.helper.dev;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

/**
 * AC commands. Modes: 0 auto, 1 hot, 2 cold, 4 wind, 8 dewet; speeds: 0 auto, 1 low, 2 medium, 3 high.
 */
public class BLEAcHelper {
    /**
     * Indexes 0 to 4 line up with device modes 0, 1, 2, 4 and 8 as modeIndex maps them, and
     * MODE_IMG follows the same order.
     */
    private static final int[] MODE_STR = {R.string.device_ac_auto, R.string.device_ac_mode_hot,
            R.string.device_ac_mode_cold, R.string.device_ac_mode_wind, R.string.device_ac_mode_dewet};
    private static final int[] MODE_IMG = {R.mipmap.icon_ac_mode_auto, R.mipmap.icon_ac_mode_hot,
            R.mipmap.icon_ac_mode_cold, R.mipmap.icon_ac_mode_wind, R.mipmap.icon_ac_mode_dewet};
    private static final int[] SPEED_STR = {R.string.device_ac_auto, R.string.device_ac_speed_low,
            R.string.device_ac_speed_medium, R.string.device_ac_speed_high};
    private static final int[] SPEED_IMG = {R.mipmap.icon_ac_speed_auto, R.mipmap.icon_ac_speed_low,
            R.mipmap.icon_ac_speed_medium, R.mipmap.icon_ac_speed_high};

    /**
     * The defaults are pwr 1, mode 0, temperature 26 and speed 0, which genCommandWithStatus sends
     * as 01 00 1A 00.
     */
    public static class BLESceneAcStatus {
        public int pwr = 1;
        public int mode = 0;
        public int temperature = 26;
        public int speed = 0;
    }

    /**
     * type: 0 power, 1 mode, 2 temperature, 3 speed.
     */
    public static byte[] genCommandWithType(int type, int value) {
        // The casts keep only the low byte, so a value of 300 goes out as 44.
        return new byte[]{(byte) type, (byte) value};
    }

    /**
     * 4 bytes: power, mode, temperature, speed.
     */
    public static byte[] genCommandWithStatus(BLESceneAcStatus status) {
        return new byte[]{(byte) status.pwr, (byte) status.mode, (byte) status.temperature, (byte) status.speed};
    }

    // 未知的模式按自动处理
    private static int modeIndex(byte mode) {
        // Turns the sparse mode values into dense array indexes: 4 gives 3 and 8 gives 4.
        switch (mode) {
            case 4:
                return 3;
            case 8:
                return 4;
            case 1:
            case 2:
                return mode;
        }
        return 0;
    }

    private static int speedIndex(byte speed) {
        // Speeds 1 to 3 index themselves, while 0, negatives and 4 or more fall back to index 0,
        // auto.
        return speed > 0 && speed < SPEED_STR.length ? speed : 0;
    }

    public static String getModeStr(byte mode) {
        return EAppUtils.getString(MODE_STR[modeIndex(mode)]);
    }

    public static int getModeImg(byte mode) {
        return MODE_IMG[modeIndex(mode)];
    }

    public static String getSpeedStr(byte speed) {
        return EAppUtils.getString(SPEED_STR[speedIndex(speed)]);
    }

    public static int getSpeedImg(byte speed) {
        return SPEED_IMG[speedIndex(speed)];
    }
}
