/*
 * Chooses a reading engine for an incoming Intent by first working out a file path and then
 * mapping that path's format type to an engine class. Shared or viewed content is resolved from a
 * content Uri. Otherwise the path comes from an online-reading flag with its tag, or from a plain
 * filepath extra. Format type 0 yields a PagedKernel, 1 an EpubReader, and any other type returns
 * null, which callers must handle.
 */
package com.qq.reader.readengine.kernel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.readengine.kernel.epublib.EpubReader;
import com.qq.reader.readengine.kernel.paged.PagedKernel;
import com.qq.reader.readengine.model.BookFileUtils;

public final class ReadEngineFactory {

    public static BaseReadEngine create(Context context, Intent intent) {
        BaseReadEngine readEngine = null;

        Uri uri = null;
        Bundle bundle = intent.getExtras();
        String filepath = null;
        // Reading the stream extra is guarded: any exception leaves the Uri null, and the action
        // checks below still run.
        try {
            if (bundle != null) {
                if (bundle.containsKey("android.intent.extra.STREAM")) {
                    uri = (Uri) bundle.get("android.intent.extra.STREAM");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            uri = null;
        }
        if (("android.intent.action.VIEW".equals(intent.getAction()))
                || (uri != null)
                || ("android.intent.action.SEND".equals(intent.getAction()))) {
            // Fallback order is the stream extra, then the Intent data, then the stream extra read
            // as a Parcelable; if none is found, the path is empty.
            if (uri == null) {
                uri = intent.getData();

                if (uri == null) {
                    uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                }
            }
            if (uri != null) {
                filepath = FileUtils.getPathFromUri(context, uri);
            } else {
                filepath = "";
            }
        } else {
            if ((bundle != null) && (bundle.getBoolean("com.qq.reader.fromonline"))) {
                String path = bundle.getString("filepath");
                Parcelable onlineTag = bundle.getParcelable("com.qq.reader.OnlineTag");
                if (onlineTag == null)
                    onlineTag = OnlineTagDao.getInstance().findByPath(path);
                // An online tag of type 4 sets the path to .epubm, so getFormatType sees only that
                // string. Other tags leave the path empty for the fallback below.
                if ((onlineTag != null) && (onlineTag instanceof OnlineTag)
                        && (((OnlineTag) onlineTag).getType() == 4)) {
                    filepath = ".epubm";
                }
            }
            // Used when the online branch found nothing; an exception while reading the extras
            // keeps the empty path.
            if (TextUtils.isEmpty(filepath)) {
                filepath = "";
                try {
                    Bundle fallbackExtras = intent.getExtras();
                    if (fallbackExtras != null)
                        filepath = fallbackExtras.getString("filepath");
                } catch (Exception ignored) {
                    // keep the empty path
                }
            }
        }

        int type = BookFileUtils.getFormatType(filepath);

        switch (type) {
            case 0:
                readEngine = new PagedKernel();
                break;
            case 1:
                readEngine = new EpubReader();
                break;
        }

        return readEngine;
    }


}
