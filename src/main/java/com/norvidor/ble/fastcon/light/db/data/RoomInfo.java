/*
 * Row of roomInfoTable for a room or a floor; getRoomById and the floor helpers find rows by id
 * through these getters.
 */
package com.norvidor.ble.fastcon.light.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A room or a floor. A room on a floor holds the floor's id in floorId; 0 means no floor.
 */
@DatabaseTable(tableName = "roomInfoTable")
public class RoomInfo {
    /**
     * Assigned, not generated; id 0 is the default room, which StorageHelper treats as all rooms.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public int floorId;
    @DatabaseField
    public boolean isFloor;

    public RoomInfo() {
    }

    public RoomInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
