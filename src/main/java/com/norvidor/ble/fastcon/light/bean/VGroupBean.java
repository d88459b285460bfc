/*
 * Parcelable holder of one name that is passed between Android components; its parcel form is that
 * single string.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A virtual group (panel key, sensor state) of a device.
 */
public class VGroupBean implements Parcelable {
    public String name;

    /**
     * The no-argument form leaves name null.
     */
    public VGroupBean() {
    }

    public VGroupBean(String name) {
        this.name = name;
    }

    /**
     * Reads the name that writeToParcel writes; both sides must keep the same fields in the same
     * order.
     */
    protected VGroupBean(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VGroupBean> CREATOR = new Creator<VGroupBean>() {
        @Override
        public VGroupBean createFromParcel(Parcel in) {
            return new VGroupBean(in);
        }

        @Override
        public VGroupBean[] newArray(int size) {
            return new VGroupBean[size];
        }
    };
}
