package com.qq.reader.readengine.kernel.paged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.readpage.PageMetrics;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.fileparse.TxtParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.PageStack;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.page.PageCache;
import com.qq.reader.readengine.page.TxtBadgeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import format.epub.view.LineView;

/**
 * A TXT book opens on its first page, which draws its first lines, and turning the page shows
 * the lines that follow; the last page is the book's end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtPagingTest {

    @Test
    public void txtBookShowsFirstPageAndTurns() throws Exception {
        StringBuilder content = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            content.append("Line ").append(i).append(" of the river.\r\n");
        }
        File file = File.createTempFile("river", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.toString().getBytes("UTF-8"));
        out.close();

        Application app = RuntimeEnvironment.getApplication();
        AppConfig.failCount = 480;
        AppConfig.pendingTaskCount = 800;
        ReadEngine.getInstance().register(new PageMetrics());

        PagedKernel kernel = new PagedKernel();
        TxtBadgeRenderer drawer = new TxtBadgeRenderer(app, kernel);
        drawer.setSize(480, 800);
        drawer.setTextSize(40f);
        drawer.setLayerHost(new LayerManager());
        kernel.setBook(new TxtParser(new BookTxt("river", file.getPath(), "", 4, "", 0L)));
        TextPosition start = new TextPosition();
        start.setChapterOffset(0, 0);
        assertTrue(kernel.loadPosition(start, true, false, false));

        PageCache cache = new PageCache(drawer, 3, 480, 800);
        cache.getPage(PageIndex.current);
        assertEquals("Line 1 of the river.", firstLine(kernel.getLayout().getLastPage()));
        LineView firstArea = cache.getCurrentAreas().get(0);
        assertEquals("L", firstArea.getElement().toString());
        assertTrue(firstArea.getLeft() >= drawer.getMarginLeft2());
        int linesOnPage = kernel.getLayout().getLastPage().getPageCount();
        assertTrue(linesOnPage > 1 && linesOnPage < 30);

        assertEquals(0, kernel.getPageState());
        cache.evictPage(PageIndex.current);
        cache.getPage(PageIndex.current);
        assertEquals("Line " + (linesOnPage + 1) + " of the river.", firstLine(kernel.getLayout().getLastPage()));
        assertTrue(kernel.getProgress() > 0);
        assertEquals("L", cache.getCurrentAreas().get(0).getElement().toString());

        while (!kernel.getLayout().isAtEnd()) {
            assertEquals(0, kernel.getPageState());
        }
        assertEquals(3, kernel.getPageState());
        assertFalse(kernel.getLayout().getLastPage().getPageCount() == 0);
        file.delete();
    }

    private static String firstLine(PageStack page) {
        return ((PageItem) page.getPageHolder(0)).getTitle().trim();
    }
}
