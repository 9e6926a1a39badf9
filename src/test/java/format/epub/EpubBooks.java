/*
 * write builds a complete EPUB 2 zip in a new temporary folder on each call. The mimetype entry
 * comes first and uncompressed, then the container file pointing at content.opf, the package file
 * with its manifest and spine, an NCX table of contents, a stylesheet, two XHTML chapters wrapped
 * by page, and a PNG drawn by png. The chapter titles are public constants so tests can compare
 * what a reader shows with what was written. The one-argument write uses the plain word runs.
 */
package format.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test data: a small EPUB of two chapters. Chapter one has a centred heading (a CSS rule), a long
 * paragraph, an image and a link to chapter two's heading; chapter two a heading and a paragraph.
 */
public final class EpubBooks {
    /**
     * Each title is used twice: as the NCX label and as the chapter's h1 text.
     */
    public static final String CHAPTER_ONE = "Chapter One";
    public static final String CHAPTER_TWO = "Chapter Two";

    private EpubBooks() {
    }

    /** Writes the book as name in a folder of its own: test runs side by side each keep theirs. */
    public static File write(String name) throws Exception {
        return write(name, "runs");
    }

    /** The same book, the river paragraph's verb written as runs (markup such as "<em>runs</em>"). */
    public static File write(String name, String runs) throws Exception {
        // A new temporary directory per call, so two books with the same name never overwrite each
        // other.
        File dir = Files.createTempDirectory("epub").toFile();
        dir.deleteOnExit();
        File file = new File(dir, name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // EPUB's container format requires mimetype as the first entry, stored without
        // compression; a STORED entry needs its size and CRC-32 set before putNextEntry, or
        // ZipOutputStream throws a ZipException.
        byte[] mimetype = "application/epub+zip".getBytes("UTF-8");
        ZipEntry entry = new ZipEntry("mimetype");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(mimetype);
        // Entries after mimetype use the default DEFLATED method; putNextEntry closes the previous
        // entry, so put never closes its own.
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Rivers</dc:title><dc:creator>Ann Writer</dc:creator><dc:language>en</dc:language></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"css\" href=\"style.css\" media-type=\"text/css\"/><item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"pic\" href=\"images/river.png\" media-type=\"image/png\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // The second navPoint targets the c2 anchor inside two.xhtml rather than the file's start,
        // matching the id on chapter two's heading.
        put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>" + CHAPTER_ONE + "</text></navLabel><content src=\"text/one.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>" + CHAPTER_TWO + "</text></navLabel><content src=\"text/two.xhtml#c2\"/></navPoint></navMap></ncx>");
        put(zip, "OEBPS/style.css", "/* headings in the middle */\nh1 { text-align: center; }\np.first { text-indent: 2em; }\n");
        StringBuilder river = new StringBuilder();
        // Forty numbered sentences (field 1 to field 40) make the first paragraph long; runs is
        // inserted raw, so any markup passed in becomes part of the XHTML.
        for (int i = 1; i <= 40; i++) {
            river.append("The river ").append(runs).append(" past field ").append(i).append(" and on. ");
        }
        // The image path is relative to OEBPS/text and resolves to OEBPS/images/river.png; the
        // link targets the same c2 anchor as the NCX.
        put(zip, "OEBPS/text/one.xhtml", page(CHAPTER_ONE, "<h1>" + CHAPTER_ONE + "</h1><p class=\"first\">" + river
                + "</p><p><img src=\"../images/river.png\" alt=\"river\"/></p><p>Go to <a href=\"two.xhtml#c2\">the second chapter</a> now.</p>"));
        put(zip, "OEBPS/text/two.xhtml", page(CHAPTER_TWO, "<h1 id=\"c2\">" + CHAPTER_TWO + "</h1><p>The sea waits at the end of the road.</p>"));
        zip.putNextEntry(new ZipEntry("OEBPS/images/river.png"));
        zip.write(png());
        // close finishes the last entry and writes the zip's central directory; before this the
        // file is not a readable zip.
        zip.close();
        return file;
    }

    /**
     * The stylesheet link goes up one level from text/ to OEBPS/style.css.
     */
    private static String page(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title><link rel=\"stylesheet\" type=\"text/css\" href=\"../style.css\"/></head><body>" + body + "</body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
    }

    /**
     * A 60 by 40 bitmap filled blue and PNG-encoded; PNG is lossless, so the quality value of 100
     * has no effect.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
