/*
 * Builds the parameter Bundle for the Tencent SDK and sends a share to QZone or to QQ, chosen by
 * the info's share type. Type 3 goes to QZone as image and text. Every other type goes to QQ,
 * either as a local image or as a link card. One static listener receives the outcome of every
 * share and only logs it.
 */
package com.qq.reader.cservice.share.qq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.share.ShareInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享到 QQ 好友(类型 2)或 QQ 空间(类型 3)
 */
public class QQShareUtil {

    private static final String TAG = "QQShareUtil";

    /**
     * The listener is shared by all calls and holds no state, so overlapping shares all log
     * through it.
     */
    private static final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Logger.d(TAG, "share complete");
        }

        @Override
        public void onError(UiError error) {
            Logger.e(TAG, "share error " + error.errorCode + " " + error.errorMessage);
        }

        @Override
        public void onCancel() {
            Logger.d(TAG, "share cancel");
        }
    };

    public static void share(Activity activity, Tencent tencent, ShareInfo info) {
        Bundle params = new Bundle();
        // Only type 3 takes this branch, and it returns early, so the app name set below is added
        // only to QQ shares.
        if (info.getShareType() == 3) {
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, info.getTitle());
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, info.getSummary());
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, info.getWebUrl());
            // With no thumbnail URL, an empty list is passed rather than a list holding an empty
            // entry.
            ArrayList<String> images = new ArrayList<String>();
            if (!TextUtils.isEmpty(info.getThumbUrl())) {
                images.add(info.getThumbUrl());
            }
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
            tencent.shareToQzone(activity, params, listener);
            return;
        }
        String source = info.getSourceUrl();
        // 没有链接而原文是本地图片时分享图片
        if (TextUtils.isEmpty(info.getWebUrl()) && source != null && new File(source).exists()) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, source);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, info.getTitle());
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, info.getSummary());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, info.getWebUrl());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, info.getThumbUrl());
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
        tencent.shareToQQ(activity, params, listener);
    }
}
