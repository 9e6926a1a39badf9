package com.qq.reader.cservice.onlineread;

import android.content.Context;

import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.utils.DisplayUtils;

import java.io.File;

/**
 * Online reading's housekeeping.
 */
public class OnlineReadHelper {

    /** Removes the downloaded chapters of the tag's book; a null tag has none. */
    public static void clearTag(Context context, OnlineTag tag) {
        if (tag == null) {
            return;
        }
        File dir = new File(OnlineTagDao.getBookDir(tag.getBookId()));
        if (dir.exists()) {
            DisplayUtils.deleteDir(dir);
        }
    }
}
