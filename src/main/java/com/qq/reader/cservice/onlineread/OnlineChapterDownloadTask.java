package com.qq.reader.cservice.onlineread;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fetches the current chapter of an online book and writes it to the chapter's file (where
 * OnlineTagDao keeps the book's chapters), then tells the callback. The file holds the chapter's
 * title on its first line and its text after it, in UTF-8, as CheckOriginalContentActivity reads it.
 * The tag learns the book's chapter count from the answer.
 */
public class OnlineChapterDownloadTask extends ReaderProtocolJSONTask {

    private final OnlineTag tag;

    public OnlineChapterDownloadTask(final OnlineTag tag, final OnlineChapterCallback callback) {
        this.tag = tag;
        this.mUrl = String.format(AppConfig3.ONLINE_CHAPTER_URL_FORMAT, tag.getBookId(), Integer.valueOf(-1),
                Integer.valueOf(0), Long.valueOf(tag.getCurChapterId()), Long.valueOf(1));
        this.mListener = new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
                ReadOnline.ReadOnlineResult result;
                try {
                    JSONObject json = new JSONObject(str);
                    int code = json.optInt("retCode", -1);
                    result = new ReadOnline.ReadOnlineResult(code, json);
                    // the answer tells how many chapters the book has: the last one ends the book
                    tag.setTotalChapterCount(json.optInt("chapterCount", tag.getTotalChapterCount()));
                    JSONArray chapters = json.optJSONArray("chapters");
                    for (int i = 0; code == 0 && chapters != null && i < chapters.length(); i++) {
                        JSONObject chapter = chapters.getJSONObject(i);
                        if (chapter.optInt("cid") == tag.getCurChapterId()) {
                            writeChapter(chapter.optString("title") + "\r\n" + chapter.optString("content"));
                            callback.onChapterDownloaded(tag, OnlineChapterDownloadTask.this);
                            return;
                        }
                    }
                } catch (Exception e) {
                    result = new ReadOnline.ReadOnlineResult(-1);
                }
                callback.onChapterDownloadFailed(tag, result, OnlineChapterDownloadTask.this);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                callback.onChapterRequestFailed(tag, new ReadOnline.ReadOnlineResult(-1));
            }
        };
    }

    private void writeChapter(String content) throws Exception {
        File file = new File(OnlineTagDao.getChapterFilePath(tag.getBookId(), tag.getCurChapterId()));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
