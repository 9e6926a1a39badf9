/*
 * Runs backup and recovery of the shelf database end to end. A book mark is added, and the test
 * waits until AppConfigGuidProvider records a backup minute within the last 720 minutes. That
 * record is then aged by 721 minutes, so reopening the shelf takes a new backup that holds the
 * book. Finally the database file is overwritten with text, the shelf is opened again, and the
 * test polls until the mark count is back to one. waitFor checks its condition every 20 ms for up
 * to 20 seconds, idling the main looper so that posted work runs.
 */
package com.qq.reader.common.exception;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.AppConfig.AppConfigGuidProvider;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.LocalMark;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DbBackupJobTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void closeDatabase() {
        // Removing the book, resetting the handler and deleting the backup file keep one run from
        // handing a book or a backup to the next.
        MarkDbHandler.getInstance().deleteMark("/sdcard/books/story.txt");
        MarkDbHandler.reset();
        new File(DbBackupManager.backupPath).delete();
    }

    private static int shelfCount() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) home.findViewById(R.id.bookshelf_list);
        // The adapter's count includes footer views, so they are subtracted to leave just the
        // books on the shelf.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void shelfDatabaseIsBackedUpAndRestoredWhenFoundCorrupt() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // a new start of the program: no database open, the backup manager made for this application
        MarkDbHandler.reset();
        // Clearing the private static sInstance by reflection means the next use builds a new
        // DbBackupManager.
        Field instance = DbBackupManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MarkDbHandler.getInstance().addMark(new LocalMark("story.txt", "/sdcard/books/story.txt", 4096, 2, true), true);
        Callable<Boolean> backedUp = new Callable<Boolean>() {
            public Boolean call() {
                // Whole minutes are compared: current millis divided by 60000, minus the stored
                // minute, must be under 720. For example, a stored minute of 1000 satisfies this
                // up to minute 1719.
                return System.currentTimeMillis() / 60000 - AppConfigGuidProvider.getLastBackupMinute(app) < 720;
            }
        };
        waitFor(backedUp);
        // half a day later the shelf opens its database again, now holding the book: it is backed up
        MarkDbHandler.reset();
        // Pushing the stored minute back by 721 puts it just outside the 720-minute window, so the
        // condition stays false until a new backup is recorded.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putInt("backup.lastMinute", AppConfigGuidProvider.getLastBackupMinute(app) - 721).commit();
        assertEquals(1, shelfCount());
        waitFor(backedUp);

        MarkDbHandler.reset();
        // One hundred copies of the 15-byte text give a 1500-byte file that is not a database.
        FileOutputStream out = new FileOutputStream(AppConfig.defaultMDbPath);
        for (int i = 0; i < 100; i++) {
            out.write("not a database ".getBytes("UTF-8"));
        }
        out.close();
        // the shelf finds the file corrupt, and the backup is copied back
        shelfCount();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MarkDbHandler.getInstance().getMarkCount() == 1;
            }
        });
        assertEquals(1, shelfCount());
    }
}
