package com.qq.reader.filebrowser;

/**
 * Checks on text.
 */
public class StringCheck {

    /**
     * True for a non-empty text of decimal digits only ("12"; not "", "1.5" or "-3").
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
