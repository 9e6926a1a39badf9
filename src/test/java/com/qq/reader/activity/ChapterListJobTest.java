/*
 * Runs the reading screen's bookmark and contents flows end to end through the menu, and checks
 * LocalMarkManager's scan on its own. The menu is opened by a tap on the page view, and items are
 * found by their label text. openContents records the request in lastRequest, and that recorded
 * request is later fed back to the reader with receiveResult. waitFor and the polling loops idle
 * the main looper so background work can post its results. Marks are cleared after each test.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.LocalMarkManager;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.kernel.paged.PageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * From the reading screen's menu: a bookmark is kept at the page shown; the contents list the
 * book's chapters (a local book's from its file, an online book's from the server) and its
 * bookmarks; a chosen chapter opens on the reading screen, and a held bookmark is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterListJobTest {

    @After
    public void tearDown() {
        // The mark database is reset after every test so marks added here do not show in the next
        // one.
        MarkDbHandler.reset();
    }

    @Test
    public void localBookmarkAndContents() throws Exception {
        // a GBK book with CRLF lines: its three headings are found in its bytes
        File file = File.createTempFile("harbour", ".txt");
        // The stream is unbuffered, so file.length() reflects every byte written so far.
        FileOutputStream out = new FileOutputStream(file);
        long second = 0;
        for (int i = 0; i < 60; i++) {
            if (i % 20 == 0) {
                // second becomes the byte offset at which the second heading starts. It is set
                // only at i == 20; at i == 0 and i == 40 it keeps its old value.
                second = i == 20 ? file.length() : second;
                out.write(("\u3000\u3000第" + "一二三".charAt(i / 20) + "章 港口\r\n").getBytes("GBK"));
            }
            out.write(("海风吹过第" + i + "行。\r\n").getBytes("GBK"));
        }
        out.close();
        // The book is registered as a local mark before the reader opens it.
        MarkDbHandler.getInstance().addMark(new LocalMark("harbour.txt", file.getPath(), file.length(), 2, true), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class).putExtra("filepath", file.getPath());
        // setup() takes the activity through create, start and resume, so the page view exists.
        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();

        menuItem(reader, "添加书签").performClick();
        assertEquals(1, MarkDbHandler.getInstance().getUserMarks(0, file.getPath()).size());

        NewChapterViewActivity contents = openContents(reader);
        ListView list = (ListView) contents.findViewById(com.qq.reader.R.id.chapter_list);
        waitFor(list, 3);
        // The failure message shows the first row's text, which helps when the chapter count is
        // wrong.
        assertEquals(((TextView) list.getAdapter().getView(0, null, list).findViewById(com.qq.reader.R.id.tv)).getText().toString(), 3, list.getAdapter().getCount());
        // The row shows the heading without its leading U+3000 spaces.
        assertEquals("第二章 港口", ((TextView) list.getAdapter().getView(1, null, list).findViewById(com.qq.reader.R.id.tv)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(contents).getResultCode());
        // The chosen chapter comes back as the byte offset of its heading in the file.
        assertEquals(second, shadowOf(contents).getResultIntent().getLongExtra("resultBookmark", -1));
        // The reader gets the result as the answer to the request that openContents recorded.
        shadowOf(reader).receiveResult(lastRequest, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
        assertEquals("第二章 港口", firstLine(reader));
        // A second bookmark is taken on chapter two's page.
        menuItem(reader, "添加书签").performClick();

        // a bookmark is grouped under its chapter, once the contents have found the chapters
        contents = openContents(reader);
        contents.findViewById(com.qq.reader.R.id.tab_bookmark).performClick();
        list = (ListView) contents.findViewById(com.qq.reader.R.id.chapter_list);
        // With two bookmarks, the bookmark tab lists two rows.
        assertEquals(2, list.getAdapter().getCount());
        ViewGroup group = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) group.findViewById(com.qq.reader.R.id.title)).getText().toString());
        // The bookmark's row shows today's date in yyyy-MM-dd form.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                ((TextView) group.getChildAt(1).findViewById(com.qq.reader.R.id.percentTime)).getText().toString());
        // A long click removes one of the two bookmarks, leaving one.
        group.getChildAt(1).performLongClick();
        assertEquals(1, MarkDbHandler.getInstance().getUserMarks(0, file.getPath()).size());
        MarkDbHandler.getInstance().deleteMark(file.getPath(), true);
        file.delete();
    }

    @Test
    public void aListenerFailingAtTheScansEndLeavesTheScannerFree() throws Exception {
        File file = File.createTempFile("quay", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("第一章 码头\n海风吹过。\n".getBytes("UTF-8"));
        out.close();
        LocalMarkManager manager = LocalMarkManager.getInstance();
        manager.setListener(new LocalMarkManager.MarkCallback() {
            @Override
            public void onMarkEvent(int event, Mark mark) {
                // Throwing at event 300 checks that a failure inside the listener still lets the
                // scan finish.
                if (event == 300) {
                    throw new IllegalStateException("contents closed");
                }
            }
        });
        try {
            manager.start2(4, file.getPath(), "quay", false);
            // Waits up to 100 × 50 ms for the scan to stop.
            for (int i = 0; i < 100 && manager.isRunning(); i++) {
                Thread.sleep(50);
            }
            assertFalse(manager.isRunning());
        } finally {
            // LocalMarkManager is a shared instance, so its listener is cleared even when the test
            // fails.
            manager.setListener(null);
            file.delete();
        }
    }

    @Test
    public void aBookWhoseFileIsGoneEndsItsScanAsInterrupted() throws Exception {
        File file = File.createTempFile("gone", ".txt");
        // The file is created and then deleted, which leaves a path that names no file.
        file.delete();
        final java.util.List<Integer> events = new java.util.ArrayList<>();
        LocalMarkManager manager = LocalMarkManager.getInstance();
        manager.setListener(new LocalMarkManager.MarkCallback() {
            @Override
            public void onMarkEvent(int event, Mark mark) {
                events.add(event);
            }
        });
        try {
            manager.start2(4, file.getPath(), "gone", false);
            for (int i = 0; i < 100 && manager.isRunning(); i++) {
                Thread.sleep(50);
            }
            // The listener saw exactly one event, 302.
            assertEquals("[302]", events.toString());
        } finally {
            manager.setListener(null);
        }
    }

    @Test
    public void onlineContentsOpenTheChosenChapter() throws Exception {
        // Makes sure the shared server is running before the reader asks it for the book.
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1004", "/online/1004", 0L).setBookName("Salt Roads").setCurChapterId(1);
        OnlineTagDao.getInstance().saveTag(tag);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class)
                .putExtra("filepath", "/online/1004").putExtra("com.qq.reader.fromonline", true);
        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) reader.findViewById(android.R.id.content);
        // Waits until the reader's content view has its page child.
        waitFor(content, 1);

        // a reader in night mode: the menu shows its items' night icons
        AppConfig.ThemeConfig.saveNightMode(reader, true);
        NewChapterViewActivity contents;
        try {
            contents = openContents(reader);
        } finally {
            // Night mode is turned off again even if opening fails, so later tests start in day
            // mode.
            AppConfig.ThemeConfig.saveNightMode(reader, false);
        }
        ListView list = (ListView) contents.findViewById(com.qq.reader.R.id.chapter_list);
        // Waits for four rows to come from the server.
        waitFor(list, 4);
        assertEquals("Mirage", ((TextView) list.getAdapter().getView(1, null, list).findViewById(com.qq.reader.R.id.tv)).getText().toString());
        // The click passes a null view; position 1 alone picks the chapter.
        list.performItemClick(null, 1, 1);
        shadowOf(reader).receiveResult(lastRequest, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
        // Loading the chosen chapter is asynchronous, so the first line is polled up to 200 times,
        // 50 ms apart, idling the main looper each time.
        for (int i = 0; i < 200 && !firstLine(reader).startsWith("Mirage"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(firstLine(reader), firstLine(reader).startsWith("Mirage"));
        assertEquals(2, OnlineTagDao.getInstance().getOnlineTag("1004").getCurChapterId());
    }

    /**
     * Set by openContents and passed to receiveResult, so a result can only be delivered after
     * openContents has run.
     */
    private Intent lastRequest;

    private NewChapterViewActivity openContents(ReaderPageActivity reader) {
        menuItem(reader, "目录").performClick();
        // Takes the for-result request the menu tap started and builds the contents screen from
        // that same intent.
        lastRequest = shadowOf(reader).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NewChapterViewActivity.class, lastRequest).setup().get();
    }

    /** Opens the reading screen's menu with a tap in the page's centre and finds an item in it. */
    private static TextView menuItem(ReaderPageActivity reader, String name) {
        ViewGroup content = (ViewGroup) reader.findViewById(android.R.id.content);
        // The content view's first child is the page; a click on it opens the menu dialog, which
        // appears once the looper is idled.
        content.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView item = find(dialog.getWindow().getDecorView(), name);
        assertNotNull(name, item);
        return item;
    }

    /**
     * Depth-first search for the first TextView whose text equals the argument exactly; returns
     * null if there is none.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 200 times, 50 ms apart. A ListView is counted by its adapter's rows and any
     * other group by its children. It returns quietly on timeout and leaves the caller's
     * assertions to fail.
     */
    private static void waitFor(ViewGroup view, int count) throws InterruptedException {
        for (int i = 0; i < 200 && (view instanceof ListView ? ((ListView) view).getAdapter().getCount() : view.getChildCount()) < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String firstLine(ReaderPageActivity reader) {
        ReaderTextPageView page = (ReaderTextPageView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        // Reads holder 0 of the layout's last page as a PageItem and returns its title, trimmed.
        PageItem line = (PageItem) page.getPagePaint().getReadContext().getLayout().getLastPage().getPageHolder(0);
        return line.getTitle().trim();
    }
}
