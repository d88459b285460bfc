/*
 * Picks the room used for scene editing from the per-family setting for the current floor room.
 */
package com.norvidor.ble.fastcon.light.helper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

public class RoomCacheHelper {

    /**
     * The room that scenes are edited in: the current floor room, or the whole home (room 0).
     */
    public static RoomInfo getSceneRoomInfo() {
        RoomInfo room = BLEControlHelper.getInstance().getRoomById(StorageHelper.readCurrentFloorRoomId());
        // The fallback is a new RoomInfo that is not saved as a row; its id 0 makes the room
        // filters take every room.
        return room != null ? room : new RoomInfo(0, EAppUtils.getString(R.string.room_default_name));
    }
}
