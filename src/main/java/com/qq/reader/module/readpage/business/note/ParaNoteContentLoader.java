/*
 * Fetches the comment content for one paragraph of a chapter and stores the raw reply in the
 * native page cache under the request URL. It then reports that URL and the reply's expiry time to
 * the caller. The task is kept so that cancel can stop the latest request.
 */
package com.qq.reader.module.readpage.business.note;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ParagraphNoteContentTask;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * 段评内容拉取并缓存，返回缓存 URL
 */
public class ParaNoteContentLoader {
    public interface ParaNoteContentCallback {
        void onSuccess(int chapterId, String url, long expireTime);
        void onError(int chapterId);
    }

    private ParagraphNoteContentTask contentTask;

    public void load(long bookId, long chapterId, long paraNoteUuid, int offset, final ParaNoteContentCallback callback) {
        // A negative offset returns without a request or any callback.
        if (offset < 0) return;
        // chapterId is narrowed to int for the task and for every callback.
        contentTask = new ParagraphNoteContentTask(bookId, (int) chapterId, paraNoteUuid, offset, new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                if (callback != null) callback.onError((int) chapterId);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long dataLen) {
                JSONObject root = null;
                try {
                    root = new JSONObject(str);
                    int code = root.optInt("code", -1);
                    // Any code other than 0, including a missing one read as -1, is an error.
                    if (code != 0) {
                        if (callback != null) callback.onError((int) chapterId);
                        return;
                    }
                    // The whole reply text, not just its data field, is cached as UTF-8 bytes
                    // keyed by the request URL. Without a data field nothing is cached, but
                    // onSuccess still fires.
                    if (root.has("data")) {
                        ByteArrayOutputStream bao = null;
                        ByteArrayInputStream bis = null;
                        try {
                            bao = new ByteArrayOutputStream();
                            bao.write(str.getBytes("UTF-8"));
                            bis = new ByteArrayInputStream(bao.toByteArray());
                            NativePageLoader.getInstance().saveCache(readerTask.getUrl(), bis, null);
                        } finally {
                            if (bis != null) bis.close();
                            if (bao != null) bao.close();
                        }
                    }
                    // expireTime is 0 when the reply lacks it.
                    if (callback != null) callback.onSuccess((int) chapterId, readerTask.getUrl(), root.optLong("expireTime"));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError((int) chapterId);
                }
            }
        });
        TaskScheduler.getInstance().submit(contentTask);
    }

    /**
     * Only the most recently submitted task is cancelled, because each load overwrites
     * contentTask.
     */
    public void cancel() {
        if (contentTask != null) TaskScheduler.getInstance().cancel(contentTask);
    }
}
