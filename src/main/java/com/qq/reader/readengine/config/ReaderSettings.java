package com.qq.reader.readengine.config;

import android.content.res.Configuration;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.readengine.ReadEngine;

import java.io.File;

/**
 * How the reading page looks: its background colour, the font its text is set in and the text
 * size, and the screen's orientation.
 */
public class ReaderSettings {
    /** The font family name that stands for the book's own fonts. */
    public static final String defaultFontFamily = "default";
    /** The font family the reader picked; defaultFontFamily keeps the book's own. */
    public static String fontFamily = defaultFontFamily;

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

    /** The font file kept for a family in the reader's font folder (it may not exist). */
    public String getFontPath(String family) {
        return com.qq.reader.common.config.AppConfig.rootDir + "fonts/" + family + ".ttf";
    }

    /** The font the reader picked, null for the system font. */
    public File getDefaultFontFile() {
        return fontFile;
    }

    /** The reader's text size in pixels. */
    public float getTextSize() {
        return AppConfig.ThemeConfig.getReaderTextSize(ReadEngine.getAppContext());
    }

    public boolean isLandscape() {
        return ReadEngine.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
