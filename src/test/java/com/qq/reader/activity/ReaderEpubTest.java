/*
 * Opens EPUB books on the reading screen on a 480×800 dp display with native graphics, so pages
 * really lay out and draw. Tests reach the screen either directly by file path or from the
 * bookshelf. They read a page by drawing it and joining its text areas, and they turn pages by
 * taps near the right or left edge. Menu items are found by their label in the latest dialog, and
 * search goes through helpers in ReaderSearchTest. Marks are reset after each test, and each test
 * deletes its book file.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.search.SearchManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import format.epub.EpubBooks;
import format.epub.ImageViewActivity;
import format.epub.common.utils.EpubUtils;
import format.epub.view.ElementArea;
import format.epub.view.HyperlinkArea;
import format.epub.view.ImageElement;
import format.epub.view.TextElementArea;
import format.epub.view.PageViewState;

/**
 * An EPUB tapped on the bookshelf opens on the reading screen at its first page (its heading), turns
 * page by page into its second chapter and back, and reopens where it was left. Its table of
 * contents is kept as chapter marks and opens a chapter; a link in the book goes to its target, and
 * a tapped image opens in the image viewer. An encrypted book (the store's DRM footer) can't be read
 * here: the read-failed message shows and the screen closes with it. The search key finds two words
 * in another chapter, lists them with the spaces between, and opens their page; a hit deep in a
 * long paragraph opens its own page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ReaderEpubTest {

    @After
    public void tearDown() {
        // Clears marks added here so the next test starts empty.
        MarkDbHandler.reset();
    }

    /**
     * Opens the reader straight on the file, without the bookshelf.
     */
    private static ActivityController<ReaderPageActivity> open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", file.getPath());
        return Robolectric.buildActivity(ReaderPageActivity.class, intent).setup();
    }

    /** Taps the shelf's only book and opens the reading screen that the tap starts. */
    private static ActivityController<ReaderPageActivity> openFromShelf() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) home.findViewById(R.id.bookshelf_list);
        // Header rows come first in the list, so their count is the position of the first book.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
        // The tap starts the reader, and its intent is reused to build the reading screen.
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ReaderPageActivity.class, started).setup();
    }

    private static ReaderTextPageView page(ActivityController<ReaderPageActivity> controller) {
        // The page view is the first child of the content view.
        return (ReaderTextPageView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Draws the page and reads its words, without spaces. */
    private static String text(ReaderTextPageView page) {
        // Drawing lays the page out, which fills the page cache's current areas read below.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        StringBuilder text = new StringBuilder();
        for (TextElementArea area : page.getPageCache().getCurrentAreas()) {
            // Areas are joined with nothing between them, so "Chapter One" reads as "ChapterOne".
            text.append(area.getElement());
        }
        return text.toString();
    }

    private static void tap(ReaderTextPageView page, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down then an up at the same point 50 ms later counts as a tap, not a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void epubOpensTurnsAcrossChaptersAndKeepsItsPlace() throws Exception {
        File file = EpubBooks.write("rivers.epub");
        // Registering the book puts it on the shelf for openFromShelf to find.
        MarkDbHandler.getInstance().addMark(new LocalMark("Two Rivers", file.getPath(), file.length(), 2, true), true);
        ActivityController<ReaderPageActivity> controller = openFromShelf();
        ReaderTextPageView page = page(controller);
        assertTrue(text(page), text(page).startsWith("ChapterOne"));
        // a word is drawn whole, and the bookmark of the page names its heading with its spaces
        assertEquals("Chapter", page.getPageCache().getCurrentAreas().get(0).getElement().toString());
        page.performClick();
        ShadowLooper.idleMainLooper();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加书签").performClick();
        String bookmark = MarkDbHandler.getInstance().getUserMarks(0, file.getPath()).get(0).getDescriptionStr();
        // The bookmark's description begins with the chapter heading, a newline and then the first
        // sentence with its spaces kept.
        assertTrue(bookmark, bookmark.startsWith(EpubBooks.CHAPTER_ONE + "\nThe river runs past field 1 and on."));
        assertEquals(1, ((UserMark) MarkDbHandler.getInstance().getUserMarks(0, file.getPath()).get(0)).getChapterId());
        ShadowDialog.getLatestDialog().dismiss();

        int turns = 0;
        // Taps at 90% of the width until chapter two's heading opens the page, up to 30 taps.
        while (!text(page).startsWith("ChapterTwo") && turns++ < 30) {
            tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        }
        assertTrue(text(page), text(page).startsWith("ChapterTwo"));
        // A tap at 10% of the width goes back to the last page of chapter one.
        tap(page, page.getWidth() * 0.1f, page.getHeight() / 2f);
        String lastOfOne = text(page);
        assertTrue(lastOfOne, lastOfOne.contains("secondchapter"));

        // Closing the activity saves the reading position for the path.
        controller.pause().stop().destroy();
        Mark mark = MarkDbHandler.getInstance().getMarkByPath(file.getPath(), false);
        // The saved start point is inside chapter index 0, past its first paragraph.
        assertEquals(0, EpubUtils.getChapterIndex(mark.getStartPoint()));
        assertTrue(EpubUtils.getParagraphIndex(mark.getStartPoint()) > 0);
        // Reopening the file shows the very page the reader left.
        assertEquals(lastOfOne, text(page(open(file))));
        MarkDbHandler.getInstance().deleteMark(file.getPath(), true);
        file.delete();
    }

    @Test
    public void tableOfContentsLinksAndImages() throws Exception {
        File file = EpubBooks.write("links.epub");
        MarkDbHandler.getInstance().addMark(new LocalMark("Two Rivers", file.getPath(), file.length(), 2, true), true);
        ActivityController<ReaderPageActivity> controller = open(file);
        ReaderTextPageView page = page(controller);
        // The book's contents are stored as two chapter marks.
        Mark[] chapters = MarkDbHandler.getInstance().getChapterMarks(file.getPath());
        assertEquals(2, chapters.length);
        assertEquals(EpubBooks.CHAPTER_TWO, chapters[1].getDescriptionStr());

        ElementArea link = null;
        ElementArea image = null;
        boolean viewerOpened = false;
        // Searches up to 30 pages for both a link and an image, turning a page after each miss.
        for (int turns = 0; (link == null || image == null) && turns < 30; turns++) {
            text(page);
            // Probes the page on a 4-pixel grid; the first HyperlinkArea is kept as the link and
            // the first area holding an ImageElement as the image.
            for (float y = 0; y < page.getHeight(); y += 4) {
                for (float x = 0; x < page.getWidth(); x += 4) {
                    ElementArea area = PageViewState.find(x, y);
                    if (area instanceof HyperlinkArea && link == null) {
                        link = area;
                    } else if (area != null && area.element instanceof ImageElement && image == null) {
                        image = area;
                    }
                }
            }
            // The image is tapped only once; the viewer's intent is checked straight after the
            // tap.
            if (image != null && !viewerOpened) {
                RectF box = image.bounds;
                tap(page, box.centerX(), box.centerY());
                Intent viewer = Shadows.shadowOf(controller.get()).getNextStartedActivity();
                assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
                assertEquals("imagefile", viewer.getData().getScheme());
                viewerOpened = true;
            }
            // Tapping the link should jump to chapter two, which ends the search.
            if (link != null) {
                tap(page, link.bounds.centerX(), link.bounds.centerY());
                ShadowLooper.idleMainLooper();
                assertTrue(text(page), text(page).startsWith("ChapterTwo"));
                break;
            }
            tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        }
        // Fails if 30 pages passed without both a link and a viewer opening.
        assertTrue(link != null && viewerOpened);

        // the contents open the first chapter again
        page.performClick();
        ShadowLooper.idleMainLooper();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "目录").performClick();
        Intent request = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        NewChapterViewActivity contents = Robolectric.buildActivity(NewChapterViewActivity.class, request).setup().get();
        ListView list = (ListView) contents.findViewById(R.id.chapter_list);
        // Row 0 of the contents is chapter one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Shadows.shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(contents).getResultIntent());
        assertTrue(text(page), text(page).startsWith("ChapterOne"));
        MarkDbHandler.getInstance().deleteMark(file.getPath(), true);
        file.delete();
    }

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

    @Test
    public void encryptedEpubFailsWithTheReadFailedMessage() throws Exception {
        File file = EpubBooks.write("locked.epub");
        // A 40-byte block of zeros with "20001" at offset 0 and "epu0" at offset 17.
        byte[] footer = new byte[40];
        System.arraycopy("20001".getBytes("UTF-8"), 0, footer, 0, 5);
        System.arraycopy("epu0".getBytes("UTF-8"), 0, footer, 17, 4);
        // Append mode puts the block after the book's own bytes, at the end of the file.
        FileOutputStream out = new FileOutputStream(file, true);
        out.write(footer);
        out.close();
        ActivityController<ReaderPageActivity> controller = open(file);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.dialog_readfailed_title),
                ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        // the reader closes it with its button
        View ok = dialog.findViewById(R.id.alert_positive);
        assertTrue(ok.isShown());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        // Pausing would save a reading position for a book that opened; none is expected here.
        controller.pause();
        // No mark exists for the path, so nothing about the failed book was kept.
        assertEquals(null, MarkDbHandler.getInstance().getMarkByPath(file.getPath(), false));
        file.delete();
    }

    @Test
    public void searchFindsTwoWordsInTheSecondChapterAndOpensTheirPage() throws Exception {
        File file = EpubBooks.write("search.epub");
        MarkDbHandler.getInstance().addMark(new LocalMark("Two Rivers", file.getPath(), file.length(), 2, true), true);
        ActivityController<ReaderPageActivity> controller = open(file);
        ReaderTextPageView page = page(controller);
        // One hit is expected for "the road", and the snippet keeps the spaces between the words.
        android.app.AlertDialog hits = ReaderSearchTest.hits(ReaderSearchTest.search(controller.get(), "the road"));
        assertEquals(1, hits.getListView().getCount());
        String snippet = String.valueOf(hits.getListView().getItemAtPosition(0));
        assertTrue(snippet, snippet.contains("at the end of the road"));
        // Opening the hit moves the page to where the words are.
        hits.getListView().performItemClick(null, 0, 0);
        assertTrue(text(page), text(page).contains("Theseawaits"));
        // a hit deep in chapter one's long paragraph opens the page that holds it
        ReaderSearchTest.hits(ReaderSearchTest.search(controller.get(), "field 12")).getListView().performItemClick(null, 0, 0);
        // The hit lies deep inside a long paragraph, yet the page shown holds it.
        assertTrue(text(page), text(page).contains("field12and"));
        // a one-character word is listed once for each of fields 7, 17, 27 and 37
        assertEquals(4, ReaderSearchTest.hits(ReaderSearchTest.search(controller.get(), "7")).getListView().getCount());
        MarkDbHandler.getInstance().deleteMark(file.getPath(), true);
        file.delete();
        // Search state is reset so it does not carry into other tests.
        SearchManager.reset();
    }
}
