package com.qq.reader.module.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.readengine.ReadEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opening a book on the reading screen registers the engine's providers through
 * ReaderEngineInitializer: plain book files open as they are, and a qqreader:// link of a book
 * opens in the web screen as an http address with the app's common parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderEngineInitializerTest {

    @After
    public void tearDown() {
        MarkDbHandler.reset();
    }

    @Test
    public void readingScreenRegistersTheProviders() throws Exception {
        File file = File.createTempFile("note", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("A short note.\r\n".getBytes("UTF-8"));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPageActivity.class);
        intent.putExtra("filepath", file.getPath());
        ReaderPageActivity activity = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();

        InputStream stream = ReadEngine.getInstance().getFileStreamProvider().openStream(file);
        assertEquals('A', stream.read());
        stream.close();

        ReadEngine.getInstance().getLinkOpener().openUrl(activity, "qqreader://book/detail.html?bid=7");
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserForContents.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("com.qq.reader.WebContent");
        assertTrue(url, url.startsWith("http://book/detail.html?bid=7&"));
        file.delete();
    }
}
