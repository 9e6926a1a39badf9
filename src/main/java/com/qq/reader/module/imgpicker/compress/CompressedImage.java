package com.qq.reader.module.imgpicker.compress;

import java.io.File;

/**
 * A compressed image: the output file itself (ImageZipper hands it to CompressListener.onSuccess
 * as a File), with the source it came from and its size in pixels.
 */
public class CompressedImage extends File
{
    private final String sourcePath;
    private final int width;
    private final int height;

    CompressedImage(String sourcePath, File file, int width, int height)
    {
        super(file.getPath());
        this.sourcePath = sourcePath;
        this.width = width;
        this.height = height;
    }
}
