package com.qq.reader.activity;

import format.epub.common.book.EPubBook;
import com.qq.reader.readengine.page.PageDrawerFactory;
import com.qq.reader.readengine.kernel.epublib.OnlineEpubInput;
import com.qq.reader.readengine.kernel.epublib.EpubListener;
import com.qq.reader.readengine.kernel.epublib.EpubLoader;
import com.qq.reader.readengine.kernel.epublib.EpubReader;
import com.qq.reader.readengine.kernel.epublib.EpubPageEngine;
import com.qq.reader.readengine.kernel.ReadEngineFactory;
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory;
import android.graphics.Color;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.EditText;

import com.qq.reader.R;
import android.view.ViewGroup;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.ConfigCallbacks;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.cservice.cloud.CloudMarkRecord;
import com.qq.reader.cservice.cloud.CloudMarkSync;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageLayout;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.turnpage.PageTurnListener;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.monitor.leak.ReadDurationTracker;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.onlineread.OnlineChapterCallback;
import com.qq.reader.cservice.onlineread.OnlineChapterDownloadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.readpage.ReaderEngineInitializer;
import com.qq.reader.module.readpage.TtsHighlighter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.readpage.readerui.dialog.ReaderTtsMenu;
import com.qq.reader.plugin.tts.TtsManager;
import com.qq.reader.plugin.tts.TtsServiceBinder;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.fileparse.TxtParser;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.paged.PagedKernel;
import com.qq.reader.cservice.buy.task.BuyCallback;
import com.qq.reader.cservice.buy.task.BuyResult;
import com.qq.reader.cservice.buy.task.BuyTask;
import com.qq.reader.module.readpage.business.paypage.PayItem;
import com.qq.reader.module.readpage.business.paypage.PayItemDetail;
import com.qq.reader.module.readpage.business.paypage.PayPagePresenter;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.kernel.epublib.EpubEngine;
import format.epub.common.utils.EpubUtils;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.qq.reader.readengine.page.PageCache;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.ReaderMenuDialog;
import com.qq.reader.readengine.search.SearchManager;
import com.qq.reader.readengine.search.SearchResult;
import com.qq.reader.module.readpage.business.note.NoteRecord;
import com.qq.reader.module.readpage.business.note.ParaNoteInfoLoader;
import com.qq.reader.module.readpage.business.paragraphcomment.view.ParagraphCommentPopupWindow;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.ParagraphCommentCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.readengine.model.ReaderNote;
import com.qq.reader.view.RemarkDialog;
import com.qq.reader.readengine.model.CommentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading screen. It opens the book the "filepath" extra names and shows it a page at a
 * time, keeping the reading place when the reader leaves: a book file on the device at the place
 * its shelf mark keeps, or, with "com.qq.reader.fromonline", the current chapter of the online
 * book whose tag has that path, fetched from the server when it is not on the device yet. Text
 * books are read here; an EPUB waits on the EPUB engine.
 */
public class ReaderPageActivity extends ReaderBaseActivity {

