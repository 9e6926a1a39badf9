package com.torratro.activity.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryComicDirectoryTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.comic.entity.ComicSectionInfo;
import com.qq.reader.module.comic.mark.ComicBookMark;
import com.qq.reader.module.comic.utils.ComicUtils;
import com.torratro.core.ComicDownloadTask;
import com.torratro.core.ComicTaskScheduler;
import com.torratro.e.a.callback.SectionCallback;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicResponse;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.manager.TorraTroManager;
import com.torratro.section.BarrageRequester;
import com.torratro.section.fetch.ComicSectionFetcher;
import com.torratro.widget.barrage.BarrageHelper;
import com.torratro.widget.barrage.TorraTroBarrageContainer;
import com.torratro.widget.barrage.dispatch.BarrageTaskListener;
import com.torratro.widget.reader.ScrollPageAdapter;
import com.torratro.widget.reader.ScrollPageContainer;
import com.torratro.widget.reader.TorraTroReaderBottomBar;
import com.torratro.widget.reader.ZoomImageView;

import org.json.JSONObject;

import java.util.List;

/**
 * The comic reader: it asks for the comic's sections, opens the section to read (the one asked
 * for, else where the user stopped, else the first), fetches its pictures (ComicSectionFetcher,
 * the stored copy first) and hands them to the subclass to show. Reading on past the last picture
 * opens the next section, and past the last section the read-end screen. Where the user is kept
 * whenever the reader leaves the screen (ComicUtils.saveBookMark). Over the pictures run their
 * barrages (BarrageHelper): those of the pictures on screen are loaded, and the current picture's
 * are shown once the pictures on screen have come; the bottom bar turns them on and off.
 */
public abstract class TorraTroReadingBaseActivity extends TorraTroBaseActivity {
    /** the server's code of a section that is to be bought first */
    public static final int CODE_LOCKED = 3;

    public final ReaderLauncher readerInfo = new ReaderLauncher();
    /** 0 the scrolling reader */
    public int readerMode;
    public boolean isLoading;
    public int viewWidth;
    public int viewHeight;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String startSectionId;
    private int startPicIndex;
    /** the section whose pictures are being fetched */
    private String loadingSectionId;
    /** a locked section's buy prompt covers the pictures */
    private boolean blocked;

    private static final String PREFS = "comic_reader";
    private static final String KEY_BARRAGE_HIDDEN = "barrage_hidden";

    public TorraTroBarrageContainer barrageContainer;
    public TorraTroReaderBottomBar bottomBar;
    public ScrollPageContainer pageContainer;
    public ScrollPageAdapter pageController;
    /** the page-turning reader's pages (mode 1); this reader scrolls, so it stays null */
    public PageAdapter horizontalAdapter;
    /** the barrages start again on the current picture (it changed / the section's pictures came) */
    public boolean pendingRefresh;
    public boolean pendingReset;
    /** the pictures are moving under the user's finger */
    public boolean isFlipping;

    public interface PageAdapter {
        ZoomImageView getCurImageView();
    }

