/*
 * Writes a forty-line TXT book to a temporary file, opens it in ReaderPageActivity under
 * Robolectric and checks the first line drawn on the page before and after a tap. A line is read
 * by drawing the page onto a bitmap-backed canvas and then walking the page cache's current text
 * areas, so every read draws first. Pausing the activity must store a mark for the book's path,
 * and a second launch with the same intent must reopen on the same line. tearDown resets the mark
 * handler so one test's saved place does not reach the next.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import format.epub.view.TextElementArea;
import format.epub.view.ZLTextElementAreaArrayList;

/**
 * A TXT book opens on its first page, which shows its first lines; a tap on the right of the page
 * turns to the lines that follow, and leaving puts the book on the shelf with its place, where it
 * opens again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPageActivityTest {

    /**
     * Runs after each test, so a mark saved on pause here cannot decide where a later launch
     * opens.
     */
    @After
    public void tearDown() {
        MarkDbHandler.reset();
    }

    @Test
    public void txtBookOpensAndTurnsPages() throws Exception {
        StringBuilder content = new StringBuilder();
        // Builds "Day 1." to "Day 40.", each ending in CRLF; the test relies on this text running
        // past one page, so the tap has a next page to show.
        for (int i = 1; i <= 40; i++) {
            content.append("Day ").append(i).append(".\r\n");
        }
        File file = File.createTempFile("river", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.toString().getBytes("UTF-8"));
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", file.getPath());
        // setup() drives the activity through create, start and resume; the page view is expected
        // as the first child of the content frame.
        ActivityController<ReaderPageActivity> controller = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup();
        ReaderTextPageView page = (ReaderTextPageView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("Day 1.", firstLine(page));
        // A tap at 90% of the width and half the height lands on the right side of the page, which
        // the class comment names as the forward turn.
        tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        String next = firstLine(page);
        // The pattern accepts "Day 2." to "Day 39." ([2-9] for one digit, [1-3][0-9] for 10 to
        // 39), so the check holds however many lines fit on one page but fails on "Day 1." or "Day
        // 40.".
        assertTrue(next, next.matches("Day ([2-9]|[1-3][0-9])\\."));

        // The place must be saved by pause alone, since the mark is read before stop or destroy
        // run.
        controller.pause();
        Mark mark = MarkDbHandler.getInstance().getMarkByPath(file.getPath(), false);
        assertTrue(mark.getStartPoint() > 0);
        assertEquals(2, mark.getType());
        assertTrue(mark.getReadTime() > 0);
        // The first screen is stopped and destroyed before the second is built, so the reopened
        // page can only take its place from the stored mark.
        controller.stop().destroy();
        ActivityController<ReaderPageActivity> again = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup();
        assertEquals(next, firstLine((ReaderTextPageView) ((ViewGroup) again.get().findViewById(android.R.id.content)).getChildAt(0)));
        file.delete();
    }

    /** Draws the page and reads back the characters of its first line. */
    private static String firstLine(ReaderTextPageView page) {
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        ZLTextElementAreaArrayList areas = page.getPageCache().getCurrentAreas();
        StringBuilder line = new StringBuilder();
        for (TextElementArea area : areas) {
            // Areas on the first line share the top of the first area; the loop stops at the first
            // area with another top, e.g. where "Day 2." begins below "Day 1.".
            if (area.getTop() != areas.get(0).getTop()) {
                break;
            }
            line.append(area.getElement());
        }
        return line.toString().trim();
    }

    private static void tap(ReaderTextPageView page, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