    private BaseReadEngine engine;
    private BasePageDrawer drawer;
    private ReaderTextPageView pageView;
    private String bookPath;
    private OnlineTag onlineTag;
    private ReaderMenuDialog menu;
    /** The page view and its engine, as read aloud turns and redraws them. */
    public ReaderPageSwither pageSwitcher;
    private ReaderTtsMenu ttsMenu;
    private TtsHighlighter ttsHighlighter;
    /** Whether read aloud has been given the text from the page it started on. */
    private boolean ttsFed;
    /** The server's must-buy answer for the online chapter about to open, which shows the pay page. */
    private ReadOnline.ReadOnlineResult lockedChapter;
    /** Whether the online chapter about to open starts at its last page (turned back into). */
    private boolean chapterAtLastPage;
    /** The book-end page, made when the last page is turned past. */
    private ReadEndPageLayout endPage;
    /** Runs when the keep-on-shelf question closes. */
    private ConfigCallbacks.ActionCallback closeAction;
    /** An online book's reading place in the cloud: asked for when it opens, kept when the screen is left. */
    private CloudMarkSync cloudSync;
    /** The first paragraph of an online chapter that readers commented on, with their count. */
    private NoteRecord commentedParagraph;
    private boolean commentItemAdded;
    private final ServiceConnection ttsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** The menu's items; 15 is its read-aloud button. */
    private static final int MENU_CONTENTS = 1;
    private static final int MENU_ADD_BOOKMARK = 2;
    private static final int MENU_TTS = 15;
    private static final int MENU_PARAGRAPH_COMMENT = 16;
    private static final int REQUEST_CONTENTS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        this.bookPath = extras == null ? null : extras.getString("filepath");
        if (TextUtils.isEmpty(this.bookPath)) {
            finish();
            return;
        }
        if (extras.getBoolean("com.qq.reader.fromonline")) {
            this.onlineTag = OnlineTagDao.getInstance().findByPath(this.bookPath);
            if (this.onlineTag == null) {
                finish();
                return;
            }
            File chapter = new File(this.onlineTag.getFilePath());
            if (chapter.isFile()) {
                openBook(chapter.getPath(), this.onlineTag.getStartPoint());
            } else if (this.onlineTag.getType() == 4) {
                // An online EPUB comes whole from the server (md5-checked) into the tag's file.
                EpubLoader.prepare(this.onlineTag.getBookId(), chapter.getPath(), false, epubListener);
            } else {
                TaskScheduler.getInstance().addTask(new OnlineChapterDownloadTask(this.onlineTag, chapterCallback));
            }
            return;
        }
        Mark mark = MarkDbHandler.getInstance().getMarkByPath(this.bookPath, false);
        openBook(this.bookPath, mark == null ? 0 : mark.getStartPoint());
    }

    /**
     * Lays the book out from its place (a text book's byte offset, an EPUB's encoded position)
     * and shows its page. The engine comes from ReadEngineFactory: text books page through
     * PagedKernel, EPUB books (local, or an online EPUB whose tag has type 4) through EpubReader.
     */
    private void openBook(String path, long startPoint) {
        boolean onlineEpub = this.onlineTag != null && this.onlineTag.getType() == 4;
        if (BookFileUtils.getFormatType(path) < 0 || this.lockedChapter == null && !new File(path).isFile()) {
            finish();
            return;
        }
        // The page fills the screen; the engine measures it through the page metrics.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        com.qq.reader.common.config.AppConfig.failCount = metrics.widthPixels;
        com.qq.reader.common.config.AppConfig.pendingTaskCount = metrics.heightPixels;
        new ReaderEngineInitializer().initialize(this);

        // An online text book is read chapter file by chapter file: its engine goes by the file.
        this.engine = ReadEngineFactory.create(this, onlineEpub ? getIntent() : new Intent().putExtra("filepath", path));
        this.engine.setHandler(getHandler());
        this.engine.getLayout().addListener(bookEndListener);
        if (this.engine instanceof EpubReader) {
            // An EPUB's pages are laid out whole, one at a time.
            this.engine.setReadMode(2);
        }
        this.drawer = PageDrawerFactory.create(this, this.engine);
        this.drawer.setSize(metrics.widthPixels, metrics.heightPixels);
        this.drawer.setTextSize(AppConfig.ThemeConfig.getReaderTextSize(this));
        this.drawer.setLayerHost(new LayerManager());
        if (this.lockedChapter != null) {
            // a chapter the reader has not bought: its page is the pay page, with the price and the balance
            PayPagePresenter pay = this.engine.getPayState();
            pay.getState().setBookId(this.onlineTag.getBookId());
            pay.getState().setReadResult(this.lockedChapter);
            pay.setPayListener(payListener);
            pay.changeState(1001);
            this.lockedChapter = null;
            this.chapterAtLastPage = false;
            showPages(metrics);
            addContentView(getLayoutInflater().inflate(R.layout.readpage_pay_layer, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        if (this.engine instanceof EpubReader) {
            if (!openEpub(path, startPoint, onlineEpub)) {
                return;
            }
        } else try {
            String name = this.onlineTag != null ? this.onlineTag.getTitle() : new File(path).getName();
            long bookId = this.onlineTag != null ? Long.parseLong(this.onlineTag.getBookId()) : 0L;
            BookTxt txt = new BookTxt(name, path, "", 4, "", bookId);
            if (this.onlineTag != null) {
                txt.setReadType(IBook.READ_TYPE_ONLINE);
            }
            this.engine.setBook(new TxtParser(txt));
            TextPosition place = new TextPosition();
            place.setChapterOffset(0, startPoint);
            this.engine.loadPosition(place, true, false, false);
            if (this.chapterAtLastPage) {
                // a chapter turned back into opens at its last page
                this.chapterAtLastPage = false;
                ((PagedKernel) this.engine).loadChapter(this.engine.getBook(), Integer.MAX_VALUE, false);
                ((PagedKernel) this.engine).updatePage(false, true);
            }
        } catch (Exception e) {
            finish();
            return;
        }
        showPages(metrics);
        if (this.onlineTag != null) {
            loadParagraphComments();
        }
        if (this.onlineTag != null && this.cloudSync == null) {
            // a later place kept by another install comes back as message 2000
            this.cloudSync = new CloudMarkSync(this, getHandler(), IBook.READ_TYPE_ONLINE);
            this.cloudSync.register();
            this.cloudSync.uploadProgress(this.engine, this.engine.getBook().getBookModel(), this.onlineTag);
            // the book's notes come from the server, and those kept here meanwhile are sent (NoteSyncQueue)
            NoteManager.getInstance().loadComments(Long.parseLong(this.onlineTag.getBookId()), this.bookPath, null);
        }
    }

    private void showPages(DisplayMetrics metrics) {
        this.pageView = new ReaderTextPageView(this,
                this.engine, new PageCache(this.drawer, 3, metrics.widthPixels, metrics.heightPixels));
        this.pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        this.pageSwitcher = new ReaderPageSwither(this.pageView, this.engine);
        setContentView(this.pageView);
    }

    /**
     * Turning past the last page of a local book, or of an online book's last chapter, opens the
     * book-end page; past another online chapter's last page the next chapter opens, and back from
     * its first page the previous one at its last page.
     */
    private final PageTurnListener bookEndListener = new PageTurnListener() {
        @Override
        public void onPageStackUpdated(TextPage page) {
            if (onlineTag != null && onlineTag.getCurChapterId() > 1) {
                turnToChapter(onlineTag.getCurChapterId() - 1, true);
            }
        }

        @Override
        public void onStackChanged(TextPage page) {
            if (onlineTag == null || onlineTag.getTotalChapterCount() > 0
                    && onlineTag.getCurChapterId() >= onlineTag.getTotalChapterCount()) {
                showEndPage();
            } else {
                turnToChapter(onlineTag.getCurChapterId() + 1, false);
            }
        }
    };

    /** After the page turn: the chapter opens as the contents open one, at its start or its last page. */
    private void turnToChapter(final int chapterId, final boolean atLastPage) {
        Message.obtain(getHandler(), 1292, new Runnable() {
            @Override
            public void run() {
                chapterAtLastPage = atLastPage;
                openChapter(chapterId, 0);
            }
        }).sendToTarget();
    }

    /** The book-end page in the page's colours; its sections come from the server's answer. */
    private void showEndPage() {
        if (this.endPage == null) {
            this.endPage = new ReadEndPageLayout(this);
            BookInfo book = this.engine.getBook() != null ? this.engine.getBook().getBookModel() : null;
            if (book == null) {
                // past a last chapter not bought (no text on the page) the book is the one the tag names
                book = new BookTxt(this.onlineTag.getTitle(), this.bookPath, "", 4, "", Long.parseLong(this.onlineTag.getBookId()));
                book.setReadType(IBook.READ_TYPE_ONLINE);
            }
            this.endPage.setBook(book);
            this.endPage.setBackgroundColor(this.drawer.getColor());
            this.endPage.setTextColor(Color.BLACK);
            this.endPage.setupClickListeners();
        }
        this.endPage.loadEndPage();
        setContentView(this.endPage.getRootView());
    }

    /**
     * Before the book-end page leaves for another screen, an online book not on the shelf asks
     * whether to keep it there (dialog 321 names the book by args' "name"); true when it asks, and
     * the action given to onClose runs when the question closes.
     */
    public boolean showOnlineBuyDialogWithArgs(Bundle args) {
        if (this.onlineTag == null || MarkDbHandler.getInstance().getMarkByBookId(this.onlineTag.getBookId()) != null) {
            return false;
        }
        final String bookId = this.onlineTag.getBookId();
        com.qq.reader.view.AlertDialog dialog = (com.qq.reader.view.AlertDialog) ReaderDialogFactory.create(this, 321, args);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                new JSAddToBookShelf(ReaderPageActivity.this).addById(bookId);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ConfigCallbacks.ActionCallback action = closeAction;
                closeAction = null;
                if (action != null) {
                    action.execute();
                }
            }
        });
        dialog.show();
        return true;
    }

    public void onClose(ConfigCallbacks.ActionCallback action) {
        this.closeAction = action;
    }

    /**
     * Opens the EPUB at its shelf mark's place, or at startPoint when it has no mark; false when
     * it can't be read (the read-failed message is on its way through the handler).
     */
    private boolean openEpub(String path, long startPoint, boolean online) {
        EPubBook book = EPubBook.open(path);
        if (book == null) {
            finish();
            return false;
        }
        if (online) {
            book.setBookNetId(Long.parseLong(this.onlineTag.getBookId()));
            book.setBookName(this.onlineTag.getTitle());
        }
        this.engine.setBook(online ? new OnlineEpubInput(book) : new EpubPageEngine(book));
        Mark mark = online ? null : MarkDbHandler.getInstance().getMarkByPath(path, false);
        if (mark != null) {
            return this.engine.jumpToMark(mark);
        }
        if (!this.engine.needsDownload()) {
            // a book that can't be opened goes on no shelf: the engine lets it go (onPause shelves its book)
            this.engine.setBook(null);
            Message.obtain(getHandler(), 1117).sendToTarget();
            return false;
        }
        try {
            TextPosition place = new TextPosition();
            place.setCharOffset(startPoint);
            return this.engine.loadPosition(place, true, true, false);
        } catch (Exception e) {
            finish();
            return false;
        }
    }

    /**
     * The reading screen's menu: the contents (chapters and bookmarks), a bookmark at this page,
     * read aloud.
     */
    @Override
    public void openOptionsMenu() {
        if (this.engine == null) {
            return;
        }
        if (this.menu == null) {
            this.menu = new ReaderMenuDialog(this, 2);
            // the menu shows the night icons in night mode: each item is added with one
            this.menu.addMenuItemWithNightIcon(MENU_CONTENTS, getString(R.string.readpage_menu_contents),
                    R.drawable.readpage_menu_contents, R.drawable.readpage_menu_contents, false);
            this.menu.addMenuItemWithNightIcon(MENU_ADD_BOOKMARK, getString(R.string.readpage_menu_add_bookmark),
                    R.drawable.readpage_menu_bookmark, R.drawable.readpage_menu_bookmark, false);
            this.commentItemAdded = false;
            this.menu.setMenuItemListener(new ReaderMenuDialog.MenuItemListener() {
                @Override
                public boolean onMenuItemClick(int id) {
                    return onMenuItem(id);
                }
            });
        }
        if (this.commentedParagraph != null) {
            String name = getString(R.string.readpage_menu_paragraph_comment, this.commentedParagraph.getCount());
            if (this.commentItemAdded) {
                this.menu.updateMenuItem(MENU_PARAGRAPH_COMMENT, name, R.drawable.icon_paragraph_comment_public, false);
            } else {
                this.commentItemAdded = this.menu.addMenuItemWithNightIcon(MENU_PARAGRAPH_COMMENT, name,
                        R.drawable.icon_paragraph_comment_public, R.drawable.icon_paragraph_comment_public_night, false);
            }
            this.menu.refreshMenu();
        }
        this.menu.show();
    }

    /**
     * Asks the server how many comments each paragraph of the online chapter shown has; the first
     * paragraph that has some gets its count in the menu.
     */
    private void loadParagraphComments() {
        final int chapterId = this.onlineTag.getCurChapterId();
        this.commentedParagraph = null;
        new ParaNoteInfoLoader().loadNoteInfo(Long.parseLong(this.onlineTag.getBookId()), chapterId, 0, 1,
                new ParaNoteInfoLoader.ParaNoteInfoCallback() {
                    @Override
                    public void onLoaded(final List<NoteRecord> noteRecords, int loadedChapter, CommentInfo commentInfo) {
                        Message.obtain(getHandler(), 1292, new Runnable() {
                            @Override
                            public void run() {
                                if (onlineTag == null || onlineTag.getCurChapterId() != chapterId) {
                                    return;
                                }
                                for (NoteRecord record : noteRecords) {
                                    if (record.getCount() > 0 && record.getParagraphOffset() >= 0 && (commentedParagraph == null
                                            || record.getParagraphOffset() < commentedParagraph.getParagraphOffset())) {
                                        commentedParagraph = record;
                                    }
                                }
                            }
                        }).sendToTarget();
                    }

                    @Override
                    public void onError(int failedChapter) {
                    }
                });
    }

    /**
     * The comments on the commented paragraph, over the page; its input bar writes one more
     * (writeParagraphComment), and a reply added there has the counts asked for again.
     */
    private void openParagraphComments() {
        if (this.commentedParagraph == null) {
            return;
        }
        final ParagraphCommentPopupWindow popup = new ParagraphCommentPopupWindow(this, this.pageView,
                Long.parseLong(this.onlineTag.getBookId()), this.commentedParagraph.getUuid(),
                (int) this.commentedParagraph.getChapterId(), this.commentedParagraph.getParagraphOffset(), false);
        popup.setBaseRect(0, 0, this.pageView.getWidth(), this.pageView.getHeight(), this.pageView.getHeight());
        popup.setParagraphCommentListener(new ParagraphCommentCallback() {
            @Override
            public void onNoteUpdated(ReaderNote readerNote) {
            }

            @Override
            public void onCommentAdded(ParagraphComment comment) {
                loadParagraphComments();
            }

            @Override
            public void onReset() {
                popup.dismissPopup();
                writeParagraphComment(commentedParagraph);
            }
        });
        popup.prepareShow();
    }

    /**
     * The remark dialog writes a comment on the paragraph; once the server keeps it (NoteManager)
     * the chapter's counts are asked for again.
     */
    private void writeParagraphComment(final NoteRecord paragraph) {
        RemarkDialog dialog = new RemarkDialog(this, true, false);
        dialog.setListener(new RemarkDialog.RemarkListener() {
            @Override
            public void onSubmit(String content, boolean isPrivate) {
                ReaderNote note = new ReaderNote();
                note.setBookId(Long.parseLong(onlineTag.getBookId()));
                note.setStartCid((int) paragraph.getChapterId());
                note.setEndCid((int) paragraph.getChapterId());
                note.setParagraphOffset(paragraph.getParagraphOffset());
                note.setNoteContent(content);
                note.setPrivate(isPrivate);
                note.setStartPos("0");
                note.setEndPos("0");
                note.setCreateTime(System.currentTimeMillis());
                NoteManager.getInstance().createNote(note, engine.getBook().getBookModel(), new NoteManager.NoteCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                    }

                    @Override
                    public void onSuccess() {
                        Message.obtain(getHandler(), 1292, new Runnable() {
                            @Override
                            public void run() {
                                loadParagraphComments();
                            }
                        }).sendToTarget();
                    }
                });
            }

            @Override
            public void onExit() {
                ReaderTextPageView.resetSelection();
            }
        });
        dialog.show();
    }

    public ReaderMenuDialog getReaderMenu() {
        return this.menu;
    }

    private boolean onMenuItem(int id) {
        switch (id) {
            case MENU_CONTENTS:
                Intent intent = new Intent(this, NewChapterViewActivity.class);
                intent.putExtra("resultBook", new NewChapterViewActivity.TabViewBookInfo(
                        this.onlineTag != null ? this.onlineTag.getTitle() : new File(this.bookPath).getName(),
                        this.bookPath, this.onlineTag != null ? Long.parseLong(this.onlineTag.getBookId()) : 0L,
                        this.onlineTag != null ? 1 : 0, this.engine.getBook() == null ? 0 : this.engine.getBook().getBookModel().getEncoding(),
                        this.onlineTag != null ? this.onlineTag.getCurChapterId() : 0));
                startActivityForResult(intent, REQUEST_CONTENTS);
                return true;
            case MENU_ADD_BOOKMARK:
                addBookmark();
                return true;
            case MENU_TTS:
                startReadAloud();
                return true;
            case MENU_PARAGRAPH_COMMENT:
                openParagraphComments();
                return true;
            default:
                return false;
        }
    }

    /**
     * The menu shown while reading aloud: pause or resume, speaker settings, stop.
     */
    public ReaderTtsMenu getTtsMenu() {
        if (this.ttsMenu == null) {
            this.ttsMenu = new ReaderTtsMenu(this, new ReaderTtsMenu.Listener() {
                @Override
                public void onTtsSettings() {
                    startActivity(new Intent(ReaderPageActivity.this, SpeakerSettingActivity.class));
                }

                @Override
                public void onTtsStop() {
                    stopReadAloud();
                }
            });
        }
        return this.ttsMenu;
    }

    /**
     * Reads the book aloud from the page shown with Android's speech engine, the keep-alive
     * service bound, the spoken text marked on the page, the pages following the voice.
     */
    private void startReadAloud() {
        if (this.engine == null || this.engine.getBook() == null || this.ttsHighlighter != null) {
            return;
        }
        TtsServiceBinder.bind(this, this.ttsConnection);
        TtsManager tts = TtsManager.getInstance();
        tts.initPlayer(this);
        tts.setHandler(getHandler());
        this.engine.startTts();
        tts.setDataProducer(this.engine.getTtsInfo());
        this.ttsFed = false;
        this.ttsHighlighter = new TtsHighlighter(this, this.pageView, this.pageView.getPageCache());
        this.pageView.setTtsHighlighter(this.ttsHighlighter);
        this.ttsHighlighter.start(AppConfig.ReadSettings.getViewMode(this));
        tts.startPlayback();
        DisplayUtils.setTtsState(2);
    }

    private void stopReadAloud() {
        if (this.ttsHighlighter == null) {
            return;
        }
        TtsManager.getInstance().release();
        this.engine.stopTts();
        this.ttsHighlighter.finish();
        this.pageView.setTtsHighlighter(null);
        this.ttsHighlighter = null;
        TtsServiceBinder.unbind(this);
        DisplayUtils.setTtsState(5);
    }

    public boolean isReadingAloud() {
        return this.ttsHighlighter != null;
    }

    /**
     * Read aloud's messages: a chunk begins (200003: mark it, turn to its page), more text is
     * needed (200006: the page shown at first, then the pages after the spoken ones; at the book's
     * end read aloud stops), an error (200001: stop).
     */
    private boolean handleTtsMessage(Message msg) {
        if (this.ttsHighlighter == null) {
            return false;
        }
        switch (msg.what) {
            case 200003: {
                TtsChunk chunk = (TtsChunk) msg.obj;
                boolean elsewhere = chunk.getStart() != null && this.engine.getLayout().getEndPosition() != null
                        && chunk.getStart().getCharOffset() >= this.engine.getLayout().getEndPosition().getOffset();
                chunk.setNeedsSync(elsewhere);
                this.ttsHighlighter.resumeAt(chunk);
                if (elsewhere) {
                    this.pageView.refreshLayout();
                }
                // the mark is placed on the areas of the page shown
                this.pageView.getPageCache().getPage(PageIndex.current);
                this.ttsHighlighter.updateHighlight(chunk);
                return true;
            }
            case 200006: {
                if (!this.ttsFed) {
                    this.ttsFed = true;
                    this.engine.isTtsPlaying();
                    return true;
                }
                int turned;
                do {
                    turned = this.engine.getPageState();
                } while (turned == 0);
                if (turned == 1) {
                    this.pageView.refreshLayout();
                } else {
                    stopReadAloud();
                }
                return true;
            }
            case 200001:
                stopReadAloud();
                return true;
            default:
                return msg.what >= 200001 && msg.what <= 200013;
        }
    }

    /**
     * Keeps a bookmark at the top of the page shown; an online book's one knows its chapter.
     */
    private void addBookmark() {
        Mark here = this.engine.getMarkAt(0);
        if (here == null) {
            return;
        }
        UserMark mark;
        if (this.onlineTag != null) {
            mark = new UserMark(Long.parseLong(this.onlineTag.getBookId()), this.bookPath, this.onlineTag.getTitle(),
                    this.onlineTag.getCurChapterId(), here.getStartPoint(), here.getStartPoint(), 0,
                    System.currentTimeMillis(), here.getPercentStr(), here.getDescriptionStr());
        } else {
            mark = (UserMark) here;
            mark.setBookName(new File(this.bookPath).getName());
        }
        if (MarkDbHandler.getInstance().addUserMark(mark)) {
            CustomToast.makeToast(this, getString(R.string.readpage_bookmark_added), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The contents give a place to read from: a start point, and for an online book the chapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CONTENTS || resultCode != RESULT_OK || data == null || this.engine == null) {
            return;
        }
        long startPoint = data.getLongExtra("resultBookmark", 0);
        int chapterId = data.getIntExtra("resultChapterId", 0);
        if (this.onlineTag != null && chapterId > 0 && chapterId != this.onlineTag.getCurChapterId()) {
            openChapter(chapterId, startPoint);
            return;
        }
        TextPosition place = new TextPosition();
        boolean epub = this.engine instanceof EpubReader;
        if (epub) {
            // an EPUB chapter mark keeps its encoded position, and the chapter opens at it
            place.setCharOffset(startPoint);
        } else {
            place.setChapterOffset(0, startPoint);
        }
        try {
            this.engine.loadPosition(place, true, epub, false);
        } catch (Exception e) {
            return;
        }
        this.pageView.refreshLayout();
    }

    /**
     * After a login from the vote dialog on this screen, an online book's chapter is asked for
     * again with the reader's account.
     */
    public void startBuyFlow() {
        if (this.onlineTag != null) {
            openChapter(this.onlineTag.getCurChapterId(), this.onlineTag.getStartPoint());
        }
    }

    /** Opens an online book's chapter at startPoint, fetching it from the server when it is not on the device. */
    private void openChapter(int chapterId, long startPoint) {
        this.onlineTag.setCurChapterId(chapterId).setStartPoint(startPoint);
        OnlineTagDao.getInstance().saveTag(this.onlineTag);
        File chapter = new File(this.onlineTag.getFilePath());
        if (chapter.isFile()) {
            openBook(chapter.getPath(), startPoint);
        } else {
            TaskScheduler.getInstance().addTask(new OnlineChapterDownloadTask(this.onlineTag, chapterCallback));
        }
    }

    /** An online EPUB's file: once fetched it opens on this screen's thread; without it the screen closes. */
    private final EpubListener epubListener = new EpubListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            Message.obtain(getHandler(), 1292, new Runnable() {
                @Override
                public void run() {
                    openBook(onlineTag.getFilePath(), onlineTag.getStartPoint());
                }
            }).sendToTarget();
        }

        @Override
        public void onError() {
            Message.obtain(getHandler(), 1292, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }).sendToTarget();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * The pay page's buttons: its buy goes to the billing server; bought, the chapter is fetched
     * again, else the server's answer shows and the chapter stays locked.
     */
    private final PayPagePresenter.PayPageListener payListener = new PayPagePresenter.PayPageListener() {
        @Override
        public void onUnlockClick() {
            BuyTask buy = new BuyTask(ReaderPageActivity.this, onlineTag.getBookId());
            buy.setOrderParams("cid=" + onlineTag.getCurChapterId());
            buy.setCallback(new BuyCallback() {
                @Override
                public void onBuySuccess(BuyResult buyResult) {
                    turnToChapter(onlineTag.getCurChapterId(), false);
                }

                @Override
                public void onBuyFailed(final BuyResult buyResult) {
                    Message.obtain(getHandler(), 1292, new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeToast(ReaderPageActivity.this, getString(R.string.readpage_buy_unpaid,
                                    buyResult.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    }).sendToTarget();
                }
            });
            buy.start();
        }

        @Override
        public void onRechargeClick() {
        }

        @Override
        public void onSubscribeClick() {
        }

        @Override
        public void onCouponClick() {
        }

        @Override
        public void onRetryClick() {
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void onPageRefresh() {
        }

        @Override
        public void onClose(PayItem payItem) {
        }

        @Override
        public void onPayInfoSelected(PayItemDetail payItem) {
        }

        @Override
        public void onBuyBook(long bookId) {
        }

        @Override
        public void onLogin(String type) {
        }

        @Override
        public void onPayStateChanged(int state) {
        }
    };

    /**
     * An online chapter's answer, on the task's thread: the chapter opens on this screen's thread
     * (message 1292 runs its Runnable); a chapter that must be bought first shows the pay page, and
     * without the chapter otherwise the screen closes.
     */
    private final OnlineChapterCallback chapterCallback = new OnlineChapterCallback() {
        @Override
        public Context getContext() {
            return ReaderPageActivity.this;
        }

        @Override
        public void onFilesReceived(List<ReadOnline.ReadOnlineFile> files) {
        }

        @Override
        public void onChapterChanged(OnlineTag tag) {
        }

        @Override
        public void onChapterDownloaded(final OnlineTag tag, OnlineChapterDownloadTask task) {
            Message.obtain(getHandler(), 1292, new Runnable() {
                @Override
                public void run() {
                    openBook(tag.getFilePath(), tag.getStartPoint());
                }
            }).sendToTarget();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onChapterDownloadFailed(final OnlineTag tag, final ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask task) {
            int code = result.getReturnCode();
            if (code > -5 || code < -9) {
                closeLater();
                return;
            }
            // the chapter must be bought first (-5 to -9)
            Message.obtain(getHandler(), 1292, new Runnable() {
                @Override
                public void run() {
                    lockedChapter = result;
                    openBook(tag.getFilePath(), 0);
                }
            }).sendToTarget();
        }

        @Override
        public void onChapterRequestFailed(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
            closeLater();
        }

        @Override
        public void onChapterResult(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
        }

        private void closeLater() {
            Message.obtain(getHandler(), 1292, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }).sendToTarget();
        }
    };

    /**
     * 1292 runs the Runnable it carries; 1236 (the read mode changed) draws the page anew.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        if (handleTtsMessage(msg)) {
            return true;
        }
        // 1117: the book could not be opened: the read-failed message, and the screen closes with it.
        if (msg.what == 1117) {
            com.qq.reader.view.AlertDialog dialog = (com.qq.reader.view.AlertDialog) ReaderDialogFactory.create(this, 303, null);
            dialog.setPositiveButton(R.string.confirm, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    finish();
                }
            });
            dialog.show();
            return true;
        }
        // 1116 (a link in the book was followed) and 1247 (an EPUB's pages were counted) redraw.
        if ((msg.what == 1116 || msg.what == 1247) && this.pageView != null) {
            this.pageView.refreshLayout();
            return true;
        }
        // 2000: the cloud keeps a later place of this online book (its chapter, the offset in it).
        if (msg.what == 2000 && msg.obj instanceof CloudMarkRecord && this.onlineTag != null) {
            CloudMarkRecord place = (CloudMarkRecord) msg.obj;
            openChapter((int) place.getOffset(), place.getFlag());
            return true;
        }
        if (msg.what == 1292 && msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
            return true;
        }
        if (msg.what == 1236 && this.pageView != null) {
            this.pageView.refreshLayout();
            return true;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * The book's shelf mark, and an online book's tag, keep where and when the reader stopped; a
     * local book not yet on the shelf is put there.
     */
    @Override
    protected void onDestroy() {
        stopReadAloud();
        super.onDestroy();
    }

    /**
     * While this screen shows, the read time tracker's own count (of listening and read aloud
     * going on behind other screens) pauses; its resume, when the screen goes, reports the time
     * spent here as read time (stat event 104).
     */
    @Override
    protected void onResume() {
        super.onResume();
        ReadDurationTracker.getInstance().onPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReadDurationTracker.getInstance().onResume();
        if (this.engine == null || this.engine.getBook() == null) {
            return;
        }
        long place = this.engine instanceof EpubReader ? this.engine.getCurrentPosition().getCharOffset()
                : this.engine.getCurrentPosition().getOffset();
        if (this.onlineTag != null) {
            OnlineTagDao.getInstance().saveTag(this.onlineTag.setStartPoint(place));
            if (this.cloudSync != null) {
                this.cloudSync.syncProgress(this.engine, this.engine.getBook().getBookModel(), this.onlineTag);
            }
        }
        // an online book's shelf mark goes by its book id (its path is the id, not the tag's folder)
        Mark mark = this.onlineTag != null ? MarkDbHandler.getInstance().getMarkByBookId(this.onlineTag.getBookId())
                : MarkDbHandler.getInstance().getMarkByPath(this.bookPath, false);
        if (mark == null && this.onlineTag == null) {
            // a local book not yet on the shelf goes there: the engine's shelf mark of a local file (type 2)
            mark = this.engine.getMarkAt(2);
        }
        if (mark != null) {
            mark.setStartPoint(place).setPercentStr(DisplayUtils.formatPercent(this.engine.getProgress()))
                    .setReadTime(System.currentTimeMillis());
            MarkDbHandler.getInstance().addMark(mark, true);
        }
    }

    /**
     * The search key looks for a word in the book: SearchManager finds it (in a text book's
     * bytes, in an EPUB's paragraphs), its hits are listed by their snippets when the search
     * ends, and a hit tapped opens its page.
     */
    @Override
    public boolean onSearchRequested() {
        if (this.engine == null || this.engine.getBook() == null) {
            return false;
        }
        final EditText word = new EditText(this);
        new AlertDialog.Builder(this).setView(word)
                .setPositiveButton(R.string.search_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchBook(word.getText().toString());
                    }
                }).show();
        return true;
    }

    private void searchBook(String keyword) {
        SearchManager.reset();
        SearchManager search = SearchManager.getInstance();
        search.setListener(new SearchManager.SearchListener() {
            @Override
            public void onStatusChanged(SearchManager loader, int status, SearchResult result) {
                Message.obtain(getHandler(), 1292, new Runnable() {
                    @Override
                    public void run() {
                        showHits();
                    }
                }).sendToTarget();
            }
        });
        try {
            search.startSearch(this.engine.getBook(), keyword, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHits() {
        final List<SearchResult> hits = new ArrayList<SearchResult>(SearchManager.getResults());
        String[] snippets = new String[hits.size()];
        for (int i = 0; i < snippets.length; i++) {
            snippets[i] = hits.get(i).getSnippet();
        }
        if (hits.isEmpty()) {
            new AlertDialog.Builder(this).setMessage(R.string.readpage_search_no_hit).show();
            return;
        }
        new AlertDialog.Builder(this).setItems(snippets, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openHit(hits.get(which));
            }
        }).show();
    }

    /**
     * Lays the book out from the hit's place (a text book's byte offset). An EPUB hit keeps its
     * chapter, its paragraph and, where a position keeps the element, the characters before it in
     * the paragraph: the book turns that character offset in the chapter into the position.
     */
    private void openHit(SearchResult hit) {
        TextPosition place = new TextPosition();
        if (this.engine.getBook() instanceof EpubEngine) {
            EpubEngine epub = (EpubEngine) this.engine.getBook();
            int chapter = EpubUtils.getChapterIndex(hit.getStartPos());
            place.setCharOffset(epub.getCharOffset(chapter, epub.getPageAt(chapter)
                    .getTextLength(EpubUtils.getParagraphIndex(hit.getStartPos()) - 1)
                    + EpubUtils.getElementIndex(hit.getStartPos())));
        } else {
            place.setChapterOffset(0, hit.getStartPos());
        }
        try {
            this.engine.loadPosition(place, true, true, false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.pageView.refreshLayout();
    }
}
