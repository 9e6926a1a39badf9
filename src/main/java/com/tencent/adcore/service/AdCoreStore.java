package com.tencent.adcore.service;

/**
 * The signed-in account as the host app last told the ad modules (SplashConfigure), sent with ad
 * requests, and the login cookies for the login cookie domain.
 */
public class AdCoreStore {
    private static final AdCoreStore INSTANCE = new AdCoreStore();

    private String uin;
    private String qqAppid;
    private String qqOpenid;
    private String wxUin;
    private int spaFlag;
    private String loginCookie;

    public static AdCoreStore getInstance() {
        return INSTANCE;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getQqAppid() {
        return qqAppid;
    }

    public void setQqAppid(String qqAppid) {
        this.qqAppid = qqAppid;
    }

    public String getQqOpenid() {
        return qqOpenid;
    }

    public void setQqOpenid(String qqOpenid) {
        this.qqOpenid = qqOpenid;
    }

    public String getWxUin() {
        return wxUin;
    }

    public void setWxUin(String wxUin) {
        this.wxUin = wxUin;
    }

    /** 1 when the ad requests ask the server to block SPA ads. */
    public int getSpaFlag() {
        return spaFlag;
    }

    public void setSpaFlag(int spaFlag) {
        this.spaFlag = spaFlag;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }
}
