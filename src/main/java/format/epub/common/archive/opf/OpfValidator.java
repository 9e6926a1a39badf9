/*
 * Copies a package file's metadata into the book while reading it. A start tag named title,
 * creator, language or subject, with any prefix removed and lower-cased, begins collecting text.
 * The matching end tag trims that text and hands it to the book. Title and language go through
 * setters, so the last one read wins, while each creator and subject is added. isValid only
 * reports whether reading succeeded.
 */
package format.epub.common.archive.opf;

import format.epub.common.b.Resource;
import format.epub.common.book.BookApi;
import format.epub.common.core.xhtml.AllNodeFilter;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the package file's metadata into the book: title, creators, language and subjects.
 * The package is valid when it reads as XML.
 */
class OpfValidator extends AllNodeFilter {
    private final BookApi book;
    private String field;
    private final StringBuilder text = new StringBuilder();

    OpfValidator(BookApi book) {
        this.book = book;
    }

    boolean isValid(Resource opf) {
        return read(opf);
    }

    @Override
    protected void onNode(XmlPullParser parser) throws Exception {
        switch (parser.getEventType()) {
            case XmlPullParser.START_TAG:
                String name = localName(parser);
                if (name.equals("title") || name.equals("creator") || name.equals("language") || name.equals("subject")) {
                    field = name;
                    text.setLength(0);
                }
                break;
            case XmlPullParser.TEXT:
                // Text may arrive in several events, e.g. split around an entity, and is gathered
                // until the element ends.
                if (field != null) {
                    text.append(parser.getText());
                }
                break;
            case XmlPullParser.END_TAG:
                // Only the end tag of the collected element commits it; an inner element's end
                // leaves collection running.
                if (field != null && field.equals(localName(parser))) {
                    String value = text.toString().trim();
                    if (field.equals("title")) {
                        book.setTitle(value);
                    } else if (field.equals("creator")) {
                        book.addAuthor(value);
                    } else if (field.equals("language")) {
                        book.setLanguage(value);
                    } else {
                        book.addTag(value);
                    }
                    field = null;
                }
                break;
            default:
                break;
        }
    }
}
