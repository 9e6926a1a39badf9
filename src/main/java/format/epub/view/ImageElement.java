package format.epub.view;

import format.epub.common.image.ImageData;
import format.epub.common.image.ImageHandle;

/**
 * An image in a paragraph, with the size its CSS asks for (widthValue, heightValue, kept in
 * pixels once measured) and how it is placed.
 */
public class ImageElement extends ParagraphElement {
    public final ImageHandle image;
    /** The image's data in the book, as the image viewer opens it. */
    public final ImageData source;
    public final String widthValue;
    public final String heightValue;
    public int cachedWidth;
    public int cachedHeight;
    public String title = "";
    public boolean hasBorder;
    /** 0 as the text flows, 1 left, 2 right. */
    public int align;
    public boolean fullScreen;
    /** Inside a line of text rather than a block of its own. */
    public boolean inline;
    private byte floatType;
    private int marginAfter;

    public ImageElement(ImageHandle image, ImageData source, String widthValue, String heightValue, boolean inline) {
        this.image = image;
        this.source = source;
        this.widthValue = widthValue;
        this.heightValue = heightValue;
        this.inline = inline;
    }

    public boolean isBlock() {
        return !inline;
    }

    /** A block image with no width of its own spans the screen only when asked to ("100%"). */
    public boolean isFullWidth() {
        return "100%".equals(widthValue);
    }

    public boolean isAlignedLeftEdge() {
        return align == 1 && fullScreen;
    }

    public boolean isAlignedRightEdge() {
        return align == 2 && fullScreen;
    }

    public boolean isAlignedTop() {
        return false;
    }

    public void setFloatType(byte floatType) {
        this.floatType = floatType;
    }

    public byte getFloatType() {
        return floatType;
    }

    /** The space below a block image, from its style. */
    public void applyMargin(int marginAfter) {
        this.marginAfter = marginAfter;
    }

    public int getMarginAfter() {
        return marginAfter;
    }
}
