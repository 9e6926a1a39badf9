/*
 * Shares text and an optional picture to the Weibo client. A caller builds the launch extras with
 * createShareExtras, and onCreate reads them back under the same keys, builds a WeiboMultiMessage
 * and hands it to WbShareHandler. The client's answer arrives as a new intent, which onNewIntent
 * passes to doResultIntent, and that calls one of the three WbShareCallback methods, each of which
 * closes the screen.
 */
package com.qq.reader.weiboapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.share.ShareInfo;
import com.qq.reader.statistics.hook.view.HookActivity;
import com.qq.reader.view.CustomToast;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;

/**
 * 分享到新浪微博：文字和图片由 createShareExtras 从 ShareInfo 取出，交给微博客户端，结果回到 onNewIntent
 */
public class WeiboShareActivity extends HookActivity implements WbShareCallback {

    /**
     * These keys are the contract between createShareExtras, which writes them, and onCreate,
     * which reads them.
     */
    private static final String KEY_TEXT = "weibo_share_text";
    private static final String KEY_IMAGE = "weibo_share_image";
    private static final String KEY_IMAGE_PATH = "weibo_share_image_path";

    private WbShareHandler shareHandler;

    public static Bundle createShareExtras(Activity activity, ShareInfo info) {
        Bundle extras = new Bundle();
        // The share text and the web URL, joined by one space, become the post text.
        extras.putString(KEY_TEXT, info.getShareText(activity) + " " + info.getWebUrl());
        // The bitmap is put only when present, so onCreate's getParcelable returns null when the
        // info has no image.
        if (info.getImage() != null) {
            extras.putParcelable(KEY_IMAGE, info.getImage());
        }
        extras.putString(KEY_IMAGE_PATH, info.getSourceUrl());
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the Weibo client installed nothing can be shared, so the screen shows a toast
        // and closes before any handler is made.
        if (!WbSdk.isWbInstall(this)) {
            CustomToast.makeToast(this, getString(R.string.weibo_not_installed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        Bundle extras = getIntent().getExtras();
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject text = new TextObject();
        text.text = extras.getString(KEY_TEXT);
        message.textObject = text;
        Bitmap bitmap = extras.getParcelable(KEY_IMAGE);
        String imagePath = extras.getString(KEY_IMAGE_PATH);
        // A bitmap wins over the path; the path is used only when it names an existing regular
        // file, and with neither the post is text only.
        if (bitmap != null) {
            ImageObject image = new ImageObject();
            image.setImageObject(bitmap);
            message.imageObject = image;
        } else if (imagePath != null && new File(imagePath).isFile()) {
            ImageObject image = new ImageObject();
            image.imagePath = imagePath;
            message.imageObject = image;
        }
        shareHandler.shareMessage(message, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The handler reads the client's result and calls back onWbShareSuccess, onWbShareCancel
        // or onWbShareFail on this activity.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        CustomToast.makeToast(this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onWbShareCancel() {
        // A cancel closes quietly, with no toast.
        finish();
    }

    @Override
    public void onWbShareFail() {
        CustomToast.makeToast(this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
        finish();
    }
}
