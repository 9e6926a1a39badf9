package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.R;

import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.readpage.business.paypage.PayPagePresenter;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StandInServer;

/**
 * An online book's chapter that is not on the device yet is fetched from the server, kept in its
 * chapter file and shown on the reading screen. Turning past a chapter's last page opens the next
 * chapter, and turning back from its first page the previous one's last page. A priced chapter the
 * reader has not bought shows the pay page, with its price and the reader's balance; its buy goes to
 * billing, which answers unpaid, and the chapter stays locked; past it, as the last, the book ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderOnlineChapterTest {

    @Test
    public void onlineChapterIsFetchedAndShown() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1001", "/online/1001", 0L).setBookName("The Lighthouse Keeper").setCurChapterId(2);
        new File(tag.getFilePath()).delete();
        ViewGroup content = open(tag);
        ReaderTextPageView page = (ReaderTextPageView) content.getChildAt(0);
        PageItem firstLine = (PageItem) page.getPagePaint().getReadContext().getLayout().getLastPage().getPageHolder(0);
        assertTrue(firstLine.getTitle(), firstLine.getTitle().trim().startsWith("The First Storm"));
        assertTrue(new File(tag.getFilePath()).isFile());
    }

    @Test
    public void turningPastAChapterOpensTheNextAndBackThePrevious() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1001", "/online/1001", 0L).setBookName("The Lighthouse Keeper").setCurChapterId(1);
        ViewGroup content = open(tag);
        assertEquals("Arrival", turnUntil(content, 0, "Arrival"));
        assertEquals("The First Storm", turnUntil(content, 0.9f, "The First Storm"));
        assertEquals(2, OnlineTagDao.getInstance().getOnlineTag("1001").getCurChapterId());
        assertEquals("Arrival", turnUntil(content, 0.1f, "Arrival"));
        assertEquals(1, OnlineTagDao.getInstance().getOnlineTag("1001").getCurChapterId());
    }

    @Test
    public void aChapterNotBoughtShowsThePayPageAndItsBuyIsUnpaid() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1004", "/online/1004", 0L).setBookName("Salt Roads").setCurChapterId(4);
        new File(tag.getFilePath()).delete();
        ViewGroup content = open(tag);
        ReaderTextPageView page = (ReaderTextPageView) content.getChildAt(0);
        PayPagePresenter pay = page.getPagePaint().getReadContext().getPayState();
        assertEquals(1001, pay.getPageState());
        assertEquals("Glass City", pay.getState().getTitle());
        assertEquals(30, pay.getState().getPriceValue());
        assertTrue(pay.getState().getReadResult().getDetailText(), pay.getState().getReadResult().getDetailText().startsWith("余额"));

        // the buy button under the price: billing answers unpaid, and the chapter stays locked
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(page, page.getWidth() / 2f, pay.getView().getBtnTop() + 2);
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString().contains("unpaid"));
        assertEquals(1001, pay.getPageState());
        assertFalse(new File(tag.getFilePath()).exists());

        // the locked chapter is the last: turning on from it ends the book, whose page shows once the server's readover is in
        tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        ProgramHost.letTheAppWork();
        assertEquals(View.VISIBLE, content.getRootView().findViewById(R.id.reader_top_endpage).getVisibility());
    }

    /** Keeps the tag and opens its book on the reading screen; the screen's content once the page shows. */
    private static ViewGroup open(OnlineTag tag) throws InterruptedException {
        OnlineTagDao.getInstance().saveTag(tag);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", tag.getBookPath());
        intent.putExtra("com.qq.reader.fromonline", true);
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return content;
    }

    private static void tap(View page, float x, float y) {
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the page at x (a share of its width; 0 no tap) until its first line starts with text. */
    private static String turnUntil(ViewGroup content, float x, String text) throws InterruptedException {
        String first = "";
        for (int i = 0; i < 200 && !first.startsWith(text); i++) {
            if (content.getChildAt(0) instanceof ReaderTextPageView) {
                ReaderTextPageView page = (ReaderTextPageView) content.getChildAt(0);
                first = ((PageItem) page.getPagePaint().getReadContext().getLayout().getLastPage().getPageHolder(0)).getTitle().trim();
                if (x > 0 && i % 20 == 0 && !first.startsWith(text)) {
                    tap(page, page.getWidth() * x, page.getHeight() / 2f);
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return first.startsWith(text) ? text : first;
    }
}
