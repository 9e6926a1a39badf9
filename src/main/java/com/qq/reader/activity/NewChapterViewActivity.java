/*
 * onCreate reads the book, picks the chapter adapter by read type, shows the chapter tab and then
 * starts loading. The load fills that one adapter either at once from the database or later
 * through mHandler, whose messages handleMessageImp takes on the main thread. Both tabs share one
 * ListView and one empty view, and each tab tap swaps the adapter and listeners. Every pick ends
 * in back, which sets the result and closes the screen.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookchapter.BookmarkAdapter;
import com.qq.reader.module.bookchapter.ChapterBaseAdapter;
import com.qq.reader.module.bookchapter.LocalMarkManager;
import com.qq.reader.module.bookchapter.chaptermark.BookIntroLoader;
import com.qq.reader.module.bookchapter.chaptermark.ChapterMarkAdapter;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterAdapter;
import com.qq.reader.module.bookstore.qweb.fragment.BookmarkActionListener;
import com.qq.reader.readengine.model.IBook;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The contents of the book being read, in two tabs: its chapters (the chapter marks of a local
 * book, scanned from its file the first time; the chapter list of an online book, from the
 * server) and its bookmarks. A chosen chapter or bookmark goes back to the reading screen
 * ("resultBookmark": the start point to read from; for an online book also "resultChapterId");
 * holding a bookmark deletes it.
 */
public class NewChapterViewActivity extends ReaderBaseActivity {

    /**
     * The book the contents are of, as the reading screen hands it over ("resultBook").
     */
    public static class TabViewBookInfo implements Serializable {
        private final String bookName;
        private final String bookPath;
        /**
         * Serves as the key of the online tag, as a decimal string, and, together with the path,
         * as the key of the stored bookmarks.
         */
        private final long bookNetId;
        /**
         * Decides online or local handling through IBook.isOnlineChapterRead, in onCreate and
         * loadChapters alike.
         */
        private final int readType;
        private final int encoding;
        /**
         * Has no getter; the outer class reads it directly to preselect the online chapter.
         */
        private final int curChapterId;

        public TabViewBookInfo(String bookName, String bookPath, long bookNetId, int readType, int encoding, int curChapterId) {
            this.bookName = bookName;
            this.bookPath = bookPath;
            this.bookNetId = bookNetId;
            this.readType = readType;
            this.encoding = encoding;
            this.curChapterId = curChapterId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookPath() {
            return bookPath;
        }

        public long getBookNetId() {
            return bookNetId;
        }

        public int getReadType() {
            return readType;
        }

        public int getEncoding() {
            return encoding;
        }
    }

