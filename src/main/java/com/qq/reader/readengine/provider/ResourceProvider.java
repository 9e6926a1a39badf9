package com.qq.reader.readengine.provider;

import java.io.File;

/**
 * The reading theme's resources: where its files are, its text scale and mode.
 */
public interface ResourceProvider {
    String getDrawablePath(String drawableName);

    File getResourceRoot();

    String getStyleDir();

    float getTextScale();

    boolean isDefaultTheme();

    int getThemeMode();
}
