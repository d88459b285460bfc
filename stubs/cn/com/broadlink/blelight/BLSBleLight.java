// Stand-in for the BLE SDK's entry class, because the vendor's SDK can't be fetched here.
// Builds command bytes as lowercase hex and hands sends to BLEDeviceStandIn.
package cn.com.broadlink.blelight;

import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

public class BLSBleLight {
    static volatile boolean receiving;
    static volatile OnDevHeartBeatCallback heartBeatCallback;

    private static int state(boolean on, int lightness) {
        return (on ? 0x80 : 0) | (lightness & 0x7f);
    }

    private static String hex(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return EConvertUtils.bytes2HexStr(bytes);
    }

    public static String generateLightCommandWithState(boolean on) {
        return hex(on ? 0x80 : 0);
    }

    public static String generateLightCommandWithState(boolean on, int lightness) {
        return hex(state(on, lightness));
    }

    public static String generateLightCommandWithState(boolean on, int lightness, int cold, int warm) {
        return hex(state(on, lightness), 0, 0, 0, cold, warm);
    }

    public static String generateComposeCommandWithState(boolean on) {
        return hex(0x01, on ? 0x80 : 0);
    }

    public static String generateComposeCommandWithState(boolean on, int lightness) {
        return hex(0x01, state(on, lightness));
    }

    public static String generateComposeCommandWithState(int r, int g, int b) {
        return hex(0x01, b, r, g);
    }

    public static String generateLightAllCommandWithState(boolean on) {
        return hex(0x02, on ? 0x80 : 0);
    }

    public static boolean startBleReceiveService() {
        receiving = true;
        return true;
    }

    public static void stopBleReceiveServiceDelay() {
        receiving = false;
    }

    public static void setOnHeartBeatCallback(OnDevHeartBeatCallback cb) {
        heartBeatCallback = cb;
    }

    public static boolean sendDevCommand(int addr, byte[] payload) {
        BLEDeviceStandIn.receive(addr, "dev:" + addr + ":" + EConvertUtils.bytes2HexStr(payload), payload);
        return true;
    }

    public static boolean sendGroupCommand(int groupId, int type, byte[] payload) {
        BLEDeviceStandIn.SENT.add("group:" + groupId + ":" + type + ":" + EConvertUtils.bytes2HexStr(payload));
        return true;
    }

    public static boolean sendSceneSave(int addr, int sceneId, byte[] payload) {
        BLEDeviceStandIn.receive(addr, "scene:" + addr + ":" + sceneId + ":" + EConvertUtils.bytes2HexStr(payload), payload);
        return true;
    }

    public static boolean sendSceneDelete(int addr, int sceneId) {
        BLEDeviceStandIn.receive(addr, "sceneDel:" + addr + ":" + sceneId, null);
        return true;
    }
}
