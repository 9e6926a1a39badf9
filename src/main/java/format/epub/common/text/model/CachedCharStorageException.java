/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package format.epub.common.text.model;

final class CachedCharStorageException extends RuntimeException {
    private static final long serialVersionUID = -6373408730045821053L;

    public CachedCharStorageException(String message) {
        super(message);
    }
}
