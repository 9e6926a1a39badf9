/*
 * Byte, char and String overloads allocate a new array of the requested length and copy the first
 * prefixSize elements of the source into it. The remaining slots keep their defaults: 0, '\0' or
 * null.
 */
package format.epub.common.utils;

public abstract class ArrayUtils {
    public static byte[] copyPrefix(byte[] a, int prefixSize, int length) {
        byte[] copy = new byte[length];
        // prefixSize must not exceed length or a.length, or System.arraycopy throws; zero or a
        // negative value copies nothing.
        if (prefixSize > 0) System.arraycopy(a, 0, copy, 0, prefixSize);
        return copy;
    }

    public static char[] copyPrefix(char[] a, int prefixSize, int length) {
        char[] copy = new char[length];
        if (prefixSize > 0) System.arraycopy(a, 0, copy, 0, prefixSize);
        return copy;
    }

    public static String[] copyPrefix(String[] a, int prefixSize, int length) {
        String[] copy = new String[length];
        if (prefixSize > 0) System.arraycopy(a, 0, copy, 0, prefixSize);
        return copy;
    }
}
