package format.epub.view;

import format.epub.common.css.parser.CssParser;
import format.epub.common.css.style.TextStyle;
import format.epub.common.text.model.LayoutMetrics;
import format.epub.common.text.model.LengthConverter;

/**
 * The style in force at a point of a paragraph: a chain of nodes, each adding its CSS
 * declarations to its parent's. Font properties inherit; box properties (margins, indents)
 * belong to the node that declares them.
 */
public class StyleNode {
    public final StyleNode parent;
    protected final TextStyle css;
    private float leftEdge;
    private float rightEdge;

    public StyleNode(StyleNode parent, TextStyle css) {
        this.parent = parent;
        this.css = css == null ? new TextStyle() : css;
    }

    protected String get(String property) {
        return css.get(property);
    }

    /** The value declared here or by the nearest ancestor. */
    protected String inherited(String property) {
        for (StyleNode node = this; node != null; node = node.parent) {
            String value = node.get(property);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** A length property in pixels, 0 when absent or not a length. */
    protected int length(String property, LayoutMetrics metrics, int feature) {
        String value = get(property);
        if (value == null || "auto".equals(value)) {
            return 0;
        }
        try {
            short[] size = new short[1];
            byte[] unit = new byte[1];
            CssParser.parseLength(value, size, unit);
            return LengthConverter.toPixels(new LengthConverter.Length(size[0], unit[0]), metrics,
                    computeFontSize(metrics), feature);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The font size in pixels, from the nearest declared size (em and % of the parent's). */
    public int computeFontSize(LayoutMetrics metrics) {
        int parentSize = parent == null ? metrics.defaultFontSize : parent.computeFontSize(metrics);
        String value = get("font-size");
        if (value == null) {
            return parentSize;
        }
        try {
            short[] size = new short[1];
            byte[] unit = new byte[1];
            CssParser.parseLength(value, size, unit);
            return Math.max(1, LengthConverter.toPixels(new LengthConverter.Length(size[0], unit[0]),
                    new LayoutMetrics(parentSize, parentSize, parentSize), parentSize, 11));
        } catch (Exception e) {
            if ("larger".equals(value)) return parentSize * 6 / 5;
            if ("smaller".equals(value)) return parentSize * 5 / 6;
            return parentSize;
        }
    }

    /** The font size this node declares, or 0. */
    public int getFontSize() {
        return get("font-size") == null ? 0 : computeFontSize(new LayoutMetrics(0, 0, 0));
    }

    public boolean isBold() {
        String value = inherited("font-weight");
        return value != null && (value.equals("bold") || value.equals("bolder") || value.compareTo("600") >= 0 && value.length() == 3);
    }

    public boolean isItalic() {
        String value = inherited("font-style");
        return "italic".equals(value) || "oblique".equals(value);
    }

    public boolean isUnderline() {
        String value = inherited("text-decoration");
        return value != null && value.contains("underline");
    }

    public String getFontFamily() {
        return inherited("font-family");
    }

    /** The colour declared for the text (#rgb, #rrggbb), or -1 for the reader's own. */
    public int getColor() {
        String value = inherited("color");
        if (value != null && value.startsWith("#")) {
            try {
                String hex = value.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                return Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /** 0 as inherited, 1 left, 2 right, 3 centre, 4 justified (text-align). */
    public int getAlignment() {
        String value = inherited("text-align");
        if (value == null) return 4;
        if (value.equals("left") || value.equals("start")) return 1;
        if (value.equals("right") || value.equals("end")) return 2;
        if (value.equals("center")) return 3;
        return value.equals("justify") ? 4 : 0;
    }

    public void setLeftEdge(float leftEdge) {
        this.leftEdge = leftEdge;
    }

    public void setRightEdge(float rightEdge) {
        this.rightEdge = rightEdge;
    }

    /** This node's own room on the left: margin, border and padding. */
    public int getLeftInset(LayoutMetrics metrics) {
        return length("margin-left", metrics, 11) + length("padding-left", metrics, 11);
    }

    public int getRightInset(LayoutMetrics metrics) {
        return length("margin-right", metrics, 11) + length("padding-right", metrics, 11);
    }

    /** The room on the left of all blocks down to this one. */
    public int getLeftIndent(LayoutMetrics metrics) {
        return getLeftInset(metrics) + (parent == null ? 0 : parent.getLeftIndent(metrics));
    }

    public int getRightIndent(LayoutMetrics metrics) {
        return getRightInset(metrics) + (parent == null ? 0 : parent.getRightIndent(metrics));
    }

    /** text-indent, inherited. */
    public int getFirstLineIndent(LayoutMetrics metrics) {
        for (StyleNode node = this; node != null; node = node.parent) {
            if (node.get("text-indent") != null) {
                return node.length("text-indent", metrics, 11);
            }
        }
        return 0;
    }

    public int getMarginLeft() {
        return 0;
    }

    public int getBorderLeft() {
        return 0;
    }

    public int getPaddingLeft() {
        return 0;
    }

    /** An explicit width in pixels, or 0. */
    public int getWidth() {
        return 0;
    }

    /** The gap kept beside a float. */
    public float getLeftSpacing() {
        return 0;
    }

    public float getRightSpacing() {
        return 0;
    }

    public int getMarginBefore() {
        return 0;
    }

    public int getMarginAfter() {
        return 0;
    }

    /** The space below this node's block. */
    public int getSpaceAfter(LayoutMetrics metrics) {
        return 0;
    }

    /** Flag 6: the block keeps no paragraph spacing below it. */
    public boolean hasFlag(int flag) {
        return false;
    }
}
