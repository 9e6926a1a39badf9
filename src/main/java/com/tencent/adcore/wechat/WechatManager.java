/*
 * Holds one process-wide WeChat API object, created lazily from the configured app id and the
 * shared AdCoreUtils context, then registered. getWxApi returns null until setWxAppId has received
 * a non-empty id and a context is available, and isWeixinInstalled reports false in that case.
 */
package com.tencent.adcore.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatManager {
    protected Context mContext;
    protected IWXAPI api;
    protected String appId;

    public static WechatManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static WechatManager INSTANCE = new WechatManager();
    }

    public void setWxAppId(String appId) {
        this.appId = appId;
    }

    public IWXAPI getWxApi() {
        if (mContext == null) {
            mContext = AdCoreUtils.CONTEXT;
        }
        // Created only once; a later setWxAppId call does not replace an existing api object.
        if (api == null && !TextUtils.isEmpty(appId) && mContext != null) {
            api = WXAPIFactory.createWXAPI(mContext, appId);
            api.registerApp(appId);
        }
        SLog.d("WechatManager",
            "getWxApi: " + api
                + ", mContext: " + mContext);
        return api;
    }

    public boolean isWeixinInstalled() {
        IWXAPI wxApi = getWxApi();
        boolean result = false;
        if (wxApi != null) {
            result = wxApi.isWXAppInstalled();
        }
        SLog.d("WechatManager", "isWeixinInstalled: " + result);

        return result;
    }

    /**
     * Returns true with no check, so WechatMiniProgramManager's support branch is never taken.
     */
    public boolean isWXAppSupportAPI() {
        return true;
    }

}
