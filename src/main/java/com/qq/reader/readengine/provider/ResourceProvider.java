package com.qq.reader.readengine.provider;

import java.io.File;

/**
 * The reading theme's resources: where its files are, its text scale and mode, and the page's
 * background colour and font.
 */
public interface ResourceProvider {
    String getDrawablePath(String drawableName);

    File getResourceRoot();

    String getStyleDir();

    float getTextScale();

    boolean isDefaultTheme();

    int getThemeMode();

    /**
     * The page colour when the theme has no background picture: paper white.
     */
    default int getBackgroundColor() {
        return 0xfff6f1e7;
    }

    /**
     * The font the text is set in; null for the system font.
     */
    default File getFontFile() {
        return null;
    }
}
