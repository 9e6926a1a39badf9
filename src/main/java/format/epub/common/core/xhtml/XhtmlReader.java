/*
 * Turns one chapter file into paragraphs and control entries for a PageTextBuilder. Parse events
 * go to startTag, endTag and text. Before body only style sheets are gathered, both linked ones,
 * cached in the shared map, and inline style elements. Within body it keeps a stack of open block
 * styles and a stack of open inline kinds, with at most one paragraph open at a time. Block starts
 * and ends close that paragraph, while text, images, breaks and links open one, re-emitting all
 * open block styles and inline kinds so each paragraph carries the full nesting.
 */
package format.epub.common.core.xhtml;

import format.epub.common.archive.opf.OpfChapterLoader;
import format.epub.common.b.ArchiveResource;
import format.epub.common.b.Resource;
import format.epub.common.bookmodel.PageTextBuilder;
import format.epub.common.css.parser.CssParser;
import format.epub.common.css.style.TextStyle;
import format.epub.common.image.FileImage;
import format.epub.common.text.model.TextElement;
import format.epub.common.text.model.elements.ParagraphStyleElement;
import format.epub.view.style.StyleManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a chapter's XHTML into the text builder: each block element (p, div, h1 ...) starts
 * paragraphs that carry its CSS (the book's style sheets, its style attribute and the plain
 * defaults of its tag), inline tags become style controls, a elements hyperlinks, img (and SVG
 * image) elements images, and id attributes anchors. Style sheets read once are kept in the map
 * given, by path.
 */
public class XhtmlReader extends AllNodeFilter {
    /**
     * Block tags: having a key makes a tag a block, and the value holds its default CSS
     * declarations, empty for tags with none.
     */
    private static final Map<String, String> TAG_DEFAULTS = new HashMap<String, String>();
    /**
     * Inline tags mapped to the style kind each one pushes on the inline stack.
     */
    private static final Map<String, Byte> INLINE_KINDS = new HashMap<String, Byte>();
    private static final byte INTERNAL_LINK = StyleManager.INTERNAL_HYPERLINK;
    private static final byte EXTERNAL_LINK = StyleManager.EXTERNAL_HYPERLINK;

    static {
        TAG_DEFAULTS.put("h1", "font-size: 1.6em; font-weight: bold; margin-top: 0.67em; margin-bottom: 0.67em");
        TAG_DEFAULTS.put("h2", "font-size: 1.4em; font-weight: bold; margin-top: 0.6em; margin-bottom: 0.6em");
        TAG_DEFAULTS.put("h3", "font-size: 1.2em; font-weight: bold; margin-top: 0.5em; margin-bottom: 0.5em");
        TAG_DEFAULTS.put("h4", "font-weight: bold");
        TAG_DEFAULTS.put("h5", "font-weight: bold");
        TAG_DEFAULTS.put("h6", "font-weight: bold");
        TAG_DEFAULTS.put("blockquote", "margin-left: 2em; margin-right: 2em");
        TAG_DEFAULTS.put("li", "margin-left: 1em");
        TAG_DEFAULTS.put("pre", "font-family: monospace; text-align: left");
        TAG_DEFAULTS.put("center", "text-align: center");
        for (String tag : new String[]{"p", "div", "section", "article", "header", "footer", "body", "ul", "ol", "dl", "dt", "dd", "table", "tr", "td", "th", "figure", "figcaption", "hr", "aside", "nav"}) {
            TAG_DEFAULTS.put(tag, "");
        }
        INLINE_KINDS.put("b", StyleManager.BOLD);
        INLINE_KINDS.put("strong", StyleManager.BOLD);
        INLINE_KINDS.put("i", StyleManager.ITALIC);
        INLINE_KINDS.put("em", StyleManager.ITALIC);
        INLINE_KINDS.put("cite", StyleManager.ITALIC);
        INLINE_KINDS.put("sup", StyleManager.SUP);
        INLINE_KINDS.put("sub", StyleManager.SUB);
        INLINE_KINDS.put("u", StyleManager.UNDERLINE);
        INLINE_KINDS.put("code", StyleManager.CODE);
        INLINE_KINDS.put("tt", StyleManager.CODE);
    }

