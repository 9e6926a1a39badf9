package format.epub.action;

/**
 * Told of a tapped link that leads inside the book.
 */
public interface UrlCallback {
    void onUrlClick(String url);
}
