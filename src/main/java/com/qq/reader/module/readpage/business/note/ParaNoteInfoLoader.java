/*
 * Fetches paragraph comment counts and a hot comment from the server. loadNoteInfo makes one
 * request for a chapter and returns its per-paragraph counts plus the hot comment, which is kept
 * only when it sits on a paragraph that has a count. loadAllNotes walks a range of chapter ids ten
 * at a time; each reply sends the next request while the shared remaining counter is positive.
 * Both paths parse with parseNoteCounts. Ids that come back without data get zero-count
 * placeholders whose paragraph offset is -1.
 */
package com.qq.reader.module.readpage.business.note;

import android.text.TextUtils;

import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ParagraphNoteInfoTask;
import com.qq.reader.readengine.model.CommentInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 段评数量与热门评论拉取（支持分页/全量）
 */
public class ParaNoteInfoLoader {

    public interface ParaNoteInfoCallback {
        void onLoaded(List<NoteRecord> noteRecords, int chapterId, CommentInfo commentInfo);
        void onError(int chapterId);
    }

    /**
     * Last submitted task. Each request overwrites it, so cancel reaches only the one most
     * recently sent.
     */
    private ParagraphNoteInfoTask infoTask;
    /**
     * Number of ids still to request in the loadAllNotes chain, lowered by 10 for each batch sent.
     */
    private int remaining;

