/*
 * Runs the common share flow. share() prepares the QQ and Weibo SDK state, stores the caller's
 * callback and asks the ShareInfo to load its data. Ready data goes straight to shareToChannel.
 * Otherwise a loading dialog shows until the ShareDataListener either posts shareToChannel onto
 * the UI thread or sends an error message. shareToChannel dispatches on the share type, records
 * statistics and schedules a message that closes the dialog. Each message ShareHandler handles is
 * also forwarded to the stored callback. The Tencent instance, SDK flag, callback and dialog are
 * static and shared by all calls.
 */
package com.qq.reader.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qq.greader.wxapi.WXApiManager;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.cservice.share.ShareService;
import com.qq.reader.cservice.share.qq.QQShareUtil;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.ShareDialog;
import com.qq.reader.weiboapi.WeiboShareActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Func:通用分享流程
 */
public class ShareHelper {

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first initializes ShareHelper; that thread needs a Looper, normally the main thread, for the
     * dialog and toast work in handleMessage.
     */
    private static final ShareHandler handler = new ShareHandler();

    /**
     * Recreated on every share call and null when creation throws; in that case the QQ and Qzone
     * branches skip the send but still record statistics.
     */
    public static  Tencent tencent;
    /**
     * Set once the Weibo SDK install succeeds, so later calls skip it; a failed install leaves it
     * false and is tried again on the next share.
     */
    public static boolean sdkInstalled = false;

    /***
     * 分享结果回调
     */
    public interface ShareCallback{
        /**
         *
         * @param shareResult handler中的消息类型
         */
        public void onShareResult(int shareResult);
    }

    /***
     * 处理回调消息
     */
    private static class ShareHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 100005 comes from shareToChannel and only closes the loading dialog. 100006 comes
            // from a data load error and also shows a retry toast. Other codes skip the switch and
            // go straight to the callback.
            switch (msg.what){
                case 100005://hide loadingDialog
                    if(loadingDialog != null){
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    break;

                case 100006://show error alert & hide loadingDialog
                    if(loadingDialog != null){
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    CustomToast.makeToast(ReaderApplication
                                    .getApplicationImp(),
                            "出错了，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }

            // Runs for every message, so the callback receives 100005 after a dispatched share and
            // 100006 after a load error.
            if(shareCallback != null){
                shareCallback.onShareResult(msg.what);
            }
        }
    }

    /**
     * Single static slot: each share call overwrites it, and the two-argument overload stores
     * null, so only the latest caller is notified.
     */
    public static ShareCallback shareCallback;

    /**
     * Holds the dialog from the most recent showLoadingDialog call; the handler dismisses
     * whichever one is stored when its message arrives.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Synchronized on the class, as are prepareAndShare and shareToChannel, so concurrent share
     * calls and the dispatch posted to the UI thread run one at a time.
     */
    public  static synchronized void share(Activity activity, ShareInfo info, ShareCallback callback){
        try {
            tencent =  Tencent.createInstance("YOUR_QQ_APP_ID",activity.getApplicationContext());
        }catch (Throwable e){
            tencent = null;
        }

        if(!sdkInstalled){
            try{
                AuthInfo authInfo = new AuthInfo(ReaderApplication.getApplicationImp(), "YOUR_WEIBO_APP_KEY",
                        "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                WbSdk.install(ReaderApplication.getApplicationImp(),authInfo);
                sdkInstalled = true;
            }catch (Throwable e){
                sdkInstalled = false;
            }
        }

        // Stored before the flow starts, so messages scheduled during this share reach this
        // caller's callback.
        shareCallback = callback;
        prepareAndShare(activity, info);
    }

    public  static synchronized void share(Activity activity, ShareInfo info){
        share(activity, info,null);
    }

    public static void showShareDialog(Activity activity,ShareInfo shareInfo,List<Integer> shareList){
        ShareDialog shareDialog = createShareDialog(activity,shareInfo,shareList);
        if(shareDialog != null){
            shareDialog.show();
        }
    }

    /**
     * Returns null for a null activity; otherwise builds the dialog but does not show it.
     */
    public static ShareDialog createShareDialog(Activity activity,ShareInfo shareInfo,List<Integer> shareList){
        if(activity == null){
            return null;
        }
        ShareDialog shareDialog = new ShareDialog(activity,shareInfo, shareList,false);

        return shareDialog;
    }

    /**
     *每次分享前的准备
     * @param activity
     * @param info
     */
    private synchronized static void prepareAndShare(final Activity activity, ShareInfo info){
        // A null activity ends the flow silently, with no dialog and no callback message.
        if(activity == null){
            return;
        }
        //load share data
        boolean isLoaded = info.loadShareData(activity, new ShareInfo.ShareDataListener() {
            // Called by the ShareInfo when asynchronous loading finishes. The share is posted to
            // the UI thread unless the current thread's interrupt flag is set; Thread.interrupted
            // also clears that flag.
            @Override
            public void onLoaded(final ShareInfo info) {
                if(!Thread.interrupted() && activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try{
                                ShareHelper.shareToChannel(activity, info);
                            }catch (Exception e){
                                Logger.e("ShareDialog",e.getMessage());
                            }

                        }
                    });
                }
            }

            @Override
            public void onError() {
                // Routed through the handler, so the dialog is dismissed and the toast shown on
                // the handler's thread.
                handler.sendEmptyMessage(100006);
            }
        });

        // True means the data is ready and the share runs now on the caller's thread. False means
        // the listener finishes the flow later, so a loading dialog covers the wait.
        if(isLoaded){
            shareToChannel(activity, info);
        }else{
            showLoadingDialog(activity);
        }
    }

