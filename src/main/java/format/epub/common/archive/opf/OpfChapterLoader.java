/*
 * Builds a book's chapter list from its package file. Parsing the package collects manifest hrefs
 * and media types by id, the spine's order and the table-of-contents id. load then turns the spine
 * into decoded, normalized paths and stores them with the package folder in the catalog. It reads
 * the table of contents with TocReader, which makes an EPubChapter through addChapter for each
 * entry pointing into a spine file. When no entry matches, one chapter per spine file is made, and
 * the listener is then told of the result.
 */
package format.epub.common.archive.opf;

import com.qq.reader.readengine.kernel.TextPosition;

import format.epub.common.b.ArchiveResource;
import format.epub.common.b.Resource;
import format.epub.common.bookmodel.ChapterCatalog;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.core.xhtml.AllNodeFilter;
import format.epub.common.core.xhtml.ElementNodeFilter;
import format.epub.common.utils.EpubUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills a catalog from the package file: the chapter files in reading order (the spine, paths
 * relative to the package's folder) and the table of contents (the NCX file, or the EPUB 3 nav
 * document), one EPubChapter per entry. A book without a table of contents gets one chapter per
 * file.
 */
public class OpfChapterLoader extends ElementNodeFilter {
    private final ChapterCatalog catalog;
    /**
     * Manifest item id to raw href, still percent-encoded and relative to the package folder.
     */
    private final Map<String, String> hrefs = new HashMap<String, String>();
    private final Map<String, String> types = new HashMap<String, String>();
    private final List<String> spine = new ArrayList<String>();
    /**
     * Id of the NCX item from the spine's toc attribute; load may fill it in from the media types.
     */
    private String ncxId;
    /**
     * Href of the item whose properties contain "nav"; used only when no NCX item resolves to an
     * href.
     */
    private String navHref;

