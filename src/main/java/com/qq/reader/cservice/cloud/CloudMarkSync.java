/*
 * Keeps the reading progress of one open book in step with the cloud through CloudSyncManager. The
 * constructor builds a reply listener; register() attaches it under this object's hashCode, and
 * setMarks supplies chapter marks that map between absolute start points and (chapter, offset)
 * pairs. uploadProgress first resolves the book through initBook and then queues an id-match
 * request. Replies mark the sync as done, may move the bookmark's start offset to the cloud time
 * and post message 2000 to the handler when the cloud position is ahead. syncProgress then queues
 * an add when no stored cloud entry exists, or an update once a reply has arrived, or saves
 * locally when isLocalOnly says so.
 */
package com.qq.reader.cservice.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.CloudBookHandle;
import com.qq.reader.common.login.LoginAlarmScheduler;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.cservice.cloud.action.CloudAction;
import com.qq.reader.cservice.cloud.action.IdMatchAction;
import com.qq.reader.cservice.cloud.a.AddSyncTask;
import com.qq.reader.cservice.cloud.a.UpdateSyncTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.epublib.EpubReader;
import com.qq.reader.readengine.kernel.epublib.EpubEngine;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.BookUmd;
import com.qq.reader.readengine.model.IBook;

import format.epub.common.book.EPubBook;
import format.epub.common.utils.EpubUtils;

import java.util.ArrayList;

/**
 * 阅读进度同步，自带云端记录监听器
 */
public class CloudMarkSync {

    /**
     * Built once by initBook and null until then; syncProgress does nothing while it is null.
     */
    private CloudBookmark cloudBook;
    /**
     * Chapter marks treated as ordered by start point; index i holds chapter i + 1.
     */
    private Mark[] marks = null;
    private CloudRecord listener = null;
    private Context context;
    /**
     * Set by the listener on a reply with code 0 and read by syncProgress, which sends updates to
     * an existing cloud entry only after this is true.
     */
    private volatile boolean hasSynced = false;
    private Handler handler;
    private int bookType;

