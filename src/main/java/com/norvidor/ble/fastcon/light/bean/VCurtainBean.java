/*
 * Parcelable holder with no fields: its parcel form carries no data, and createFromParcel builds a
 * fresh instance without reading anything.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A curtain's travel limit, kept in the device's extend info.
 */
public class VCurtainBean implements Parcelable {

    public VCurtainBean() {
    }

    /**
     * Writes nothing, which matches createFromParcel reading nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VCurtainBean> CREATOR = new Creator<VCurtainBean>() {
        @Override
        public VCurtainBean createFromParcel(Parcel in) {
            return new VCurtainBean();
        }

        @Override
        public VCurtainBean[] newArray(int size) {
            return new VCurtainBean[size];
        }
    };
}
