/*
 * Carries a device's extra settings, a list of VGroupBean entries and an optional VCurtainBean,
 * across Android components as a Parcel. The Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DevExtendInfoBean implements Parcelable {

    public List<VGroupBean> vGroups    = new ArrayList<>();
    public VCurtainBean curtainLimit = null;

    /**
     * Reads the typed list first, then the curtain object, matching writeToParcel; changing one
     * order without the other misreads the data.
     */
    protected DevExtendInfoBean(Parcel in) {
        vGroups = in.createTypedArrayList(VGroupBean.CREATOR);
        curtainLimit = in.readParcelable(VCurtainBean.class.getClassLoader());
    }

    /**
     * Copies the given elements into the bean's own list; a null argument leaves the list empty.
     */
    public DevExtendInfoBean(List<VGroupBean> vGroups) {
        super();
        if (vGroups != null) {
            this.vGroups.addAll(vGroups);
        }
    }

    public DevExtendInfoBean(){
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(vGroups);
        dest.writeParcelable(curtainLimit, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevExtendInfoBean> CREATOR = new Creator<DevExtendInfoBean>() {
        @Override
        public DevExtendInfoBean createFromParcel(Parcel in) {
            return new DevExtendInfoBean(in);
        }

        @Override
        public DevExtendInfoBean[] newArray(int size) {
            return new DevExtendInfoBean[size];
        }
    };


}
