package com.tencent.adcore.data;

/**
 * An ad's "open the advertiser's app" setting: whether it may open the app, by which scheme URL,
 * and the app's package.
 */
public class AdCoreItem {
    private boolean openAppEnable;
    private String openAppScheme;
    private String openAppPackage;

    public boolean isOpenAppEnable() {
        return openAppEnable;
    }

    public void setOpenAppEnable(boolean openAppEnable) {
        this.openAppEnable = openAppEnable;
    }

    public String getOpenAppScheme() {
        return openAppScheme;
    }

    public void setOpenAppScheme(String openAppScheme) {
        this.openAppScheme = openAppScheme;
    }

    public String getOpenAppPackage() {
        return openAppPackage;
    }

    public void setOpenAppPackage(String openAppPackage) {
        this.openAppPackage = openAppPackage;
    }
}
