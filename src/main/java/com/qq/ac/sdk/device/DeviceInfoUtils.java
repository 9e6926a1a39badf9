/*
 * Looks up a device identifier and the app's version name, caching each in a static field so later
 * calls skip the system lookups. The identifier is tried in memory first, then in the private
 * "Comic-data" preferences, then from the telephony service if the phone-state permission is
 * granted. A non-empty result from the telephony service is written back to those preferences, so
 * it survives a process restart.
 */
package com.qq.ac.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfoUtils {
    private static String cachedVersionName;
    private static String cachedImei ="";
    private static String imeiKey ="imei_key_value";

	public static String getImei(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        // Mode 0 is MODE_PRIVATE, the same file and mode used when writing below.
        cachedImei = context.getSharedPreferences("Comic-data", 0).getString(imeiKey, "");
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        String imei = "";
        if (!TextUtils.isEmpty(imei)) {
            cachedImei = imei;
            return imei;
        }
        boolean hasPermission = context.checkCallingOrSelfPermission(
                android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null; TextUtils.isEmpty treats null like an empty string, so
            // a null result falls through to the empty return.
            imei = tm.getDeviceId();
        }
        if (!TextUtils.isEmpty(imei)) {
            final SharedPreferences pref = context.getSharedPreferences("Comic-data",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();
            editor.putString(imeiKey, imei);
            // commit writes synchronously, so the stored value is on disk before the method
            // returns.
            editor.commit();
            cachedImei = imei;
            return imei;
        }
        // An empty result is left in the cache, and the first check treats empty as missing, so
        // each later call rereads preferences and asks the telephony service again.
        imei = "";
        cachedImei = imei;
        return imei;
    }

    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            cachedVersionName = info.versionName;
            return cachedVersionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup is not cached, so the next call tries again; a null versionName is
        // returned as null and is likewise retried.
        return "";
    }

}
