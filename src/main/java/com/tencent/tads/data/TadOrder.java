/*
 * Adds the creative and the limits of one order to the fields shared through TadPojo.
 * ResponseHandler fills it from JSON, and the splash cache stores it by uoid through the parcel
 * methods. TadPojo's fields are parceled first, then the ones here in one fixed order that the
 * parcel constructor reads back in the same order. clone gives a copy whose play-time list can be
 * changed without touching the original.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A splash ad order: its creative (image resourceUrl0 or sharpPUrl, video playVid, H5 page
 * resourceUrl1; subType 0 image, 1 video, 2 H5), how long it shows, where a click goes, and its
 * limits (price mode 0 CPM / 1 CPD, views per day, play-time ranges).
 */
public class TadOrder extends TadPojo implements Cloneable {
    public static final Parcelable.Creator CREATOR = new OrderCreator();

    public int subType;
    public String resourceUrl0;
    public String resourceUrl1;
    public String sharpPUrl;
    public String playVid;
    public String videoVid;
    /** seconds */
    public int timelife;
    public int videoTimeLife;
    public int h5TimeLife;
    public int volume;
    public String title;
    public String abstractStr;
    public String url;
    public int openSchemeType;
    public String icon;
    public int logoHeight;
    public int priceMode;
    public int pvLimit;
    public int pvFcs;
    public boolean offlineStopFlag;
    public boolean isFirstPlaySplash;
    /**
     * realPlayType and effectTimeArrayList are not written to the parcel, so an order read back
     * from the cache file has them at 0 and null.
     */
    public int realPlayType;
    public List<String> effectTimeArrayList;

    public TadOrder() {
    }

    /**
     * super must read first, because TadPojo's fields lead the parcel.
     */
    TadOrder(Parcel in) {
        super(in);
        subType = in.readInt();
        resourceUrl0 = in.readString();
        resourceUrl1 = in.readString();
        sharpPUrl = in.readString();
        playVid = in.readString();
        videoVid = in.readString();
        timelife = in.readInt();
        videoTimeLife = in.readInt();
        h5TimeLife = in.readInt();
        volume = in.readInt();
        title = in.readString();
        abstractStr = in.readString();
        url = in.readString();
        openSchemeType = in.readInt();
        icon = in.readString();
        logoHeight = in.readInt();
        priceMode = in.readInt();
        pvLimit = in.readInt();
        pvFcs = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false.
        offlineStopFlag = in.readInt() != 0;
        isFirstPlaySplash = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(subType);
        dest.writeString(resourceUrl0);
        dest.writeString(resourceUrl1);
        dest.writeString(sharpPUrl);
        dest.writeString(playVid);
        dest.writeString(videoVid);
        dest.writeInt(timelife);
        dest.writeInt(videoTimeLife);
        dest.writeInt(h5TimeLife);
        dest.writeInt(volume);
        dest.writeString(title);
        dest.writeString(abstractStr);
        dest.writeString(url);
        dest.writeInt(openSchemeType);
        dest.writeString(icon);
        dest.writeInt(logoHeight);
        dest.writeInt(priceMode);
        dest.writeInt(pvLimit);
        dest.writeInt(pvFcs);
        dest.writeInt(offlineStopFlag ? 1 : 0);
        dest.writeInt(isFirstPlaySplash ? 1 : 0);
    }

    @Override
    public TadOrder clone() {
        try {
            // Object.clone copies every field shallowly; only the list is copied again, since
            // strings and primitives need no copy.
            TadOrder order = (TadOrder) super.clone();
            if (effectTimeArrayList != null) {
                order.effectTimeArrayList = new ArrayList<String>(effectTimeArrayList);
            }
            return order;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Used by toString; names only the fields that identify the order and where it was placed.
     */
    public String describe() {
        return "oid=" + oid + ", uoid=" + uoid + ", subType=" + subType + ", channel=" + channel + ", loc=" + loc;
    }

    @Override
    public String toString() {
        return "TadOrder[" + describe() + "]";
    }
}
