/*
 * Package-private holder of a key string and a value string, both final.
 */
package format.epub.common.pairs;

class StringPair {
    public final String key;
    public final String value;

    public StringPair(final String key, final String value) {
        this.key = key;
        this.value = value;
    }
}
