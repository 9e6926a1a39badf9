/*
 * A pluggable loader that draws an image path into an ImageView at a given size, with a preview
 * variant and a way to clear the memory cache. It is Serializable, so an instance can travel in an
 * Intent or Bundle.
 */
package com.qq.reader.module.imgpicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface IpImgLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
