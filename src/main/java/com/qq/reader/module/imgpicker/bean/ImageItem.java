/*
 * A serializable picture entry holding a local path or web address plus its pixel size; toString
 * prints all three fields.
 */
package com.qq.reader.module.imgpicker.bean;

import java.io.Serializable;

/**
 * 一张图片: 本地路径或网络地址, 以及宽高(像素)
 */
public class ImageItem implements Serializable {
    public String path;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "ImageItem{path=" + path + ", width=" + width + ", height=" + height + "}";
    }
}
