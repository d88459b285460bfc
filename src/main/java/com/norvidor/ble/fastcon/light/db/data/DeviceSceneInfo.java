/*
 * Row of deviceSceneTable that links a device did to a command for one scene. ShareDataHelper
 * collects these rows per device through StorageHelper.queryDevScene and copies them between
 * phones; the rows can also travel as parcels.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The command a device (or a panel key, btnIndex >= 0) runs in a scene.
 */
@DatabaseTable(tableName = "deviceSceneTable")
public class DeviceSceneInfo implements Parcelable {
    /**
     * Generated on insert, but allowGeneratedIdInsert lets a nonzero rowId set in the object be
     * stored as it is, which keeps the ids of shared rows when ShareDataHelper inserts them.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int rowId;
    @DatabaseField
    public int sceneId;
    /**
     * The column takes the field's name, and queryDevScene filters on "did", so renaming this
     * field breaks that query.
     */
    @DatabaseField
    public String did;
    @DatabaseField
    public String command;
    @DatabaseField
    public int btnIndex;

    public DeviceSceneInfo() {
    }

    public DeviceSceneInfo(int sceneId, String did, String command, int btnIndex) {
        this.sceneId = sceneId;
        this.did = did;
        this.command = command;
        this.btnIndex = btnIndex;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    protected DeviceSceneInfo(Parcel in) {
        rowId = in.readInt();
        sceneId = in.readInt();
        did = in.readString();
        command = in.readString();
        btnIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeInt(sceneId);
        dest.writeString(did);
        dest.writeString(command);
        dest.writeInt(btnIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceSceneInfo> CREATOR = new Creator<DeviceSceneInfo>() {
        @Override
        public DeviceSceneInfo createFromParcel(Parcel in) {
            return new DeviceSceneInfo(in);
        }

        @Override
        public DeviceSceneInfo[] newArray(int size) {
            return new DeviceSceneInfo[size];
        }
    };
}
