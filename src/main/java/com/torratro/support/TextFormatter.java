/*
 * Turns text into a normalized String, or shortens it to a given maximum length.
 */
package com.torratro.support;

public interface TextFormatter {
    String normalize(CharSequence plainText);
    CharSequence truncate(CharSequence charSequence, int maxLength);
}