    public void loadNoteInfo(long bookId, long serverChapterId, long paraNoteUuid, int paragraphOffset, final ParaNoteInfoCallback callback) {
        // A negative offset returns silently, with no callback.
        if (paragraphOffset < 0) return;
        infoTask = new ParagraphNoteInfoTask(bookId, (int) serverChapterId, paraNoteUuid, paragraphOffset, new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                if (callback != null) callback.onError((int) serverChapterId);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long dataLen) {
                List<NoteRecord> records = parseNoteCounts(str);
                CommentInfo info = parseHotNote(str);
                // With no counts, a single placeholder with count 0 and paragraph offset -1 stands
                // for the chapter, and the hot comment is dropped. parseHotNote always returns an
                // object, so clearHotNote is called on a real instance.
                if (records == null || records.size() == 0) {
                    records = new ArrayList<NoteRecord>();
                    NoteRecord record = new NoteRecord();
                    record.setChapterId(serverChapterId);
                    record.setUuid(paraNoteUuid);
                    record.setCount(0);
                    record.setParagraphOffset(-1);
                    records.add(record);
                    info.clearHotNote();
                } else if (!TextUtils.isEmpty(info.getNick())) {
                    boolean found = false;
                    for (NoteRecord r : records) {
                        if (r.getParagraphOffset() == info.getParagraphOffset()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) info.clearHotNote();
                }
                if (callback != null) callback.onLoaded(records, (int) serverChapterId, info);
            }
        });
        TaskScheduler.getInstance().submit(infoTask);
    }

    public void loadAllNotes(long bookId, int total, int offset, ParaNoteInfoCallback callback) {
        if (total < 0) return;
        // Example with offset 0 and total 25: ids 0-9 are requested and remaining drops to 15.
        // Replies then request 10-19 (5 left) and 20-29 (-5 left), and the chain stops. Whole
        // batches of ten can therefore cover more ids than total.
        remaining = total;
        loadNotesRange(bookId, offset, 10, callback);
        remaining -= 10;
    }

    private void loadNotesRange(final long bookId, final int offset, final int num, final ParaNoteInfoCallback callback) {
        // The offset goes in as both the second and third argument, and the batch size as the
        // fourth.
        infoTask = new ParagraphNoteInfoTask(bookId, offset, offset, num, new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                // An error reports chapter 0 and ends the chain, since the next batch is requested
                // only from a successful reply.
                if (callback != null) callback.onError(0);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str, long dataLen) {
                List<NoteRecord> records = parseNoteCounts(str);
                // Chapter ids that came back with data. They show which ids in the batch need a
                // placeholder.
                HashSet<Long> existIds = new HashSet<Long>();
                if (records != null && records.size() > 0) {
                    for (NoteRecord r : records) {
                        existIds.add(r.getChapterId());
                    }
                }
                if (records == null || records.size() == 0) {
                    records = new ArrayList<NoteRecord>();
                }
                for (int i = offset; i < offset + num; i++) {
                    // The explicit Long matters: a plain int would box to Integer, which never
                    // equals a Long key in the set.
                    if (!existIds.contains(new Long(i))) {
                        // The placeholder uses the id as both chapter id and uuid, with count 0
                        // and paragraph offset -1.
                        NoteRecord r = new NoteRecord();
                        r.setChapterId(i);
                        r.setUuid(i);
                        r.setCount(0);
                        r.setParagraphOffset(-1);
                        records.add(r);
                    }
                }
                // With num above 0, the list holds at least one record by this point. Batch
                // results are delivered with chapter 0 and no hot comment.
                if (records.size() > 0 && callback != null) {
                    callback.onLoaded(records, 0, null);
                }

                // The chain continues from this reply, ten ids further on.
                if (remaining > 0) {
                    loadNotesRange(bookId, offset + 10, 10, callback);
                    remaining -= 10;
                }
            }
        });
        TaskScheduler.getInstance().submit(infoTask);
    }

    private CommentInfo parseHotNote(String str) {
        CommentInfo info = new CommentInfo();
        // Empty input, or a reply without a hotnote object, yields an empty CommentInfo rather
        // than null.
        if (TextUtils.isEmpty(str)) return info;
        try {
            JSONObject root = new JSONObject(str);
            JSONObject hotnote = root.optJSONObject("hotnote");
            if (hotnote != null) {
                String nick = hotnote.optString("nick");
                int endCid = hotnote.optInt("endCid");
                int paragraphOffset = hotnote.optInt("paragraphOffset");
                String replyContent = hotnote.optString("replyContent");
                if (!TextUtils.isEmpty(nick)) {
                    nick = EmotionParser.parse(nick);
                    if (!TextUtils.isEmpty(nick)) {
                        // The \s* branch matches every run of whitespace, so all whitespace is
                        // removed from the nick; for example, "a b" becomes "ab". replyContent
                        // below keeps its whitespace.
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        Matcher m = p.matcher(nick);
                        nick = m.replaceAll("");
                    }
                }
                if (!TextUtils.isEmpty(replyContent)) {
                    replyContent = EmotionParser.parse(replyContent);
                }
                info.setEndCid(endCid);
                info.setNick(nick);
                info.setParagraphOffset(paragraphOffset);
                info.setReplyContent(replyContent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private List<NoteRecord> parseNoteCounts(String str) {
        // Returns null for empty input, a missing or malformed noteCount array, or a parse error.
        // An array whose entries carry no data yields an empty list.
        if (TextUtils.isEmpty(str)) return null;
        JSONObject root;
        try {
            root = new JSONObject(str);
            // getJSONArray throws when noteCount is absent, which sends control to the catch and a
            // null result.
            JSONArray notes = root.getJSONArray("noteCount");
            if (notes != null && notes.length() > 0) {
                List<NoteRecord> records = new ArrayList<NoteRecord>();
                for (int i = 0; i < notes.length(); i++) {
                    JSONObject temp = notes.optJSONObject(i);
                    long uuid = temp.optLong("uuid");
                    long chapterId = temp.optLong("cid");
                    JSONArray data = temp.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        // Each data entry becomes one record that shares its parent's uuid and
                        // cid, so a chapter with three commented paragraphs gives three records.
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject test = data.optJSONObject(j);
                            if (test != null) {
                                NoteRecord record = new NoteRecord();
                                record.setUuid(uuid);
                                record.setChapterId(chapterId);
                                record.setCount(test.optInt("count"));
                                record.setParagraphOffset(test.optInt("paragraphOffset"));
                                records.add(record);
                            }
                        }
                    }
                }
                return records;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void cancel() {
        if (infoTask != null) TaskScheduler.getInstance().cancel(infoTask);
    }
}
