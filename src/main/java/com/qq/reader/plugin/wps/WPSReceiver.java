package com.qq.reader.plugin.wps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.framework.mark.Mark;

/**
 * WPS Office closed a document of the shelf that it was showing ("CloseFile", its path): keeps how
 * far it was read ("ViewProgress", 0 to 1) and when, on the book's shelf mark.
 */
public class WPSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("CloseFile");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Mark mark = MarkDbHandler.getInstance().getMarkByPath(path, false);
        if (mark == null) {
            return;
        }
        mark.setPercentStr(DisplayUtils.formatPercent(intent.getFloatExtra("ViewProgress", 0f)));
        mark.setReadTime(System.currentTimeMillis());
        MarkDbHandler.getInstance().saveMark(mark, true);
    }
}
