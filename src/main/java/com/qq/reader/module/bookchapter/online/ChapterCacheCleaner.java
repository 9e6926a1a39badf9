/*
 * Detects stale cached chapters of an online book and repairs the reader's state. compareChapters
 * walks the old and new chapter lists on a background IO task. It collects the chapters that
 * changed or have no counterpart, deletes their cache records, moves the saved reading tag through
 * adjustTagChapterIndex, then broadcasts the result locally and reports stats.
 * checkChapterDirTimestamp asks the sync host for server book info and has it reload the chapter
 * list when the timestamps disagree. uploadChapterFeedBack separately builds a small JSON report
 * of reading progress from saved marks and schedules it for sending.
 */
package com.qq.reader.module.bookchapter.online;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.protocol.ChapterUserFeedBackTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterCacheCleaner {

    /**
     * Host that supplies server feedback and chapter-list reloads. Within this class only
     * checkChapterDirTimestamp uses it, without a null check, so the constructor must be given a
     * non-null host.
     */
    private ChapterSyncHost syncController = null;

    public ChapterCacheCleaner(ChapterSyncHost controller) {
        syncController = controller;
    }

    public void checkChapterDirTimestamp(OnlineChapter chapter, Handler mainHandler) {
        long localCTimeStamp = chapter.getChapterDirTimeStamp();
        OnlineBookInfo feedBackResult = syncController.uploadChapterFeedBack();
        if (feedBackResult != null) {
            long serverCTimeStamp = feedBackResult.getChapterTimeStamp();
            // A zero timestamp on either side counts as unknown, so no reload happens. For
            // example, local 100 with server 0 is ignored, while local 100 with server 120
            // triggers one reload.
            if (localCTimeStamp != 0 && serverCTimeStamp != 0 && localCTimeStamp != serverCTimeStamp) {
                // 发送重加载的消息
                syncController.reloadChapterList(mainHandler);
            }
        }
    }

    /**
     * A chapter counts as changed when both MD5s are present and differ, or when it went from free
     * to paid. A price of 0 becoming 5 is a change; 5 becoming 0 is not. An empty MD5 on either
     * side turns off the first test, leaving only the price rule.
     */
    public static boolean isChapterChanged(OnlineChapter oldChapter, OnlineChapter cmpChapter) {
        boolean result1 = (!TextUtils.isEmpty(oldChapter.getChapterMD5())) && (!TextUtils.isEmpty(cmpChapter.getChapterMD5())) && (!oldChapter.getChapterMD5().equals
                (cmpChapter.getChapterMD5()));
        boolean result2 = (oldChapter.getPrice() == 0) && (cmpChapter.getPrice() > 0);
        if (result1 || result2) {
            return true;
        }
        return false;
    }

    /**
     * 比较章节的目录状态，哪些章节内容发生了变化（死链和付费或付费和死链）
     * 无论哪些章节内容有变化，都只做一次通知
     */
    public void compareChapters(final OnlineBookInfo onlineBookOperator, final List<OnlineChapter> oldChapterList, final List<OnlineChapter> newChapterList, final
    Handler mainHandler) {
        // The comparison, file checks and database work run on an IO task, so the call returns at
        // once. Its outcome reaches other code only through the local broadcast and the stat
        // reports.
        ReaderIOTask iotask = new ReaderIOTask() {
            @Override
            public void run() {
                try {
                    final int oldChapterListSize = oldChapterList.size();
                    final int newChapterListSize = newChapterList.size();
                    OnlineCacheVerifyResult result = new OnlineCacheVerifyResult();
                    // The result carries the new list's timestamp, the chapters to drop keyed by
                    // chapter id string, and the new UUID-to-index map that adjustTagChapterIndex
                    // uses to relocate the reading position.
                    result.mChapterListTimeStamp = onlineBookOperator.getChapterInfo().getChapterListTimeStamp();
                    result.oldNeedDelChapterMap = new HashMap<String, OnlineChapter>(oldChapterListSize);
                    result.newUUIDSparseArray = onlineBookOperator.getChapterInfo().getUUIDSparseArray();
                    Logger.w("ChapterSync", "compareChapter ChapterListTimeStamp : " + result.mChapterListTimeStamp);
                    ArrayList<String> delIdArrayList = new ArrayList<String>();
                    String bid = onlineBookOperator.getBookId();
                    int lastNormalIndext = onlineBookOperator.getChapterInfo().getLastNormalIndex();
                    // 存储的即原来的目录 有新增的或者有重排的(重排有阅读进度的偏移)
                    StringBuilder sb = new StringBuilder("cid:");
                    // Old chapters are compared pairwise by position only when the position exists
                    // in both lists and the chapter id is at most lastNormalIndex. Every other old
                    // chapter goes to the else branch and is dropped. With 10 old chapters, 8 new
                    // and lastNormalIndex 8, old positions 8 and 9 are always dropped.
                    int sizeLess = Math.min(oldChapterListSize, newChapterListSize);
                    for (int i = 0; i < oldChapterListSize; i++) {
                        OnlineChapter oldChapter = oldChapterList.get(i);
                        final String cidString = String.valueOf(oldChapter.getChapterId());
                        if (i < sizeLess && oldChapter.getChapterId() <= lastNormalIndext) {
                            OnlineChapter cmpChapter = newChapterList.get(i);
                            // The chapter is kept only when the new MD5 is empty or equal to the
                            // old one, and the chapter did not go from free to paid.
                            if (!(!TextUtils.isEmpty(cmpChapter.getChapterMD5())
                                    && !oldChapter.getChapterMD5().equals(cmpChapter
                                    .getChapterMD5()))
                                    && !((oldChapter.getPrice() == 0) && (cmpChapter
                                    .getPrice() > 0))) {
                                continue;
                            }
                            final String fileName = OnlineTagDao.getChapterFilePath(bid, cidString);// 计算新文件路径path_fileName
                            File fb = new File(fileName);
                            // A database record is deleted only when the cached file exists. The
                            // chapter enters the drop map either way, so the tag adjustment and
                            // the broadcast still see it.
                            if (fb.exists()) {
                                delIdArrayList.add(cidString);// 删除数据库缓存记录
                                // Only chapters dropped by the pairwise check are listed in the
                                // stat text; chapters dropped in the else branch are not.
                                sb.append(cidString + ",");
                            }
                            result.oldNeedDelChapterMap.put(cidString, oldChapter);

                        } else {
                            final String fileName = OnlineTagDao.getChapterFilePath(bid, cidString);// 计算新文件路径path_fileName
                            File fb = new File(fileName);
                            if (fb.exists()) {
                                delIdArrayList.add(cidString);// 删除数据库缓存记录
                            }
                            result.oldNeedDelChapterMap.put(cidString, oldChapter);
                        }
                    }
                    // 更新数据库记录
                    OnlineTagDao.getInstance().deleteChapterRecords(onlineBookOperator.getBookId(), delIdArrayList);
                    // The tag is adjusted after the records are deleted and before the broadcast
                    // is sent, so receivers see the corrected reading position.
                    if (result.oldNeedDelChapterMap.size() > 0) {
                        // 调整进度文件,若tag的index对应的文件不存在了,便修改tag的index
                        final OnlineTag curTag = OnlineTagDao.getInstance().getOnlineTag(bid);
                        if (curTag != null) {
                            adjustTagChapterIndex(onlineBookOperator, curTag, result);
                        }
                    }
                    if (result.oldNeedDelChapterMap.size() > 0) {
                        final Intent correctSyncChapterIntent = new Intent();
                        correctSyncChapterIntent.setAction(AppConfig.correctSyncChapterAction);
                        correctSyncChapterIntent.putExtra("syncresult", result);
                        CommStat.report("chaptersync : [" + "timestamp:" + result.mChapterListTimeStamp + "]" + " [" + sb + "]");
                        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(correctSyncChapterIntent);
                    }
                    // The stat event is sent as false with the book id when any cache record was
                    // deleted, and as true with no extras when none was.
                    if (delIdArrayList.size() > 0) {
                        Map<String, String> dim = new HashMap<>();
                        if (onlineBookOperator != null) dim.put("bid", onlineBookOperator.getBookId());
                        RDM.onUserAction("event_chapter_sync_clean_cache", false, 0, 0, dim, ReaderApplication.getApplicationImp());
                    } else {
                        RDM.onUserAction("event_chapter_sync_clean_cache", true, 0, 0, null, ReaderApplication.getApplicationImp());
                    }

                } catch (Exception ex) {
                    // A failure at any step stops the remaining steps. Records already deleted
                    // stay deleted, and no broadcast is sent if the failure comes first.
                    ex.printStackTrace();
                }
            }
        };
        TaskScheduler.getInstance().addTask(iotask);
    }

    /**
     * Queues message 1248 only when none is already pending, so repeated calls collapse into one
     * refresh. A null handler is ignored.
     */
    public static void sendRefreshMessage(Handler mainHandler) {
        if (mainHandler != null) {
            if (!mainHandler.hasMessages(1248)) {
                mainHandler.sendEmptyMessage(1248);
            }
        }
    }

    /**
     * Moves the saved tag when its current chapter is in the drop map, then saves it. With a UUID
     * match the target is the new index for that UUID, capped at lastNormalIndex (UUID maps to 15,
     * limit 10, target 10), and the flag comes from isChapterChanged. Without a match, an index
     * above lastNormalIndex is pulled back to it (12 becomes 10), otherwise the index is kept, and
     * the flag is true. An exception returns the flag as it stood at that point.
     */
    public static boolean adjustTagChapterIndex(OnlineBookInfo onlineCurBook, OnlineTag curTag, OnlineCacheVerifyResult result) {
        boolean tagIndexChange = false;
        try {
            int originalIndex = curTag.getCurChapterIndex();
            // The tag index is looked up in string form, the same form as the drop map's keys. A
            // tag whose index is not in the map is left untouched, and false is returned.
            OnlineChapter oldChapter = result.oldNeedDelChapterMap.get(String.valueOf(originalIndex));
            int targetIndex = originalIndex;
            int lastNormalIndex = onlineCurBook.getChapterInfo().getLastNormalIndex();
            if (oldChapter != null) {
                LongSparseArray<Integer> uuidArray = onlineCurBook.getChapterInfo().getUUIDSparseArray();
                long oldUUid = oldChapter.getUUID();
                boolean hasUUIDMatch = false;
                if (uuidArray != null && uuidArray.get(oldUUid) != null) {
                    hasUUIDMatch = true;
                }
                if (hasUUIDMatch) {
                    targetIndex = uuidArray.get(oldUUid);
                }
                if (!hasUUIDMatch) {
                    if (originalIndex > lastNormalIndex) {// 视为文件丢失,index指向最后一章
                        targetIndex = lastNormalIndex;
                        tagIndexChange = true;
                    } else { // 如果按照原始的章节序号没有匹配,则放过它
                        tagIndexChange = true;
                    }
                } else {
                    targetIndex = Math.min(targetIndex, lastNormalIndex);
                    // 判断对应章节是否发生变化
                    OnlineChapter cmpChapter = onlineCurBook.getChapterInfo().getChapter(targetIndex);
                    tagIndexChange = isChapterChanged(oldChapter, cmpChapter);
                }
                curTag.setCurChapterIndex(targetIndex);
                OnlineTagDao.getInstance().saveTag(curTag);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tagIndexChange;
    }

    /**
     * Runs on a DB task. It takes the first two type-4 marks in the order getAllMarks returns them
     * and sends their progress as a JSON object whose data array holds one entry per book with a
     * saved tag.
     */
    public static void uploadChapterFeedBack() {
        ReaderDBTask dbTask = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                try {
                    final List<Mark> allMarks = MarkDbHandler.getInstance().getAllMarks();
                    int count = 0;
                    JSONObject jsonEx = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (Mark onMark : allMarks) {
                        if (count >= 2) {
                            break;
                        }
                        if (onMark.getType() == 4) {
                            // The count rises before the tag lookup, so a mark without a saved tag
                            // still uses one of the two slots. The array can therefore hold fewer
                            // than two books.
                            count++;
                            final OnlineTag theBookTag = OnlineTagDao.getInstance().getOnlineTag(String.valueOf(onMark
                                    .getBookId()));
                            if (theBookTag != null) {
                                long bookid = onMark.getBookId();
                                int lc = theBookTag.getCurChapterIndex();
                                int mc = theBookTag.getMaxChapter();
                                OnlineBookInfo onlineBookOperator = new OnlineBookInfo
                                        (theBookTag);
                                // The book info is built from the tag and initialised before its
                                // chapter timestamp is read for the cts field.
                                onlineBookOperator.init();
                                long ctimestamp = onlineBookOperator.getChapterTimeStamp();
                                JSONObject theBook = new JSONObject();
                                theBook.put("bid", bookid);
                                theBook.put("lc", lc);
                                theBook.put("mc", mc);
                                theBook.put("cts", ctimestamp);
                                theBook.put("lastcname", onMark.getLastReadChapterName());
                                array.put(theBook);
                            }
                        }
                    }
                    jsonEx.put("data", array);
                    ChapterUserFeedBackTask task = new ChapterUserFeedBackTask(null, jsonEx);
                    TaskScheduler.getInstance().addTask(task);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        TaskScheduler.getInstance().addTask(dbTask);
    }

}
