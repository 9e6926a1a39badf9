package com.qq.reader.cservice.adv;

import com.qq.reader.ReaderApplication;

import java.util.List;

/**
 * The red points of the user centre: each ad of its ad bar shows one until the user has seen the
 * ad, and other parts of the app may raise a red point of a type (a new skin list ...), kept in the
 * "adv" preferences under "redPointType." and the type.
 */
public class AdvertisementRedPointHandler {

    /**
     * The ad position of the user centre's ad bar.
     */
    private static final String POSITION_AD_BAR = "103950";

    public static List<AdvItem> getAdvList() {
        return AdvManager.getInstance(ReaderApplication.getApplicationImp()).getAdvList(POSITION_AD_BAR);
    }

    /**
     * The first ad of the ad bar, or null.
     */
    public static AdvItem getRedPointAdv() {
        List<AdvItem> list = getAdvList();
        return list.isEmpty() ? null : list.get(0);
    }

    public static boolean isShowRedPoint(AdvItem adv) {
        return adv != null && adv.getRedPointState() == 1;
    }

    public static void setShowRedPoint(AdvItem adv, boolean show) {
        adv.setRedPointState(show ? 1 : 0);
    }

    /**
     * True when an ad of the ad bar shows its red point, or, with skinList, the skin list's red
     * point is up.
     */
    public static boolean isShowRedPoint(boolean skinList) {
        for (AdvItem adv : getAdvList()) {
            if (isShowRedPoint(adv)) {
                return true;
            }
        }
        return skinList && hasTypeRedPoint("TYPE_SKIN_LIST_UPDATE");
    }

    public static boolean hasTypeRedPoint(String type) {
        return AdvItem.prefs(ReaderApplication.getApplicationImp()).getBoolean("redPointType." + type, false);
    }
}
