package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.TtsData;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Detects break characters in text and trims leading whitespace
 */
public abstract class TextNormalizer {

    protected int offset = 0;

    // runs of line breaks
    private Pattern newlinePattern = Pattern.compile("([\\r\\n\u2029]+)");

    // runs of line breaks and spaces
    private Pattern whitespacePattern =
            Pattern.compile("([\\r\\n\u2029\u3000\u00A0 ]+)");

    protected abstract void handleData(TtsData data, TtsCallback callback);

    /*
     * Check if it contains break chars: newline, or also space when useSpace is set
     */
    protected boolean hasBreakChars(CharSequence text, boolean useSpace) {
        // find() succeeds on a single break character anywhere in the text.
        if (useSpace) {
            return whitespacePattern.matcher(text).find();
        } else {
            return newlinePattern.matcher(text).find();
        }
    }

    /**
     * Removes leading whitespace by cutting bytes from the encoded text, then decodes the rest
     * with the same charset.
     */
    protected String trimLeadingWhitespace(String text, String charset) {
        try {
            byte[] input = text.getBytes(charset);
            int len = text.length();
            int st = 0;
            // Counts leading chars at or below ' ' plus U+2029. U+3000 and U+00A0 are not trimmed.
            while ((st <= len - 1) && (
                    (text.charAt(st) <= ' ') || text.charAt(st) == '\u2029')) {
                st++;
            }
            if (st == 0) {
                return text;
            }
            // The prefix is encoded separately because its byte length can differ from st. For
            // example, U+2029 takes 3 bytes in UTF-8.
            byte[] leadingwhitespace = text.substring(0, st).getBytes(charset);
            // Example in UTF-8: U+2029 followed by "ab" gives st = 1 and a 3-byte prefix, so bytes
            // 3..4 decode to "ab".
            text = new String(input, leadingwhitespace.length, input.length
                    - leadingwhitespace.length, charset);
        } catch (UnsupportedEncodingException e) {
            // On an unsupported charset, the text is returned unchanged.
            e.printStackTrace();
        }
        return text;
    }
}
