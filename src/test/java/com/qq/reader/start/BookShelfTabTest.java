/*
 * Drives the bookshelf tab of MainActivity through Robolectric, with the books held as marks in
 * MarkDbHandler. One test shows the shelf rebuilt after a phone login picks up a mark added while
 * the shelf was open. Another shows that tapping a row starts ReaderPageActivity with the book's
 * path. A third, through ProgramHost, shows that the long-press menu removes the mark but keeps
 * the file on disk.
 */
package com.qq.reader.start;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.BookShelfFragment;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.LocalMark;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTabTest {

    @After
    public void closeDatabase() {
        // The path's mark is removed and the handler singleton is reset after every test.
        MarkDbHandler.getInstance().deleteMark("/sdcard/books/story.txt");
        MarkDbHandler.reset();
    }

    @Test
    public void loginReloadsTheBookshelf() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("bookstand_tab") instanceof BookShelfFragment);
        ListView list = (ListView) home.findViewById(R.id.bookshelf_list);
        // Rows minus footer views count the books; the shelf starts with none.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The mark is added after the shelf has loaded, so it shows only once the login makes the
        // shelf reload.
        MarkDbHandler.getInstance().addMark(new LocalMark("story.txt", "/sdcard/books/story.txt", 4096, 2, true), true);
        ProgramHost.loginByPhone();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void tappedBookOpensOnTheReadingScreen() {
        MarkDbHandler.getInstance().addMark(new LocalMark("story.txt", "/sdcard/books/story.txt", 4096, 2, true), true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) home.findViewById(R.id.bookshelf_list);
        // The first row after the header views holds the only book.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ReaderPageActivity.class.getName(), started.getComponent().getClassName());
        // The reading screen receives the book through the "filepath" extra.
        assertEquals("/sdcard/books/story.txt", started.getStringExtra("filepath"));
    }

    @Test
    public void longPressedBookIsDeletedThroughTheShelfMenu() throws Exception {
        // A real file is used so that the final check can show the deletion leaves it on disk.
        File file = File.createTempFile("story", ".txt");
        file.deleteOnExit();
        MarkDbHandler.getInstance().addMark(new LocalMark("story.txt", file.getPath(), 4096, 2, true), true);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        host.press("story");

        assertTrue(host.current() instanceof MainActivity);
        assertEquals("story.txt", ((TextView) host.find("book_name")).getText().toString());
        host.tap("删除");
        // Polls up to 100 × 50 ms, letting the host settle each time, until no view shows "story".
        for (int i = 0; i < 100 && host.find("story") != null; i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertNull(host.find("story"));
        // The mark is gone from the database while the file itself remains.
        assertEquals(0, MarkDbHandler.getInstance().getAllMarks().size());
        assertTrue(file.exists());
    }
}
