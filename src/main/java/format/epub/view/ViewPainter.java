/*
 * Tracks the style in force while a paragraph's elements are walked, and keeps the paint context's
 * font set to that style so each element's width, height, ascent, descent and leading can be read
 * from it. Styles form a chain through StyleNode parents. A block reference pushes a
 * BlockStyleNode, an inline start marker pushes an InlineStyleNode, and closes walk back up the
 * parents. Every measure depends on the font left by the last setTextStyle, so the style elements
 * before an element must be replayed (applyStyles) before it is measured. reset rebuilds the
 * metrics and empties the shared width cache when the text size changes.
 */
package format.epub.view;

import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.config.ReaderSettings;

import format.epub.common.text.model.LayoutMetrics;
import format.epub.paint.ZLPaintContext;
import format.epub.view.style.InlineStyleNode;
import format.epub.view.style.StyleEntry;
import format.epub.view.style.StyleManager;
import format.epub.view.style.BlockStyleNode;

/**
 * Measures a paragraph's elements for the layout: it follows the style in force as style
 * elements pass, sets the paint context's font to it, and gives each element's width and
 * height. The view height is the height of the page's text area.
 */
public class ViewPainter {
    public final ZLPaintContext viewport;
    /**
     * textStyle is the innermost style in force; baseStyle is the root of every chain and takes
     * the place of a null style.
     */
    private StyleNode textStyle;
    private StyleNode baseStyle;
    private LayoutMetrics metrics;
    private int viewWidth;
    private int viewHeight;
    private boolean laying;

    public ViewPainter(ZLPaintContext viewport) {
        this.viewport = viewport;
        this.viewWidth = viewport.getScreenWidth();
        this.viewHeight = viewport.getHeight();
        reset();
    }

    /** Measures anew with the reader's current text size. */
    public void reset() {
        int fontSize = Math.round(ReadEngine.getInstance().getStyleConfig().getTextSize());
        metrics = new LayoutMetrics(fontSize, viewport.getTextWidth(), viewport.getTextHeight());
        // A third of the rounded text size becomes the paragraph spacing by integer division, e.g.
        // 16 gives 5.
        viewport.setParagraphSpacing(fontSize / 3);
        baseStyle = new StyleNode(null, null);
        // Cached widths were measured at the old size, so the cache is emptied before anything is
        // measured again.
        ViewCache.clear();
        resetTextStyle();
    }

    public ZLPaintContext getPaintContext() {
        return viewport;
    }