    private static void showLoadingDialog(Activity activity){
        // Each call creates a new dialog and replaces the static reference.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("正在加载...");
        // Cancelling only closes the dialog and does not stop the pending load, so a later
        // onLoaded still dispatches the share.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Back cancels the dialog and is reported as consumed; other keys return false and keep
        // their default handling.
        loadingDialog.setKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean ifConsumed = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        loadingDialog.cancel();
                        ifConsumed = true;
                        break;
                }
                return ifConsumed;
            }
        });
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    /**
     * 根据传入的信息，分享到不同的渠道
     * @param activity 上下文对象(必须)
     * @param info 分享内容的基本信息 (必须)
     */
    private synchronized static void shareToChannel(Activity activity, ShareInfo info){
        // The 100005 message fires 300 ms later, after the channel call below has been made; it
        // closes the loading dialog if one is showing and notifies the callback.
        handler.sendEmptyMessageDelayed(100005, 300);
        Map<String,String> hashMap = new HashMap<String, String>();

        // The tid goes into the statistics map only when non-empty; otherwise events are sent with
        // an empty map.
        if(!TextUtils.isEmpty(info.getTid())){
            hashMap.put("tid", info.getTid());
        }

        // The codes match ShareChannel. The default -1, or any other unknown value, matches no
        // case, yet the 100005 message and onShareFinished still happen.
        switch (info.getShareType()){

            case 0://微信朋友圈
                WXApiManager.getInstance(activity).shareWebPageToWXFriendCircle(activity,info);
                RDM.stat("event_B37",hashMap,activity);
                RDM.stat("event_A114", hashMap, activity);
                CommStat.report(113, 0);
                break;

            case 1://微信好友
                // Once setWxShareEnum has been called, the WeChat app share is used, even when the
                // enum passed was NONE.
                if(info.isShareEnumSet()){
                    WXApiManager.getInstance(activity).shareToWXApp(activity,info);
                }else{
                    WXApiManager.getInstance(activity).shareWebPageToWXFriend(activity, info);
                }
                RDM.stat("event_A119",hashMap,activity);
                RDM.stat("event_B37",hashMap,activity);
                CommStat.report(118, 0);
                break;

            case 2://QQ
                if(tencent != null){
                    QQShareUtil.share(activity, tencent, info);
                }
                RDM.stat("event_A115", hashMap, activity);
                CommStat.report(114, 0);
                break;
            case 3://QQ空间
                if(tencent != null){
                    QQShareUtil.share(activity, tencent, info);
                }
                RDM.stat("event_A116", hashMap, activity);
                CommStat.report(115, 0);
                break;

            case 4://新浪微博
            {
                Intent i = new Intent(activity, WeiboShareActivity.class);
                i.putExtras(WeiboShareActivity.createShareExtras(activity,info));
                activity.startActivity(i);
                RDM.stat("event_A118",hashMap,activity);
            }
                break;

            case 5://更多
                // When the subclass does not handle the share itself, the text goes through
                // ShareService; for example, title A, summary B and web URL u give "A:B u".
                if(!info.shareLocally(activity)){
                    ShareService.shareText(
                            activity, info.getSourceUrl(), info.getTitle()
                                    + ":" + info.getSummary() + " "
                                    + info.getWebUrl());
                }
                break;
        }

        // Called right after dispatch, before any channel reports an outcome, and for every share
        // type, including unmatched ones.
        info.onShareFinished();

    }
}
