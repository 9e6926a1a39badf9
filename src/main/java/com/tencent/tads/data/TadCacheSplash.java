package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.SplashHighSpeedFileUtils;
import com.tencent.tads.utility.TadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The splash ads fetched ahead (a preload request): the index of each channel and the orders by
 * uoid, for the day they were fetched. It is kept in the splash data file (AdCacheStore).
 */
public class TadCacheSplash implements Parcelable {
    public static final Parcelable.Creator CREATOR = new SplashCacheCreator();

    private static TadCacheSplash instance;

    private String date;
    private HashMap<String, TadLocItem> locItemMap = new HashMap<String, TadLocItem>();
    private HashMap<String, TadOrder> orderMap = new HashMap<String, TadOrder>();

    public TadCacheSplash() {
    }

    TadCacheSplash(Parcel in) {
        date = in.readString();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            locItemMap.put(in.readString(), (TadLocItem) TadLocItem.CREATOR.createFromParcel(in));
        }
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            orderMap.put(in.readString(), (TadOrder) TadOrder.CREATOR.createFromParcel(in));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(locItemMap.size());
        for (Map.Entry<String, TadLocItem> e : locItemMap.entrySet()) {
            dest.writeString(e.getKey());
            e.getValue().writeToParcel(dest, flags);
        }
        dest.writeInt(orderMap.size());
        for (Map.Entry<String, TadOrder> e : orderMap.entrySet()) {
            dest.writeString(e.getKey());
            e.getValue().writeToParcel(dest, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The cache this process uses: the last one saved, else the one in the data file. */
    public static synchronized TadCacheSplash getInstance() {
        if (instance == null) {
            instance = fromCache();
            if (instance == null) {
                instance = new TadCacheSplash();
            }
        }
        return instance;
    }

    public static synchronized void setInstance(TadCacheSplash cache) {
        instance = cache;
    }

    /** Reads the data file; null when there is none or it can't be read. */
    public static TadCacheSplash fromCache() {
        byte[] data = SplashHighSpeedFileUtils.readTadCacheSplashByte();
        if (data == null || data.length == 0) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return (TadCacheSplash) CREATOR.createFromParcel(parcel);
        } catch (Throwable e) {
            SLog.e("TadCacheSplash", "fromCache error.", e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public byte[] toBytes() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** Stamps the cache with the day it was fetched for. */
    public void prepare() {
        date = TadUtil.getTodayDate();
    }

    public void reset() {
        locItemMap.clear();
        orderMap.clear();
        date = null;
    }

    /** The uoids and oids that the index holds for the given day ("uoids", "oids"); empty for another day. */
    public Map<String, ArrayList<String>> getOrdersByDate(String day) {
        Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        if (day == null || !day.equals(date)) {
            return map;
        }
        ArrayList<String> uoids = new ArrayList<String>();
        ArrayList<String> oids = new ArrayList<String>();
        for (TadLocItem item : locItemMap.values()) {
            String[] u = item.getUoidArray();
            String[] o = item.getOidArray();
            for (int i = 0; u != null && i < u.length; i++) {
                uoids.add(u[i]);
                oids.add(o != null && i < o.length ? o[i] : "");
            }
        }
        map.put("uoids", uoids);
        map.put("oids", oids);
        return map;
    }

    public HashMap<String, TadLocItem> getLocItemMap() {
        return locItemMap;
    }

    public void setLocItemMap(HashMap<String, TadLocItem> map) {
        locItemMap = map == null ? new HashMap<String, TadLocItem>() : map;
    }

    public HashMap<String, TadOrder> getOrderMap() {
        return orderMap;
    }

    public void setOrderMap(HashMap<String, TadOrder> map) {
        orderMap = map == null ? new HashMap<String, TadOrder>() : map;
    }
}
