/*
 * Writes TXT books in UTF-8 or GBK, adds a shelf mark for each, opens it in ReaderPageActivity and
 * drives search through onSearchRequested. search() finds the dialog's EditText by walking its
 * decor view, sets the word and clicks the positive button; hits() then idles the main looper
 * until some dialog other than the input one is the latest, which is either the hit list or the
 * no-hit message. search() resets ShadowDialog each time, so the dialog checks only see the
 * current search. tearDown resets the mark handler and SearchManager so nothing from one test
 * carries into the next.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.search.SearchManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import format.epub.view.TextElementArea;

/**
 * On the reading screen the search key looks for a word in a TXT book: a word typed finds its
 * line, listed by its snippet, and the hit tapped opens its page. An empty word finds nothing; a word
 * that is not in the book says so; a new word stops the search still running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSearchTest {

    @After
    public void tearDown() {
        MarkDbHandler.reset();
        SearchManager.reset();
    }

    @Test
    public void searchFindsAWordAndOpensItsPage() throws Exception {
        StringBuilder content = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            content.append(i == 47 ? "Day 47, the lighthouse.\r\n" : "Day " + i + ".\r\n");
        }
        File file = File.createTempFile("coast", ".txt");
        ReaderPageActivity activity = openOnTheShelf(file, content.toString().getBytes("UTF-8"));
        ReaderTextPageView page = (ReaderTextPageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // An empty word brings no dialog after the input one within the polling window, so hits()
        // returns null.
        assertNull(hits(search(activity, "")));
        // "harbour" is in no line, so the dialog that follows must carry the no-hit string as its
        // message.
        assertEquals(activity.getString(com.qq.reader.R.string.readpage_search_no_hit),
                String.valueOf(org.robolectric.Shadows.shadowOf(hits(search(activity, "harbour"))).getMessage()));

        AlertDialog hits = hits(search(activity, "lighthouse"));
        assertEquals(1, hits.getListView().getCount());
        assertTrue(String.valueOf(hits.getListView().getItemAtPosition(0)).contains("lighthouse"));
        // Clicking position 0 runs the list's item listener; the null view and id 0 are accepted
        // because only the position is used here.
        hits.getListView().performItemClick(null, 0, 0);
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        StringBuilder first = new StringBuilder();
        // Same first-line read as in the page test: areas sharing the first area's top form the
        // top line, which must now be the hit's line.
        for (TextElementArea area : page.getPageCache().getCurrentAreas()) {
            if (area.getTop() != page.getPageCache().getCurrentAreas().get(0).getTop()) {
                break;
            }
            first.append(area.getElement());
        }
        assertTrue(first.toString(), first.toString().startsWith("Day 47,"));
        file.delete();
    }

    @Test
    public void searchInAGbkBookReadsEachCharacterWhole() throws Exception {
        StringBuilder content = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            // 亞 is 0x81 0x86 in GBK: a lead byte of 0x81 takes its second byte as well
            content.append(i == 20 ? "第20天，亞灯塔。\r\n" : "第" + i + "天，海边。\r\n");
        }
        File file = File.createTempFile("coast", ".txt");
        ReaderPageActivity activity = openOnTheShelf(file, content.toString().getBytes("GBK"));

        AlertDialog hits = hits(search(activity, "灯塔"));
        assertEquals(1, hits.getListView().getCount());
        assertTrue(String.valueOf(hits.getListView().getItemAtPosition(0)).contains("第20天，亞灯塔"));
        file.delete();
    }

    @Test
    public void aNewSearchStopsTheOneStillRunning() throws Exception {
        StringBuilder content = new StringBuilder();
        // Forty thousand lines make the book large, so the first search is expected to be still
        // running when the second begins.
        for (int i = 1; i <= 40000; i++) {
            content.append(i == 47 ? "Day 47, the lighthouse.\r\n" : "Day " + i + ".\r\n");
        }
        File file = File.createTempFile("coast", ".txt");
        ReaderPageActivity activity = openOnTheShelf(file, content.toString().getBytes("UTF-8"));

        // "harbour" has no hit; if this search reached its end it would show a no-hit dialog.
        search(activity, "harbour");
        AlertDialog input = search(activity, "lighthouse");
        AlertDialog hits = hits(input);
        // Waits up to 250 × 40 ms = 10 s while any thread whose class name ends in "$SearchThread"
        // is alive.
        for (int i = 0; i < 250 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("$SearchThread")); i++) {
            Thread.sleep(40);
        }
        ShadowLooper.idleMainLooper();
        // the first search, still running, stops and tells no one: one list of hits shows, the new word's
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(1, hits.getListView().getCount());
        file.delete();
    }

    /** Writes the book, puts it on the shelf and opens it on the reading screen. */
    private static ReaderPageActivity openOnTheShelf(File file, byte[] content) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Bytes go out as given, so each caller chooses the book's charset.
        out.write(content);
        out.close();
        // The mark for the file's path and length is stored before launch; its name "coast.txt" is
        // fixed and independent of the temporary file's name.
        MarkDbHandler.getInstance().addMark(new LocalMark("coast.txt", file.getPath(), file.length(), 2, true), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", file.getPath());
        return Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
    }

    /**
     * Package-private and static, so other tests in this package can call it; the reset makes
     * getLatestDialog return the dialog onSearchRequested just opened.
     */
    static AlertDialog search(ReaderPageActivity activity, String word) {
        ShadowDialog.reset();
        assertTrue(activity.onSearchRequested());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog).setText(word);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The input dialog is returned so hits() can tell it apart from the dialog that follows.
        return dialog;
    }

    private static EditText findEdit(AlertDialog dialog) {
        return (EditText) findEdit(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order; returns the first EditText found, or null when a branch has
     * none.
     */
    private static android.view.View findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog of hits once the search thread has ended, or null when none came. */
    static AlertDialog hits(AlertDialog input) throws InterruptedException {
        // Up to 50 rounds of 40 ms, about 2 s; each round idles the main looper so a dialog posted
        // there can show.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
            AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
            // Identity comparison: any newer dialog counts, whether the hit list or the no-hit
            // message.
            if (latest != input) {
                return latest;
            }
        }
        return null;
    }
}
