package format.epub.common.book;

/**
 * An author of a book: the name shown and the key it sorts by.
 */
public final class BookAuthor {
    public final String displayName;
    public final String sortKey;

    public BookAuthor(String displayName, String sortKey) {
        this.displayName = displayName;
        this.sortKey = sortKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookAuthor && displayName.equals(((BookAuthor) o).displayName)
                && sortKey.equals(((BookAuthor) o).sortKey);
    }

    @Override
    public int hashCode() {
        return displayName.hashCode() + sortKey.hashCode();
    }
}
