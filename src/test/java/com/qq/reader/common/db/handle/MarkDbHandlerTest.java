/*
 * Checks that MarkDbHandler keeps two kinds of mark for the same book path: the shelf mark written
 * with addMark and a bookmark written with addUserMark. Between the writes and the reads the
 * handler is reset, so the reads go through a new getInstance. tearDown resets it again after each
 * test so the next test does not reuse this one's handler.
 */
package com.qq.reader.common.db.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Bookmarks: the reading place of a shelf book and a bookmark set by hand are kept in the
 * database and read back, and removing the bookmark leaves the shelf book in place.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkDbHandlerTest {

    @After
    public void tearDown() {
        MarkDbHandler.reset();
    }

    @Test
    public void bookmarkIsKeptAndReadBack() {
        String path = "/sdcard/books/story.txt";
        Mark shelf = new LocalMark("story.txt", path, 4096, 2, true);
        shelf.setStartPoint(1200).setPercentStr("29.3%").setDescriptionStr("It was night.");
        // The shelf mark carries start point 1200 and percent 29.3%, so reading these two values
        // back shows the mark came from the database.
        assertTrue(MarkDbHandler.getInstance().addMark(shelf, true));

        UserMark bookmark = new UserMark(0, path, "story.txt", 0, 0L, 2048, 0,
                System.currentTimeMillis(), "50.0%", "The door opened.");
        assertTrue(MarkDbHandler.getInstance().addUserMark(bookmark));

        // The reads come after the reset, so a pass means the marks were stored and not only held
        // by the handler that wrote them.
        MarkDbHandler.reset();
        Mark back = MarkDbHandler.getInstance().getMarkByPath(path, false);
        assertNotNull(back);
        assertEquals(1200, back.getStartPoint());
        assertEquals("29.3%", back.getPercentStr());

        // The query passes 0, the same value given as the first UserMark constructor argument,
        // together with the path. Exactly one mark is expected, at start point 2048.
        List<Mark> marks = MarkDbHandler.getInstance().getUserMarks(0, path);
        assertEquals(1, marks.size());
        assertEquals(2048, marks.get(0).getStartPoint());
        assertEquals("The door opened.", marks.get(0).getDescriptionStr());

        // Both marks carry the same path, yet deleting the bookmark must leave the shelf mark:
        // getUserMarks drops to zero while getMark still finds the book.
        assertTrue(MarkDbHandler.getInstance().deleteUserMark(bookmark));
        assertEquals(0, MarkDbHandler.getInstance().getUserMarks(0, path).size());
        assertNotNull(MarkDbHandler.getInstance().getMark(path));
    }
}
