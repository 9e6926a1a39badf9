package com.qq.reader.cservice.cloud;

import com.qq.reader.cservice.RequestParamsThread;
import com.qq.reader.start.ProgramHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.reader.activity.MarkDeleter;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.kernel.paged.PageItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import server.StandInServer;

/**
 * The place an online book was read to is kept in the cloud when the reading screen is left
 * (CloudMarkSync, add), and after the book is deleted from the shelf (MarkDeleter: no mark, tag or
 * chapter file left) it opens there again: the screen asks the cloud for the place (match) and
 * turns to the later chapter it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudProgressSyncJobTest {

    @Test
    public void placeKeptInTheCloudComesBackAfterTheShelfDelete() throws Exception {
        StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        ProgramHost.loginByPhone();

        ActivityController<ReaderPageActivity> first = open(2);
        assertTrue(firstLine(first).startsWith("Mirage"));
        first.pause().stop().destroy();
        for (int i = 0; i < 100 && place().optInt("status") != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, place().optInt("chapter"));

        // the book is deleted from the shelf: its mark, tag and chapter files go, and it is opened anew at its first chapter
        Mark mark = new LocalMark("Salt Roads", "1004", 0, 4, false).setBookId(1004);
        MarkDbHandler.getInstance().addMark(mark, true);
        final List<Mark> shelfAtDelete = new ArrayList<Mark>();
        new MarkDeleter(new MarkDeleter.DeleteCallback() {
            @Override
            public void onResult(int errorCode, Object message) {
                shelfAtDelete.addAll(MarkDbHandler.getInstance().getAllMarks());
            }
        }).deleteMark(mark, true);
        // the local delete follows the cloud's answer on the app's threads: its mark goes before its files
        ProgramHost.letTheAppWork();
        assertNull(MarkDbHandler.getInstance().getMarkByBookId("1004"));
        // the shelf the delete's callback reads no longer holds the book while its cloud delete is
        // on the way, and once that is done no delete of it waits any more
        shelfAtDelete.addAll(MarkDbHandler.getInstance().getPendingDeleteMarks());
        for (Mark left : shelfAtDelete) {
            assertFalse(left.getId() + " " + left.getBookPath() + " " + left.getType(), left.getBookId() == 1004);
        }
        assertFalse(new File(OnlineTagDao.getChapterFilePath("1004", 2)).exists());
        ActivityController<ReaderPageActivity> second = open(1);
        for (int i = 0; i < 200 && !firstLine(second).startsWith("Mirage"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(firstLine(second).startsWith("Mirage"));
        assertEquals(2, OnlineTagDao.getInstance().findByPath("/online/1004").getCurChapterId());
    }

    private static ActivityController<ReaderPageActivity> open(int chapter) throws InterruptedException {
        OnlineTagDao.getInstance().saveTag(new OnlineTag("1004", "/online/1004", 0L).setBookName("Salt Roads")
                .setCurChapterId(chapter));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", "/online/1004");
        intent.putExtra("com.qq.reader.fromonline", true);
        ActivityController<ReaderPageActivity> controller = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup();
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    private static String firstLine(ActivityController<ReaderPageActivity> controller) {
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        if (!(content.getChildAt(0) instanceof ReaderTextPageView)) {
            return "";
        }
        ReaderTextPageView page = (ReaderTextPageView) content.getChildAt(0);
        PageItem line = (PageItem) page.getPagePaint().getReadContext().getLayout().getLastPage().getPageHolder(0);
        return line.getTitle().trim();
    }

    /** What the cloud keeps of book 1004 for the user, asked as the app asks (a "state" sync). */
    private static JSONObject place() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig3.SERVER_ROOT + "cloud/sync").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (java.util.Map.Entry<String, String> header : RequestParamsThread.commonParams().entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream out = c.getOutputStream();
        out.write(new JSONObject().put("method", "state").put("bid", 1004).toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body);
    }
}
