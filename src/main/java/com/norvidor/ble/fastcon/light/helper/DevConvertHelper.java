/*
 * Copies a device between the SDK's BLEDeviceInfo and the app's DeviceInfo, field by field in both
 * directions, returning null for null input.
 */
package com.norvidor.ble.fastcon.light.helper;

import cn.com.broadlink.blelight.bean.BLEDeviceInfo;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

public class DevConvertHelper {
    public static DeviceInfo sdkDev2AppDev(BLEDeviceInfo bleDev) {
        if(bleDev == null) {
            return null;
        }
        DeviceInfo dev = new DeviceInfo();
        dev.addr = bleDev.addr;
        dev.did = bleDev.did;
        dev.name = bleDev.name;
        dev.key = bleDev.key;
        dev.type = bleDev.type;
        // The app's roomId is stored in the SDK's groupId; the other fields keep their names.
        dev.roomId = bleDev.groupId;
        dev.createTime = bleDev.createTime;
        dev.mac = bleDev.mac;
        dev.token = bleDev.token;
        dev.extendInfo = bleDev.extendInfo;
        dev.high = bleDev.high;
        dev.cnt = bleDev.cnt;
        return dev;
    }

    /**
     * Mirror of sdkDev2AppDev, so a round trip keeps the twelve copied fields; any field not
     * listed keeps the new object's default.
     */
    public static BLEDeviceInfo appDev2SdkDev(DeviceInfo dev) {
        if(dev == null) {
            return null;
        }
        BLEDeviceInfo bleDev = new BLEDeviceInfo();
        bleDev.addr = dev.addr;
        bleDev.did = dev.did;
        bleDev.name = dev.name;
        bleDev.key = dev.key;
        bleDev.type = dev.type;
        // groupId receives roomId, matching the reverse mapping.
        bleDev.groupId = dev.roomId;
        bleDev.createTime = dev.createTime;
        bleDev.mac = dev.mac;
        bleDev.token = dev.token;
        bleDev.extendInfo = dev.extendInfo;
        bleDev.high = dev.high;
        bleDev.cnt = dev.cnt;
        return bleDev;
    }
}
