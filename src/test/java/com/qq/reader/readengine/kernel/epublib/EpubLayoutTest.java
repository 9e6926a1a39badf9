/*
 * Drives EPubBook, EpubPageEngine and EpubPageProvider against small EPUB files built by
 * EpubBooks.write, on a Robolectric screen with native graphics. Each test opens a book and calls
 * openAt on the engine, then builds a provider through the provider helper and seeks to a
 * ViewPosition before reading the laid-out page. text() flattens a page into its words so that
 * layout can be checked as a string. Positions from the engine or from search are long offsets
 * that EpubUtils splits into chapter, paragraph and element indices.
 */
package com.qq.reader.readengine.kernel.epublib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.readpage.ReaderEngineInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.qq.reader.readengine.search.SearchManager;
import com.qq.reader.readengine.search.SearchResult;

import format.epub.EpubBooks;
import format.epub.common.book.EPubBook;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.utils.EpubUtils;
import format.epub.paint.EpubPaintContext;
import format.epub.view.ImageElement;
import format.epub.view.LineInfo;
import format.epub.view.LineSegment;
import format.epub.view.TextWord;
import format.epub.view.ViewPosition;

/**
 * The rules EPUB reading rests on: the package, table of contents and anchors are read from the
 * book's files, chapters are laid out in pages as their XHTML and CSS say, pages turn across
 * chapters, and an encrypted book fails to open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class EpubLayoutTest {
    /**
     * Display metrics of the Robolectric screen set by the Config qualifiers; the text area and
     * the margins checked below all come from its pixel size.
     */
    private DisplayMetrics metrics;

    @Before
    public void setUp() {
        metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The screen width and height go into these two AppConfig fields before the engine
        // initializer runs on the application.
        AppConfig.failCount = metrics.widthPixels;
        AppConfig.pendingTaskCount = metrics.heightPixels;
        new ReaderEngineInitializer().initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * The paint context gets a text area 80 pixels narrower and 100 shorter than the screen, with
     * text starting 40 pixels from the left edge, as the alignment checks assume. On a
     * 480-pixel-wide screen, text runs from x = 40 to x = 440.
     */
    static EpubPageProvider provider(com.qq.reader.readengine.fileparse.BaseFileParser engine, DisplayMetrics metrics) {
        EpubPageProvider provider = new EpubPageProvider();
        provider.loadBook(engine);
        provider.initLayout(new EpubPaintContext(RuntimeEnvironment.getApplication(), metrics.widthPixels - 80,
                metrics.heightPixels - 100, 0, metrics.widthPixels, metrics.heightPixels, 40, 40));
        provider.setReadMode(2);
        return provider;
    }

    /** The words of each line of the page, lines separated by '|'. */
    static String text(PageLayout page) {
        StringBuilder s = new StringBuilder();
        for (LineInfo line : page.getPages()) {
            for (LineSegment segment : line.getSegments()) {
                // Only TextWord elements are appended, with no spaces between them. A line holding
                // "The sea awaits" therefore reads "Theseawaits", and images add nothing.
                if (segment.element instanceof TextWord) {
                    s.append(segment.element);
                }
            }
            // The bar closes every line, including the last, so a one-word heading line gives
            // "Chapter|".
            s.append('|');
        }
        return s.toString();
    }

    @Test
    public void bookIsReadAndPagedAcrossChapters() throws Exception {
        File file = EpubBooks.write("rivers.epub");
        EPubBook book = EPubBook.open(file.getPath());
        EpubPageEngine engine = new EpubPageEngine(book);
        assertTrue(engine.openAt(0, null, null));
        assertEquals("Two Rivers", book.getBookName());
        assertEquals("Ann Writer", book.getAuthor());
        List<EPubChapter> chapters = engine.getLayoutInfo().getChapters();
        assertEquals(2, chapters.size());
        assertEquals(EpubBooks.CHAPTER_TWO, chapters.get(1).getChapterName());
        // The chapter's char offset is a packed position, and getChapterIndex takes the chapter
        // number out of it; the second chapter gives 1.
        assertEquals(1, EpubUtils.getChapterIndex(chapters.get(1).getQtextPosition().getCharOffset()));

        EpubPageProvider provider = provider(engine, metrics);
        assertTrue(provider.seekToPosition(new ViewPosition(0, 0, 0)));
        PageLayout first = provider.getCurrentPage();
        assertTrue(text(first), text(first).startsWith("Chapter"));
        // The style sheet centres the heading and indents the paragraph's first line by 2em.
        LineInfo heading = first.getPages().get(0);
        // This is the unused width of the heading's line. Centring puts the first segment at the
        // left offset plus half of it: a 200-pixel heading in a 400-pixel area starts at 40 + 100
        // = 140, within one pixel.
        float free = metrics.widthPixels - 80 - heading.getWidth();
        assertEquals(40 + free / 2, heading.getSegments().get(0).getLeft(), 1);
        for (LineInfo line : first.getPages()) {
            // The first line whose first segment is the word "T" is taken as the paragraph's
            // opening line. Its left edge minus 40 should be twice the reader's text size within 2
            // pixels, so 36 at an 18-pixel size.
            if (line.getSegments().get(0).element.toString().equals("T")) {
                float indent = line.getSegments().get(0).getLeft() - 40;
                assertTrue(String.valueOf(indent), Math.abs(indent - 2 * ReaderFontSize.get()) < 2);
                break;
            }
        }

        boolean image = false;
        int turned = 0;
        int result;
        // The loop scans every page it sees for an ImageElement and counts passes until
        // getPageCount returns nonzero. The checks after it expect at least one pass, an image
        // somewhere before that point, and a return of 1 on reaching chapter two.
        while ((result = provider.getPageCount()) == 0) {
            for (LineInfo line : provider.getCurrentPage().getPages()) {
                for (LineSegment segment : line.getSegments()) {
                    image |= segment.element instanceof ImageElement;
                }
            }
            turned++;
        }
        assertTrue(image);
        assertTrue(turned > 0);
        assertEquals(1, result);
        assertTrue(text(provider.getCurrentPage()), text(provider.getCurrentPage()).startsWith("Chapter|Two|"));
        assertEquals(3, provider.getPageCount());
        assertEquals(1, provider.getPageIndex());
        // Had both heading words shared one line, text() would have run them together as
        // "ChapterTwo".
        assertFalse(text(provider.getCurrentPage()).startsWith("ChapterTwo"));
    }

    @Test
    public void chapterFileWithAnEscapedNameIsRead() throws Exception {
        // Chapter two's file is named 二.xhtml; the package and the contents list it percent-escaped.
        File plain = EpubBooks.write("plain.epub");
        File file = new File(plain.getParentFile(), "escaped.epub");
        ZipFile in = new ZipFile(plain);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        // Every entry is copied. Text entries get the chapter file's name replaced by its escaped
        // form, while PNG data stays raw bytes, since a round trip through a UTF-8 String can
        // alter binary data.
        for (ZipEntry entry : Collections.list(in.entries())) {
            byte[] data = in.getInputStream(entry).readAllBytes();
            if (!entry.getName().endsWith(".png")) {
                data = new String(data, "UTF-8").replace("two.xhtml", "%E4%BA%8C.xhtml").getBytes("UTF-8");
            }
            // The entry itself is stored under the unescaped name, so the chapter is found only if
            // the escaped reference is decoded to match it.
            out.putNextEntry(new ZipEntry(entry.getName().replace("two.xhtml", "二.xhtml")));
            out.write(data);
        }
        out.close();
        in.close();
        EpubPageEngine engine = new EpubPageEngine(EPubBook.open(file.getPath()));
        // Opening at chapter index 1 goes straight to the renamed file.
        assertTrue(engine.openAt(1, null, null));
        assertEquals(EpubBooks.CHAPTER_TWO, engine.getLayoutInfo().getChapters().get(1).getChapterName());
        EpubPageProvider provider = provider(engine, metrics);
        assertTrue(provider.seekToPosition(new ViewPosition(0, 0, 0)));
        assertTrue(text(provider.getCurrentPage()), text(provider.getCurrentPage()).startsWith("Chapter|Two|"));
    }

    @Test
    public void searchFindsAWordAndItsPageOpens() throws Exception {
        EPubBook book = EPubBook.open(EpubBooks.write("search.epub").getPath());
        EpubPageEngine engine = new EpubPageEngine(book);
        assertTrue(engine.openAt(0, null, null));
        final CountDownLatch done = new CountDownLatch(1);
        // SearchManager keeps its state in a singleton, so it is reset before the search and again
        // at the end.
        SearchManager.reset();
        SearchManager.getInstance().setListener(new SearchManager.SearchListener() {
            @Override
            public void onStatusChanged(SearchManager loader, int status, SearchResult result) {
                // The latch is released on the first status change, and the test waits at most 10
                // seconds for it.
                done.countDown();
            }
        });
        SearchManager.getInstance().startSearch(engine, "sea", true);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, SearchManager.getResults().size());
        long hit = SearchManager.getResults().get(0).getStartPos();
        assertEquals(1, EpubUtils.getChapterIndex(hit));

        EpubPageProvider provider = provider(engine, metrics);
        assertTrue(engine.isPageValid(EpubUtils.getChapterIndex(hit)));
        // The hit's packed offset gives the paragraph and element to seek to, and the page found
        // there must contain the matched words.
        assertTrue(provider.seekToPosition(new ViewPosition(EpubUtils.getParagraphIndex(hit), EpubUtils.getElementIndex(hit), 0)));
        assertTrue(text(provider.getCurrentPage()), text(provider.getCurrentPage()).contains("Theseawaits"));
        SearchManager.reset();
    }

    @Test
    public void justifiedLinesWithEmphasisStayInsideTheRightMargin() throws Exception {
        // The fixture is written with an emphasised word added to its text, so justified lines mix
        // styled and plain runs.
        EPubBook book = EPubBook.open(EpubBooks.write("emphasis.epub", "<em>runs</em>").getPath());
        EpubPageEngine engine = new EpubPageEngine(book);
        assertTrue(engine.openAt(0, null, null));
        EpubPageProvider provider = provider(engine, metrics);
        assertTrue(provider.seekToPosition(new ViewPosition(0, 0, 0)));
        // The text ends at 40 + (width - 80); a word that runs past it has its right edge held there.
        for (LineInfo line : provider.getCurrentPage().getPages()) {
            List<LineSegment> segments = line.getSegments();
            LineSegment last = segments.get(segments.size() - 1);
            // For a 480-pixel screen that limit is 440, and each line's last segment must end
            // short of it.
            assertTrue(last.getRight() + " " + text(provider.getCurrentPage()), last.getRight() < metrics.widthPixels - 40);
        }
    }

    @Test
    public void encryptedBookFailsToOpen() throws Exception {
        File file = EpubBooks.write("locked.epub");
        // The file is opened for appending, so the 40-byte trailer goes after the archive's own
        // end. EPubBook.open still returns a book, but openAt on the engine must report failure.
        FileOutputStream out = new FileOutputStream(file, true);
        byte[] footer = new byte[40];
        System.arraycopy("1234567890123456".getBytes("UTF-8"), 0, footer, 0, 16);
        System.arraycopy("epu0".getBytes("UTF-8"), 0, footer, 17, 4);
        footer[21] = 1;
        out.write(footer);
        out.close();
        EPubBook book = EPubBook.open(file.getPath());
        assertNotNull(book);
        assertFalse(new EpubPageEngine(book).openAt(0, null, null));
    }

    @Test
    public void styleSheetOpeningWithCharsetKeepsItsFirstRule() throws Exception {
        File file = EpubBooks.write("charset.epub");
        // The archive is opened as a zip file system and style.css is replaced in place; closing
        // it writes the change back before the book is opened.
        FileSystem zip = FileSystems.newFileSystem(file.toPath(), (ClassLoader) null);
        Files.write(zip.getPath("OEBPS/style.css"), "@charset \"utf-8\";\nh1 { text-align: center; }\n".getBytes("UTF-8"));
        zip.close();
        EpubPageEngine engine = new EpubPageEngine(EPubBook.open(file.getPath()));
        assertTrue(engine.openAt(0, null, null));
        EpubPageProvider provider = provider(engine, metrics);
        assertTrue(provider.seekToPosition(new ViewPosition(0, 0, 0)));
        LineInfo heading = provider.getCurrentPage().getPages().get(0);
        float free = metrics.widthPixels - 80 - heading.getWidth();
        // The h1 rule follows the @charset line, so a centred heading shows that the rule was not
        // swallowed along with it.
        assertEquals(40 + free / 2, heading.getSegments().get(0).getLeft(), 1);
    }

    @Test
    public void progressInTheNextChapterIsPlacedByThatChaptersParagraphs() throws Exception {
        EpubPageEngine engine = new EpubPageEngine(EPubBook.open(EpubBooks.write("progress.epub").getPath()));
        assertTrue(engine.openAt(0, null, null));
        // the chapters are counted in order on a thread of their own
        for (int i = 0; i < 200 && engine.getPageIndex(1) == 0; i++) {
            Thread.sleep(50);
        }
        // chapter one is open; the end of the book is chapter two's last paragraph
        long end = engine.getPosition(1.0).getCharOffset();
        assertEquals(1, EpubUtils.getChapterIndex(end));
        // If chapter two has 5 paragraphs, the end position's paragraph index must be 4.
        assertEquals(engine.getPageAt(1).getParagraphCount() - 1, EpubUtils.getParagraphIndex(end));
    }

    /** The reader's text size, as the layout measures with it. */
    private static final class ReaderFontSize {
        /**
         * The size is read fresh on each call, so it comes from the style config as it stands
         * after setUp has initialized the engine.
         */
        static float get() {
            return com.qq.reader.readengine.ReadEngine.getInstance().getStyleConfig().getTextSize();
        }
    }
}
