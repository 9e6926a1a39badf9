/*
 * Starts invite sharing from an activity, either as a link share dialog or as a QR code dialog.
 * Each public method checks login first. If the user is logged out and the activity is a
 * ReaderBaseActivity, the method stores a callback as that activity's next login task and starts
 * login. The callback opens the dialog only for result code 1. A logged-in user gets the dialog
 * directly. share and shareReversedOrder differ only in the order of channel codes given to
 * ShareDialog.
 */
package com.qq.reader.module.sns.invitefriends;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.share.ShareInfo;
import com.qq.reader.share.card.ImageDownloadShare;
import com.qq.reader.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    public static void share(final Activity activity, String url, String shareIconUrl, String shareTitle, String shareDesc, String tid ) {


        final ShareInfo shareInfo = new ImageDownloadShare()
                .setWebUrl(url)
                .setThumbUrl(shareIconUrl)
                .setTitle(shareTitle)
                .setSummary(shareDesc)
                .setTid(tid);
        // The codes 0, 1, 2, 3 go to ShareDialog in this order. What each code means is decided
        // there.
        final List<Integer> shareImageShareList = new ArrayList<>();
        shareImageShareList.add(0);
        shareImageShareList.add(1);
        shareImageShareList.add(2);
        shareImageShareList.add(3);

        // If the user is logged out and the activity is not a ReaderBaseActivity, no login starts
        // and no dialog is shown.
        if (!LoginManager.isLoggedIn()) { // 分享需要登录
            LoginCallback2 loginCallback2 = new LoginCallback2() {
                @Override
                public void onLoginResult(int errorCode) {
                    // Only result 1 opens the dialog. Any other code drops the share without
                    // notice.
                    switch (errorCode) {
                        case 1:
                            showShareDialog(activity, shareInfo, shareImageShareList);
                            break;
                        default:
                            break;
                    }
                }
            };
            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).mLoginNextTask = loginCallback2;
                ((ReaderBaseActivity) activity).startLogin();
            }

        } else {
            showShareDialog(activity, shareInfo, shareImageShareList);
        }
    }

    private static void showShareDialog(final Activity activity, final ShareInfo shareInfo, final List<Integer> shareImageShareList) {
        // Posting to the main looper ensures the dialog is created on the UI thread, even when
        // this is reached from the login callback.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareDialog shareDialog = new ShareDialog(activity, shareInfo, shareImageShareList, false);
                shareDialog.show();
            }
        });
    }

    /**
     * 呈现邀请码的图片二维码，供用户保存或者分享
     */
    public static void shareQrCode(final Activity activity, final String qrContent) {
        // The same login gate as share, except that it leads to the QR code dialog.
        if (!LoginManager.isLoggedIn()) { // 分享需要登录
            LoginCallback2 loginCallback2 = new LoginCallback2() {
                @Override
                public void onLoginResult(int errorCode) {
                    switch (errorCode) {
                        case 1:
                            showQrCodeDialog(activity, qrContent);
                            break;
                        default:
                            break;
                    }
                }
            };
            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).mLoginNextTask = loginCallback2;
                ((ReaderBaseActivity) activity).startLogin();
            }

        } else {
            showQrCodeDialog(activity, qrContent);
        }
    }


    private static void showQrCodeDialog(final Activity activity, final String qrContent) {
        // QrCodeDialog builds its views in its constructor, so show can follow at once. Unlike
        // showShareDialog, this runs on the caller's thread without posting. The stat event is
        // recorded after showing.
        QrCodeDialog qrCodeDialog = new QrCodeDialog(activity, qrContent);
        qrCodeDialog.show();
        RDM.stat("event_D327", null, ReaderApplication.getApplicationImp());
    }


    public static void shareReversedOrder(final Activity activity, String url, String shareIconUrl, String shareTitle, String shareDesc, String tid ) {


        final ShareInfo shareInfo = new ImageDownloadShare()
                .setWebUrl(url)
                .setThumbUrl(shareIconUrl)
                .setTitle(shareTitle)
                .setSummary(shareDesc)
                .setTid(tid);
        // The same codes as share, but in the order 0, 3, 2, 1, so 1 and 3 trade places.
        final List<Integer> shareImageShareList = new ArrayList<>();
        shareImageShareList.add(0);
        shareImageShareList.add(3);
        shareImageShareList.add(2);
        shareImageShareList.add(1);

        // The login handling is identical to share. Only result 1 from login goes on to the
        // dialog.
        if (!LoginManager.isLoggedIn()) { // 分享需要登录
            LoginCallback2 loginCallback2 = new LoginCallback2() {
                @Override
                public void onLoginResult(int errorCode) {
                    switch (errorCode) {
                        case 1:
                            showShareDialog(activity, shareInfo, shareImageShareList);
                            break;
                        default:
                            break;
                    }
                }
            };
            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).mLoginNextTask = loginCallback2;
                ((ReaderBaseActivity) activity).startLogin();
            }

        } else {
            showShareDialog(activity, shareInfo, shareImageShareList);
        }
    }
}
