/*
 * Sorts category id strings into three groups and maps them to numeric ids. getCategoryName checks
 * three fixed sets and returns a key string for the group holding the id, or null; hasCategory is
 * true exactly when that key is non-null. getCategoryId is independent of the sets: it parses the
 * string and looks it up in a fixed switch, returning 0 for anything unmatched or unparseable.
 */
package com.qq.reader.common.utils;

import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PnCategoryUtils {


    /**
     * Lookups compare exact strings, so "020010" or " 20010" are not found even though they would
     * parse to a listed number.
     */
    private static Set<String> boyCids = new HashSet<String>(Arrays.asList("20010","20065","20014","20032","20001","20028","20050","20076","20059","20019","20054","20005","20037","20042"));
    private static Set<String> pubCids = new HashSet<String>(Arrays.asList("13400","13700","14500","30001","14400","14300","13100","13200","14100"));
    /**
     * "30001" is in this set and in pubCids; because getCategoryName tests girlCids before
     * pubCids, it always yields the girl key.
     */
    private static Set<String> girlCids = new HashSet<String>(Arrays.asList("30031","30013","30001","30050","30036","30020","30008","30042","30078"));

    public static String getCidsKey() {
        return "cids";
    }

    /**
     * Ids that are in a set but have no case in the switch, such as "20076" and "30078", return 0
     * here even though hasCategory is true for them.
     */
    public static long getCategoryId(String cid) {
        long catogoryId = 0;
        try {
            // A null or non-numeric cid makes parseInt throw NumberFormatException, which is
            // logged and leaves the result at 0.
            switch (Integer.parseInt(cid)) {
            case 20010:
                catogoryId = 10487;
                break;
            case 20065:
                catogoryId = 10550;
                break;
            case 20014:
                catogoryId = 10494;
                break;
            case 20032:
                catogoryId = 10523;
                break;
            case 20001:
                catogoryId = 10472;
                break;
            case 20028:
                catogoryId = 10515;
                break;
            case 20050:
                catogoryId = 10558;
                break;
            case 20059:
                catogoryId = 10501;
                break;
            case 20019:
                catogoryId = 10507;
                break;
            case 20054:
                catogoryId = 10529;
                break;
            case 20005:
                catogoryId = 10480;
                break;
            case 20037:
                catogoryId = 10534;
                break;
            case 20042:
                catogoryId = 10542;
                break;
            case 30001:
                catogoryId = 10430;
                break;
            case 30031:
                catogoryId = 10444;
                break;
            case 30036:
                catogoryId = 10465;
                break;
            case 30013:
                catogoryId = 10423;
                break;
            case 30050:
                catogoryId = 10451;
                break;
            case 30020:
                catogoryId = 10416;
                break;
            case 30008:
                catogoryId = 10437;
                break;
            case 30042:
                catogoryId = 10458;
                break;
            case 13400:
                catogoryId = 10392;
                break;
            case 13700:
                catogoryId = 10404;
                break;
            case 14500:
                catogoryId = 10412;
                break;
            case 14400:
                catogoryId = 10408;
                break;
            case 14300:
                catogoryId = 10388;
                break;
            case 13100:
                catogoryId = 10384;
                break;
            case 13200:
                catogoryId = 10396;
                break;
            case 14100:
                catogoryId = 10400;
                break;
            }
        }catch(Exception e){
            Logger.e("Error",e.getMessage());
        }
        return catogoryId;
    }
    
    public static boolean hasCategory(String cid) {
        // TextUtils.isEmpty treats null as empty, so any id outside all three sets gives false.
        return !TextUtils.isEmpty(getCategoryName(cid));
    }    

    public static String getCategoryName(String cid) {
        String key = null;
        try {
            // HashSet.contains accepts null, so a null cid falls through every branch and null is
            // returned.
            if (boyCids.contains(cid)) {
                key = "pn_operation_category_boy";
            } else if (girlCids.contains(cid)) {
                key = "pn_operation_category_girl";
            } else if (pubCids.contains(cid)) {
                key = "pn_operation_category_pub";
            }
        } catch (Exception e) {
            Logger.e("Error",e.getMessage());
        }
        return key;
    }

}