    /** An open block element and the style element it put into the current paragraph. */
    private static class Block {
        final TextStyle style;
        /**
         * Set by startParagraph to this block's style element in the current paragraph; once
         * non-null, it marks that the block already had a paragraph.
         */
        ParagraphStyleElement element;

        Block(TextStyle style) {
            this.style = style;
        }
    }

    private final PageTextBuilder builder;
    /**
     * Parsed linked sheets by resolved path, shared with the caller and kept across files.
     */
    private final Map<String, CssParser> styleSheets;
    /**
     * Sheets in effect for this file in document order; only those seen before an element shape
     * its style.
     */
    private final List<CssParser> sheets = new ArrayList<CssParser>();
    private final List<Block> blocks = new ArrayList<Block>();
    /**
     * Open tag names, used only to skip text directly inside script or title.
     */
    private final List<String> openTags = new ArrayList<String>();
    /**
     * Open inline kinds, innermost last, link kinds included; link kinds are not re-emitted when a
     * paragraph reopens.
     */
    private final List<Byte> inlines = new ArrayList<Byte>();
    private String path;
    private String currentRef;
    private boolean inBody;
    private boolean inStyle;
    /**
     * Depth of nested pre elements; while above zero, whitespace is kept verbatim.
     */
    private int preformatted;
    private boolean paragraph;
    private final StringBuilder css = new StringBuilder();

    public XhtmlReader(PageTextBuilder builder, HashMap<String, CssParser> styleSheets) {
        this.builder = builder;
        this.styleSheets = styleSheets;
    }

    /**
     * Reads the file; links into this same file get the prefix (as "0#" + anchor).
     */
    public boolean read(Resource resource, String sameFilePrefix) {
        // path must be set before reading, since resolve works relative to it.
        this.path = resource.getPath();
        this.currentRef = sameFilePrefix;
        boolean read = read(resource);
        // Closes any paragraph still open when reading stops, e.g. text after the last block
        // ended.
        endParagraph(false);
        return read;
    }

    /**
     * Splits the path at its last ':' into archive prefix and entry, then resolves href against
     * the entry's folder: for "a.epub:OEBPS/Text/ch1.xhtml" and "img%201.png", "OEBPS/Text/img
     * 1.png" is normalized and prefixed with "a.epub:". A path without ':' gives an empty prefix.
     */
    private String resolve(String href) {
        int colon = path.lastIndexOf(':');
        String archive = path.substring(0, colon + 1);
        String entry = path.substring(colon + 1);
        String dir = entry.substring(0, entry.lastIndexOf('/') + 1);
        return archive + ArchiveResource.normalizePath(dir + OpfChapterLoader.decode(href));
    }

    @Override
    protected void onNode(XmlPullParser parser) throws Exception {
        switch (parser.getEventType()) {
            case XmlPullParser.START_TAG:
                startTag(parser, localName(parser));
                break;
            case XmlPullParser.END_TAG:
                endTag(localName(parser));
                break;
            case XmlPullParser.TEXT:
            // Entity references deliver their replacement text through getText, so they join the
            // surrounding text.
            case XmlPullParser.ENTITY_REF:
                text(parser.getText());
                break;
            default:
                break;
        }
    }

