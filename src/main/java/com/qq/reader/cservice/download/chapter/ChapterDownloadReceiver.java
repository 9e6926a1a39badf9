/*
 * Handles a chapter download broadcast by asking the server, through the task scheduler, for a
 * range of an online book's chapters. Each chapter in the reply is saved as UTF-8 text to the file
 * OnlineTagDao names for that book and chapter id. An existing file is overwritten. Failures are
 * only printed to the log.
 */
package com.qq.reader.cservice.download.chapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.OnlineChapterTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads chapters of an online book ("com.qq.reader.chapter.download" with "bookId", "startCid"
 * and "count"): each chapter's text is written where OnlineTagDao keeps a book's chapters.
 */
public class ChapterDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String bookId = intent.getStringExtra("bookId");
        // A broadcast without a book id does nothing.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        TaskScheduler.getInstance().addTask(new OnlineChapterTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
                try {
                    // A reply without a chapters array writes no files.
                    JSONArray chapters = new JSONObject(str).optJSONArray("chapters");
                    for (int i = 0; chapters != null && i < chapters.length(); i++) {
                        JSONObject chapter = chapters.getJSONObject(i);
                        // A chapter without a cid gets chapter id 0.
                        File file = new File(OnlineTagDao.getChapterFilePath(bookId, chapter.optInt("cid")));
                        file.getParentFile().mkdirs();
                        // The stream is opened without append, so a chapter downloaded again
                        // replaces its old text.
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(chapter.optString("content").getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    }
                } catch (Exception e) {
                    // An error stops the loop at that chapter, and files already written stay on
                    // disk.
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                e.printStackTrace();
            }
        }, bookId, intent.getLongExtra("startCid", 1), intent.getLongExtra("count", 1)));
    }
}
