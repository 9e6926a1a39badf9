package com.qq.reader.readengine.kernel.epublib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.readpage.ReaderEngineInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import format.epub.common.book.EPubBook;
import format.epub.view.ViewPosition;
import server.StandInServer;

/**
 * An online EPUB that is not on the device is fetched from the server (EpubLoader), checked by its
 * md5, and read through OnlineEpubInput.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineEpubTest {

    @Test
    public void onlineEpubIsFetchedCheckedAndOpened() throws Exception {
        StandInServer.shared();
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        AppConfig.failCount = metrics.widthPixels;
        AppConfig.pendingTaskCount = metrics.heightPixels;
        new ReaderEngineInitializer().initialize(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1001.epub");
        file.delete();
        final CountDownLatch fetched = new CountDownLatch(1);
        final boolean[] finished = new boolean[1];
        assertFalse(EpubLoader.prepare("1001", file.getPath(), false, new EpubListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                finished[0] = true;
                fetched.countDown();
            }

            @Override
            public void onError() {
                fetched.countDown();
            }

            @Override
            public void onCancel() {
            }
        }));
        for (int i = 0; i < 200 && fetched.getCount() > 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(finished[0]);
        assertTrue(EpubLoader.prepare("1001", file.getPath(), false, null));

        EPubBook book = EPubBook.open(file.getPath());
        OnlineEpubInput input = new OnlineEpubInput(book);
        assertTrue(input.openAt(0, null, null));
        EpubPageProvider provider = EpubLayoutTest.provider(input, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        assertTrue(provider.seekToPosition(new ViewPosition(0, 0, 0)));
        assertTrue(EpubLayoutTest.text(provider.getCurrentPage()).replace("|", "").length() > 0);
    }
}
