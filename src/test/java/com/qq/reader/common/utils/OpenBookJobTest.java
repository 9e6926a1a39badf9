/*
 * Opens book 1002 by id through JumpUtil.openBook from a bare activity and checks the started
 * intent: request code 20200 and a ReaderPageActivity target. It then builds ReaderPageActivity
 * from that same intent and waits for its page view to appear. The first page item's title must
 * start with "Seeds", the first chapter served by StandInServer.
 */
package com.qq.reader.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.readengine.kernel.paged.PageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

/**
 * A book opened by its id (as the comment square's shelf list does) that was never read starts on
 * the reading screen at its first chapter, fetched from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenBookJobTest {

    @Test
    public void bookOpenedByIdShowsItsFirstChapter() throws Exception {
        // Called only so the shared server is running before the reading screen asks it for the
        // chapter.
        StandInServer.shared();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JumpUtil.openBook(host, 1002L, "Numbers in the Garden", 0, false, 4, new JumpActivityParameter().setRequestCode(20200));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code set on JumpActivityParameter comes back on the recorded intent, which
        // shows openBook started the screen for a result.
        assertEquals(20200, started.requestCode);
        assertEquals(ReaderPageActivity.class.getName(), started.intent.getComponent().getClassName());

        ViewGroup content = (ViewGroup) Robolectric.buildActivity(ReaderPageActivity.class, started.intent).setup().get()
                .findViewById(android.R.id.content);
        // The content view stays empty until the chapter arrives. The loop idles the main looper
        // for up to 200 rounds of 50 ms.
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ReaderTextPageView page = (ReaderTextPageView) content.getChildAt(0);
        // Holder 0 of the layout's last page is read as the first item. Its title doubles as the
        // failure message, so a mismatch prints what was shown instead.
        PageItem firstLine = (PageItem) page.getPagePaint().getReadContext().getLayout().getLastPage().getPageHolder(0);
        assertTrue(firstLine.getTitle(), firstLine.getTitle().trim().startsWith("Seeds"));
    }
}
