/*
 * A FileProvider subclass that adds no behavior and inherits all of its file-sharing logic.
 */
package com.qq.reader.module.imgpicker;

import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}
