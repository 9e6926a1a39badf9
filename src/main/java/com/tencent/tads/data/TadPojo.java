package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an ad item of the splash index and an order share: where it was chosen and for which request,
 * and whether its exposure was pinged.
 */
public class TadPojo implements Parcelable {
    public String oid;
    public String uoid;
    public String channel;
    public int loid;
    public String loc;
    public String loadId;
    public String requestId;
    public String serverData;
    public boolean isExposured;

    public TadPojo() {
    }

    protected TadPojo(Parcel in) {
        oid = in.readString();
        uoid = in.readString();
        channel = in.readString();
        loid = in.readInt();
        loc = in.readString();
        loadId = in.readString();
        requestId = in.readString();
        serverData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oid);
        dest.writeString(uoid);
        dest.writeString(channel);
        dest.writeInt(loid);
        dest.writeString(loc);
        dest.writeString(loadId);
        dest.writeString(requestId);
        dest.writeString(serverData);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
