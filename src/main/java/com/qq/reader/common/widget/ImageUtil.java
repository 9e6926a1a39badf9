/*
 * Helpers for screens that show or share pictures. setupBackButton makes a view finish its
 * activity. captureView renders a view off screen into a bitmap of a fixed size, and that bitmap
 * can go straight to saveBitmap. saveBitmap writes a bitmap as a PNG file, can also add it to the
 * media store, and reports the file's path or a failure to a callback. showQrCode shows a QR code
 * that it reads back from a cache file. The methods share no state.
 */
package com.qq.reader.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.medal.SaveImageCallBack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 页面截图与保存，标题栏返回键
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * 标题栏左上角的返回键：点了关闭页面
     */
    public static void setupBackButton(ImageView backView, final Activity activity) {
        if (backView == null) {
            return;
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * 按给定宽高排版并画出一个（可以不在界面上的）控件
     */
    public static Bitmap captureView(View view, int width, int height) {
        // Measuring with EXACTLY and laying out at the origin gives even a view never attached to
        // a window real bounds to draw at.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 存成分享用的图片文件；toAlbum 为 true 时同时存进系统相册。结果告诉 callBack。
     */
    public static void saveBitmap(Context context, Bitmap bitmap, boolean toAlbum, SaveImageCallBack callBack) {
        // The name is share_ followed by the current time in milliseconds, so saves made in
        // different milliseconds don't overwrite one another.
        File file = new File(AppConfig.uploadImageDir, "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            // The return value of mkdirs is ignored, so if the directory can't be made, the
            // failure surfaces as the FileOutputStream exception below.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Closing here and then clearing out lets the finally block skip a second close; if
            // compress or close throws, out stays set and finally closes it.
            out.close();
            out = null;
            if (toAlbum) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            }
            if (callBack != null) {
                callBack.saveImageSuccess(file.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure reports saveImageFail and no path, including a failed album insert after
            // the file was already written.
            Logger.w(TAG, "saveBitmap: " + e);
            if (callBack != null) {
                callBack.saveImageFail();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Shows in view the QR code of url, sizeDp square, its dots black on bgColor.
     */
    public static void loadQrCode(Context context, int bgColor, int sizeDp, ImageView view, String url) {
        showQrCode(context, bgColor, com.qq.reader.common.utils.DisplayUtils.dp2px(sizeDp), view, url, null);
    }

    /**
     * Shows in view the QR code of text, size pixels square, its dots black on bgColor, with logo (if
     * any) in its middle.
     */
    public static void showQrCode(Context context, int bgColor, int size, ImageView view, String text, Bitmap logo) {
        // The file name comes from the text's hash, so the same text always maps to the same cache
        // file.
        java.io.File file = new java.io.File(context.getCacheDir(), "qrcode_" + Math.abs(text.hashCode()) + ".png");
        // ORing in 0xFF000000 makes the background opaque: a bgColor of 0x00FFFFFF becomes
        // 0xFFFFFFFF. The view changes only when createQrCode returns true.
        if (com.qq.reader.common.utils.QrCodeUtil.createQrCode(view.getId(), text, size, size, logo, file.getPath(), 0xFF000000 | bgColor)) {
            view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(file.getPath()));
        }
    }
}