    OpfChapterLoader(ChapterCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    protected void onNode(XmlPullParser parser) {
        String name = localName(parser);
        if (name.equals("item")) {
            String id = attribute(parser, "id");
            String href = attribute(parser, "href");
            hrefs.put(id, href);
            types.put(id, attribute(parser, "media-type"));
            String properties = attribute(parser, "properties");
            if (properties != null && properties.contains("nav")) {
                navHref = href;
            }
        } else if (name.equals("spine")) {
            ncxId = attribute(parser, "toc");
        } else if (name.equals("itemref")) {
            String idref = attribute(parser, "idref");
            if (idref != null) {
                spine.add(idref);
            }
        }
    }

    /**
     * Returns false, with the catalog left untouched, when the package can't be read or no spine
     * idref has a manifest href; otherwise it fills the catalog's base path, paths and chapters
     * and returns true.
     */
    boolean load(Resource opf, ChapterListener listener) {
        if (!read(opf)) {
            return false;
        }
        String path = opf.getPath();
        // Package folder: everything up to the last '/' or ':'; spine and table-of-contents paths
        // stay relative to it.
        String base = path.substring(0, Math.max(path.lastIndexOf('/'), path.lastIndexOf(':')) + 1);
        ArrayList<String> paths = new ArrayList<String>();
        for (String idref : spine) {
            String href = hrefs.get(idref);
            // Idrefs missing from the manifest are dropped, so an index into paths counts only
            // resolved files.
            if (href != null) {
                paths.add(ArchiveResource.normalizePath(decode(href)));
            }
        }
        if (paths.isEmpty()) {
            return false;
        }
        catalog.setBasePath(base);
        catalog.setPaths(paths);

        List<EPubChapter> chapters = new ArrayList<EPubChapter>();
        // Without a toc attribute, an item with the NCX media type is searched for; with several,
        // the one kept depends on HashMap iteration order.
        if (ncxId == null) {
            for (Map.Entry<String, String> type : types.entrySet()) {
                if ("application/x-dtbncx+xml".equals(type.getValue())) {
                    ncxId = type.getKey();
                }
            }
        }
        // NCX is used when its id maps to a manifest href; otherwise the nav document is tried,
        // and with neither no table of contents is read.
        boolean isNcx = ncxId != null && hrefs.get(ncxId) != null;
        String tocHref = isNcx ? hrefs.get(ncxId) : navHref;
        if (tocHref != null) {
            tocHref = ArchiveResource.normalizePath(decode(tocHref));
            Resource toc = Resource.fromPath(base + tocHref);
            if (toc != null && toc.exists()) {
                // Folder of the table-of-contents file inside the package folder, e.g.
                // "toc/nav.xhtml" gives "toc/", so its relative links can be rebased to the
                // spine's form.
                String tocDir = tocHref.substring(0, tocHref.lastIndexOf('/') + 1);
                new TocReader(chapters, paths, tocDir, isNcx).read(toc);
            }
        }
        // Fallback when no table-of-contents entry matched a spine file: each file becomes a
        // level-1 chapter titled with its file name, e.g. "Text/ch01.xhtml" gives "ch01.xhtml".
        if (chapters.isEmpty()) {
            for (int i = 0; i < paths.size(); i++) {
                String file = paths.get(i);
                addChapter(chapters, file.substring(file.lastIndexOf('/') + 1), 1, file, i);
            }
        }
        catalog.setChapters(chapters);
        if (listener != null) {
            // The listener receives the final list together with its own canParse verdict on the
            // catalog's book.
            listener.onChaptersLoaded(chapters, listener.canParse(catalog.getBook()));
        }
        return true;
    }

    /**
     * Percent-decodes an href by collecting consecutive escapes as bytes and turning them into
     * text as UTF-8 once a plain character or the end comes, so "%C3%A9" becomes a single "é". A
     * '%' not followed by two hex digits is copied as it stands, and '+' is left alone.
     */
    public static String decode(String href) {
        StringBuilder result = new StringBuilder(href.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < href.length(); i++) {
            char c = href.charAt(i);
            // Both digit positions must exist (i + 2 < length), otherwise hi is -1 and the '%' is
            // kept as a plain character.
            int hi = c == '%' && i + 2 < href.length() ? Character.digit(href.charAt(i + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(href.charAt(i + 2), 16) : -1;
            if (lo >= 0) {
                bytes.write(hi * 16 + lo);
                i += 2;
            } else {
                appendBytes(bytes, result);
                result.append(c);
            }
        }
        appendBytes(bytes, result);
        return result.toString();
    }

    private static void appendBytes(ByteArrayOutputStream bytes, StringBuilder result) {
        if (bytes.size() > 0) {
            result.append(new String(bytes.toByteArray(), Charset.forName("UTF-8")));
            bytes.reset();
        }
    }

    /**
     * Chapter id and UUID are the 1-based position in the list at the moment of adding; the
     * reading position encodes only htmlIndex, the spine index, with the other parts zero.
     */
    static void addChapter(List<EPubChapter> chapters, String title, int level, String contentRef, int htmlIndex) {
        EPubChapter chapter = new EPubChapter();
        chapter.setChapterName(title);
        chapter.setChapterLevel(level);
        chapter.setContentRef(contentRef);
        chapter.setHtmlIndex(htmlIndex);
        chapter.setChapterId(chapters.size() + 1);
        chapter.setChapterUUID(chapters.size() + 1);
        TextPosition position = new TextPosition();
        position.setCharOffset(EpubUtils.encodePosition(htmlIndex, 0, 0, 0));
        chapter.setQtextPosition(position);
        chapters.add(chapter);
    }

    /**
     * The table of contents: NCX navPoints (navLabel text, content src) or the nav document's
     * links, nested levels counted.
     */
    private static class TocReader extends AllNodeFilter {
        private final List<EPubChapter> chapters;
        private final List<String> paths;
        private final String dir;
        private final boolean ncx;
        /**
         * Nesting depth: navPoint elements in an NCX, or ol elements inside the toc nav of a nav
         * document.
         */
        private int level;
        /**
         * True while text belongs to the current entry's title: inside an NCX text element or a
         * nav link.
         */
        private boolean inText;
        /**
         * True inside a nav element whose type is absent or contains "toc"; links in other nav
         * elements are ignored.
         */
        private boolean inToc;
        private String src;
        private final StringBuilder title = new StringBuilder();

        TocReader(List<EPubChapter> chapters, List<String> paths, String dir, boolean ncx) {
            this.chapters = chapters;
            this.paths = paths;
            this.dir = dir;
            this.ncx = ncx;
        }

        @Override
        protected void onNode(XmlPullParser parser) throws Exception {
            int type = parser.getEventType();
            if (type == XmlPullParser.START_TAG) {
                String name = localName(parser);
                if (ncx) {
                    if (name.equals("navpoint")) {
                        flush();
                        level++;
                    } else if (name.equals("text")) {
                        inText = true;
                    } else if (name.equals("content")) {
                        src = attribute(parser, "src");
                    }
                } else if (name.equals("nav")) {
                    // attribute ignores the prefix, so an epub:type attribute is read here.
                    String kind = attribute(parser, "type");
                    inToc = kind == null || kind.contains("toc");
                } else if (inToc && name.equals("ol")) {
                    level++;
                } else if (inToc && name.equals("a")) {
                    src = attribute(parser, "href");
                    inText = true;
                }
            } else if (type == XmlPullParser.TEXT && inText) {
                title.append(parser.getText());
            } else if (type == XmlPullParser.END_TAG) {
                String name = localName(parser);
                if (name.equals("text")) {
                    inText = false;
                } else if (name.equals("a") && inText) {
                    inText = false;
                    flush();
                } else if (name.equals("navpoint") || (!ncx && name.equals("ol"))) {
                    flush();
                    level--;
                } else if (name.equals("nav")) {
                    inToc = false;
                }
            }
        }

        /** The entry read so far becomes a chapter when its file is one of the book's. */
        private void flush() {
            if (src != null) {
                // The table-of-contents folder is prepended before decoding and normalizing, so
                // the path compares with spine paths; the fragment stays in the content reference
                // but is cut off for the lookup.
                String file = ArchiveResource.normalizePath(decode(dir + src));
                int hash = file.indexOf('#');
                String path = hash < 0 ? file : file.substring(0, hash);
                int index = paths.indexOf(path);
                if (index >= 0) {
                    // Entries outside any ol have level 0, raised to 1 here; entries naming files
                    // outside the spine are dropped.
                    addChapter(chapters, title.toString().trim(), Math.max(1, level), file, index);
                }
            }
            // Reset runs whether or not a chapter was added, so a dropped entry's title can't run
            // into the next one.
            src = null;
            title.setLength(0);
        }
    }
}
