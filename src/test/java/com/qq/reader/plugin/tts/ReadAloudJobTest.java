package com.qq.reader.plugin.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;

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
    private static void ttsMenuItem(ReaderTextPageView page, int id) {
        long now = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(id).performClick();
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class).putExtra("filepath", file.getPath());
        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ReaderTextPageView page = (ReaderTextPageView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);

        page.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_tts).performClick();
        for (int i = 0; i < 100 && ShadowTextToSpeech.getLastTextToSpeechInstance() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech shadow = shadowOf(tts);
        // the speech service answers the engine's start, as Android does
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // one message at a time: the first chunk is spoken, and nothing after it yet
        for (int i = 0; i < 100 && shadow.getLastSpokenText() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        assertEquals("The tide came in for the 1 time.", shadow.getLastSpokenText().trim());
        assertEquals(2, TtsManager.getInstance().getState());

        ttsMenuItem(page, R.id.tts_pause);
        assertEquals(3, TtsManager.getInstance().getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadow.getSpokenTextList().size());
        assertTrue("the spoken line is marked", marked(page));

        ttsMenuItem(page, R.id.tts_pause);
        assertEquals(4, TtsManager.getInstance().getState());
        assertTrue(shadow.getSpokenTextList().get(1).startsWith("The tide came in for the 2 time."));

        // the headset is pulled out: the headset receiver pauses
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, TtsManager.getInstance().getState());

        ttsMenuItem(page, R.id.tts_stop);
        assertEquals(1, TtsManager.getInstance().getState());
        assertTrue(shadow.isShutdown());
        assertTrue(!reader.isReadingAloud());
        file.delete();
    }
}
