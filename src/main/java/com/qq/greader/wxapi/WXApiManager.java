/*
 * Keeps one IWXAPI per process, registered with APP_ID when the singleton is built, and shares a
 * ShareInfo to a WeChat chat or to Moments. Both paths build their message in send. When there is
 * no web URL and the source URL names an existing local file, an image message is sent; otherwise
 * a web page with a title and summary is sent. The thumbnail is added whenever ShareInfo has an
 * image.
 */
package com.qq.greader.wxapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.share.ShareInfo;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 微信分享入口：一个进程一个注册到微信的 IWXAPI
 */
public class WXApiManager {

    public static final String APP_ID = "YOUR_WX_APP_ID";

    private static WXApiManager instance;

    private final IWXAPI api;

    private WXApiManager(Context context) {
        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        // Registration happens once per process, because the singleton is built only once.
        api.registerApp(APP_ID);
    }

    public static synchronized WXApiManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the singleton holds no activity.
            instance = new WXApiManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isWXinstalled() {
        return api.isWXAppInstalled();
    }

    /** 朋友圈分享要求的微信版本 */
    public boolean isWXsupportApi() {
        // Moments needs a WeChat API level of at least TIMELINE_SUPPORTED_SDK_INT. This method
        // only reports the level; the share methods do not check it.
        return api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    public void shareWebPageToWXFriendCircle(Activity activity, ShareInfo info) {
        send(info, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareWebPageToWXFriend(Activity activity, ShareInfo info) {
        send(info, SendMessageToWX.Req.WXSceneSession);
    }

    /** 没有选定小程序时按网页分享给好友 */
    public void shareToWXApp(Activity activity, ShareInfo info) {
        // Shares only when no mini program is chosen (NONE), and then as a web page to a chat.
        if (info.getWxShareEnum() == WXAppShareConfig.WXAppShareEnum.NONE) {
            shareWebPageToWXFriend(activity, info);
        }
    }

    /** 没有链接而原文是本地图片时分享图片，否则分享网页 */
    private void send(ShareInfo info, int scene) {
        WXMediaMessage msg;
        String source = info.getSourceUrl();
        // A null or empty web URL, together with an existing local file, selects an image share.
        if (TextUtils.isEmpty(info.getWebUrl()) && source != null && new File(source).exists()) {
            WXImageObject image = new WXImageObject();
            image.imagePath = source;
            msg = new WXMediaMessage(image);
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = info.getWebUrl();
            msg = new WXMediaMessage(page);
            msg.title = info.getTitle();
            msg.description = info.getSummary();
        }
        if (info.getImage() != null) {
            msg.setThumbImage(info.getImage());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each transaction string differ from one millisecond to the next.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
