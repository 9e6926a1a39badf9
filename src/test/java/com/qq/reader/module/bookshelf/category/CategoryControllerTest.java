/*
 * Robolectric tests drive CategoryController through its public calls and check the toasts and
 * message codes it posts to a main-looper handler, plus the book counts it reads from
 * MarkDbHandler. Each test builds its own controller on the application context; the handler keeps
 * a copy of every message in order, so assertions index them by position. Marks a test adds are
 * deleted at its end, and tearDown calls MarkDbHandler.reset so later tests start from its fresh
 * instance.
 */
package com.qq.reader.module.bookshelf.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.reader.R;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.model.ModelConstants;
import com.qq.reader.view.metro.MetroItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shelf's categories: a name is added once (an empty or taken one is refused with its toast),
 * renamed and removed; the fixed categories count the shelf's books, the online one those on the
 * device too; a book waiting for its cloud delete is off the shelf and no longer counted.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryControllerTest {

    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the original once handleMessage returns, which
            // would clear a stored message's fields.
            messages.add(Message.obtain(msg));
        }
    };

    @After
    public void tearDown() {
        MarkDbHandler.reset();
    }

    @Test
    public void namesAreAddedOnceRenamedAndRemoved() {
        CategoryController controller = new CategoryController(RuntimeEnvironment.getApplication(), handler);
        assertTrue(controller.addCategory("Poems"));
        assertFalse(controller.addCategory("Poems"));
        assertFalse(controller.addCategory(""));
        controller.renameCategory("Poems", "Verse");
        // Runs the main looper 400 ms ahead so delayed posts arrive too; the expected order is the
        // duplicate toast, the empty-name toast, the new name and then what 20005.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_catgory_duplicate), messages.get(0).obj);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_catgory_null_name), messages.get(1).obj);
        assertEquals("Verse", messages.get(2).obj);
        assertEquals(20005, messages.get(3).what);
        List<MetroItem> added = controller.getMetroItemsWithoutSystem();
        assertEquals(1, added.size());
        assertEquals("Verse", added.get(0).getName());

        controller.removeCategory("Verse");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20006, messages.get(4).what);
        // With Verse removed, the two items left come from the controller itself, none from this
        // test.
        assertEquals(2, controller.getMetroItems().size());
    }

    @Test
    public void theOnlineCategoryCountsTheBooksOnTheDeviceToo() {
        CategoryController controller = new CategoryController(RuntimeEnvironment.getApplication(), handler);
        // Counts taken first so the asserts compare deltas and tolerate marks left by other tests:
        // the file mark adds 1 to SYSTEM_ITEM_SECOND, while the combined count gains both marks,
        // all + 2.
        int local = controller.getBookCount(ModelConstants.SYSTEM_ITEM_SECOND);
        int all = controller.getBookCount(ModelConstants.COMBINED_TYPE);
        // nanoTime keeps the path unique, so addMark never meets an earlier mark with the same
        // path.
        String path = "/sdcard/poems" + System.nanoTime() + ".txt";
        MarkDbHandler.getInstance().addMark(new LocalMark("poems.txt", path, 10, 2, true), true);
        LocalMark online = new LocalMark("River Town", "/online/" + path, 10, 2, true);
        // The modulo and + 1 keep the id between 1 and 100000, never zero.
        online.setBookId(System.nanoTime() % 100000 + 1);
        MarkDbHandler.getInstance().addMark(online, true);
        assertEquals(local + 1, controller.getBookCount(ModelConstants.SYSTEM_ITEM_SECOND));
        assertEquals(all + 2, controller.getBookCount(ModelConstants.COMBINED_TYPE));
        MarkDbHandler.getInstance().deleteMark(path, true);
        MarkDbHandler.getInstance().deleteMark(online.getId(), true);
    }

    @Test
    public void aBookWaitingForItsCloudDeleteIsNoLongerCounted() {
        CategoryController controller = new CategoryController(RuntimeEnvironment.getApplication(), handler);
        LocalMark online = new LocalMark("River Town", "/online/river" + System.nanoTime() + ".txt", 10, 2, true);
        online.setBookId(System.nanoTime() % 100000 + 1);
        MarkDbHandler.getInstance().addMark(online, true);
        // Taken after the add, so marking the book for pending delete must lower the count by
        // exactly one.
        int online0 = controller.countCloudCategories();
        MarkDbHandler.getInstance().addPendingDeleteMarks(Collections.<Mark>singletonList(online));
        assertEquals(online0 - 1, controller.countCloudCategories());
        MarkDbHandler.getInstance().deleteMark(online.getId(), true);
    }
}
