/*
 * Row of fixedGroupTable that describes a group by kind, name, room and member dids. The kind
 * picks the device type used when commands are sent to the group, and the object can also travel
 * as a parcel.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A fixed group of devices. kind: 1 lights, 2 curtains, 3 switches, 4 panels, 5 sensors, 6 gateways.
 */
@DatabaseTable(tableName = "fixedGroupTable")
public class FixedGroupInfo implements Parcelable {
    /**
     * Assigned by the caller, not generated, so createOrUpdate with an existing fixedId replaces
     * that group; BLEControlHelper also passes this id as the group address.
     */
    @DatabaseField(id = true)
    public int fixedId;
    @DatabaseField
    public int kind;
    @DatabaseField
    public String name;
    @DatabaseField
    public int roomId;
    /**
     * Stored as one serialized blob rather than as a table, so SQL cannot query the members by
     * did.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> containDidList = new ArrayList<>();

    public FixedGroupInfo() {
    }

    protected FixedGroupInfo(Parcel in) {
        fixedId = in.readInt();
        kind = in.readInt();
        name = in.readString();
        roomId = in.readInt();
        containDidList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fixedId);
        dest.writeInt(kind);
        dest.writeString(name);
        dest.writeInt(roomId);
        dest.writeStringList(containDidList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FixedGroupInfo> CREATOR = new Creator<FixedGroupInfo>() {
        @Override
        public FixedGroupInfo createFromParcel(Parcel in) {
            return new FixedGroupInfo(in);
        }

        @Override
        public FixedGroupInfo[] newArray(int size) {
            return new FixedGroupInfo[size];
        }
    };
}