    private TabViewBookInfo bookInfo;
    /**
     * Built once per screen and kept across tab switches, so chapters loaded while the bookmark
     * tab shows are there when the chapter tab comes back.
     */
    private ChapterBaseAdapter chapterAdapter;
    /**
     * Replaced by a new adapter each time the bookmark tab is shown or a bookmark is deleted.
     */
    private BookmarkAdapter bookmarkAdapter;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable book = getIntent().getSerializableExtra("resultBook");
        // A missing or foreign extra closes the screen at once; the return keeps the rest of
        // onCreate from using a null book.
        if (!(book instanceof TabViewBookInfo)) {
            finish();
            return;
        }
        this.bookInfo = (TabViewBookInfo) book;
        setContentView(R.layout.newchapterview);
        ((TextView) findViewById(R.id.chapter_title)).setText(bookInfo.getBookName());
        listView = (ListView) findViewById(R.id.chapter_list);
        emptyView = (TextView) findViewById(R.id.chapter_empty);
        findViewById(R.id.tab_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapters();
            }
        });
        findViewById(R.id.tab_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBookmarks();
            }
        });
        // Online books get an adapter of OnlineChapter items and local books one of Mark items;
        // the click handler in showChapters tells them apart by type.
        if (IBook.isOnlineChapterRead(bookInfo.getReadType())) {
            chapterAdapter = new OnlineChapterAdapter();
        } else {
            chapterAdapter = new ChapterMarkAdapter(1, null);
        }
        // The chapter tab is attached before loading, so the empty view stays up until data
        // arrives and showChapterList refreshes the adapter already in place.
        showChapters();
        loadChapters();
    }

    private void showChapters() {
        listView.setAdapter(chapterAdapter);
        listView.setOnItemLongClickListener(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object chapter = chapterAdapter.getItem(position);
                // An online chapter goes back with start point 0 and its id, a local chapter mark
                // with its start point and chapter id 0; any other item type is ignored.
                if (chapter instanceof OnlineChapter) {
                    back(0, ((OnlineChapter) chapter).getChapterId());
                } else if (chapter instanceof Mark) {
                    back(((Mark) chapter).getStartPoint(), 0);
                }
            }
        });
        emptyView.setVisibility(chapterAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showBookmarks() {
        // A fresh adapter reads the bookmarks from the database again each time, so a deletion
        // shows up at once.
        bookmarkAdapter = new BookmarkAdapter(this);
        bookmarkAdapter.addMarks(MarkDbHandler.getInstance().getUserMarks(bookInfo.getBookNetId(), bookInfo.getBookPath()));
        bookmarkAdapter.setListener(new BookmarkActionListener() {
            @Override
            public void onClick(Mark mark) {
                // The cast expects getUserMarks to yield UserMark items; a bookmark returns both
                // its start point and its chapter id.
                back(mark.getStartPoint(), ((UserMark) mark).getChapterId());
            }

            @Override
            public void onLongClick(Mark mark) {
                // Only a successful delete rebuilds the tab; on failure the list stays as it was.
                if (MarkDbHandler.getInstance().deleteUserMark((UserMark) mark)) {
                    showBookmarks();
                }
            }
        });
        // Removes the chapter click listener so a tap on a bookmark is not also read as a chapter
        // pick.
        listView.setOnItemClickListener(null);
        listView.setAdapter(bookmarkAdapter);
        emptyView.setVisibility(bookmarkAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void back(long startPoint, int chapterId) {
        Intent result = new Intent();
        // Both extras are always set and the unused one is 0; for example, online chapter 12
        // yields startPoint 0 and chapterId 12.
        result.putExtra("resultBookmark", startPoint);
        result.putExtra("resultChapterId", chapterId);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A local book's chapter marks come from the database, or else from a scan of its file; an
     * online book's chapters from the server's book intro (21012 carries the parsed info).
     */
    private void loadChapters() {
        if (IBook.isOnlineChapterRead(bookInfo.getReadType())) {
            // Without a tag for this net id nothing is loaded and the empty view stays.
            OnlineTag tag = OnlineTagDao.getInstance().getOnlineTag(String.valueOf(bookInfo.getBookNetId()));
            if (tag == null) {
                return;
            }
            BookIntroLoader loader = new BookIntroLoader(this, tag);
            // The loader reports to mHandler, where message 21012 fills the list.
            loader.setHandler(getHandler());
            loader.loadBookIntro();
            return;
        }
        Mark[] marks = MarkDbHandler.getInstance().getChapterMarks(bookInfo.getBookPath());
        // Stored chapter marks skip the scan; a null or empty result falls through to scanning the
        // file.
        if (marks != null && marks.length > 0) {
            chapterAdapter.addData(Arrays.asList(marks));
            showChapterList();
            return;
        }
        LocalMarkManager.getInstance().setListener(new LocalMarkManager.MarkCallback() {
            @Override
            public void onMarkEvent(int event, Mark mark) {
                // Only event 300 is acted on; it is forwarded as message 300 to the main-thread
                // handler, so the adapter is filled on the main thread.
                if (event == 300) {
                    getHandler().sendEmptyMessage(300);
                }
            }
        });
        // The listener is set before the scan starts, so an event raised early is not missed.
        LocalMarkManager.getInstance().start2(bookInfo.getEncoding(), bookInfo.getBookPath(), bookInfo.getBookName(), false);
    }

    private void showChapterList() {
        chapterAdapter.getChapterPosition(0, 0);
        // While the bookmark tab shows, the data waits in the adapter and showChapters displays it
        // later.
        if (listView.getAdapter() == chapterAdapter) {
            chapterAdapter.notifyDataSetChanged();
            emptyView.setVisibility(chapterAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops this screen's listener from the shared manager so a scan that ends after close
        // does not post to it; the base onDestroy also clears pending handler messages.
        LocalMarkManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 300:
                // Replaces whatever the adapter holds with the manager's full mark list, so a
                // repeated event does not duplicate chapters.
                chapterAdapter.clearData();
                chapterAdapter.addData(LocalMarkManager.getInstance().getMarks());
                showChapterList();
                return true;
            case 21012:
                OnlineBookInfo info = (OnlineBookInfo) msg.obj;
                // A null chapter list leaves the tab unchanged, still showing the empty view.
                if (info.getChapterList() != null) {
                    // Chapter ids count from 1 and positions from 0, so current chapter 5 selects
                    // position 4.
                    chapterAdapter.setCurrentPosition(bookInfo.curChapterId - 1);
                    chapterAdapter.addData(info.getChapterList());
                    showChapterList();
                }
                return true;
            default:
                // Other messages go to the base class, which reports them as unhandled.
                return super.handleMessageImp(msg);
        }
    }
}
