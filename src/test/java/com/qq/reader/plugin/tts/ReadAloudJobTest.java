package com.qq.reader.plugin.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.start.ProgramHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Read aloud from the reading screen's menu: Android's speech engine speaks the page's text, the
 * spoken part is marked on the page; a tap brings the read-aloud menu, which pauses, resumes and
 * stops it; the headset's unplugging pauses it too.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ReadAloudJobTest {

    @After
    public void tearDown() {
        MarkDbHandler.reset();
    }

    /** A touch on the page while reading aloud brings its menu; one of its items is tapped. */
    private static void ttsMenuItem(ProgramHost host, String item) {
        host.touch(0.5f, 0.5f);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.tap(item);
    }

    /** Whether the page as shown differs from the page's own picture: the mark drawn over it. */
    private static boolean marked(ReaderTextPageView page) {
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(shown));
        android.graphics.Bitmap plain = page.cachedPage;
        for (int y = 0; y < shown.getHeight(); y += 2) {
            for (int x = 0; x < shown.getWidth(); x += 2) {
                if (shown.getPixel(x, y) != plain.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void readAloudStartsPausesResumesAndStops() throws Exception {
        File file = File.createTempFile("tide", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 1; i <= 30; i++) {
            out.write(("The tide came in for the " + i + " time.\r\n").getBytes("UTF-8"));
        }
        out.close();
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        ReaderPageActivity reader = (ReaderPageActivity) host.openActivity(ReaderPageActivity.class.getName(), "filepath=" + file.getPath());
        ReaderTextPageView page = (ReaderTextPageView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);

        host.touch(0.5f, 0.5f);
        host.tap("iv_tts");
        ShadowTextToSpeech shadow = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // the host's engine has started, and speaks a chunk in the time it takes
        assertEquals("The tide came in for the 1 time.", shadow.getSpokenTextList().get(0).trim());
        assertEquals(2, TtsManager.getInstance().getState());

        ttsMenuItem(host, "tts_pause");
        assertEquals(3, TtsManager.getInstance().getState());
        int spoken = shadow.getSpokenTextList().size();
        host.pass(Duration.ofSeconds(10));
        assertEquals(spoken, shadow.getSpokenTextList().size());
        assertTrue("the spoken line is marked", marked(page));

        // speech has no pause: the stopped chunk is spoken again from its start
        ttsMenuItem(host, "tts_pause");
        assertEquals(4, TtsManager.getInstance().getState());
        assertEquals(shadow.getSpokenTextList().get(spoken - 1), shadow.getSpokenTextList().get(spoken));

        // the headset is pulled out: the headset receiver pauses
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.settle();
        assertEquals(3, TtsManager.getInstance().getState());

        ttsMenuItem(host, "tts_stop");
        assertEquals(1, TtsManager.getInstance().getState());
        assertTrue(shadow.isShutdown());
        assertTrue(!reader.isReadingAloud());
        file.delete();
    }
}
