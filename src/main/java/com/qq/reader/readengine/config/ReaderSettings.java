package com.qq.reader.readengine.config;

import java.io.File;

/**
 * How the reading page looks: its background colour and the font its text is set in.
 */
public class ReaderSettings {
    /** Paper white until the reader picks another page colour. */
    private int backgroundColor = 0xfff6f1e7;
    /** Null for the system font. */
    private File fontFile;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public File getFontFile() {
        return fontFile;
    }
}
