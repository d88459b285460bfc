/*
 * Sorts raw device type codes into kinds and sends BLE commands through BLSBleLight. The static
 * checks take a type code, and getTypeName turns the first matching kind into a string. The data
 * getters query StorageHelper afresh on every call. Control methods hand addresses and byte
 * commands to BLSBleLight; group commands pair a fixed group id with the type that
 * NewFixedGroupHelper derives from the group's kind.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Device types, and the BLE commands sent to devices and groups.
 */
public class BLEControlHelper {
    private volatile static BLEControlHelper instance;

    /**
     * Lazy singleton, double-checked under the class lock; the field is volatile so that other
     * threads see the finished object.
     */
    public static BLEControlHelper getInstance() {
        if (instance == null) {
            synchronized (BLEControlHelper.class) {
                if (instance == null) {
                    instance = new BLEControlHelper();
                }
            }
        }
        return instance;
    }

    //==================== 设备类型 ====================
    public static boolean isLight(int type) {
        // Only the listed codes count; any other code, including the 0 that an unknown group kind
        // yields, gives false.
        switch (type) {
            case 43049:
            case 43050:
            case 43051:
            case 43168:
            case 43169:
            case 43709:
            case 43745:
            case 43754:
            case 43759:
                return true;
        }
        return false;
    }

    // 场景面板
    public static boolean isPanel(int type) {
        switch (type) {
            case 43525:
            case 43474:
            case 43462:
            case 43472:
            case 43680:
            case 43459:
            case 43518:
                return true;
        }
        return false;
    }

    // 继电器面板
    public static boolean isRelayPanel(int type) {
        // Relay panels are a separate list from scene panels, so isToggleDevType does not cover
        // them.
        return type == 43463 || type == 43473 || type == 43461 || type == 43531;
    }

    public static boolean isCurtain(int type) {
        return type == 43499;
    }

    public static boolean isGateway(int type) {
        return type == 43500;
    }

    public static boolean isSensor(int type) {
        return type == 43516 || type == 43808 || type == 43505 || type == 43791;
    }

    public static boolean isAc(int type) {
        return type == 43756;
    }

    /**
     * An AC gateway carries sub-units ("did_1" .. "did_cnt").
     */
    public static boolean isGatewayAc(DeviceInfo dev) {
        // The type alone is not enough: cnt must be above 0, so an AC type with cnt 0 counts as a
        // plain AC.
        return isAc(dev.type) && dev.cnt > 0;
    }

    /**
     * Devices that trigger scenes rather than run them.
     */
    public static boolean isToggleDevType(int type) {
        return isPanel(type) || isSensor(type);
    }

    public static String getTypeName(DeviceInfo dev) {
        int res;
        // The checks run in this order and the first match picks the string; a type that is in no
        // list gives an empty string without reading resources.
        if (isLight(dev.type)) {
            res = R.string.dev_type_light;
        } else if (isPanel(dev.type)) {
            res = R.string.dev_type_panel_scene;
        } else if (isRelayPanel(dev.type)) {
            res = R.string.dev_type_panel_relay;
        } else if (isCurtain(dev.type)) {
            res = R.string.device_type_name_curtain;
        } else if (isGateway(dev.type)) {
            res = R.string.device_type_name_gateway;
        } else if (isSensor(dev.type)) {
            res = R.string.device_type_name_sensor;
        } else if (isAc(dev.type)) {
            res = R.string.device_type_name_ac;
        } else {
            return "";
        }
        return EAppUtils.getString(res);
    }

    /**
     * The family's mesh broadcast key.
     */
    public static byte[] getBroadcastKey() {
        // MD5 of the current family's UTF-8 name, read from settings on each call; switchDatabase
        // hashes the same name for the database file name and uses it there as hex.
        return EEncryptUtils.md5(StorageHelper.readCurrentFamilyGlobal().name.getBytes(StandardCharsets.UTF_8));
    }

    //==================== 数据 ====================
    public List<DeviceInfo> getDevList() {
        // A new list is filled on each call, so the caller may change it.
        List<DeviceInfo> list = new ArrayList<>();
        StorageHelper.devQueryAll(list);
        return list;
    }

    public List<RoomInfo> getRoomList() {
        List<RoomInfo> list = new ArrayList<>();
        StorageHelper.roomQueryAllFloor(EAppUtils.getApp(), list);
        return list;
    }

    public RoomInfo getRoomById(int roomId) {
        // Queries every room on each call and scans the list in order; returns null when no row
        // has the id.
        for (RoomInfo room : getRoomList()) {
            if (room.getId() == roomId) {
                return room;
            }
        }
        return null;
    }

    //==================== 控制 ====================
    public void controlDevSingle(int addr, byte[] bytes) {
        BLSBleLight.sendDevCommand(addr, bytes);
    }

    public void controlLightSingle(DeviceInfo dev, boolean on) {
        // Sets pwr before the command is built, so parsePwrOnly encodes the new state; the change
        // is not saved to the database here.
        dev.pwr = on ? 1 : 0;
        controlDevSingle(dev.addr, dev.parsePwrOnly());
    }

    public void controlLightGroupPwr(int fixedId, boolean on) {
        // Group kind 1 maps to a light type through getGroupKindType; BLSBleLight returns the
        // state command as a hex string, which is turned into bytes here.
        controlGroup(fixedId, NewFixedGroupHelper.getGroupKindType(1),
                EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandWithState(on)));
    }

    public void controlGroup(int fixedId, int type, byte[] bytes) {
        BLSBleLight.sendGroupCommand(fixedId, type, bytes);
    }

    public boolean controlCreateOrUpdateScene2DevOrPanel(int addr, int sceneId, byte[] bytes) {
        return BLSBleLight.sendSceneSave(addr, sceneId, bytes);
    }

    public boolean controlDeleteScene2DevOrPanel(int addr, int sceneId) {
        return BLSBleLight.sendSceneDelete(addr, sceneId);
    }

    public void showOprFailAlert(Activity activity) {
        EAlertUtils.showSimpleDialog(activity.getString(R.string.common_fail), null);
    }
}
