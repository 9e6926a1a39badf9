package com.ixlefen.ywlogin;

/**
 * The addresses of the account server. Its root is the app's one server setting, the system property
 * "reader.server" (the local stand-in during runs and tests), with the SDK's paths under "ywlogin/".
 */
public class Urls {

    public static boolean isDebug = false;

    private static String root() {
        String root = System.getProperty("reader.server", "http://127.0.0.1:8123/");
        return (root.endsWith("/") ? root : root + "/") + "ywlogin/";
    }

    public static void initURL(HostType hostType) {
        isDebug = hostType == HostType.TEST;
    }

    /** password login */
    public static String getPwdLoginUrl() {
        return root() + "login/pwd";
    }

    /** login after an image or slider check */
    public static String getVerifyLoginUrl() {
        return root() + "login/verify";
    }

    /** sms check: send the code */
    public static String getSmsVerifyCodeUrl() {
        return root() + "verify/sms/send";
    }

    /** sms check: submit the code */
    public static String getSmsVerifyLoginUrl() {
        return root() + "verify/sms/submit";
    }

    /** phone number + sms code login */
    public static String getPhoneLoginUrl() {
        return root() + "login/phone";
    }

    /** visitor login */
    public static String getVisitorLoginUrl() {
        return root() + "login/visitor";
    }

    /** QQ connect login */
    public static String getQQConnectLoginUrl() {
        return root() + "login/qqconnect";
    }

    /** register */
    public static String getRegisterUrl() {
        return root() + "register";
    }

    /** image check code */
    public static String getValidateCodeUrl() {
        return root() + "verify/image";
    }

    /** send a phone code */
    public static String getSendPhoneCodeUrl() {
        return root() + "phone/sendcode";
    }

    /** does an account exist */
    public static String getAccountExistUrl() {
        return root() + "account/check";
    }

    /** send the activation mail again */
    public static String getResendEmailUrl() {
        return root() + "email/resend";
    }

    /** phone area codes */
    public static String getPhoneAreaUrl() {
        return root() + "phone/area";
    }

    /** QQ native login */
    public static String getQQNativeLoginUrl() {
        return root() + "login/qq";
    }

    /** WeChat login */
    public static String getWeixinLoginUrl() {
        return root() + "login/weixin";
    }

    /** check a stored login */
    public static String getCheckLoginUrl() {
        return root() + "login/check";
    }

    /** check a stored login with an auto-login key */
    public static String getAutoCheckLoginUrl() {
        return root() + "login/autocheck";
    }

    /** logout */
    public static String getLogoutUrl() {
        return root() + "logout";
    }

    /** WeChat login by code */
    public static String getWeixinCodeLoginUrl() {
        return root() + "login/weixincode";
    }

    /** settings */
    public static String getSettingsUrl() {
        return root() + "settings";
    }

    /** operator one-tap login */
    public static String getPhoneAutoLoginUrl() {
        return root() + "login/operator";
    }

    private static String page(String path, int loginLocation, int buttonLocation) {
        return root() + path + "?loginLocation=" + loginLocation + "&buttonLocation=" + buttonLocation;
    }

    public static String getLoginUrl(int loginLocation, int buttonLocation) {
        return page("web/login", loginLocation, buttonLocation);
    }

    public static String getCodeLoginUrl(int loginLocation, int buttonLocation) {
        return page("web/codelogin", loginLocation, buttonLocation);
    }

    public static String getCheckAccountUrl(int loginLocation, int buttonLocation) {
        return page("web/checkaccount", loginLocation, buttonLocation);
    }

    public static String getThirdPartyLoginUrl(int loginLocation, int buttonLocation) {
        return page("web/thirdparty", loginLocation, buttonLocation);
    }
}
