package com.qq.reader.module.readpage.business.endpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.model.GuessCard;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.view.AlertDialog;

import android.support.v7.widget.RecyclerView;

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
 * Turning past the last page of an online book's last chapter opens the book-end page: the reading
 * screen shows ReadEndPageLayout, which asks the server (readover) and shows the rating block, the
 * book list that holds the book and the books the server recommends; a recommendation tapped asks
 * first to keep the book on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class BookEndPageJobTest {

    @Test
    public void lastPageOpensTheBookEndPage() throws Exception {
        StandInServer.shared();
        OnlineTag tag = new OnlineTag("1003", "/online/1003", 0L).setBookName("River Town").setCurChapterId(1);
        OnlineTagDao.getInstance().saveTag(tag);
        new File(tag.getFilePath()).delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", "/online/1003");
        intent.putExtra("com.qq.reader.fromonline", true);
        ReaderPageActivity activity = readToTheEnd(intent);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.endpage_list_horizontal);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.reader_top_endpage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reader_month_endpage).getVisibility());
        // one row of stars to rate the book with: the small star row stays hidden
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_rating_endpage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.star_layout).getVisibility());
        // a book list that holds the book (the seed's "Stories of rivers", or one another test made)
        assertEquals(View.VISIBLE, activity.findViewById(R.id.booklist_layout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.booklist_name)).getText().length() > 0);
        EndPageAdapter adapter = (EndPageAdapter) list.getAdapter();
        assertEquals(3, adapter.getItems().size());
        assertEquals("The Lighthouse Keeper", ((GuessCard) adapter.getItems().get(0)).getHeadline());

        // a recommendation tapped: the book read is not on the shelf, so the screen asks to keep it
        // there first, and the recommended book's page opens when the question closes
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        AlertDialog keep = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(keep.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        keep.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(detail), detail != null && String.valueOf(detail.getExtras()).contains("1001"));
        for (int i = 0; i < 200 && MarkDbHandler.getInstance().getMarkByBookId("1003") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(MarkDbHandler.getInstance().getMarkByBookId("1003"));
        MarkDbHandler.reset();
    }

    /** A local book, which has no net id, ends on the monthly membership block with three books. */
    @Test
    public void localBookEndsOnTheMembershipBlock() throws Exception {
        File file = File.createTempFile("short", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("The end is near.\r\n".getBytes("UTF-8"));
        out.close();
        MarkDbHandler.getInstance().addMark(new LocalMark("short.txt", file.getPath(), file.length(), 2, true), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class).putExtra("filepath", file.getPath());
        ReaderPageActivity activity = readToTheEnd(intent);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.reader_month_endpage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reader_top_endpage).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tv_book1_montyly)).getText().length() > 0);
        MarkDbHandler.reset();
        file.delete();
    }

    /** Opens the book, turns pages until the end page replaces them and waits for its list. */
    private static ReaderPageActivity readToTheEnd(Intent intent) throws InterruptedException {
        ReaderPageActivity activity = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 20 && content.getChildAt(0) instanceof ReaderTextPageView; i++) {
            View page = content.getChildAt(0);
            long now = SystemClock.uptimeMillis();
            float x = page.getWidth() * 0.9f, y = page.getHeight() / 2f;
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.endpage_list_horizontal);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
