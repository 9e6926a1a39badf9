package format.epub.common.utils;

/**
 * A search pattern; kmp picks the Knuth-Morris-Pratt search over the plain scan.
 */
public class CharPattern {
    public final char[] chars;
    public final boolean kmp;

    public CharPattern(String pattern, boolean kmp) {
        this.chars = pattern.toCharArray();
        this.kmp = kmp;
    }

    public int getLength() {
        return chars.length;
    }
}
