package format.epub.common.utils;

/**
 * Knuth-Morris-Pratt search of a pattern in a window of chars.
 */
public class KmpSearch {
    /**
     * The failure table: next[i] is where matching goes on after a mismatch at pattern[i] (-1:
     * move past the text char).
     */
    public static int[] getNext(char[] pattern) {
        int[] next = new int[Math.max(1, pattern.length)];
        next[0] = -1;
        int k = -1;
        for (int j = 0; j < pattern.length - 1; ) {
            if (k == -1 || pattern[j] == pattern[k]) {
                next[++j] = ++k;
            } else {
                k = next[k];
            }
        }
        return next;
    }

    /**
     * The absolute index of the first match in data[start, start+length) at or after
     * start+fromIndex, or -1.
     */
    public static int search(char[] data, char[] pattern, int fromIndex, int start, int length) {
        if (pattern.length == 0) {
            return -1;
        }
        int[] next = getNext(pattern);
        int end = start + length;
        int j = 0;
        for (int i = start + fromIndex; i < end; ) {
            if (j == -1 || data[i] == pattern[j]) {
                i++;
                j++;
                if (j == pattern.length) {
                    return i - j;
                }
            } else {
                j = next[j];
            }
        }
        return -1;
    }
}
