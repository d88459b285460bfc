/*
 * Resolves rooms to their floors from fresh room lists in BLEControlHelper, for the room filters
 * in StorageHelper.
 */
package com.norvidor.ble.fastcon.light.helper;

import com.norvidor.ble.fastcon.light.db.data.RoomInfo;

public class FloorManageHelper {

    /**
     * A floor is its own floor; a room without a floor gives null.
     */
    public static RoomInfo getFloorByRoomId(int roomId) {
        RoomInfo room = BLEControlHelper.getInstance().getRoomById(roomId);
        if (room == null || room.isFloor) {
            return room;
        }
        // Example: room 5 with floorId 3 gives room 3, or null when no row 3 exists; a floorId of
        // 0 gives null.
        return room.floorId == 0 ? null : BLEControlHelper.getInstance().getRoomById(room.floorId);
    }

    public static boolean isSameFloor(int roomId, int otherRoomId) {
        RoomInfo floor = getFloorByRoomId(roomId);
        RoomInfo otherFloor = getFloorByRoomId(otherRoomId);
        // Two rooms without a floor are never on the same floor, even when both ids are equal.
        return floor != null && otherFloor != null && floor.getId() == otherFloor.getId();
    }

    public static boolean isFloor(int roomId) {
        RoomInfo room = BLEControlHelper.getInstance().getRoomById(roomId);
        return room != null && room.isFloor;
    }
}
