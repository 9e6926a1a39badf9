/*
 * Finds the first occurrence of a CharPattern inside the window data[start, start+length),
 * returning its position relative to start, or -1. Patterns flagged kmp are handed to KmpSearch.
 * Other patterns use a scan that stops on the first character and then compares the rest.
 */
package format.epub.common.utils;

public abstract class CharSearch {
	public static int indexOf(char[] data, int start, int length, CharPattern pattern) {
		return indexOf(data, start, length, pattern, 0);
	}

    public static int indexOf(char[] data, int start, int length, CharPattern pattern, int fromIndex) {
        // A negative fromIndex is clamped so the scan begins at start.
        if (fromIndex < 0) fromIndex = 0;
        final char[] patternChars = pattern.chars;
        final int patternLength = patternChars.length;
        // Last absolute index where a full match can still begin. For example, start 10, length 20
        // and a 3-char pattern give 27.
        final int endIndex = start + length - patternLength;
        if (pattern.kmp) {
            int index = KmpSearch.search(data, patternChars, fromIndex, start, length);
            if (index != -1) {
                // KmpSearch's result is treated as absolute, so start is subtracted.
                return index - start;
            }
        } else {
            char firstChar = patternChars[0];
            for (int i = start + fromIndex; i <= endIndex; ++i) {
                if (data[i] != firstChar) {
                    continue;
                }
                int index = 1;
                int theIndex = i + 1;
                while (index < patternLength && patternChars[index] == data[theIndex]) {
                    ++theIndex;
                    ++index;
                }
                // The inner loop matched every pattern char, so a match begins at i.
                if (index >= patternLength) {
                    return i - start;
                }
            }
        }
        return -1;
    }
}
