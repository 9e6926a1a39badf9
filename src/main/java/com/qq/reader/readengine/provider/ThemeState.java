package com.qq.reader.readengine.provider;

/**
 * The reading theme in use: its name and folder, and the name of the built-in theme.
 */
public class ThemeState {
    public static final String defaultTheme = "default";
    public static String currentTheme = defaultTheme;
    public static String currentThemePath = "";
}
