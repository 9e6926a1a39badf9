/*
 * Deletes bookshelf marks in one batch, then reports the outcome through a DeleteCallback.
 * deleteMarks sorts marks with a positive book id into a cloud list and all others into a
 * local-only list. It stops playback if a type 8 mark matches the item now playing. It then queues
 * a ReaderDBTask that removes the local marks at once. The same task records the cloud marks, plus
 * any earlier pending ones, as pending deletions and enqueues a cloud batch delete. Those cloud
 * marks are removed locally only when the cloud confirms the delete, through the same
 * deleteLocalMarks path.
 */
package com.qq.reader.activity;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.drm.DrmFileUtils;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.cloud.CloudMarkRecord;
import com.qq.reader.cservice.cloud.CloudRecord;
import com.qq.reader.cservice.cloud.CloudSyncManager;
import com.qq.reader.cservice.cloud.action.BatchDeleteAction;
import com.qq.reader.cservice.cloud.action.CloudAction;
import com.qq.reader.cservice.cloud.action.CloudMarkItem;
import com.qq.reader.cservice.onlineread.OnlineReadHelper;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookstore.search.SearchHistoryManager;
import com.qq.reader.module.comic.utils.ComicUtils;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.plugin.audiobook.core.SongInfo;
import com.qq.reader.readengine.kernel.epublib.EpubReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MarkDeleter {
    /**
     * onResult is called from inside the queued task, with 70001 and the caller's original list
     * when both halves succeed, or 70002 and a message string otherwise.
     */
    public interface DeleteCallback {
        public void onResult(int errorCode, Object message);
    }

    private final DeleteCallback callback;

    public MarkDeleter(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Wraps the single mark in a one-element list so single and batch deletes share one path.
     */
    public void deleteMark(final Mark mark, final boolean isDeleteFile) {
        List<Mark> marks = new ArrayList<Mark>();
        marks.add(mark);
        deleteMarks(marks, isDeleteFile);
    }

    /**
     * Adds the marks returned by getPendingDeleteMarks, which addPendingDeleteMarks recorded
     * earlier, so they are sent to the cloud again with this batch; a null or empty result leaves
     * the list as it was.
     */
    private void appendPendingMarks(List<Mark> marks) {
        ArrayList<Mark> pendingMarks = MarkDbHandler.getInstance().getPendingDeleteMarks();
        if (pendingMarks != null && pendingMarks.size() > 0) {
            marks.addAll(pendingMarks);
        }
    }

    public void deleteMarks(final List<Mark> marks, final boolean isDeleteFile) {
        SongInfo currentSongInfo = null;
        final List<Mark> localMarks = new ArrayList<Mark>();
        final List<Mark> netMarks = new ArrayList<Mark>();

        // The current item is read once before the loop; if the service is absent or the call
        // throws, currentSongInfo stays null and no mark can stop playback.
        if (AudioBookPlayer.service != null) {
            try {
                currentSongInfo = AudioBookPlayer.service.getCurrentItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Mark m : marks) {
            // A positive book id routes the mark through the cloud path; zero or negative ids are
            // deleted locally only.
            if (m.getBookId() > 0L) {
                netMarks.add(m);
            } else {
                localMarks.add(m);
            }
            // 正在播放的听书被删除时停止播放
            if (m.getType() == 8 && null != currentSongInfo &&
                    currentSongInfo.getSongId() == m.getBookId()) {
                AudioBookPlayer.stopPlay(ReaderApplication.getApplicationImp());
            }
        }
        // All database and file work runs inside the task, which captures the two split lists and
        // the flag as finals.
        ReaderDBTask task = new ReaderDBTask() {

            @Override
            public void run() {
                final boolean localMarksSuccess = deleteLocalMarks(localMarks, isDeleteFile);
                // Pending marks are appended only after the local deletion and only to the cloud
                // list, so they go through deleteNetMarks and never through the immediate local
                // step.
                appendPendingMarks(netMarks);
                final boolean netMarksSuccess = deleteNetMarks(netMarks, isDeleteFile);
                if (null != callback) {
                    // Each helper returns true for an empty or null list, so a batch of only local
                    // marks with no pending entries reports success based on the local result
                    // alone.
                    if(localMarksSuccess && netMarksSuccess){
                        callback.onResult(70001, marks);
                    } else {
                        callback.onResult(70002, new String("删除失败"));
                    }
                }
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * The returned flag reflects only whether the pending records were written; the cloud result
     * arrives later in the CloudRecord callback and does not change it.
     */
    private boolean deleteNetMarks(final List<Mark> marks, final boolean isDeleteFile) {
        boolean success = true;
        if (null != marks && marks.size() != 0) {
            success = MarkDbHandler.getInstance().addPendingDeleteMarks(marks);
            if (success && marks.size() > 0) {
                List<CloudMarkItem> cloudMarkItems = new ArrayList<CloudMarkItem>(marks.size());
                for (Mark mark : marks) {
                    CloudMarkItem item = new CloudMarkItem();
                    item.setMarkId(mark.getBookId());
                    // Each cloud item carries the book id as its mark id and a type converted from
                    // the mark by CloudMarkItem.toCloudType.
                    item.setMarkType(CloudMarkItem.toCloudType(mark));
                    cloudMarkItems.add(item);
                }
                CloudAction action = new BatchDeleteAction(cloudMarkItems);
                action.setRetryCount(hashCode());
                CloudSyncManager.getInstance(ReaderApplication.getApplicationImp()).enqueue(action, false, new CloudRecord() {
                    @Override
                    public void onResult(CloudMarkRecord record, boolean isSuccess) {
                        // 云端批量删除成功后再删除本地记录
                        if (1 == record.getCode()
                                && "batdel".equals(record.getActionType())) {
                            // When any of the code, action type or success checks fails, the marks
                            // stay local and stay pending, so the next deleteMarks call resends
                            // them through appendPendingMarks.
                            if (isSuccess) {
                                deleteLocalMarks(marks, isDeleteFile);
                            }
                        }
                    }
                });
            }
        }
        return success;
    }

    /**
     * The database rows are removed first, and the per-mark cleanup runs only if that removal
     * succeeds; file data, files and caches are touched only when isDeleteFile is true.
     */
    private boolean deleteLocalMarks(final List<Mark> marks, final boolean isDeleteFile) {
        boolean success = true;
        if (null != marks && marks.size() != 0) {
            success = MarkDbHandler.getInstance().deleteMarks(marks);
            if (success) {
                if (isDeleteFile) {
                    MarkDbHandler.getInstance().deleteMarkData(marks);
                }
                for (Mark mark : marks) {
                    if (mark.getBookId() > 0L) {
                        // Marks with a positive book id also have their online tag looked up by
                        // the id as a string, removed from the tag store and cleared through
                        // OnlineReadHelper.
                        OnlineTag onlineTag = OnlineTagDao.getInstance().getOnlineTag(String.valueOf(mark.getBookId()));
                        OnlineTagDao.getInstance().removeTag(onlineTag);
                        OnlineReadHelper.clearTag(
                            ReaderApplication.getApplicationImp(),
                            onlineTag);
                    }
                    if (mark.getType() == 9) {
                        ComicUtils.updateFlag(mark.getBookId(), isDeleteFile);
                    }
                    if (isDeleteFile) {//--------start if1--------
                        // The mark id is used as the book file path, and the DRM file, DRM key
                        // file and cached epub derived from it are removed as well.
                        DisplayUtils.deleteFile(new File(mark.getId()));
                        DisplayUtils.deleteFile(new File(DrmFileUtils.getDrmFilePath(mark.getId())));
                        DisplayUtils.deleteFile(new File(DrmFileUtils.getDrmKeyFilePath(mark.getId())));
                        EpubReader.removeCachedFile(mark.getId());

                        // The extension test is case-insensitive, so "Book.CHM" matches.
                        if (mark.getId().toLowerCase(Locale.CHINA).endsWith(".chm")) {//-------start if2------
                            // The temp directory is the CHM temp root plus the book name and a
                            // slash, e.g. a book named "Guide" gives chmTempDir + "Guide/"; it is
                            // deleted only if it exists.
                            String targetDir = AppConfig.chmTempDir + mark.getBookName() + "/";
                            File tempDir = new File(targetDir);
                            if (tempDir.exists()) {//--------start if3------
                                DisplayUtils.deleteDir(tempDir);
                            }//-----end if3-------
                        }//--------end if2-------
                    }//---------end if1-------

                    // The search history entry for the book name is removed under category 6 for
                    // type 8 marks and under category 5 for every other type.
                    if (mark.getType() == 8) {
                        SearchHistoryManager.getInstance(
                                ReaderApplication.getApplicationImp()).removeHistory(mark.getBookName(),
                                6);
                    } else {
                        SearchHistoryManager.getInstance(
                                ReaderApplication.getApplicationImp()).removeHistory(mark.getBookName(),
                                5);
                    }
                }
            }
        }
        return success;
    }

}
