/*
 * Connects the app to the reading engine by registering providers with the ReadEngine singleton:
 * theme resources, tasks, book file streams, page metrics, bitmap decoding through Glide, link
 * handling and note style. The anonymous providers read app configuration or singletons each time
 * they are called.
 */
package com.qq.reader.module.readpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.provider.BitmapProvider;
import com.qq.reader.readengine.provider.BookStreamProvider;
import com.qq.reader.readengine.provider.ResourceProvider;
import com.qq.reader.readengine.provider.TaskProvider;
import com.qq.reader.readengine.provider.ThemeState;
import com.qq.reader.readengine.provider.UrlHandler;
import format.epub.common.b.TeaInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReaderEngineInitializer {
    public void initialize(final Context mContext) {
        ReadEngine.getInstance().register(new ResourceProvider() {
            @Override
            public String getDrawablePath(String iDrawableName) {
                return DisplayUtils.getDrawablePath(iDrawableName);
            }

            @Override
            public File getResourceRoot() {
                // When a non-default theme is selected but its directory is null or missing, the
                // current theme name and path are written back to config, and the possibly missing
                // directory is still returned.
                File mResourceRoot = DisplayUtils.getThemeDir();
                if (!ThemeState.currentTheme.equals(ThemeState.defaultTheme) && (null == mResourceRoot || !mResourceRoot.exists())) {
                    AppConfig.ThemeConfig.setThemeName(mContext, ThemeState.currentTheme);
                    AppConfig.ThemeConfig.setThemePath(mContext, ThemeState.currentThemePath);
                }
                return mResourceRoot;
            }

            @Override
            public String getStyleDir() {
                return AppConfig.txtStyleDir;
            }

            @Override
            public float getTextScale() {
                return AppConfig.ThemeConfig.getTextScale(ReaderApplication.getApplicationImp());
            }

            @Override
            public boolean isDefaultTheme() {
                // Theme index 0 counts as the default theme.
                return DisplayUtils.getThemeIndex() == 0;
            }

            @Override
            public int getThemeMode() {
                return AppConfig.ThemeConfig.themeMode;
            }
        });

        // Registered with no overrides, so only the TaskProvider interface's own behaviour
        // applies.
        ReadEngine.getInstance().register(new TaskProvider() {
        });

        ReadEngine.getInstance().register(new BookStreamProvider() {
            @Override
            public String getDrmKey() {
                return DrmManager.getKey();
            }

            @Override
            public InputStream openStream(File file) throws IOException {
                // Files detected as encrypted are read through TeaInputStream; all others are
                // opened directly.
                return BookFileUtils.isEncryptedFile(file.getAbsolutePath()) ? new TeaInputStream(file) : new FileInputStream(file);
            }
        });

        ReadEngine.getInstance().register(new PageMetrics());

        ReadEngine.getInstance().register(new BitmapProvider() {
            @Override
            public Bitmap decodeBitmap(InputStream inputStream, BitmapFactory.Options options) {
                // Decodes with Glide's AT_MOST downsampler, reusing bitmaps from Glide's pool and
                // targeting options.outWidth by options.outHeight.
                return Downsampler.AT_MOST.decode(inputStream, Glide.get(ReaderApplication.getApplicationImp()).getBitmapPool(), options.outWidth, options.outHeight, DecodeFormat.PREFER_ARGB_8888);
            }

            @Override
            public void clearMemory() {
                Glide.get(ReaderApplication.getApplicationImp()).clearMemory();
            }

            @Override
            public boolean recycleBitmap(Bitmap bitmap) {
                // Returns whether Glide's bitmap pool accepted the bitmap for reuse.
                return Glide.get(ReaderApplication.getApplicationImp()).getBitmapPool().put(bitmap);
            }
        });

        ReadEngine.getInstance().register(new UrlHandler() {
            @Override
            public void openUrl(Context context, String url) {
                Intent intent;
                if (url.indexOf("qqreader://") == -1) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    intent.setFlags(268435456);
                    context.startActivity(intent);
                } else {
                    url = url.replace("qqreader://", "http://");
                    if (url.indexOf("=") == -1) {
                        if (!url.endsWith("?")) {
                            url = url + "?";
                        }
                        url = url + AppConfig3.getCommonParams(context);
                    } else {
                        url = url + "&" + AppConfig3.getCommonParams(context);
                    }
                    intent = new Intent();
                    intent.setClass(context, WebBrowserForContents.class);
                    //默认设置任务的flag
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The in-app web page receives the rewritten URL and a fromType of readerpage.
                    intent.putExtra("com.qq.reader.WebContent", url);
                    intent.putExtra("fromType", "readerpage");
                    context.startActivity(intent);
                }
            }
        });

        ReadEngine.getInstance().register(new ReadPageNoteStyle());
    }
}
