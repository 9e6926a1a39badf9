/*
 * Two pictures of different sizes are written as JPEG files, then the preview opens on the second
 * one through the same start call a comment's picture card uses. The test checks that the pager
 * shows that second picture. It then taps the save button and polls the save folder until a new
 * file appears. The newest file in that folder must have the same length as the shown picture's
 * file.
 */
package com.qq.reader.module.imgpicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.imgpicker.activity.ImagePreviewSaveActivity;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A comment's pictures open in the preview the way the comment's picture card opens it
 * (ImagePreviewSaveActivity.start with the list and the tapped one); its save button copies the
 * picture shown into the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewJobTest {

    private ProgramHost host;

    /**
     * Runs before each test, so every test starts from a freshly launched host.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    /**
     * Builds a square, single-colour bitmap and compresses it to JPEG at quality 90 under the
     * given name. The returned item carries only the file's absolute path.
     */
    private ImageItem picture(File dir, String name, int size, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        return item;
    }

    @Test
    public void theTappedPictureOpensAndSaveCopiesTheOneShown() throws Exception {
        File dir = new File("target/pictures");
        dir.mkdirs();
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(picture(dir, "red.jpg", 8, 0xFFFF0000));
        items.add(picture(dir, "blue.jpg", 64, 0xFF0000FF));
        // Index 1 is the tapped picture, so the pager must open on the blue one.
        ImagePreviewSaveActivity.start(host.current(), 0, 1, items);
        Activity preview = host.settle();
        assertTrue(preview instanceof ImagePreviewSaveActivity);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getCurrentItem());

        File saved = new File(AppConfig.DOWNLOAD_DIR + "pic/");
        // Files from earlier runs may already be in the folder, so the count taken now is the
        // baseline; a missing folder counts as 0.
        int before = saved.exists() ? saved.list().length : 0;
        host.find("btn_ok").performClick();
        // Polls at most 200 times, 50 ms apart, about 10 s. A null listing means the folder does
        // not exist yet.
        for (int i = 0; i < 200 && (saved.list() == null || saved.list().length == before); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(before + 1, saved.list().length);
        // The folder may hold older copies, so the file with the latest modification time is taken
        // as the one just saved.
        File copy = saved.listFiles()[0];
        for (File f : saved.listFiles()) {
            if (f.lastModified() > copy.lastModified()) {
                copy = f;
            }
        }
        // The last check compares lengths. It only tells the copy apart from red.jpg because the
        // 8-pixel and 64-pixel files are expected to differ in length.
        assertEquals(new File(items.get(1).path).length(), copy.length());
    }
}
