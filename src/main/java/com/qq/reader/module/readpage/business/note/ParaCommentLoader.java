/*
 * Downloads every paragraph comment of one book, page by page, and hands the collected list to a
 * callback in one go. load chooses the version to send. requestComments fetches a page of up to
 * 100 items, turns each JSON entry into a NoteItem, and calls itself with the server's next page
 * stamp until none is left. The callback gets one of three results: the new list with the server
 * version and expiry, a null list with -1 values when the local copy stays valid, or onError.
 */
package com.qq.reader.module.readpage.business.note;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.NotesFetchTask;
import com.qq.reader.readengine.model.ReaderNote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全本段评拉取（分页），聚合后回调
 */
public class ParaCommentLoader {
    /**
     * onLoaded with remoteVersion -1 and a null list means there is nothing new to apply.
     */
    public interface ParaCommentCallback {
        void onLoaded(long bookId, int remoteVersion, long expireTime, List<NoteItem> items);
        void onError();
    }

    /**
     * Version the caller already holds. It is compared with the server's timeVersion to decide
     * whether a fetch brought anything new.
     */
    private int localVersion;
    private long expireTime;
    private long bookId;
    /**
     * Comment count the caller expects. A result at the local version with fewer items than this
     * is reported as unchanged instead of replacing local data.
     */
    private int totalCount;
    private boolean useCache = true;
    private ParaCommentCallback callback;
    /**
     * Created on the first page that differs from the sent version, and appended to by every later
     * page.
     */
    private List<NoteItem> comments;

    public ParaCommentLoader(int localVersion, long expireTime, long bookId, int totalCount) {
        this.localVersion = localVersion;
        this.bookId = bookId;
        this.expireTime = expireTime;
        this.totalCount = totalCount;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void load(ParaCommentCallback callback) {
        this.callback = callback;
        int version = localVersion;
        // With caching on and the expiry time already past, version 0 is sent, so the first page
        // counts as unchanged only if the server also reports 0. For example, expireTime 1000
        // against any later clock sends 0. With caching off, the local version is always sent.
        if (useCache && expireTime < System.currentTimeMillis()) {
            version = 0;
        }
        requestComments(1, version);
    }

    private void requestComments(final int pageStamp, final int timeVersion) {
        // Page size is fixed at 100. The timeVersion chosen in load is reused for every page.
        NotesFetchTask task = new NotesFetchTask(bookId, timeVersion, pageStamp, 100, new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                if (callback != null) callback.onError();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long dataLen) {
                JSONObject root;
                try {
                    root = new JSONObject(str);
                    int code = root.optInt("code", -1);
                    // Negative codes, including a missing code read as -1, end the whole load with
                    // onError; pages already collected are not delivered.
                    if (code < 0) {
                        if (callback != null) callback.onError();
                        return;
                    }

                    int newTimeVersion = root.optInt("timeVersion", 0);
                    // Only the first page can end the load early: matching versions mean the local
                    // copy is current, and no further pages are fetched.
                    if (pageStamp == 1 && timeVersion == newTimeVersion) {
                        if (callback != null) callback.onLoaded(bookId, -1, -1, null);
                        return;
                    }
                    if (comments == null) comments = new ArrayList<NoteItem>();
                    long expiretime = root.optLong("expiretime", 0);
                    // A missing pagestamp reads as -1, which ends paging below.
                    int newPageStamp = root.optInt("pagestamp", -1);
                    JSONArray jsonArray = root.optJSONArray("paraCommentList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<NoteItem> items = new ArrayList<NoteItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject throws JSONException for a non-object entry, which
                            // aborts the load through the catch below with onError.
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            if (itemJson == null) continue;
                            NoteItem item = new NoteItem();
                            ReaderNote note = new ReaderNote();
                            NoteInfo info = new NoteInfo();
                            item.note = note;
                            item.detail = info;

                            note.setBookId(bookId);
                            String paraCmtId = itemJson.optString("paraCmtId");
                            note.setParaCmtId(paraCmtId);
                            note.setTopNoteId(itemJson.optString("topNoteId", ""));
                            note.setCreateTime(itemJson.optLong("createTime"));
                            note.setLineContent(itemJson.optString("lineContent", ""));
                            // isReply above 0 marks a reply; a missing value reads as 0.
                            note.setReply(itemJson.optInt("isReply") > 0);
                            // A pub value of 0 or less, or a missing one, marks the note private.
                            note.setPrivate(itemJson.optInt("pub") <= 0);
                            note.setReplyContent(itemJson.optString("replyContent", ""));
                            note.setStartUuid(itemJson.optLong("startUuid"));
                            note.setStartCid(itemJson.optInt("startCid"));
                            note.setEndUuid(itemJson.optLong("endUuid"));
                            note.setEndCid(itemJson.optInt("endCid"));
                            note.setParagraphOffset(itemJson.optInt("paragraphOffset"));
                            note.setStartOffset(itemJson.optInt("startOffset"));
                            note.setEndOffset(itemJson.optInt("endOffset"));
                            note.setNoteType(itemJson.optInt("noteType"));
                            note.setChapterName(itemJson.optString("chapterName", ""));
                            // Notes that come from the server are stored as already synced (state
                            // 1).
                            note.setSyncState(1);

                            info.setBookId(bookId);
                            info.setAgree(itemJson.optInt("agree"));
                            info.setReplyCount(itemJson.optInt("replyCount"));
                            info.setCreateTime(itemJson.optLong("createTime"));
                            info.setParaCmtId(paraCmtId);
                            info.setOriginalContent(itemJson.optString("originalContent", ""));
                            info.setDelOriginal(itemJson.optInt("delOriginal", 0));
                            info.setReplyedNick(itemJson.optString("replyedNick", ""));
                            info.setReplyReplayedNick(itemJson.optString("replyReplayedNick", ""));
                            items.add(item);
                        }
                        comments.addAll(items);
                    }
                    // Because the next page is requested here, the callback fires only once, after
                    // the last page.
                    if (newPageStamp > 0) {
                        requestComments(newPageStamp, timeVersion);
                        return;
                    }
                    // Example: an expired cache sent 0, the server answers 5, and localVersion is
                    // 5. With totalCount 120 and only 80 items gathered, the result is reported as
                    // unchanged. With 120 or more items gathered, the list is delivered with
                    // version 5.
                    if (newTimeVersion == localVersion) {
                        if (totalCount > comments.size()) {
                            if (callback != null) callback.onLoaded(bookId, -1, -1, null);
                        } else {
                            if (callback != null) callback.onLoaded(bookId, newTimeVersion, expiretime, comments);
                        }
                    } else {
                        // A server version that differs from the local one always delivers the
                        // list, even when it is empty.
                        if (callback != null) callback.onLoaded(bookId, newTimeVersion, expiretime, comments);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError();
                }
            }
        });
        TaskScheduler.getInstance().submit(task);
    }
}
