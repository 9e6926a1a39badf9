package com.tencent.tads.data;

/**
 * The cached image of a splash order: its URL, the file it was saved to and its type (1 SharpP,
 * 2 JPEG); sharpPToJpeg marks a SharpP image kept as a JPEG.
 */
public class ImageBean {
    public String url;
    public String filePath;
    public int imageType;
    public boolean sharpPToJpeg;

    public ImageBean(String url, String filePath, int imageType, boolean sharpPToJpeg) {
        this.url = url;
        this.filePath = filePath;
        this.imageType = imageType;
        this.sharpPToJpeg = sharpPToJpeg;
    }

    @Override
    public String toString() {
        return "ImageBean[" + imageType + ", " + filePath + "]";
    }
}
