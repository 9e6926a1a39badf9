package format.epub.common.archive;

import format.epub.common.archive.opf.EpubArchiveHandler;
import format.epub.common.b.Resource;

/**
 * The package reader for a book file: EPUB (and its online form) is the one format read this way.
 */
public class MetaParserFactory {
    private static final MetaParserFactory instance = new MetaParserFactory();
    private final BookMetaParser[] parsers = {new EpubArchiveHandler()};

    public static MetaParserFactory getInstance() {
        return instance;
    }

    /** Null when no reader takes the file. */
    public BookMetaParser getParser(Resource file) {
        if (file == null) {
            return null;
        }
        for (BookMetaParser parser : parsers) {
            if (parser.accepts(file)) {
                return parser;
            }
        }
        return null;
    }
}
