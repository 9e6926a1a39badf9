package com.qq.reader.module.imgpicker.compress;

import com.qq.reader.common.utils.DisplayUtils;

import java.io.File;
import java.io.IOException;

/**
 * File copying for the compressor: a failed copy is an IOException, as its callers declare.
 */
class FileCopier
{
    static void copyFile(File from, File to) throws IOException
    {
        Object[] result = DisplayUtils.copyFileWithResult(from, to);
        if (!(Boolean) result[0])
        {
            throw result[1] instanceof IOException ? (IOException) result[1] : new IOException(String.valueOf(result[1]));
        }
    }
}