    /** Pictures' barrages came: the current picture's are shown. */
    public final BarrageTaskListener barrageTaskListener = new BarrageTaskListener() {
        @Override
        public void onLoadSuccess(ComicSectionPicInfo picInfo) {
            readerInfo.notifyPicEvent(ReaderLauncher.MSG_BARRAGE_LOADED, picInfo);
            BarrageHelper.showBarrage(TorraTroReadingBaseActivity.this);
        }

        @Override
        public void onLoadFailed(ComicSectionPicInfo picInfo, int errorCode, String message) {
        }

        @Override
        public void onTaskDropped(ComicSectionPicInfo picInfo, String reason) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (comicData == null) {
            // opened before the comic module was loaded
            comicData = ComicUtils.getComicHandle();
        }
        readerInfo.comicId = getIntent().getStringExtra(ReaderLauncher.KEY_COMIC_ID);
        readerInfo.comicName = getIntent().getStringExtra(ReaderLauncher.KEY_COMIC_NAME);
        startSectionId = getIntent().getStringExtra(ReaderLauncher.KEY_SECTION_ID);
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = getResources().getDisplayMetrics().heightPixels;
        if (TextUtils.isEmpty(startSectionId)) {
            ComicBookMark mark = ComicUtils.loadBookMark(parseId(readerInfo.comicId));
            if (mark != null) {
                startSectionId = String.valueOf(mark.getSectionId());
                startPicIndex = mark.getPicIndex();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadSections();
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    private void loadSections() {
        isLoading = true;
        showState(getString(com.torratro.R.string.comic_reader_loading));
        TaskScheduler.getInstance().addTask(new QueryComicDirectoryTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
                List<ComicSectionInfo> sections = null;
                try {
                    JSONObject json = new JSONObject(str);
                    if (json.optInt("code", -1) == 0) {
                        sections = new Gson().fromJson(json.optJSONArray("chapters").toString(),
                                new TypeToken<List<ComicSectionInfo>>() {
                                }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<ComicSectionInfo> result = sections;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSectionsLoaded(result);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                onConnectionRecieveData(task, "{}", 0);
            }
        }, readerInfo.comicId, 0, 0, viewWidth));
    }

    private void onSectionsLoaded(List<ComicSectionInfo> sections) {
        isLoading = false;
        if (sections == null || sections.isEmpty()) {
            showState(getString(com.torratro.R.string.comic_reader_failed));
            return;
        }
        readerInfo.sections = sections;
        int index = readerInfo.indexOfSection(startSectionId);
        if (index < 0) {
            index = 0;
            startPicIndex = 0;
        }
        openSection(index, startPicIndex);
    }

    /**
     * Opens the comic's section at this place among its sections, at the picture.
     */
    public void openSection(int index, final int picIndex) {
        final ComicSectionInfo section = readerInfo.sections.get(index);
        setTitle(section.getTitle());
        if (section.isLocked()) {
            blocked = true;
            onSectionLocked(section, getString(com.torratro.R.string.comic_reader_locked));
            return;
        }
        isLoading = true;
        loadingSectionId = section.getSectionId();
        showState(getString(com.torratro.R.string.comic_reader_loading));
        ComicTaskScheduler.execute(new ComicDownloadTask() {
            @Override
            public void run() {
                ComicSectionFetcher.fetchSection(readerInfo.comicId, section.getSectionId(), false, comicData,
                        new SectionCallback() {
                            @Override
                            public void onSectionLoaded(final BarrageRequester.FetchState state, final ChapterInfo chapter,
                                                        final int code, final String msg, boolean first) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSectionFetched(section, chapter, code, msg, picIndex);
                                    }
                                });
                            }
                        });
            }
        });
    }

    private void onSectionFetched(ComicSectionInfo section, ChapterInfo chapter, int code, String msg, int picIndex) {
        if (isFinishing() || !section.getSectionId().equals(loadingSectionId)) {
            return;
        }
        if (chapter != null && code == ComicResponse.SUCCESS_CODE && chapter.pictures != null && !chapter.pictures.isEmpty()) {
            if (!chapter.fromLocal) {
                ((TorraTroManager) comicData.getManager(1)).saveChapter(chapter);
            }
            if (readerInfo.comicInfo != null && section.getSectionId().equals(readerInfo.comicInfo.sectionId)) {
                // the server's copy after the stored one, which is shown already
                return;
            }
            isLoading = false;
            readerInfo.prevPicInfoList = readerInfo.picInfoList;
            readerInfo.comicInfo = chapter;
            readerInfo.picInfoList = chapter.pictures;
            readerInfo.nextPicInfoList = null;
            readerInfo.currentPicIndex = Math.max(0, Math.min(picIndex, chapter.pictures.size() - 1));
            showState(null);
            blocked = false;
            pendingReset = true;
            showPictures(readerInfo.picInfoList, readerInfo.currentPicIndex);
        } else if (readerInfo.comicInfo == null || !section.getSectionId().equals(readerInfo.comicInfo.sectionId)) {
            isLoading = false;
            if (code == CODE_LOCKED) {
                blocked = true;
                onSectionLocked(section, msg);
            } else {
                showState(TextUtils.isEmpty(msg) ? getString(com.torratro.R.string.comic_reader_failed) : msg);
            }
        }
    }

    /**
     * The user read past the section's last picture: the next section opens, or after the last one
     * the read-end screen.
     */
    public void openNextSection() {
        if (isLoading || readerInfo.comicInfo == null) {
            return;
        }
        int index = readerInfo.indexOfSection(readerInfo.comicInfo.sectionId);
        if (index >= 0 && index + 1 < readerInfo.sections.size()) {
            openSection(index + 1, 0);
        } else {
            JumpUtil.goComicReadEnd(this, readerInfo.comicId, readerInfo.comicName, readerMode);
        }
    }

    /**
     * The user is at this picture of the section.
     */
    public void onPictureShown(int index) {
        if (index != readerInfo.currentPicIndex) {
            readerInfo.currentPicIndex = index;
            pendingRefresh = true;
        }
    }

    /**
     * A picture's bitmap came: a barrage waiting for it starts, and the barrages of the pictures on
     * screen are asked for.
     */
    public void onPictureLoaded(ComicSectionPicInfo picInfo) {
        readerInfo.notifyPicEvent(ReaderLauncher.MSG_PIC_LOADED, picInfo);
        loadBarrages();
    }

    /**
     * Loads the barrages of the pictures on screen (while barrages are shown).
     */
    public void loadBarrages() {
        if (pageContainer != null && readerInfo.picInfoList != null && !shouldHideBarrage()) {
            BarrageHelper.loadScrollBarrage(this, pageContainer.getFirstVisiblePosition(), readerInfo.picInfoList,
                    barrageTaskListener);
        }
    }

    /** The user turned the barrages off (kept for every comic). */
    public boolean shouldHideBarrage() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_BARRAGE_HIDDEN, false);
    }

    public void setBarrageShown(boolean shown) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_BARRAGE_HIDDEN, !shown).apply();
        barrageContainer.setVisibility(shown ? android.view.View.VISIBLE : android.view.View.GONE);
        pendingReset = true;
        BarrageHelper.refreshBarrage(this);
    }

    public boolean isBlocked() {
        return blocked;
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveProgress();
    }

    private void saveProgress() {
        ChapterInfo chapter = readerInfo.comicInfo;
        List<ComicSectionPicInfo> pics = readerInfo.picInfoList;
        if (chapter == null || pics == null || pics.isEmpty()) {
            return;
        }
        ComicSectionPicInfo pic = pics.get(Math.min(readerInfo.currentPicIndex, pics.size() - 1));
        ComicBookMark mark = new ComicBookMark(parseId(readerInfo.comicId), readerInfo.comicName);
        mark.setSectionId(parseId(chapter.sectionId));
        mark.setSectionIndex(chapter.chapterIndex);
        mark.setPicId(parseId(pic.picId));
        mark.setPicIndex(pic.index);
        mark.setLastReadChapterName(chapter.chapterName);
        ComicUtils.saveBookMark(mark);
    }

    public String getPicKey(String comicId, String picId) {
        return comicId + "_" + picId;
    }

    /** Shows the section's pictures from the picture at index on. */
    protected abstract void showPictures(List<ComicSectionPicInfo> pictures, int index);

    /** Shows a state over the pictures (loading, failed ...); null hides it. */
    protected abstract void showState(CharSequence state);

    /** The section is to be bought before it is read. */
    protected abstract void onSectionLocked(ComicSectionInfo section, String message);
}
