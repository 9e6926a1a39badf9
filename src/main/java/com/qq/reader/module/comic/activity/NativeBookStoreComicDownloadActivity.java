/*
 * Lists a comic's sections, lets the user check several, and buys or downloads the checked ones.
 * loadBuyInfo fetches the buy info, parses it with Gson, and on the UI thread rebuilds chapters,
 * whose order is also the order of the rows. Because of that, checked row positions index chapters
 * directly. The buy button sends the checked locked sections to ComicSectionDownloader with a
 * share of the total price, and the start button hands it the checked downloadable free ones.
 * Download results from the shared ComicDownloader and pay results through ComicShelfListener
 * update the state line and list.
 */
package com.qq.reader.module.comic.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.comic.entity.ComicBuyInfo;
import com.qq.reader.module.comic.entity.ComicChapterDownload;
import com.qq.reader.module.comic.entity.ComicSectionInfo;
import com.qq.reader.module.comic.entity.ComicShelfInfo;
import com.qq.reader.module.comic.shelf.ComicShelfListener;
import com.qq.reader.module.comic.utils.ComicSectionDownloader;
import com.qq.reader.module.comic.utils.ComicUtils;
import com.torratro.downloader.ComicDownloader;
import com.torratro.entity.ComicPayResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A comic's sections to buy and download (extras KEY_COMIC_ID, KEY_COMIC_NAME): the chosen sections
 * that are locked are bought (ComicSectionDownloader.buySection), the free ones downloaded, and the
 * comic put on the bookshelf.
 */
