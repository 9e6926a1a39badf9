/*
 * Decides how to download a book and reports outcomes through DownloadCallback, starting from
 * download(), which branches on the tag's download type. Whole-book types ask the server for a URL
 * and skip it when a file already exists at the local path. Chapter types load the chapter list,
 * then pick chapters from local buy info or after a server check of bought chapter ids or of
 * authorization, the check chosen by the book's download mode. Outcomes arrive through onUrlReady,
 * onChaptersReady, onSuccess or onError, mostly from network task callbacks queued on
 * TaskScheduler.
 */
package com.qq.reader.module.download;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.ChapterBuyInfoHandler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.QueryChapterBuyInfoTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ThreadUtils;
import com.qq.reader.cservice.download.audio.AuthCheckTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;
import com.qq.reader.module.bookchapter.online.OnlineBookLoader;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.tencent.matrix.trace.core.MethodBeat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BookDownloadOperator {
    /**
     * Created lazily by getInstance; the class has no other fields, so each call works only from
     * its arguments.
     */
    private static BookDownloadOperator instance;

    /**
     * Receiver of download outcomes; every call site checks it for null first, so passing null
     * runs the flow without reporting anything.
     */
    public interface DownloadCallback {
        /**
         * list comes from a HashSet, so its order need not follow the chapter list; fallback is
         * true when only bought or free chapters, or only free ones after an auth check, were
         * kept.
         */
        void onChaptersReady(OnlineBookInfo onlineBook, List<Integer> list, boolean fallback);

        void onError(Exception exc);

        void onSuccess();

        /**
         * Gives the whole-book download URL when no local file exists yet.
         */
        void onUrlReady(String url);
    }

    private BookDownloadOperator() {
    }

    public static BookDownloadOperator getInstance() {
        // Each exit path calls MethodBeat.o with the same id passed to MethodBeat.i; keep the pair
        // matched when adding returns, here and in every method below.
        MethodBeat.i(55754);
        if (instance == null) {
            instance = new BookDownloadOperator();
        }
        BookDownloadOperator bookDownloadOperator = instance;
        MethodBeat.o(55754);
        return bookDownloadOperator;
    }

    public void download(OnlineTag onlineTag, DownloadCallback downloadCallback) {
        MethodBeat.i(55755);
        // A null tag returns without calling the callback.
        if (onlineTag == null) {
            MethodBeat.o(55755);
            return;
        }
        // Types 0 and 1 fetch a whole-book URL, 2 and 3 pick chapters, 4 reports the book as not
        // downloadable, and any other value reports a generic retry error.
        switch (onlineTag.getDownloadType()) {
            case 0:
            case 1:
                downloadWholeBook(onlineTag, downloadCallback);
                break;
            case 2:
            case 3:
                downloadOnline(onlineTag, downloadCallback);
                break;
            case 4:
                if (downloadCallback != null) {
                    downloadCallback.onError(new Exception("本书不可下载"));
                    break;
                }
                break;
            default:
                if (downloadCallback != null) {
                    downloadCallback.onError(new Exception("出错啦，请稍后重试"));
                    break;
                }
                break;
        }
        MethodBeat.o(55755);
    }

    private void downloadOnline(final OnlineTag onlineTag, final DownloadCallback downloadCallback) {
        MethodBeat.i(55756);
        OnlineBookLoader onlineBookLoader = new OnlineBookLoader(ReaderApplication.getApplicationImp(), onlineTag);
        final OnlineBookInfo book = onlineBookLoader.getBook();
        List<OnlineChapter> chapters = book.getChapterList();
        OnlineBookLoader.LoadCallback loadCallbackCreateLoadCallback = createLoadCallback(book, onlineTag, downloadCallback);
        // With the chapter list already filled, onLoaded runs at once on the calling thread;
        // otherwise the loader fetches the list and calls back later, with ThreadUtils's executor
        // passed in.
        if (chapters != null && !chapters.isEmpty()) {
            loadCallbackCreateLoadCallback.onLoaded();
        } else {
            onlineBookLoader.load(true, loadCallbackCreateLoadCallback, ThreadUtils.getExecutor());
        }
        MethodBeat.o(55756);
    }

    private OnlineBookLoader.LoadCallback createLoadCallback(final OnlineBookInfo onlineBook, final OnlineTag onlineTag, final DownloadCallback downloadCallback) {
        MethodBeat.i(55757);
        OnlineBookLoader.LoadCallback loadCallback = new OnlineBookLoader.LoadCallback() {
            @Override
            public void onLoaded() {
                MethodBeat.i(55750);
                List<OnlineChapter> chapters = onlineBook.getChapterList();
                // The set drops duplicate chapter ids.
                HashSet hashSet = new HashSet();
                // Type 1 books and authorized books need no server check: each chapter whose local
                // buy info is not marked purchased is collected.
                boolean isTypeOne = onlineBook.getType() == 1;
                boolean isAuthorized = onlineBook.isAuthorized();
                if (isTypeOne || isAuthorized) {
                    for (OnlineChapter onlineChapter : chapters) {
                        if (BookDownloadOperator.this.needsDownload(onlineBook, onlineChapter)) {
                            hashSet.add(onlineChapter.getChapterId());
                        }
                    }
                    // An empty set means every chapter is already marked purchased, which counts
                    // as success.
                    if (hashSet.isEmpty()) {
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess();
                        }
                    } else if (downloadCallback != null) {
                        downloadCallback.onChaptersReady(onlineBook, new ArrayList(hashSet), false);
                    }
                } else {
                    // Other books go through a server check chosen by download mode.
                    BookDownloadOperator.this.downloadChecked(onlineTag, onlineBook, downloadCallback);
                }
                MethodBeat.o(55750);
            }

            @Override
            public void onLoadError(String str) {
                // The loader's message string becomes the exception message.
                MethodBeat.i(55751);
                if (downloadCallback != null) {
                    downloadCallback.onError(new Exception(str));
                }
                MethodBeat.o(55751);
            }
        };
        MethodBeat.o(55757);
        return loadCallback;
    }

    private void downloadChecked(final OnlineTag onlineTag, final OnlineBookInfo onlineBook, final DownloadCallback downloadCallback) {
        MethodBeat.i(55758);
        int downloadMode = onlineBook.getDownloadMode();
        // Mode 1 asks the server for bought chapter ids, mode 2 asks whether the user is
        // authorized for the book, and any other mode reports a generic error.
        if (downloadMode != 1) {
            if (downloadMode == 2) {
                checkAuth(onlineTag, onlineBook, downloadCallback);
            } else if (downloadCallback != null) {
                downloadCallback.onError(new Exception("出错啦，请稍后重试"));
            }
        } else {
            checkChapterBuyInfo(onlineTag, onlineBook, downloadCallback);
        }
        MethodBeat.o(55758);
    }

    private void checkChapterBuyInfo(final OnlineTag onlineTag, final OnlineBookInfo onlineBook, final DownloadCallback downloadCallback) {
        MethodBeat.i(55759);
        String bookId = onlineTag.getBookId();
        int bookType = onlineTag.getBookType();
        QueryChapterBuyInfoTask queryChapterBuyInfoTask = new QueryChapterBuyInfoTask(bookId, bookType);
        // Copy of the book id for the callback below, used as the key when saving buy info.
        final String str = bookId;
        queryChapterBuyInfoTask.registerNetTaskListener(new ReaderProtocolCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long j) {
                Object[] objArrCollectByIds;
                MethodBeat.i(55748);
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    // A non-zero retCode is only logged; the reply is still processed below.
                    if (jSONObject.optInt("retCode") != 0) {
                        Logger.e("BookDownloadOperator", "拉取购买记录失败 retCode != 0");
                    }
                    List listSplitIds = DisplayUtils.splitIds(jSONObject.optString("cids"));
                    // The buy-info store is written only when the id list is non-empty.
                    if (listSplitIds != null && !listSplitIds.isEmpty()) {
                        ChapterBuyInfoHandler.getInstance(ReaderApplication.getApplicationImp()).saveBuyInfo(str, listSplitIds);
                    }
                    // collectByIds treats a null list as nothing bought.
                    objArrCollectByIds = BookDownloadOperator.this.collectByIds(onlineBook, listSplitIds);
                    List<Integer> list = (List) objArrCollectByIds[0];
                    boolean fallback = ((Boolean) objArrCollectByIds[1]).booleanValue();
                    if (list.isEmpty()) {
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess();
                        }
                    } else if (downloadCallback != null) {
                        downloadCallback.onChaptersReady(onlineBook, list, fallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onConnectionError(readerProtocolTask, new Exception("出错啦，请稍后重试"));
                }
                MethodBeat.o(55748);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                MethodBeat.i(55749);
                // exc must not be null, since its stack trace is printed before reporting.
                exc.printStackTrace();
                if (downloadCallback != null) {
                    downloadCallback.onError(new Exception("网络异常，请稍后重试"));
                }
                MethodBeat.o(55749);
            }
        });
        TaskScheduler.getInstance().addTask(queryChapterBuyInfoTask);
        MethodBeat.o(55759);
    }

    private void checkAuth(final OnlineTag onlineTag, final OnlineBookInfo onlineBook, final DownloadCallback downloadCallback) {
        MethodBeat.i(55760);
        // Long.parseLong throws on a non-numeric book id before the task exists, and nothing in
        // this class catches it, so the book id must be numeric here.
        AuthCheckTask authCheckTask = new AuthCheckTask(Long.parseLong(onlineTag.getBookId()), new ReaderProtocolCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                Object[] objArrCollectByAuth;
                MethodBeat.i(55773);
                try {
                    // Only code 1 counts as authorized; a missing or other code leaves only free
                    // chapters available.
                    boolean authorized = new JSONObject(str).optInt("code") == 1;
                    objArrCollectByAuth = BookDownloadOperator.this.collectByAuth(onlineBook, authorized);
                    List<Integer> list = (List) objArrCollectByAuth[0];
                    boolean fallback = ((Boolean) objArrCollectByAuth[1]).booleanValue();
                    if (list.isEmpty()) {
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess();
                        }
                    } else if (downloadCallback != null) {
                        downloadCallback.onChaptersReady(onlineBook, list, fallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onConnectionError(readerProtocolTask, new Exception("出错啦，请稍后重试"));
                }
                MethodBeat.o(55773);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                MethodBeat.i(55774);
                exc.printStackTrace();
                if (downloadCallback != null) {
                    downloadCallback.onError(new Exception("网络异常，请稍后重试"));
                }
                MethodBeat.o(55774);
            }
        });
        TaskScheduler.getInstance().addTask(authCheckTask);
        MethodBeat.o(55760);
    }

    // Returns {chapter ids to download, whether it fell back to bought and free chapters only}
    private Object[] collectByIds(OnlineBookInfo onlineBook, List<Integer> list) {
        MethodBeat.i(55761);
        List<OnlineChapter> chapters = onlineBook.getChapterList();
        boolean fallback = false;
        HashSet hashSet = new HashSet();
        // Chapters are walked in list order; a chapter is available when it is free or its id is
        // in the bought list, and available chapters not yet marked purchased locally are
        // collected.
        Iterator<OnlineChapter> it = chapters.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            OnlineChapter next = it.next();
            boolean isBought = list != null && !list.isEmpty() && list.contains(Integer.valueOf(next.getChapterId()));
            boolean booleanIsFree = next.getBooleanIsFree();
            boolean available = isBought || booleanIsFree;
            if (available && needsDownload(onlineBook, next)) {
                hashSet.add(next.getChapterId());
            }
            // A chapter that is neither free nor in the bought list yet is marked purchased
            // locally stops the walk; needsDownload may run twice per chapter, refreshing buy info
            // each time. Example: A free and unpurchased, B not free, not listed, purchased
            // locally: A is collected, then B triggers fallback.
            if (!available && !needsDownload(onlineBook, next)) {
                fallback = true;
                break;
            }
        }
        // Fallback drops the selection and keeps each bought or free chapter, even ones already
        // marked purchased; the example ends as [A] with fallback true.
        if (fallback) {
            hashSet.clear();
            for (OnlineChapter onlineChapter : chapters) {
                boolean chapterBought = list != null && !list.isEmpty() && list.contains(Integer.valueOf(onlineChapter.getChapterId()));
                boolean chapterFree = onlineChapter.getBooleanIsFree();
                if (chapterBought || chapterFree) {
                    hashSet.add(onlineChapter.getChapterId());
                }
            }
        }
        Object[] objArr = {new ArrayList(hashSet), Boolean.valueOf(fallback)};
        MethodBeat.o(55761);
        return objArr;
    }

    // Returns {chapter ids to download, whether it fell back to free chapters only}
    private Object[] collectByAuth(OnlineBookInfo onlineBook, boolean authorized) {
        MethodBeat.i(55762);
        List<OnlineChapter> chapters = onlineBook.getChapterList();
        HashSet hashSet = new HashSet();
        Iterator<OnlineChapter> it = chapters.iterator();
        boolean fallback = false;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            OnlineChapter next = it.next();
            boolean booleanIsFree = next.getBooleanIsFree();
            // When authorized is true every chapter is available, so fallback can only happen for
            // unauthorized users.
            boolean available = authorized || booleanIsFree;
            if (available && needsDownload(onlineBook, next)) {
                hashSet.add(next.getChapterId());
            }
            // A non-free chapter marked purchased locally while unauthorized stops the walk and
            // switches to fallback.
            if (!available && !needsDownload(onlineBook, next)) {
                fallback = true;
                break;
            }
        }
        // Fallback keeps each free chapter, whether or not it is already marked purchased.
        if (fallback) {
            hashSet.clear();
            for (OnlineChapter onlineChapter : chapters) {
                if (onlineChapter.getBooleanIsFree()) {
                    hashSet.add(onlineChapter.getChapterId());
                }
            }
        }
        Object[] objArr = {new ArrayList(hashSet), Boolean.valueOf(fallback)};
        MethodBeat.o(55762);
        return objArr;
    }

    private void downloadWholeBook(final OnlineTag onlineTag, final DownloadCallback downloadCallback) {
        MethodBeat.i(55763);
        // Each call queues a new URL task; the reply is handled in onConnectionRecieveData below.
        TaskScheduler.getInstance().addTask(new GetWholeBookDownloadUrlTask(onlineTag, new ReaderProtocolCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                MethodBeat.i(55752);
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    // JSONObject.get throws when a key is missing and the String casts throw on
                    // other types; both reach onError through the catch, so code, message and
                    // down_url must all be present strings.
                    String code = (String) jSONObject.get("code");
                    String message = (String) jSONObject.get("message");
                    String downUrl = (String) jSONObject.get("down_url");
                    // Codes are compared as strings: RESULT_CODE_NEED_PAY is reported with an
                    // empty message, RESULT_CODE_OK means the URL is usable.
                    if (GetWholeBookDownloadUrlTask.RESULT_CODE_NEED_PAY.equals(code)) {
                        if (downloadCallback != null) {
                            downloadCallback.onError(new Exception(""));
                        }
                    } else if (GetWholeBookDownloadUrlTask.RESULT_CODE_OK.equals(code)) {
                        // A file already at the expected path gives onSuccess instead of the URL;
                        // isDownloaded also answers true when building the path throws.
                        if (!BookDownloadOperator.this.isDownloaded(onlineTag)) {
                            if (downloadCallback != null) {
                                downloadCallback.onUrlReady(downUrl);
                            }
                        } else if (downloadCallback != null) {
                            downloadCallback.onSuccess();
                        }
                    } else if (downloadCallback != null) {
                        downloadCallback.onError(new Exception(message));
                    }
                } catch (Exception e) {
                    if (downloadCallback != null) {
                        downloadCallback.onError(e);
                    }
                }
                MethodBeat.o(55752);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                MethodBeat.i(55753);
                if (downloadCallback != null) {
                    downloadCallback.onError(exc);
                }
                MethodBeat.o(55753);
            }
        }));
        MethodBeat.o(55763);
    }

    /**
     * Returns true when the chapter's refreshed local buy info is not marked purchased, and also
     * when reading it throws, so a failed lookup counts as needing download.
     */
    private boolean needsDownload(OnlineBookInfo onlineBook, OnlineChapter onlineChapter) {
        MethodBeat.i(55764);
        try {
            // The refresh runs before isPurchased so the check reads updated buy info; the holder
            // is looked up again for the second call.
            onlineBook.getChapterHolder(onlineChapter).getBuyInfo().refresh();
            boolean isPurchased = onlineBook.getChapterHolder(onlineChapter).getBuyInfo().isPurchased();
            MethodBeat.o(55764);
            return !isPurchased;
        } catch (Exception e) {
            e.printStackTrace();
            MethodBeat.o(55764);
            return true;
        }
    }

    /**
     * Request for the whole-book download URL; the reply's code field is matched against the two
     * constants.
     */
    private class GetWholeBookDownloadUrlTask extends ReaderProtocolJSONTask {
        public static final String RESULT_CODE_NEED_PAY = "-10";
        public static final String RESULT_CODE_OK = "0";

        GetWholeBookDownloadUrlTask(OnlineTag onlineTag, ReaderProtocolCallback readerProtocolCallback) {
            super(readerProtocolCallback);
            MethodBeat.i(55771);
            // Example: book id 123 with format epub appends
            // "bid=123&format=epub&allowlimitdownload=1" to the base URL; an empty or null format
            // leaves the format part out.
            StringBuilder sb = new StringBuilder(AppConfig.WHOLE_BOOK_DOWNLOAD_URL);
            sb.append("bid=").append(onlineTag.getBookId());
            if (!TextUtils.isEmpty(onlineTag.getFormat())) {
                sb.append("&format=").append(onlineTag.getFormat());
            }
            sb.append("&allowlimitdownload=1");
            this.mUrl = sb.toString();
            MethodBeat.o(55771);
        }

        @Override
        public HashMap<String, String> getBasicHeader() {
            MethodBeat.i(55772);
            // Puts text_type=1 into mHeaders and returns that same map object.
            this.mHeaders.put("text_type", "1");
            ReaderProtocolTask.OkHttpHeaderBuilderMap okHttpHeaderBuilderMap = this.mHeaders;
            MethodBeat.o(55772);
            return okHttpHeaderBuilderMap;
        }
    }

    private boolean isDownloaded(OnlineTag onlineTag) {
        MethodBeat.i(55765);
        try {
            // The path is the download dir, "/", the title run through DisplayUtils.toFileName, a
            // dot and the format.
            String str = DisplayUtils.getDownloadDir() + "/" + DisplayUtils.toFileName(new StringBuffer(onlineTag.getTitle())) + "." + onlineTag.getFormat();
            File file = new File(str);
            // Only existence is checked, not size or content.
            boolean exists = file.exists();
            MethodBeat.o(55765);
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            MethodBeat.o(55765);
            return true;
        }
    }
}
