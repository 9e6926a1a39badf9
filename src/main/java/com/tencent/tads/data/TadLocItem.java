/*
 * Holds one channel's index as parallel arrays, where position i of oids, uoids and serverData
 * describes the same order. It is built from an lview answer and stored inside the splash cache
 * through Parcelable. The parcel constructor must read the fields in exactly the order
 * writeToParcel writes them, or every later field of the cache file is misread.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash index of a channel: the orders it plays in turn (oids, with their uoids, server data and
 * play-time ranges at the same index), its location and the request that gave it.
 */
public class TadLocItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new LocItemCreator();

    private String loc;
    private String requestId;
    private String channelServerData;
    private String[] oids;
    private String[] uoids;
    private String[] serverData;
    /**
     * Starts empty so the getter and writeToParcel never see null; the constructor replaces it
     * only with a non-null list.
     */
    private List<List<String>> effectTimes = new ArrayList<List<String>>();

    public TadLocItem(String loc, String requestId, String channelServerData, String[] oids, String[] uoids,
                      String[] serverData, List<List<String>> effectTimes) {
        this.loc = loc;
        this.requestId = requestId;
        this.channelServerData = channelServerData;
        this.oids = oids;
        this.uoids = uoids;
        this.serverData = serverData;
        if (effectTimes != null) {
            this.effectTimes = effectTimes;
        }
    }

    TadLocItem(Parcel in) {
        loc = in.readString();
        requestId = in.readString();
        channelServerData = in.readString();
        oids = in.createStringArray();
        uoids = in.createStringArray();
        serverData = in.createStringArray();
        // The count written first tells how many lists follow, and each list of play-time strings
        // is read back as its own ArrayList.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            effectTimes.add(in.createStringArrayList());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loc);
        dest.writeString(requestId);
        dest.writeString(channelServerData);
        dest.writeStringArray(oids);
        dest.writeStringArray(uoids);
        dest.writeStringArray(serverData);
        dest.writeInt(effectTimes.size());
        for (List<String> times : effectTimes) {
            dest.writeStringList(times);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLoc() {
        return loc;
    }

    public String getRequestId() {
        return requestId;
    }

    public String[] getOidArray() {
        return oids;
    }

    public String[] getUoidArray() {
        return uoids;
    }

    /** The server data of the order at index i, "" past the end. */
    public String getServerDataAt(int i) {
        // Guards both a null array and an index past its end, so a server-data list shorter than
        // oids gives "" for the orders it lacks; with two entries, index 2 gives "".
        return serverData != null && i >= 0 && i < serverData.length ? serverData[i] : "";
    }

    /** The server data of the first order. */
    public String getServerData() {
        return getServerDataAt(0);
    }

    public String getChannelServerData() {
        return channelServerData;
    }

    /**
     * Returns the live list, so a caller's changes show up in the cached index.
     */
    public List getEffectTimeArrayList() {
        return effectTimes;
    }

    @Override
    public String toString() {
        return "TadLocItem[loc=" + loc + ", oids=" + java.util.Arrays.toString(oids) + "]";
    }
}