public class NativeBookStoreComicDownloadActivity extends ReaderBaseActivity implements ComicShelfListener {
    /** the user asked for the download (so it starts off Wi-Fi too) */
    public boolean downloadConfirmed;
    private String comicId;
    private String comicName;
    private ComicBuyInfo buyInfo;
    private final List<ComicChapterDownload> chapters = new ArrayList<ComicChapterDownload>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView stateView;
    private ComicSectionDownloader downloader;
    /**
     * Registered with the ComicDownloader singleton in onCreate and removed in onDestroy;
     * otherwise the singleton would keep this activity and touch its views after it is gone.
     */
    private final ComicDownloader.DownloadListener downloadListener = new ComicDownloader.DownloadListener() {
        @Override
        public void onProgress(String cid, String sectionId, int picIndex, long bytesRead, long contentLength) {
        }

        @Override
        public void onSectionDone(String cid, final String sectionId, final boolean success) {
            // Moved to the UI thread before touching views; the message names the section by
            // title, or by id when no chapter matches.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stateView.setText(getString(success ? R.string.comic_download_done : R.string.comic_download_failed,
                            chapterTitle(sectionId)));
                    showChapters();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comic_download_layout);
        comicId = getIntent().getStringExtra("KEY_COMIC_ID");
        comicName = getIntent().getStringExtra("KEY_COMIC_NAME");
        ((TextView) findViewById(R.id.comic_download_title)).setText(comicName);
        stateView = (TextView) findViewById(R.id.comic_download_state);
        listView = (ListView) findViewById(R.id.comic_download_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        downloader = new ComicSectionDownloader(this);
        downloader.setListener(this);
        ComicDownloader.getInstance().addListener(downloadListener);
        findViewById(R.id.comic_download_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyChosen();
            }
        });
        findViewById(R.id.comic_download_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadChosen();
            }
        });
        // Started last, once stateView and the adapter exist, because its result writes to both.
        loadBuyInfo();
    }

    @Override
    protected void onDestroy() {
        ComicDownloader.getInstance().removeListener(downloadListener);
        super.onDestroy();
    }

    private void loadBuyInfo() {
        stateView.setText(R.string.comic_reader_loading);
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long contentLength) {
                ComicBuyInfo info = null;
                // A malformed answer leaves info null, which onBuyInfo shows as a failure.
                try {
                    info = new Gson().fromJson(str, ComicBuyInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ComicBuyInfo result = info;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBuyInfo(result);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                // A network error is fed through as an empty JSON answer, so all failure handling
                // happens in onBuyInfo.
                onConnectionRecieveData(t, "{}", 0);
            }
        });
        task.setUrl(AppConfig3.ComicConfig.buyInfoUrl + "?comicId=" + comicId);
        TaskScheduler.getInstance().addTask(task);
    }

    private void onBuyInfo(ComicBuyInfo info) {
        // buyInfo and chapters change only on a usable answer, so a failed reload keeps the
        // previous list.
        if (info == null || info.getChapterCount() == 0) {
            stateView.setText(R.string.comic_reader_failed);
            return;
        }
        buyInfo = info;
        stateView.setText(info.getTitle());
        chapters.clear();
        for (ComicSectionInfo s : info.getChapters()) {
            chapters.add(new ComicChapterDownload(s));
        }
        showChapters();
    }

    /**
     * Returns the title of the chapter whose key equals sectionId, or the id itself when none
     * does.
     */
    private String chapterTitle(String sectionId) {
        for (ComicChapterDownload c : chapters) {
            if (c.getChapterKey().equals(sectionId)) {
                return c.getChapterTitle();
            }
        }
        return sectionId;
    }

    private void showChapters() {
        adapter.clear();
        for (ComicChapterDownload c : chapters) {
            // Downloaded wins over locked, and locked over free, so a downloaded locked section
            // shows as downloaded.
            int state = c.isDownloadComplete() ? R.string.comic_download_state_downloaded
                    : c.isLocked() ? R.string.comic_download_state_locked : R.string.comic_download_state_free;
            adapter.add(c.getChapterTitle() + " \u00b7 " + getString(state));
        }
        adapter.notifyDataSetChanged();
    }

    private List<ComicChapterDownload> chosen(boolean locked) {
        List<ComicChapterDownload> list = new ArrayList<ComicChapterDownload>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < chapters.size(); i++) {
            // Row i is chapters.get(i) because showChapters adds rows in list order; locked
            // selects either the locked or the unlocked checked sections.
            if (checked.get(i) && chapters.get(i).isLocked() == locked) {
                list.add(chapters.get(i));
            }
        }
        return list;
    }

    private void buyChosen() {
        List<ComicChapterDownload> locked = chosen(true);
        // Nothing happens before buy info loads or when no checked section is locked.
        if (buyInfo == null || locked.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        int lockedCount = 0;
        // Counts every locked section, checked or not; it is at least 1 here because the checked
        // locked list is not empty.
        for (ComicChapterDownload c : chapters) {
            lockedCount += c.isLocked() ? 1 : 0;
        }
        for (ComicChapterDownload c : locked) {
            ids.add(c.getChapterKey());
        }
        stateView.setText(R.string.comic_download_paying);
        // The price is the total scaled by the share of locked sections bought: a total of 300
        // with 3 locked and 2 checked gives 300 * 2 / 3 = 200. The next argument is 2 for monthly
        // pay, 1 otherwise.
        downloader.buySection(comicId, ids, buyInfo.getTotalPrice() * ids.size() / lockedCount, buyInfo.isMonthlyPay() ? 2 : 1, null);
    }

    private void downloadChosen() {
        List<ComicSectionInfo> free = new ArrayList<ComicSectionInfo>();
        for (ComicChapterDownload c : chosen(false)) {
            // Only checked unlocked sections that report isDownloadable are passed on; if none do,
            // nothing starts.
            if (c.isDownloadable()) {
                free.add(c.getChapter());
            }
        }
        if (free.isEmpty()) {
            return;
        }
        // Recorded as asked for by the user before the section list is handed over.
        downloadConfirmed = true;
        downloader.setListener(this);
        downloader.setSectionList(free);
        downloader.checkAndDownload();
    }

    public boolean isActive() {
        return !isFinishing();
    }

    /**
     * True once buy info has loaded; until then buying does nothing.
     */
    public boolean isReadyToDownload() {
        return buyInfo != null;
    }

    @Override
    public void onShelfLoadStart() {
        stateView.setText(R.string.comic_download_started);
    }

    @Override
    public void onShelfLoadEnd() {
    }

    @Override
    public void onComicClick(ComicPayResult payResult) {
        // This pay callback reloads the buy info so the list shows the sections' current state.
        loadBuyInfo();
    }

    @Override
    public void onComicFailed(ComicPayResult payResult, int errCode, final String errMsg) {
        // Posted to the UI thread; a null message shows as an empty string.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateView.setText(getString(R.string.comic_download_pay_failed, errMsg == null ? "" : errMsg));
            }
        });
    }

    @Override
    public ComicShelfInfo getShelfInfo() {
        ComicShelfInfo info = new ComicShelfInfo();
        info.setBookId(comicId);
        info.setBookTitle(comicName);
        // The count is the loaded chapters, 0 before buy info arrives.
        info.setSectionCount(chapters.size());
        return info;
    }
}
