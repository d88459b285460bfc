/*
 * Front for the current family's OrmLite tables and the app's SharedPreferences. Table methods
 * take their DAOs from the current helper in EDBHelperManger, so switchDatabase must run first.
 * They catch SQLException and return an empty list, false or null instead. Settings live in one
 * preference file, and per-family keys get the current family's name appended, so they change with
 * the family. Room queries share one filter that treats room 0 as all rooms and a floor as
 * covering its rooms.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The current family's tables, and the app's settings.
 */
public class StorageHelper {
    private static final String SP_NAME = "app_setting";

    /**
     * Reads the helper on each call, so after a family switch the next query goes to the new
     * database.
     */
    private static <T, ID> Dao<T, ID> dao(Class<T> clazz) throws SQLException {
        return EDBHelperManger.getInstance().getHelper().getDao(clazz);
    }

    private static SharedPreferences sp() {
        return EAppUtils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // 每个家庭各自的设置
    private static String familyKey(String key) {
        // Example: "phone_b" with the family "Home" becomes "phone_b_Home"; the current family is
        // read from settings on each call.
        return key + "_" + readCurrentFamilyGlobal().name;
    }

    /**
     * On SQLException the stack trace is printed and an empty list is returned, so callers can't
     * tell a failure from an empty table.
     */
    private static <T> List<T> queryAll(Class<T> clazz) {
        try {
            return dao(clazz).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Inserts when no row has the object's id and updates that row otherwise; returns false only
     * when OrmLite throws.
     */
    private static <T> boolean createOrUpdate(Class<T> clazz, T data) {
        try {
            dao(clazz).createOrUpdate(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Room 0 stands for all rooms; a floor holds its own items and those of its rooms.
     */
    private static boolean inRoom(int itemRoomId, int roomId, boolean roomIsFloor) {
        // Example: with room 5 on floor 3, a query for 3 keeps the items of rooms 3 and 5, a query
        // for 5 keeps only the items of room 5, and a query for 0 keeps all items.
        return roomId == 0 || itemRoomId == roomId
                || (roomIsFloor && FloorManageHelper.isSameFloor(itemRoomId, roomId));
    }

    //==================== 设备 ====================
    public static void devQueryAll(List<DeviceInfo> list) {
        // Clears the caller's list first, so it ends up holding exactly the table's rows, or
        // nothing when the query fails.
        list.clear();
        list.addAll(queryAll(DeviceInfo.class));
    }

    public static List<DeviceInfo> devQueryByRoom(int roomId) {
        List<DeviceInfo> list = new ArrayList<>();
        devQueryByRoom(roomId, list);
        return list;
    }

    public static void devQueryByRoom(int roomId, List<DeviceInfo> list) {
        devQueryAll(list);
        boolean roomIsFloor = FloorManageHelper.isFloor(roomId);
        list.removeIf(dev -> !inRoom(dev.roomId, roomId, roomIsFloor));
    }

    public static DeviceInfo devQueryById(String did) {
        try {
            // Null when no row has this did or when the query fails.
            return StorageHelper.<DeviceInfo, String>dao(DeviceInfo.class).queryForId(did);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean devUpdate(DeviceInfo dev) {
        return devUpdate(dev, false);
    }

    /**
     * A silent save posts no EventDevChange.
     */
    public static boolean devUpdate(DeviceInfo dev, boolean silent) {
        boolean ok = createOrUpdate(DeviceInfo.class, dev);
        // Posted only after a successful save; a failed save posts nothing, whichever flag is set.
        if (ok && !silent) {
            EventBus.getDefault().post(new EventDevChange());
        }
        return ok;
    }

    public static void sortDevAll(List<DeviceInfo> list) {
        list.sort(Comparator.comparingInt(dev -> dev.orderInAll));
    }

    /**
     * Sub-units ("G_1", "G_2") follow their gateway "G".
     */
    public static void sortAc(List<DeviceInfo> list) {
        // Ties on orderInAll fall back to the text order of did, where "G" sorts before "G_1"
        // because a prefix comes first.
        list.sort(Comparator.<DeviceInfo>comparingInt(dev -> dev.orderInAll).thenComparing(dev -> dev.did));
    }

    //==================== 分组 ====================
    public static List<FixedGroupInfo> groupQueryAll() {
        return queryAll(FixedGroupInfo.class);
    }

    public static List<FixedGroupInfo> groupQueryByRoomId(int roomId) {
        List<FixedGroupInfo> list = groupQueryAll();
        boolean roomIsFloor = FloorManageHelper.isFloor(roomId);
        list.removeIf(group -> !inRoom(group.roomId, roomId, roomIsFloor));
        return list;
    }

    public static boolean groupCreateOrUpdate(FixedGroupInfo group) {
        boolean ok = createOrUpdate(FixedGroupInfo.class, group);
        if (ok) {
            EventBus.getDefault().post(new EventGroupChange());
        }
        return ok;
    }

    //==================== 房间 & 场景 ====================
    public static void roomQueryAllFloor(Context context, List<RoomInfo> list) {
        // Fills in every row, rooms and floors alike, with no filtering.
        list.clear();
        list.addAll(queryAll(RoomInfo.class));
    }

    public static void roomCreateDefault() {
        try {
            // createIfNotExists leaves an existing row 0 untouched, so calling this again keeps
            // that row's current name.
            StorageHelper.<RoomInfo, Integer>dao(RoomInfo.class)
                    .createIfNotExists(new RoomInfo(0, EAppUtils.getString(R.string.room_default_name)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static int readCurrentFloorRoomId() {
        // Per-family setting; 0 when unset, which RoomCacheHelper treats as the whole home.
        return sp().getInt(familyKey("current_floor_room_id"), 0);
    }

    public static void queryRoomSceneAll(List<RoomSceneInfo> list) {
        list.clear();
        list.addAll(queryAll(RoomSceneInfo.class));
    }

    public static boolean updateRoomScene(RoomSceneInfo scene) {
        return createOrUpdate(RoomSceneInfo.class, scene);
    }

    public static void queryDevScene(String did, List<DeviceSceneInfo> list) {
        list.clear();
        try {
            // Matches the "did" column of DeviceSceneInfo; the list stays empty when the query
            // fails.
            list.addAll(dao(DeviceSceneInfo.class).queryForEq("did", did));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean createOrUpdateDevScene(DeviceSceneInfo scene) {
        return createOrUpdate(DeviceSceneInfo.class, scene);
    }

    public static void deleteDevSceneById(int rowId) {
        try {
            // Deletes by the generated rowId; an id with no row deletes nothing.
            StorageHelper.<DeviceSceneInfo, Integer>dao(DeviceSceneInfo.class).deleteById(rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //==================== 设置 ====================
    public static FamilyBean readCurrentFamilyGlobal() {
        // A global key, not a per-family one, since familyKey itself depends on it; when nothing
        // is saved, a new FamilyBean is returned.
        FamilyBean family = JSON.parseObject(sp().getString("current_family", null), FamilyBean.class);
        return family == null ? new FamilyBean() : family;
    }

    public static void saveCurrentFamilyGlobal(FamilyBean family) {
        sp().edit().putString("current_family", JSON.toJSONString(family)).apply();
    }

    /**
     * True on a phone whose family came from a share: it does not upload to the cloud.
     */
    public static boolean isPhoneB() {
        // Per-family flag that stays false until applySingle sets it for the family it imports
        // into.
        return sp().getBoolean(familyKey("phone_b"), false);
    }

    public static void savePhoneB(boolean phoneB) {
        sp().edit().putBoolean(familyKey("phone_b"), phoneB).apply();
    }

    /**
     * The cloud region, filling "app-service-%s"; it may carry a port.
     */
    public static String readRegion() {
        // A global setting shared by all families; "us" when none is saved.
        return sp().getString("region", "us");
    }

    public static CloudShareHelper.DidTokenBean readGatewayDidToken() {
        // A per-family pair, each value empty when unset, saved together by saveGatewayDidToken.
        return new CloudShareHelper.DidTokenBean(sp().getString(familyKey("gateway_did"), ""),
                sp().getString(familyKey("gateway_token"), ""));
    }

    public static void saveGatewayDidToken(String did, String token) {
        sp().edit().putString(familyKey("gateway_did"), did).putString(familyKey("gateway_token"), token).apply();
    }
}