    public CloudMarkSync(Context context, Handler handler, int bookType) {
        this.context = context;
        this.handler = handler;
        this.bookType = bookType;

        // Status 100 is handled as a login problem: log out when required, otherwise schedule a
        // login alarm if none is set. A code of 0 counts as a successful sync; statuses 0 and -1
        // then leave the bookmark alone.
        listener = new CloudRecord() {
            @Override
            public void onResult(CloudMarkRecord record, boolean errorOrIgnore) {
                if (record.getStatus() == 100) {
                    LoginHelper2 lh = LoginManager.getLoginHelper();
                    if (lh != null) {
                        if (lh.isLogoutRequired()) {
                            LoginManager.logout(true, R.string.logout_of_data);
                        } else if (!lh.isAlarmSet()) {
                            LoginAlarmScheduler.scheduleLoginAlarm(ReaderApplication.getApplicationImp(), lh.getLoginType(), true, false, true);
                        }
                    }
                } else if (record.getCode() == 0) {
                    hasSynced = true;
                    if (record.getStatus() != 0 && record.getStatus() != -1) {
                        // A bookmark with no start offset yet takes the cloud time directly when
                        // the record is at its initial spot: offset 0 or 1 with flag 0.
                        boolean newmark = (cloudBook.getStartOffset() == 0 && (record.getOffset() == 1 || record.getOffset() == 0) && record.getFlag() == 0);
                        if (newmark) {
                            cloudBook.setStartOffset(record.getTime());
                        } else {
                            // Rebuilds the cloud side as a bookmark: time as start offset, offset
                            // as position and flag as chapter index; setPosition turns an offset
                            // of 0 into 1 unless the type is 3.
                            CloudBookmark jp = new CloudBookmark(record.getBookId(), record.getTime(), bookType);
                            jp.setPosition(record.getOffset());
                            jp.setChapterIndex(record.getFlag());
                            // Only a cloud record with a later time is acted on, and both branches
                            // adopt its time. When the local bookmark compares below it (local
                            // position 3 against cloud position 5 gives -2), the handler also gets
                            // message 2000 carrying the record.
                            if (cloudBook.isStartBefore(jp)) {
                                if (cloudBook.compareWith(jp) >= 0) {
                                    cloudBook.setStartOffset(record.getTime());
                                } else {
                                    cloudBook.setStartOffset(record.getTime());
                                    if (handler != null) {
                                        Message mgs = handler.obtainMessage();
                                        mgs.what = 2000;
                                        mgs.obj = record;
                                        handler.sendMessage(mgs);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * 注册监听器
     */
    public void register() {
        // The key is this object's hashCode, the same value each queued action gets through
        // setRetryCount.
        CloudSyncManager.getInstance(context).registerListener(hashCode(), listener);
    }

    public void setMarks(Mark[] marks) {
        this.marks = marks;
    }

    /**
     * 初始化云端书签并提交进度比对请求
     */
    public void uploadProgress(BaseReadEngine eng, IBook book, Object startFrom) {
        initBook(eng, book, startFrom);

        CloudAction act = new IdMatchAction(cloudBook.getBookId(), cloudBook.getPosition(), cloudBook.getChapterIndex(), cloudBook.getStartOffset(), cloudBook.getBookType());

        act.setRetryCount(hashCode());
        act.setProgress(0);
        act.setState(0);
        CloudSyncManager.getInstance(context).enqueue(act, false, listener);
    }

    /**
     * Runs only while cloudBook is null. It first looks for a stored cloud entry with the same
     * book id and reuses that entry's start offset; otherwise it creates a bookmark with start
     * offset 0. The chapter pair defaults to {1, 0}.
     */
    public void initBook(BaseReadEngine eng, IBook book, Object startFrom) {
        int[] chapter = {1, 0};
        if (cloudBook == null) {
            ArrayList<CloudBookmark> cloudBooks = CloudBookHandle.getInstance().getCloudBooks();
            if (cloudBooks != null && cloudBooks.size() > 0) {
                // The label sits on the if, so break forfor leaves both the loop and the whole
                // type dispatch once a match is found.
                forfor:
                if (startFrom instanceof Mark) {
                    Mark mark = (Mark) startFrom;
                    for (CloudBookmark cb : cloudBooks) {
                        if (mark.getBookId() == cb.getBookId()) {
                            //计算章节信息
                            chapter = computeChapterPosition(eng, book, mark.getStartPoint(), false);
                            cloudBook = new CloudBookmark(cb.getBookId(), cb.getStartOffset(), bookType);
                            cloudBook.setPosition(chapter[0]);
                            cloudBook.setChapterIndex(chapter[1]);
                            break forfor;
                        }
                    }
                } else if (startFrom instanceof OnlineTag) {
                    OnlineTag online = (OnlineTag) startFrom;
                    for (CloudBookmark cb : cloudBooks) {
                        // The tag's book id is a string, so it is compared with the decimal form
                        // of the stored id.
                        if (online.getBookId().equals(String.valueOf(cb.getBookId()))) {
                            chapter[0] = online.getChapterId();
                            chapter[1] = (int) online.getChapterOffset();
                            cloudBook = new CloudBookmark(Long.valueOf(online.getBookId()), cb.getStartOffset(), bookType);
                            cloudBook.setPosition(chapter[0]);
                            cloudBook.setChapterIndex(chapter[1]);
                            break forfor;
                        }
                    }
                }
            }
            if (cloudBook == null) {
                long bookId = -1;
                if (startFrom instanceof Mark) {
                    Mark mark = (Mark) startFrom;
                    bookId = mark.getBookId();
                    //计算章节信息
                    chapter = computeChapterPosition(eng, book, mark.getStartPoint(), false);
                } else if (startFrom instanceof OnlineTag) {
                    OnlineTag online = (OnlineTag) startFrom;
                    bookId = Long.valueOf(online.getBookId());
                    chapter[0] = online.getChapterId();
                    chapter[1] = (int) online.getChapterOffset();
                }
                // A start that is neither a Mark nor an OnlineTag leaves bookId at -1, so no
                // bookmark is created.
                if (bookId > 0L) {
                    cloudBook = new CloudBookmark(bookId, 0, bookType);
                    cloudBook.setPosition(chapter[0]);
                    cloudBook.setChapterIndex(chapter[1]);
                }
            }
        }
    }

    /**
     * 同步阅读进度
     */
    public void syncProgress(BaseReadEngine eng, IBook book, Object startFrom) {
        if (!LoginManager.isLoggedIn()) {
            return;
        }
        if (marks == null && book != null && book.getReadType() == 0) {
            return;
        }
        if (cloudBook == null) {
            return;
        }
        // Whether a stored cloud entry exists decides between adding a new progress record and
        // updating one.
        CloudBookmark cb = CloudBookHandle.getInstance().getCloudBook(cloudBook.getBookId());

        CloudAction act = null;
        if (cb == null) {
            if (startFrom instanceof LocalMark) {
                int[] chapter = computeChapterPosition(eng, book, ((LocalMark) startFrom).getStartPoint(), false);
                act = new AddSyncTask(cloudBook.getBookId(), chapter[0], chapter[1], cloudBook.getStartOffset(), bookType);
            } else if (startFrom instanceof OnlineTag) {
                // Type 2 sends the bookmark's own position as the chapter; other types use the
                // tag's chapter id.
                if (cloudBook.getBookType() == 2) {
                    act = new AddSyncTask(cloudBook.getBookId(), cloudBook.getPosition(), (int) ((OnlineTag) startFrom).getChapterOffset(), cloudBook.getStartOffset(), cloudBook.getBookType());
                } else {
                    long chapterId = ((OnlineTag) startFrom).getChapterId();
                    // The chapter id is capped at the tag's maximum, so 120 with a maximum of 100
                    // sends 100.
                    if (chapterId > ((OnlineTag) startFrom).getMaxChapterId()) {
                        chapterId = ((OnlineTag) startFrom).getMaxChapterId();
                    }
                    act = new AddSyncTask(cloudBook.getBookId(), chapterId, (int) ((OnlineTag) startFrom).getChapterOffset(), cloudBook.getStartOffset(), bookType);
                }
            }
            if (act == null) {
                return;
            }
            // The action's getTimestamp value is what isLocalOnly checks against 5; when that
            // check passes the bookmark is saved only to the local store and nothing is queued.
            if (isLocalOnly(act.getTimestamp())) {
                CloudBookHandle.getInstance().save(act.getBookmark());
            } else {
                act.setRetryCount(hashCode());
                CloudSyncManager.getInstance(context).enqueue(act, false, listener);
            }
        } else if (hasSynced) {
            if (startFrom instanceof LocalMark) {
                int[] chapter = computeChapterPosition(eng, book, ((LocalMark) startFrom).getStartPoint(), false);
                act = new UpdateSyncTask(cloudBook.getBookId(), chapter[0], chapter[1], cloudBook.getStartOffset(), bookType);
            } else if (startFrom instanceof OnlineTag) {
                long chapterId = ((OnlineTag) startFrom).getChapterId();
                if (chapterId > ((OnlineTag) startFrom).getMaxChapterId()) {
                    chapterId = ((OnlineTag) startFrom).getMaxChapterId();
                }
                act = new UpdateSyncTask(cloudBook.getBookId(), chapterId, (int) ((OnlineTag) startFrom).getChapterOffset(), cloudBook.getStartOffset(), bookType);
            }
            if (act == null) {
                return;
            }
            if (isLocalOnly(act.getTimestamp())) {
                CloudBookHandle.getInstance().save(act.getBookmark());
            } else {
                // The stored entry is first rewritten with the action's getTimestamp as position
                // and getPriority as chapter index, so the local copy matches what is being
                // queued.
                cb.setPosition(act.getTimestamp());
                cb.setChapterIndex(act.getPriority());
                CloudBookHandle.getInstance().save(cb);
                act.setRetryCount(hashCode());
                CloudSyncManager.getInstance(context).enqueue(act, false, listener);
            }
        }
    }

    /**
     * 计算章节位置
     */
    public int[] computeChapterPosition(BaseReadEngine eng, IBook book, long startPoint, boolean isFirstIdx) {
        int[] calc_chapter = new int[]{1, -1};
        if (marks != null && marks.length > 0) {
            if ((book instanceof BookTxt) || (book instanceof BookUmd)) {
                for (int i = marks.length - 1; i >= 0; --i) {
                    if (marks[i].getStartPoint() > startPoint) {
                        continue;
                    }
                    calc_chapter[0] = i + 1;
                    if (isFirstIdx) {
                        calc_chapter[1] = 0;
                    } else {
                        calc_chapter[1] = (int) (startPoint - marks[i].getStartPoint());
                    }
                    break;
                }
                if (calc_chapter[1] == -1) {
                    calc_chapter[1] = (int) startPoint;
                }
            } else if (book instanceof EPubBook) {
                // eng must be an EpubReader here, otherwise ClassCastException.
                EpubReader engine = (EpubReader) eng;
                // EPUB chapters come straight from the encoded start point instead of the marks,
                // although marks must still be non-empty to reach this branch.
                calc_chapter[0] = EpubUtils.getChapterIndex(startPoint);
                if (isFirstIdx) {
                    calc_chapter[1] = 0;
                } else {
                    // Page index times 3; computeStartPoint divides by 3 to reverse it. The page
                    // is located from the chapter that holds startPoint.
                    calc_chapter[1] = engine.locatePage(EpubUtils.encodePosition(calc_chapter[0], 0, 0, 0), startPoint) * 3;
                }
            }
        }
        return calc_chapter;
    }

    /**
     * 计算起始偏移
     */
    public long computeStartPoint(BaseReadEngine eng, IBook book, int chapter, int position) {
        long startPoint = 0;
        int index = chapter - 1;
        if (marks != null && marks.length > 0) {
            long offset = 0L;
            if (index <= marks.length - 1) {
                offset = marks[index].getStartPoint();//计算startPoint
            }
            if ((book instanceof BookTxt) || (book instanceof BookUmd)) {
                startPoint = offset + position;
            } else if (book instanceof EPubBook) {
                EpubEngine engine = (EpubEngine) eng.getBook();
                startPoint = engine.getCharOffset(chapter, position / 3);
            }
        }
        return startPoint;
    }

    /**
     * 进度不超过5且书号在配置列表中时返回true；进度超过5时按书号更新配置
     */
    private boolean isLocalOnly(long id) {
        // An empty config never matches and is never updated, so the result is then always false.
        String localOnly = AppConfig.AppConfigPrefs.getLocalOnlyBookIds(context);
        if (localOnly.length() > 0) {
            if (id <= 5) {
                if (localOnly.indexOf(String.valueOf(cloudBook.getBookId())) != -1) {
                    return true;
                }
            } else {
                AppConfig.AppConfigPrefs.updateLocalOnlyBookIds(context, String.valueOf(cloudBook.getBookId()));
            }
        }
        return false;
    }

    /**
     * Null until initBook has resolved a book.
     */
    public CloudBookmark getCurrentBook() {
        return cloudBook;
    }
}
