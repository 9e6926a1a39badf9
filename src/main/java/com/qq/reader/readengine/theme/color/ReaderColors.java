package com.qq.reader.readengine.theme.color;

import com.qq.reader.appconfig.AppConfig;

/**
 * The colours the reading page is drawn in under the current theme.
 */
public class ReaderColors {
    /** Colour of the book's text. */
    public static int textColor = AppConfig.ReaderSetting.themeColor;
}
