package format.epub.common.archive;

import format.epub.common.b.Resource;
import format.epub.common.book.BookApi;
import format.epub.common.bookmodel.BookCacheBase;
import format.epub.common.image.ImageData;

/**
 * Reads a book format's package: whether it takes a file, the book's metadata, its chapters and
 * its cover.
 */
public abstract class BookMetaParser {
    public abstract boolean accepts(Resource resource);

    /** Reads the book's metadata (title, authors, language); false when it can't be read. */
    public abstract boolean isValidBook(BookApi book);

    /** Fills a catalog with the book's chapter files and table of contents. */
    public abstract boolean handleRequest(BookCacheBase request);

    public abstract ImageData findCoverImage(Resource resource);
}
