package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.kernel.paged.PageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.StandInServer;

/**
 * An online book's chapter that is not on the device yet is fetched from the server, kept in its
 * chapter file and shown on the reading screen. Turning past a chapter's last page opens the next
 * chapter, and turning back from its first page the previous one's last page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderOnlineChapterTest {

    @Test
    public void onlineChapterIsFetchedAndShown() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1001", "/online/1001", 0L).setBookName("The Lighthouse Keeper").setCurChapterId(2);
        OnlineTagDao.getInstance().saveTag(tag);
        new File(tag.getFilePath()).delete();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", "/online/1001");
        intent.putExtra("com.qq.reader.fromonline", true);
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ReaderTextPageView page = (ReaderTextPageView) content.getChildAt(0);
        PageItem firstLine = (PageItem) page.getPagePaint().getReadContext().getLayout().getLastPage().getPageHolder(0);
        assertTrue(firstLine.getTitle(), firstLine.getTitle().trim().startsWith("The First Storm"));
        assertTrue(new File(tag.getFilePath()).isFile());
    }

    @Test
    public void turningPastAChapterOpensTheNextAndBackThePrevious() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1001", "/online/1001", 0L).setBookName("The Lighthouse Keeper").setCurChapterId(1);
        OnlineTagDao.getInstance().saveTag(tag);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", "/online/1001");
        intent.putExtra("com.qq.reader.fromonline", true);
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        assertEquals("Arrival", turnUntil(content, 0, "Arrival"));
        assertEquals("The First Storm", turnUntil(content, 0.9f, "The First Storm"));
        assertEquals(2, OnlineTagDao.getInstance().getOnlineTag("1001").getCurChapterId());
        assertEquals("Arrival", turnUntil(content, 0.1f, "Arrival"));
        assertEquals(1, OnlineTagDao.getInstance().getOnlineTag("1001").getCurChapterId());
    }

    /** Taps the page at x (a share of its width; 0 no tap) until its first line starts with text. */
    private static String turnUntil(ViewGroup content, float x, String text) throws InterruptedException {
        String first = "";
        for (int i = 0; i < 200 && !first.startsWith(text); i++) {
            if (content.getChildAt(0) instanceof ReaderTextPageView) {
                ReaderTextPageView page = (ReaderTextPageView) content.getChildAt(0);
                first = ((PageItem) page.getPagePaint().getReadContext().getLayout().getLastPage().getPageHolder(0)).getTitle().trim();
                if (x > 0 && i % 20 == 0 && !first.startsWith(text)) {
                    long now = SystemClock.uptimeMillis();
                    page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, page.getWidth() * x, page.getHeight() / 2f, 0));
                    page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, page.getWidth() * x, page.getHeight() / 2f, 0));
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return first.startsWith(text) ? text : first;
    }
}