    private void startTag(XmlPullParser parser, String tag) {
        // Every start tag is pushed, even those that return early, so endTag's pop stays paired
        // with it.
        openTags.add(tag);
        if (tag.equals("link") && "stylesheet".equalsIgnoreCase(attribute(parser, "rel"))) {
            loadStyleSheet(resolve(attribute(parser, "href")));
            return;
        }
        if (tag.equals("style")) {
            inStyle = true;
            css.setLength(0);
            return;
        }
        if (tag.equals("body")) {
            inBody = true;
        }
        // Nothing outside body reaches the builder.
        if (!inBody) {
            return;
        }
        String id = attribute(parser, "id");
        if (TAG_DEFAULTS.containsKey(tag)) {
            // A block start closes any open paragraph, so the block's content begins a new one
            // that carries its style.
            endParagraph(false);
            // Style is computed now, from the sheets loaded so far.
            blocks.add(new Block(styleOf(parser, tag)));
            if (tag.equals("pre")) {
                preformatted++;
            }
        }
        if (id != null) {
            builder.registerAnchor(id);
        }
        if (tag.equals("br")) {
            // A line break goes inside the current paragraph rather than ending it.
            startParagraph();
            builder.appendElement(new TextElement(TextElement.LINE_BREAK, null), 0);
        } else if (tag.equals("img") || tag.equals("image")) {
            // SVG image elements give their source in href; attribute ignores the prefix, so
            // xlink:href matches too.
            String src = attribute(parser, tag.equals("img") ? "src" : "href");
            if (src != null) {
                Resource image = Resource.fromPath(resolve(src));
                if (image != null && image.exists()) {
                    startParagraph();
                    // The resolved path serves as image id, so a picture used twice is registered
                    // under one id.
                    String imageId = image.getPath();
                    builder.putImage(imageId, new FileImage("image/auto", image));
                    TextElement element = new TextElement(TextElement.IMAGE, imageId);
                    TextStyle style = styleOf(parser, tag);
                    // An explicit width or height attribute takes precedence over the CSS value.
                    element.width = attribute(parser, "width") != null ? attribute(parser, "width") : style.get("width");
                    element.height = attribute(parser, "height") != null ? attribute(parser, "height") : style.get("height");
                    builder.appendElement(element, 0);
                }
            }
        } else if (tag.equals("a") && attribute(parser, "href") != null) {
            String href = attribute(parser, "href");
            startParagraph();
            // An href containing "://" or starting with "mailto:" counts as external; every other
            // one points into the book.
            if (href.contains("://") || href.startsWith("mailto:")) {
                inlines.add(EXTERNAL_LINK);
                builder.appendHyperlink(EXTERNAL_LINK, href);
            } else {
                inlines.add(INTERNAL_LINK);
                // A bare fragment links into this file through the prefix, e.g. prefix "0#" and
                // "#note1" give "0#note1"; other hrefs become archive paths, fragment included.
                builder.appendHyperlink(INTERNAL_LINK, href.startsWith("#") ? currentRef + href.substring(1) : resolve(href));
            }
        } else if (INLINE_KINDS.containsKey(tag)) {
            byte kind = INLINE_KINDS.get(tag);
            inlines.add(kind);
            // With no paragraph open, the start byte waits on the stack until startParagraph emits
            // every open inline kind.
            if (paragraph) {
                builder.appendByte(kind, true);
            }
        }
    }

    private void endTag(String tag) {
        if (!openTags.isEmpty()) {
            // Start and end tags pair up in well-formed XML, so popping the last name removes this
            // tag's own entry.
            openTags.remove(openTags.size() - 1);
        }
        if (tag.equals("style")) {
            // An inline style element is parsed when it closes and applies only to elements after
            // it.
            inStyle = false;
            CssParser parser = new CssParser();
            parser.parse(css.toString());
            sheets.add(parser);
            return;
        }
        if (!inBody) {
            return;
        }
        if (TAG_DEFAULTS.containsKey(tag) && !blocks.isEmpty()) {
            // Closing a block ends its paragraph and marks its style element ended before the
            // block leaves the stack.
            endParagraph(true);
            blocks.remove(blocks.size() - 1);
            if (tag.equals("pre")) {
                preformatted--;
            }
            // Once body closes, all later events are ignored.
            if (tag.equals("body")) {
                inBody = false;
            }
        } else if ((tag.equals("a") && inlines.contains(INTERNAL_LINK) || tag.equals("a") && inlines.contains(EXTERNAL_LINK))
                || INLINE_KINDS.containsKey(tag)) {
            if (!inlines.isEmpty()) {
                // The innermost inline kind is popped; its end byte goes out only while a
                // paragraph is open.
                byte kind = inlines.remove(inlines.size() - 1);
                if (paragraph) {
                    builder.appendByte(kind, false);
                }
            }
        }
    }

    private void text(String text) {
        if (inStyle) {
            css.append(text);
            return;
        }
        if (!inBody || text == null || text.length() == 0) {
            return;
        }
        // Only the innermost open tag is checked, so text in a child element of title or script is
        // kept.
        String last = openTags.isEmpty() ? "" : openTags.get(openTags.size() - 1);
        if (last.equals("script") || last.equals("title")) {
            return;
        }
        // Inside pre, text goes out unchanged, line breaks included, and even whitespace alone
        // opens a paragraph.
        if (preformatted == 0) {
            // Runs of spaces, tabs and line breaks become one space, e.g. "a \n\t b" becomes "a
            // b".
            text = text.replaceAll("[ \\t\\r\\n]+", " ");
            // Whitespace-only text between blocks is dropped instead of opening an empty
            // paragraph; inside an open paragraph it stays as one space.
            if (!paragraph && text.trim().length() == 0) {
                return;
            }
        }
        startParagraph();
        char[] chars = text.toCharArray();
        builder.appendCharsRange(chars, 0, chars.length, false);
    }

