/*
 * Row of roomSceneTable for one scene of a room; createDefaultRoomScene adds the type 0 row, and
 * device scene rows name a scene by its sceneId.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A scene of a room. Type 0 is the room's default scene.
 */
@DatabaseTable(tableName = "roomSceneTable")
public class RoomSceneInfo implements Parcelable {
    /**
     * A new scene keeps 0 here and gets its id from the database on insert, and OrmLite writes
     * that id back into the object; allowGeneratedIdInsert keeps a nonzero id that comes with
     * shared data.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int sceneId;
    @DatabaseField
    public int type;
    @DatabaseField
    public int roomId;
    @DatabaseField
    public String name;

    public RoomSceneInfo() {
    }

    /**
     * The field order must match writeToParcel.
     */
    protected RoomSceneInfo(Parcel in) {
        sceneId = in.readInt();
        type = in.readInt();
        roomId = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sceneId);
        dest.writeInt(type);
        dest.writeInt(roomId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoomSceneInfo> CREATOR = new Creator<RoomSceneInfo>() {
        @Override
        public RoomSceneInfo createFromParcel(Parcel in) {
            return new RoomSceneInfo(in);
        }

        @Override
        public RoomSceneInfo[] newArray(int size) {
            return new RoomSceneInfo[size];
        }
    };
}
