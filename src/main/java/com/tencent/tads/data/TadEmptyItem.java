package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A slot of the splash index that holds no ad (oid "55"): its exposure is still pinged.
 */
public class TadEmptyItem extends TadPojo {
    public static final Parcelable.Creator CREATOR = new EmptyItemCreator();

    public TadEmptyItem() {
    }

    TadEmptyItem(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "TadEmptyItem[oid=" + oid + ", channel=" + channel + "]";
    }
}