    /** Opens a paragraph if none is open, with every open block and inline style in it. */
    private void startParagraph() {
        if (paragraph) {
            return;
        }
        paragraph = true;
        builder.startParagraph((byte) 0);
        for (int level = 0; level < blocks.size(); level++) {
            Block block = blocks.get(level);
            // A block that already had a paragraph gets a continued style element, e.g. text after
            // an inner p within a div.
            boolean continued = block.element != null;
            // The level is the block's depth, with the outermost block at 0.
            block.element = new ParagraphStyleElement(block.style, level, continued);
            builder.appendElement(block.element, 0);
        }
        // Inline styles reopen after the block styles; links are skipped, as their start went out
        // once when the link began.
        for (byte kind : inlines) {
            if (kind == INTERNAL_LINK || kind == EXTERNAL_LINK) {
                continue;
            }
            builder.appendByte(kind, true);
        }
    }

    /** Closes the open paragraph; blockEnds: the innermost block ends with it. */
    private void endParagraph(boolean blockEnds) {
        if (!paragraph) {
            return;
        }
        paragraph = false;
        // Inline kinds close innermost first, links excepted, mirroring startParagraph.
        for (int i = inlines.size() - 1; i >= 0; i--) {
            if (inlines.get(i) != INTERNAL_LINK && inlines.get(i) != EXTERNAL_LINK) {
                builder.appendByte(inlines.get(i), false);
            }
        }
        // Only the innermost block is marked ended; outer blocks may continue in a later
        // paragraph.
        if (blockEnds && !blocks.isEmpty() && blocks.get(blocks.size() - 1).element != null) {
            blocks.get(blocks.size() - 1).element.setEnded(true);
        }
        // One (byte)0 end control per open block, matching the style elements startParagraph
        // appended.
        for (int i = blocks.size() - 1; i >= 0; i--) {
            builder.appendByte((byte) 0, false);
        }
        builder.endParagraph();
    }

    /**
     * Declarations merge in this order: tag defaults; then, for each sheet in load order, its tag
     * rule, the ".class" and "tag.class" rules for each class, and its "#id" rule; last, the style
     * attribute. Class and id names are lower-cased, e.g. class="Note big" on p looks up ".note",
     * "p.note", ".big" and "p.big".
     */
    private TextStyle styleOf(XmlPullParser parser, String tag) {
        TextStyle style = CssParser.parseDeclarations(TAG_DEFAULTS.containsKey(tag) ? TAG_DEFAULTS.get(tag) : "");
        String classes = attribute(parser, "class");
        String id = attribute(parser, "id");
        for (CssParser sheet : sheets) {
            style.merge(sheet.getRules().get(tag));
            if (classes != null) {
                for (String name : classes.trim().split("\\s+")) {
                    style.merge(sheet.getRules().get("." + name.toLowerCase()));
                    style.merge(sheet.getRules().get(tag + "." + name.toLowerCase()));
                }
            }
            if (id != null) {
                style.merge(sheet.getRules().get("#" + id.toLowerCase()));
            }
        }
        String inline = attribute(parser, "style");
        if (inline != null) {
            style.merge(CssParser.parseDeclarations(inline));
        }
        return style;
    }

    private void loadStyleSheet(String cssPath) {
        CssParser parser = styleSheets.get(cssPath);
        // A missing or unreadable file still stores a parser with nothing parsed, so the path is
        // not tried again.
        if (parser == null) {
            parser = new CssParser();
            Resource resource = Resource.fromPath(cssPath);
            if (resource != null && resource.exists()) {
                try {
                    InputStream stream = resource.openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[4096];
                        // Reads until read returns 0 or -1; the bytes are then decoded as UTF-8.
                        for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        stream.close();
                    }
                    parser.parse(out.toString("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            styleSheets.put(cssPath, parser);
        }
        sheets.add(parser);
    }
}