    public LayoutMetrics getMetrics() {
        return metrics;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void beginLayout() {
        laying = true;
    }

    public void endLayout() {
        laying = false;
    }

    public StyleNode getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(StyleNode style) {
        if (style == null) {
            style = baseStyle;
        }
        // The font is set only when the style object changes, so passing the node already in force
        // does nothing; resetTextStyle and applyParagraphStyle clear textStyle first to get past
        // this check.
        if (style != textStyle) {
            textStyle = style;
            String family = style.getFontFamily();
            // A reader-chosen family overrides the book. With the default family in use, the
            // style's own family is kept, and only a style without one falls back to the base
            // style's fontFamily option.
            if (family == null || !ReaderSettings.defaultFontFamily.equals(ReaderSettings.fontFamily)) {
                family = ReaderSettings.defaultFontFamily.equals(ReaderSettings.fontFamily)
                        ? StyleManager.getInstance().getBaseStyle().fontFamily.getValue() : ReaderSettings.fontFamily;
            }
            viewport.setFont(family, style.computeFontSize(metrics), style.isBold(), style.isItalic(), style.isUnderline());
        }
    }

    public void resetTextStyle() {
        textStyle = null;
        setTextStyle(baseStyle);
    }

    public boolean isStyleElement(ParagraphElement element) {
        return element instanceof TextElementRef || element instanceof StyleMarker || element == ParagraphElement.STYLE_CLOSE;
    }

    /** Style elements take no room on the line. */
    public boolean isSkippable(ParagraphElement element) {
        return isStyleElement(element);
    }

    public void applyStyleElement(ParagraphElement element) {
        if (element instanceof TextElementRef) {
            // The block's margins are resolved against the metrics as it opens.
            BlockStyleNode block = new BlockStyleNode(textStyle, ((TextElementRef) element).model);
            block.resolve(metrics);
            setTextStyle(block);
        } else if (element == ParagraphElement.STYLE_CLOSE) {
            // A close unwinds past any inline styles still open to the nearest block and resumes
            // that block's parent, e.g. base, block, bold gives base. A null parent or no open
            // block gives the base style.
            StyleNode node = textStyle;
            while (node != null && !(node instanceof BlockStyleNode)) {
                node = node.parent;
            }
            setTextStyle(node == null ? baseStyle : node.parent);
        } else if (element instanceof StyleMarker) {
            StyleMarker marker = (StyleMarker) element;
            // A start whose kind has no StyleEntry pushes nothing. An end pops the innermost
            // style, whatever its kind, only when that style is inline.
            if (marker.isStart) {
                StyleEntry entry = StyleManager.getInstance().getEntry(marker.kind);
                if (entry != null) {
                    setTextStyle(new InlineStyleNode(textStyle, entry,
                            marker instanceof LinkedStyleMarker ? ((LinkedStyleMarker) marker).data : null));
                }
            } else if (textStyle instanceof InlineStyleNode) {
                setTextStyle(textStyle.parent);
            }
        }
    }

    /**
     * Replays only the style elements in from inclusive to to exclusive, leaving the font at the
     * style in force before index to.
     */
    public void applyStyles(Paragraph paragraph, int from, int to) {
        for (int i = from; i < to; i++) {
            ParagraphElement element = paragraph.getElement(i);
            if (isStyleElement(element)) {
                applyStyleElement(element);
            }
        }
    }

    /** Sets the paint context's font to the style now in force. */
    public void applyParagraphStyle() {
        // Clearing textStyle makes setTextStyle apply the font again even though the style is
        // unchanged.
        StyleNode style = textStyle;
        textStyle = null;
        setTextStyle(style);
    }

    public float getElementWidth(ParagraphElement element, int charIndex) {
        if (element instanceof TextWord) {
            TextWord word = (TextWord) element;
            // A justified word reports its stored width, whatever charIndex is.
            if (word.isAdjusted()) {
                return word.getWidth();
            }
            if (word.data.length < word.offset + word.length) {
                // An empty word measures as one standard (CJK) character.
                return viewport.getStringWidth(new char[]{'\u4e2d'}, 0, 1);
            }
            // Measures from charIndex to the word's end, e.g. length 5 and charIndex 2 measures
            // three characters.
            return getWordWidth(word, charIndex, word.length - charIndex, false);
        }
        if (element == ParagraphElement.SPACE) {
            return viewport.getSpaceWidth();
        }
        if (element instanceof ImageElement) {
            return viewport.getImageWidth((ImageElement) element, metrics, imageScaling((ImageElement) element), textStyle);
        }
        return 0;
    }

    public float getWordWidth(TextWord word, int start, int length, boolean hyphen) {
        // A zero or negative length gives 0 without calling the paint context.
        if (length <= 0) {
            return 0;
        }
        return viewport.getStringWidth(word.data, word.offset + start, length);
    }

    public float getElementHeight(ParagraphElement element) {
        if (element instanceof TextWord) {
            return viewport.getLineHeight();
        }
        if (element instanceof ImageElement) {
            return viewport.getImageHeight((ImageElement) element, metrics, imageScaling((ImageElement) element));
        }
        return 0;
    }

    public float getElementDescent(ParagraphElement element) {
        return element instanceof TextWord ? viewport.getDescent() : 0;
    }

    public float getElementAscent(ParagraphElement element) {
        return element instanceof TextWord ? viewport.getAscent() : 0;
    }

    /** The room above and below the glyphs in a text line. */
    public float getElementLeading(ParagraphElement element) {
        // E.g. a line height of 24 and a font height of 20 give 4.
        return element instanceof TextWord ? viewport.getLineHeight() - viewport.getFontHeight() : 0;
    }

    public float getDefaultLineHeight() {
        StyleNode style = textStyle;
        // The base font is set only to read its line height; restoring the style afterwards keeps
        // later measures in the caller's font.
        setTextStyle(baseStyle);
        float height = viewport.getLineHeight();
        setTextStyle(style);
        return height;
    }

    /** Block images fit the text area (to their CSS size if they have one); images in a line keep about a character's size. */
    public ZLPaintContext.ScalingType imageScaling(ImageElement image) {
        // Full-screen is checked first, so an image marked both full-screen and inline scales as
        // full-screen.
        if (image.fullScreen) {
            return ZLPaintContext.ScalingType.FULLSCREEN;
        }
        if (image.inline) {
            return ZLPaintContext.ScalingType.IntegerCoefficient;
        }
        return image.widthValue != null || image.heightValue != null
                ? ZLPaintContext.ScalingType.SCALEWIDTH : ZLPaintContext.ScalingType.FitMaximum;
    }
}
