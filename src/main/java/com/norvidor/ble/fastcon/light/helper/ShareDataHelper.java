/*
 * Exports the current family's tables as one fastjson string and imports such a string in their
 * place. generateSingle reads devices, their scene commands, rooms, scenes and groups into a
 * ShareData. applySingle parses the string, runs cleanDB on the current database and inserts every
 * list in a fixed order. It then marks the family as shared and posts change events so that
 * screens reload.
 */
package com.norvidor.ble.fastcon.light.helper;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.norvidor.ble.fastcon.light.db.DBDeviceHelper;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The current family's data as one string, to share it with another phone.
 */
public class ShareDataHelper {

    /**
     * The field names form the JSON keys, so the exporting and importing phones must agree on
     * them.
     */
    public static class ShareData {
        public List<DeviceInfo> devList = new ArrayList<>();
        public List<RoomInfo> roomList = new ArrayList<>();
        public List<RoomSceneInfo> sceneList = new ArrayList<>();
        public List<DeviceSceneInfo> devSceneList = new ArrayList<>();
        public List<FixedGroupInfo> groupList = new ArrayList<>();
    }

    /**
     * Without retainSk the devices' keys are left out.
     */
    public static String generateSingle(boolean retainSk) {
        ShareData data = new ShareData();
        StorageHelper.devQueryAll(data.devList);
        for (DeviceInfo dev : data.devList) {
            // Device scene rows are gathered per listed device, so rows whose did matches no
            // device are not exported.
            ArrayList<DeviceSceneInfo> devScenes = new ArrayList<>();
            StorageHelper.queryDevScene(dev.did, devScenes);
            data.devSceneList.addAll(devScenes);
            if (!retainSk) {
                // fastjson leaves null fields out by default, so the JSON carries no key for these
                // devices.
                dev.key = null;
            }
        }
        StorageHelper.roomQueryAllFloor(EAppUtils.getApp(), data.roomList);
        StorageHelper.queryRoomSceneAll(data.sceneList);
        data.groupList.addAll(StorageHelper.groupQueryAll());
        return JSON.toJSONString(data);
    }

    /**
     * Replaces the current family's data with the shared data; the family then counts as shared
     * (phone B). Returns 0 when applied, -4 when the data can't be read, -5 when it can't be stored.
     */
    public static int applySingle(String data) {
        ShareData share;
        try {
            share = JSON.parseObject(data, ShareData.class);
        } catch (Exception e) {
            share = null;
        }
        // A malformed string throws and an empty one parses to null; both end here as -4, before
        // anything is cleared.
        if (share == null) {
            return -4;
        }
        DBDeviceHelper helper = EDBHelperManger.getInstance().getHelper();
        // cleanDB runs on the current family's helper before any insert, and each list is then
        // inserted with create, not createOrUpdate.
        helper.cleanDB();
        try {
            save(helper, DeviceInfo.class, share.devList);
            save(helper, RoomInfo.class, share.roomList);
            save(helper, RoomSceneInfo.class, share.sceneList);
            save(helper, DeviceSceneInfo.class, share.devSceneList);
            save(helper, FixedGroupInfo.class, share.groupList);
        } catch (SQLException e) {
            e.printStackTrace();
            return -5;
        }
        // Reached only after every list is stored: it sets the phone_b flag of the current family,
        // then posts the three change events.
        StorageHelper.savePhoneB(true);
        EventBus.getDefault().post(new EventRoomListChange());
        EventBus.getDefault().post(new EventGroupChange());
        EventBus.getDefault().post(new EventDevChange());
        return 0;
    }

    private static <T> void save(DBDeviceHelper helper, Class<T> clazz, List<T> list) throws SQLException {
        // create inserts each item as given; allowGeneratedIdInsert on the scene rows keeps their
        // shared ids, so device scene rows still point to the right scenes.
        Dao<T, ?> dao = helper.getDao(clazz);
        for (T item : list) {
            dao.create(item);
        }
    }
}
