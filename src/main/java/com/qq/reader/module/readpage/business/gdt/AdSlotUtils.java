/*
 * Picks splash, insert and tail ads from the ad list service and decides whether a splash or
 * insert ad may show now. Each getter takes the first item of its list. The splash and insert
 * getters read showFrequency and tencentAdId from the item's extra info, treat "0" as switched off
 * and convert the frequency to milliseconds. For a START_SPLASH event they compare that frequency
 * with the stored time of the last showing. recordSplashShown writes the splash time, so the
 * splash throttle only moves forward when it is called.
 */
package com.qq.reader.module.readpage.business.gdt;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;

import java.util.List;

public class AdSlotUtils {
    /**
     * Slot names in the order GdtAdManager parses and configures them; each one becomes a key in
     * both ad maps and in the position table.
     */
    public static final String[] SLOTS = {"whole", "bottom", "tail"};

    // 得到开屏广告
    public static AdvItem getSplashAd(String eventFrom) {
        AdvItem ad = null;
        List<AdvItem> adItems = AdvManager.getInstance(ReaderApplication.getApplicationImp()).getAdvList("204106");
        if(adItems.size() > 0) {
            ad = adItems.get(0);
            String tencentAdId = ad.getExtInfo("tencentAdId");
            String showFrequency = ad.getExtInfo("showFrequency");
            if ("0".equalsIgnoreCase(showFrequency)) {
                return null;
            }

            // Parsing runs before the event check, so the ad id is written onto the item even when
            // no throttling applies.
            long frequency = parseFrequency(showFrequency);
            ad.setAdId(parseAdId(tencentAdId));

            if (eventFrom.equals("START_SPLASH")) {
                long lastSplashTime = AppConfig.AdRecord.getLastSplashTime();
                // With showFrequency "3600", the ad is returned only once 3,600,000 ms have passed
                // since the last recorded showing.
                if (System.currentTimeMillis() - lastSplashTime >= frequency) {
                    return ad;
                }
            } else {
                return ad;
            }
        }
        return null;
    }

    public static long parseFrequency(String showFrequency) {
        long frequency;
        try {
            // The config gives seconds, possibly fractional: "1.5" gives 1500 ms after the long
            // cast. A null or non-numeric value throws and falls through to the default.
            frequency = (long)(Float.parseFloat(showFrequency) * 1000f);
        } catch (Exception e) {
            e.printStackTrace();
            frequency = 24 * 3600 * 1000; // 解析失败时默认为一天
        }
        return frequency;
    }

    private static long parseAdId(String tencentAdId) {
        long adId;
        try {
            // A missing or non-numeric id gives 0.
            adId = Long.parseLong(tencentAdId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            adId = 0;
        }
        return adId;
    }

    /**
     * Same flow as getSplashAd, but it uses its own list and is throttled by the last insert time.
     */
    public static AdvItem getInsertAd(String eventFrom) {
        AdvItem ad = null;
        List<AdvItem> adItems = AdvManager.getInstance(ReaderApplication.getApplicationImp()).getAdvList("204215");
        if(adItems.size() > 0) {
            ad = adItems.get(0);
            String tencentAdId = ad.getExtInfo("tencentAdId");
            String showFrequency = ad.getExtInfo("showFrequency");
            if ("0".equalsIgnoreCase(showFrequency)) {
                return null;
            }

            long frequency = parseFrequency(showFrequency);
            ad.setAdId(parseAdId(tencentAdId));

            if (eventFrom.equals("START_SPLASH")) {
                long lastInsertTime = AppConfig.AdRecord.getLastInsertTime();
                if (System.currentTimeMillis() - lastInsertTime >= frequency) {
                    return ad;
                }
            } else {
                return ad;
            }
        }
        return null;
    }

    public static void recordSplashShown() {
        AppConfig.AdRecord.setLastSplashTime(System.currentTimeMillis());
    }

    /**
     * Returns the first tail ad as is, with no frequency check and no id parsing.
     */
    public static AdvItem getTailAd() {
        AdvItem ad = null;
        List<AdvItem> adItems = AdvManager.getInstance(ReaderApplication.getApplicationImp()).getAdvList("204220");
        if(adItems.size() > 0) {
            ad = adItems.get(0);
            return ad;
        }
        return null;
    }
}
