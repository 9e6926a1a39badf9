package format.epub.common.core.xhtml;

import android.util.Xml;

import format.epub.common.b.Resource;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads an XML file of the book (container, package, table of contents, XHTML) event by event,
 * handing each event that the filter accepts (the pull parser's event types: 2 a start tag, 3 an
 * end tag, 4 text) to onNode.
 */
public abstract class NodeFilter {
    private static final String[][] ENTITIES = {
            {"nbsp", "\u00a0"}, {"ensp", "\u2002"}, {"emsp", "\u2003"}, {"thinsp", "\u2009"},
            {"mdash", "\u2014"}, {"ndash", "\u2013"}, {"hellip", "\u2026"}, {"middot", "\u00b7"},
            {"ldquo", "\u201c"}, {"rdquo", "\u201d"}, {"lsquo", "\u2018"}, {"rsquo", "\u2019"},
            {"copy", "\u00a9"}, {"reg", "\u00ae"}, {"trade", "\u2122"}, {"laquo", "\u00ab"},
            {"raquo", "\u00bb"}, {"times", "\u00d7"}, {"deg", "\u00b0"}, {"bull", "\u2022"}};

    public abstract boolean accept(int nodeType);

    protected abstract void onNode(XmlPullParser parser) throws Exception;

    /** False when the file can't be opened or isn't well-formed XML. */
    public boolean read(Resource resource) {
        InputStream stream = null;
        try {
            stream = resource.openStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            } catch (Exception e) {
                // a parser that always reads the document type declaration
            }
            parser.setInput(stream, null);
            try {
                for (String[] entity : ENTITIES) {
                    parser.defineEntityReplacementText(entity[0], entity[1]);
                }
            } catch (IllegalStateException e) {
                // the parser takes entities from the document's own declaration
            }
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (accept(type)) {
                    onNode(parser);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** An attribute by its name, namespace prefix ignored; null when absent. */
    protected static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attribute = parser.getAttributeName(i);
            if (attribute.equals(name) || attribute.endsWith(":" + name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /** A tag's name without its namespace prefix, in lower case. */
    protected static String localName(XmlPullParser parser) {
        String name = parser.getName();
        return name.substring(name.indexOf(':') + 1).toLowerCase();
    }
}
