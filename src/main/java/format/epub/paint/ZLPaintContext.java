/*
 * Abstract drawing surface for a page. Subclasses supply the canvas calls, sizes, margins and raw
 * font metrics. This class caches those metrics for the current font. setFont clears the cache,
 * and each getter measures again on its first use after that. Layout code should set the font
 * before it reads metrics, since the cached values belong to whichever font was set last.
 */
package format.epub.paint;

import android.graphics.Canvas;

import format.epub.common.css.parser.CssParser;
import format.epub.common.text.model.LayoutMetrics;
import format.epub.common.utils.StyleColor;
import format.epub.view.ImageElement;
import format.epub.view.StyleNode;

/**
 * Measures and draws a page's text and images: the text area's size and side margins, the font
 * in use and its metrics.
 */
public abstract class ZLPaintContext {
    /** How an image is fitted into the room it is given. */
    public enum ScalingType {
        OriginalSize, IntegerCoefficient, FitMaximum, SCALEWIDTH, SCALEHEIGHT, SCALEWH, FULLSCREEN
    }

    /**
     * -1 means not yet measured for the current font. ascent needs no such mark because it is
     * always read together with descent.
     */
    private float spaceWidth = -1;
    private float lineHeight = -1;
    private float fontHeight = -1;
    private float descent = -1;
    private float ascent;
    /**
     * 0 until setParagraphSpacing is called.
     */
    private int paragraphSpacing;

    public abstract void clear(StyleColor color, Canvas canvas);

    protected abstract void setFontInternal(String family, int size, boolean bold, boolean italic,
                                            boolean underline, boolean strikeThrough, CssParser.TextShadow shadow);

    /** Sets the font; the metrics are measured again when next asked for. */
    public final void setFont(String family, int size, boolean bold, boolean italic, boolean underline) {
        // Reset before the font changes, so no getter returns the old font's metrics.
        spaceWidth = -1;
        lineHeight = -1;
        fontHeight = -1;
        descent = -1;
        // A null family falls back to sans-serif; this path always turns off strike-through and
        // shadow.
        setFontInternal(family == null ? "sans-serif" : family, size, bold, italic, underline, false, null);
    }

    public abstract void setTextColor(StyleColor color);

    public abstract void setFillColor(StyleColor color, int alpha);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract float getStringWidth(char[] data, int offset, int length);

    protected abstract float getSpaceWidthInternal();

    protected abstract float getLineHeightInternal();

    protected abstract float getFontHeightInternal();

    protected abstract float getDescentInternal();

    protected abstract float getAscentInternal();

    public abstract void drawString(float x, float y, char[] data, int offset, int length, Canvas canvas);

    public abstract int getImageWidth(ImageElement image, LayoutMetrics metrics, ScalingType type, StyleNode style);

    public abstract int getImageHeight(ImageElement image, LayoutMetrics metrics, ScalingType type);

    public abstract void drawImage(float x, float y, ImageElement image, LayoutMetrics metrics, ScalingType type, Canvas canvas);

    public abstract void fillRectangle(float x0, float y0, float x1, float y1, Canvas canvas);

    public abstract void clearFontCache();

    public abstract int getScreenWidth();

    public abstract int getScreenHeight();

    public abstract int getLeftMargin();

    public abstract int getRightMargin();

    public abstract void setMargins(int leftMargin, int rightMargin);

    public final float getSpaceWidth() {
        // Measures once per font and reuses the value until the next setFont.
        if (spaceWidth < 0) {
            spaceWidth = getSpaceWidthInternal();
        }
        return spaceWidth;
    }

    public final float getLineHeight() {
        if (lineHeight < 0) {
            lineHeight = getLineHeightInternal();
        }
        return lineHeight;
    }

    public final float getFontHeight() {
        if (fontHeight < 0) {
            fontHeight = getFontHeightInternal();
        }
        return fontHeight;
    }

    public final float getDescent() {
        if (descent < 0) {
            descent = getDescentInternal();
            // Filled here so that getAscent never reads a value measured for an earlier font.
            ascent = getAscentInternal();
        }
        return descent;
    }

    public final float getAscent() {
        // Makes sure ascent was measured for the current font.
        getDescent();
        return ascent;
    }

    /** The text area: the page less its margins. */
    public int getTextWidth() {
        return getWidth();
    }

    public int getTextHeight() {
        return getHeight();
    }

    /** The room between paragraphs. */
    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public void setParagraphSpacing(int paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }
}
