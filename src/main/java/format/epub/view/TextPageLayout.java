package format.epub.view;

import android.graphics.RectF;

import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.kernel.epublib.PageLayout;
import com.qq.reader.readengine.layout2.LineLayout;

import format.epub.common.text.model.LayoutMetrics;
import format.epub.common.text.model.TextStyleElement;
import format.epub.common.text.model.elements.ParagraphStyleElement;
import format.epub.common.utils.EpubUtils;
import format.epub.paint.ZLPaintContext;
import format.epub.view.style.InlineStyleNode;
import format.epub.view.style.StyleEntry;
import format.epub.view.style.StyleManager;
import format.epub.view.style.BlockStyleNode;
import format.epub.view.style.StyleSpan;

import java.util.List;

/**
 * Keeps no finished layout of its own: every result goes into the PageLayout passed in. Its fields
 * hold the painter, the layout mode and the float state that carries over between buildLine calls.
 */
public class TextPageLayout
{
    /**
     * Assigned at the start of every layoutPage call; the other methods take the page as a
     * parameter instead of reading this field.
     */
    private PageLayout page;
    /**
     * Source of every width, height, style change and viewport size used here. It must be set
     * before layoutPage or computeNextPosition runs, because getPageWidth and getPageHeight
     * dereference its viewport at once.
     */
    private ViewPainter styleContext;
    /**
     * Only the value 2 changes layout in this class: layoutLine then centres full-screen images
     * vertically on the screen instead of placing them on their line.
     */
    private int layoutMode;
    /**
     * Float type of a float that has opened but not yet closed, with 0 meaning none. buildLine
     * sets it when a paragraph style element or a leading ImageElement brings a nonzero float
     * type. It is cleared when the float closes, when an empty line is not floating, or when
     * layoutElements receives a float line that is not continued.
     */
    private byte pendingStyle;
    /**
     * Width that the pending float takes from the text beside it. It is copied into
     * LineInfo.setFloatWidth and always reset together with pendingStyle.
     */
    private float pendingIndent;
    /**
     * Created on first use and reset by buildLine for every measured line, so one LineLayout
     * instance serves all lines.
     */
    private LineLayout wordBreaker;
    /**
     * Set by layoutElements when a float covers more than 80% of the screen width. Because it is a
     * field it survives across layoutElements calls until a non-float line arrives or a float
     * overflows the page.
     */
    private boolean pageFull;

    /**
     * Lazy accessor. Callers must go through it rather than the field, since the field stays null
     * until the first request.
     */
    private LineLayout getWordBreaker()
    {
        if (wordBreaker == null)
        {
            wordBreaker = new LineLayout();
        }
        return wordBreaker;
    }

    /**
     * Set the ViewPainter for this page layout
     */
    public void setStyleContext(ViewPainter styleContext)
    {
        // Every later measurement reads the viewport, metrics and current text style through this
        // reference, so replacing it mid-layout changes the results of subsequent lines.
        this.styleContext = styleContext;
    }

    /**
     * Fills the page with LineInfo objects and updates the start and end text
     * positions.
     * 
     * @param anchor
     *            the anchor used to build the positions of the segments
     */
    public void layoutPage(PageLayout page, int anchor)
    {
        // Bottom y of the most recent float line in the placement loop below; a clearing non-float
        // line that would start above it is moved down to it.
        float floatBottom = 0;
        this.page = page;
        // Both sizes are ints from the viewport, converted to float so they can be compared with
        // what the page stored on its last layout.
        float page_width = getPageWidth();
        float page_height = getPageHeight();
        // The page keeps the text width and height it was last laid out for via setWidthScale and
        // setLineSpacing; any difference means its current lines were measured for another size.
        if (page_width != page.getWidthScale() || page_height != page.getLineSpacing())
        {
            page.setWidthScale(page_width);
            page.setLineSpacing(page_height);
            // A page in state 0 keeps its lines. Otherwise the old lines are dropped and one
            // cursor is kept as the anchor: a start cursor not at its start keeps the start and
            // resets the end (state 2). Failing that, an end cursor not at its start keeps the end
            // and resets the start (state 3). When both are at their start only the lines are
            // cleared and the state stays.
            if (page.getState() != 0)
            {
                // re-layout is needed.
                page.getPages().clear();
                if (!page.getStartCursor().isAtStart())
                {
                    page.getEndCursor().reset();
                    page.setState(2);
                }
                else if (!page.getEndCursor().isAtStart())
                {
                    page.getStartCursor().reset();
                    page.setState(3);
                }
            }
        }
        // States 0 and 1 skip all work. State 1 is what a finished layout leaves, so a second call
        // with unchanged sizes returns without touching the page.
        if (page.getState() != 0 && page.getState() != 1)
        {
            // Cleared before layout because buildLine sets loaded back to true when it measures a
            // full-screen image on this page.
            page.setLoaded(false);
            switch (page.getState())
            {
                // Backward case: computeNextPosition with direction 0 and the page height walks
                // back from the end cursor to a start position whose lines fill about one page.
                case 3:
                    // backward
                    ParagraphCursor prev = computeNextPosition(
                            page.getEndCursor(), 0, page_height);
                    // A walk that stops at the end of a paragraph is moved to the next paragraph's
                    // start, so the page does not begin at a position with nothing left to show.
                    if (prev.isEndOfParagraph())
                    {
                        prev.nextParagraph();
                    }
                    // layoutElements then recomputes the end cursor from this start, so the final
                    // end may differ from the requested one when lines fit differently.
                    page.getStartCursor().setCursor(prev);
                    layoutElements(page, page.getStartCursor(),
                            page.getEndCursor());
                    break;
                // Forward case: layoutElements copies the start cursor into the end cursor and
                // advances it line by line.
                case 2:
                    // forward
                    layoutElements(page, page.getStartCursor(),
                            page.getEndCursor());
                    break;
                default:
                    break;
            }
            // Second pass: give every stored line its vertical position and build its segments.
            // top is the running y from the top of the text area.
            float top = 0;
            List<LineInfo> list = page.getPages();
            // True for the first line and after each line that ends a paragraph, so only those
            // lines register their starting style.
            boolean bAtStartOfSection = true;
            int len = list.size();
            for (int i = 0; i < len; ++i)
            {
                LineInfo lineInfo = list.get(i);
                List<LineSegment> segments = lineInfo.getSegments();
                if (bAtStartOfSection)
                {
                    registerStyle(page, lineInfo.getStyle());
                }
                // layoutLine appends to this same list, so clearing it first keeps repeated
                // layouts from doubling the segments.
                segments.clear();
                if (lineInfo.getFloatType() != 0)
                {
                    // Example: a float line at top 40 with height 100 and space after 10 gives
                    // floatBottom 150.
                    floatBottom = lineInfo.getHeight() + lineInfo.getSpaceAfter() + top;
                }
                // A line beside a float walks back over earlier lines, subtracting each height and
                // space after, and stops at the first earlier line that is floating with float
                // type 0. Example: a float line at top 0 with height 100 and no space after leaves
                // top at 100, and the first line beside it walks back over the float and starts at
                // 0.
                if (lineInfo.isFloating() && lineInfo.getFloatSide() != 0)
                {
                    // lines beside a float share its vertical space
                    for (int j = i - 1; j >= 0; --j)
                    {
                        LineInfo temp = list.get(j);
                        if (temp.isFloating() && temp.getFloatType() == 0)
                        {
                            break;
                        }
                        float h = temp.getHeight();
                        top -= temp.getSpaceAfter() + h;
                    }
                }
                // Example: with floatBottom 150, a clearing text line whose top would be 60 is
                // placed at 150 instead.
                if (lineInfo.getClearType() != 0 && lineInfo.getFloatType() == 0 && floatBottom > top)
                {
                    top = floatBottom;
                }
                layoutLine(page, lineInfo, top, segments, anchor);
                // The next line starts below this line's height plus its space after; float
                // rewinding above may pull it back up.
                top += lineInfo.getHeight() + lineInfo.getSpaceAfter();
                bAtStartOfSection = lineInfo.isEndOfParagraph();
            }
            // Run once every line has its segments, followed by state 1, which makes the next call
            // with unchanged sizes a no-op.
            page.applyRectBounds();
            page.setState(1);
        }
    }

    /**
     * Only StyleSpan nodes are recorded. The set lookup keeps the ordered style list free of
     * duplicates when the same span starts several lines or appears again through a
     * TextElementRef.
     */
    private void registerStyle(PageLayout page, StyleNode node)
    {
        if (node instanceof StyleSpan)
        {
            StyleSpan clsLink = (StyleSpan) node;
            if (!page.getStyleSet().contains(node))
            {
                page.getStyleSet().add(clsLink);
                page.getStyles().add(clsLink);
            }
        }
    }

    /**
     * Turns one measured LineInfo into segments. The start x comes from the margin, indents, float
     * side and alignment, and under justify alignment the free width is shared among element gaps.
     * Each TextWord or ImageElement gets a segment, a space after content gets a held segment, and
     * style elements change the painter style for the rest of the line.
     */
    private void layoutLine(PageLayout page, LineInfo lineInfo, float topY,
            List<LineSegment> dstSegments, int anchor)
    {
        // topY is the line's top y. Segment tops are taken back from this bottom.
        float bottom = topY + lineInfo.getHeight();
        Paragraph paragraph = lineInfo.getParagraph();
        // The painter restarts from the style the line began with, so the style elements inside
        // the line are applied on top of the same state buildLine measured with.
        styleContext.setTextStyle(lineInfo.getStyle());
        // Caps the space segments at the number of spaces buildLine counted after content; later
        // spaces only move endX.
        int spaceCount = lineInfo.getSpaceCount();
        float startExtra = 0;
        boolean bEndsParagraph = lineInfo.isEndOfParagraph();
        boolean bSegmentStart = true;
        // Default start x is the left margin plus the line's left indent, which for a paragraph's
        // first line already includes the first-line indent.
        float currentX = styleContext.viewport.getLeftMargin() + lineInfo.getLeftIndent();
        float endX;
        // Text beside a float on side 1 begins after the float: the left indent is swapped for the
        // first-line indent, plus the float width and the style's left margin, border and padding.
        // Example: margin 20, first-line indent 0, float width 200, and margin, border and padding
        // 5, 1 and 4 give currentX 230.
        if (lineInfo.getFloatSide() == 1)
        {
            currentX = currentX - lineInfo.getLeftIndent() + lineInfo.getFirstLineIndent() + lineInfo.getFloatWidth()
                    + styleContext.getTextStyle().getMarginLeft() + styleContext.getTextStyle().getBorderLeft()
                    + styleContext.getTextStyle().getPaddingLeft();
        }
        // rightLimit is the right limit of the line. A float on either side takes its width off the
        // text width.
        float rightLimit = getPageWidth();
        RectF rect = new RectF();
        rect.left = currentX;
        // Any float beside the line, whichever side, takes its width off the space available to
        // the text.
        if (lineInfo.getFloatSide() != 0)
        {
            rightLimit -= lineInfo.getFloatWidth();
        }
        endX = currentX;
        // Alignment picks the start x. Values 0, 1 and unknown values keep endX at currentX. Value
        // 2 puts the line's end at the right limit minus the right indent, value 3 centres the
        // line in the free width, and value 4 computes free width for justification.
        switch (styleContext.getTextStyle().getAlignment())
        {
            case 0:
            case 1:
                rect.right = rightLimit - styleContext.getTextStyle().getRightIndent(getTextSettings());
                break;
            // Example: rightLimit 1000, right indent 0, line width 600 and currentX 40 give endX
            // 1000 - 0 - 600 + 40 = 440.
            case 2:
                endX = rightLimit - styleContext.getTextStyle().getRightIndent(getTextSettings())
                        - lineInfo.getWidth() + currentX;
                rect.right = endX;
                break;
            // Example with the same numbers: (1000 - 0 - 600) / 2 + 40 = 240.
            case 3:
                endX = (rightLimit - styleContext.getTextStyle().getRightIndent(getTextSettings())
                        - lineInfo.getWidth()) / 2.0F + currentX;
                rect.right = rightLimit - styleContext.getTextStyle().getRightIndent(getTextSettings());
                break;
            // Example: rightLimit 1000, right indent 0 and line width 940 give 60 pixels of free
            // width, which is divided among the gaps further down.
            case 4:
                // the last line of a paragraph is not justified
                if (!bEndsParagraph && paragraph.getElement(lineInfo.getEndElementIndex()) != ParagraphElement.LINE_BREAK
                        || lineInfo.getWidth() > rightLimit)
                {
                    // This runs when the line neither ends the paragraph nor ends at a LINE_BREAK,
                    // or when it is wider than rightLimit. In the wider case startExtra is negative
                    // and pulls later elements left.
                    startExtra = rightLimit - styleContext.getTextStyle().getRightIndent(getTextSettings())
                            - lineInfo.getWidth();
                }
                break;
            default:
                break;
        }
        // Float lines recompute endX inside the float's own width rather than the page. Example
        // for alignment 2: currentX 70, left indent 30, float width 300, left spacing 10 and line
        // width 230 give 70 - 30 + 300 - 10 - 200 = 130, so the 200-wide content ends at 330.
        if (lineInfo.getFloatType() == 1)
        {
            switch (styleContext.getTextStyle().getAlignment())
            {
                case 2:
                    endX = currentX - lineInfo.getLeftIndent() + lineInfo.getFloatWidth()
                            - styleContext.getTextStyle().getLeftSpacing()
                            - (lineInfo.getWidth() - lineInfo.getLeftIndent());
                    break;
                case 3:
                    endX = currentX - lineInfo.getLeftIndent() + lineInfo.getFloatWidth()
                            - (lineInfo.getFloatWidth() - lineInfo.getLeftIndent()
                                    - (lineInfo.getWidth() - lineInfo.getLeftIndent())) / 2.0F
                            - (lineInfo.getWidth() - lineInfo.getLeftIndent());
                    break;
                default:
                    endX = currentX;
                    break;
            }
        }
        else if (lineInfo.getFloatType() == 2)
        {
            // Float type 2 lines place their content in the right-hand part of the text area. The
            // default case starts at the left margin plus rightLimit minus the float width plus
            // the style's right spacing.
            switch (styleContext.getTextStyle().getAlignment())
            {
                case 2:
                    endX = currentX - lineInfo.getLeftIndent() + rightLimit
                            - lineInfo.getRightIndent() - (lineInfo.getWidth() - lineInfo.getLeftIndent());
                    break;
                case 3:
                    endX = currentX - lineInfo.getLeftIndent() + rightLimit
                            - lineInfo.getFloatWidth() + (lineInfo.getFloatWidth()
                                    - lineInfo.getRightIndent() - (lineInfo.getWidth() - lineInfo.getLeftIndent()))
                                    / 2.0F;
                    break;
                default:
                    endX = currentX - lineInfo.getLeftIndent() + rightLimit
                            - lineInfo.getFloatWidth() + styleContext.getTextStyle().getRightSpacing();
                    break;
            }
        }
        // elementIndex is the line's end element and serves as the loop's exclusive bound;
        // charIndex applies only to the first element, which may start inside a run.
        int paragraphIndex = paragraph.index;
        int elementIndex = lineInfo.getEndElementIndex();
        int charIndex = lineInfo.getStartCharIndex();
        // Gaps are counted between elements but not at style elements. Example: elements 0 to 12
        // with 3 style elements give 12 - 0 - 1 - 3 = 8 gaps.
        int segmentGapCount = elementIndex - lineInfo.getStartElementIndex() - 1
                - lineInfo.getControlCount();
        // With 8 gaps the 60 pixels from the justify case become 7.5 per gap. Zero or fewer gaps,
        // or a line not marked justifiable, gives no extra space, which also keeps the division
        // away from zero.
        if (!(segmentGapCount <= 0 || !lineInfo.isJustifiable()))
        {
            startExtra = startExtra / segmentGapCount;
        }
        else
        {
            startExtra = 0;
        }
        // words is the index of the element being placed; maxX clamps every segment's right edge
        // to the page width plus the left margin.
        int words = lineInfo.getStartElementIndex();
        float maxX = getPageWidth() + styleContext.viewport.getLeftMargin();
        // Holds a space segment until the next content element adds it. afterContent allows at
        // most one space segment after each word or image.
        LineSegment segment = null;
        boolean afterContent = false;
        while (words != elementIndex)
        {
            ParagraphElement element = paragraph.getElement(words);
            // The width is measured from charIndex, so a first element that starts mid-run counts
            // only its remaining characters.
            float len = styleContext.getElementWidth(element, charIndex);
            if (element == ParagraphElement.SPACE)
            {
                // only spaces after a word with underlines left get a segment
                if (afterContent && spaceCount > 0)
                {
                    float spacewidth = styleContext.viewport.getSpaceWidth();
                    // The space segment starts at endX and its right edge is endX plus the
                    // viewport space width plus len minus 1, clamped to maxX. Example: endX 100,
                    // space width 12, len 12 and maxX 1040 give a segment from 100 to 123, and
                    // endX ends this element at 124.
                    float spaceEndX = (endX + spacewidth) + len
                            - 1 < maxX ? (endX + spacewidth) + len
                                    - 1 : maxX;
                    TextPosition p = new TextPosition();
                    p.setCharOffset(EpubUtils.encodePosition(anchor, paragraphIndex, words, 0));
                    // This space segment is only held in segment. It is added when the next
                    // TextWord or ImageElement arrives, so a space that ends the line never gets a
                    // segment.
                    segment = new LineSegment(p, 0, false, false, styleContext.getTextStyle(), element,
                            endX, spaceEndX, bottom - lineInfo.getHeight()
                                    + lineInfo.getTopSpacing(),
                            bottom, EpubUtils.encodePosition(anchor, paragraphIndex, words, 0));
                    segment.setKind(1);
                    endX += spacewidth;
                    // Once the counted spaces are used up, further spaces only advance endX.
                    spaceCount--;
                    afterContent = false;
                }
            }
            else if (element instanceof TextWord || element instanceof ImageElement)
            {
                // elementHeight is the element height, used only for vertical centring. spans is the run
                // length, and it stays 0 for PageElements.
                float elementHeight = styleContext.getElementHeight(element);
                // spans feeds the segment's length below as spans minus charIndex.
                int spans = 0;
                if ((element instanceof TextWord))
                {
                    spans = ((TextWord) element).length;
                }
                // A held space segment is committed before the content element that follows it,
                // with the same unbreakable flag and the same StyleSpan selection lookup as
                // content segments.
                if (segment != null)
                {
                    if (lineInfo.isUnbreakable())
                    {
                        segment.setLineFlag(1);
                    }
                    dstSegments.add(segment);
                    ParagraphCursor pc = new ParagraphCursor();
                    pc.setParagraph(paragraph);
                    pc.setPosition(segment.getElementIndex(), segment.getCharIndex());
                    // searchNode finds the range node covering the segment's element and char
                    // position; if its style is a StyleSpan, the segment's rectangle is added to
                    // that span's selection rectangles.
                    RangeNode range = page.getStyleNodes().searchNode(pc);
                    if (range != null && range.style != null)
                    {
                        if (range.style instanceof StyleSpan)
                        {
                            float left = segment.getLeft();
                            float segTop = segment.getTop();
                            float right = segment.getRight();
                            float bottomTmp = segment.getBottom();

                            if (element instanceof TextWord)
                            {
                                // For text, the rectangle's bottom is derived from the segment top
                                // and the element's ascent and descent instead of using the line
                                // bottom.
                                bottomTmp = segTop - styleContext.getElementAscent(element)
                                    + styleContext.getElementDescent(element);
                            }
                            RectF f11 = new RectF(left, segTop, right,
                                    bottomTmp);
                            ((StyleSpan) range.style).addSelectionRect(f11);
                        }
                    }
                    // clear segment for next generation
                    segment = null;
                }
                // ImageElement alignment 1 or 2 resets endX. The full-screen and edge checks come
                // after it and win. A full-screen element 600 wide on a 1080 screen starts at 240.
                if (element instanceof ImageElement)
                {
                    switch (((ImageElement) element).align)
                    {
                        case 1:
                            endX = currentX;
                            break;
                        case 2:
                            endX = rightLimit - styleContext.getTextStyle().getRightIndent(getTextSettings())
                                    - lineInfo.getWidth();
                            break;
                        default:
                            break;
                    }
                    if (((ImageElement) element).fullScreen)
                    {
                        endX = (styleContext.viewport.getScreenWidth() - len) / 2.0F;
                    }
                    else if (((ImageElement) element).isAlignedLeftEdge())
                    {
                        // Edge-aligned images use screen coordinates and ignore the margins: x 0
                        // for the left edge and, in the next branch, screen width minus element
                        // width, e.g. 1080 minus 600 gives 480.
                        endX = 0;
                    }
                    else if (((ImageElement) element).isAlignedRightEdge())
                    {
                        endX = styleContext.viewport.getScreenWidth() - len;
                    }
                }
                // Segment tops skip the line's top spacing, so margins added above the line are
                // not part of the segment rectangle.
                float top = bottom - lineInfo.getHeight();
                float lineTop = lineInfo.getTopSpacing() + top;
                if (element instanceof ImageElement)
                {
                    // Non-inline images receive the current style's margin-after through
                    // applyMargin each time the line is laid out.
                    if (!((ImageElement) element).inline)
                    {
                        ((ImageElement) element).applyMargin(styleContext.getTextStyle().getMarginAfter());
                    }
                }
                float lineBottom;
                // Example: screen height 1920 and element height 1200 give lineTop 360 and
                // lineBottom 1560, independent of the line's own position.
                if (element instanceof ImageElement && ((ImageElement) element).fullScreen && layoutMode == 2)
                {
                    // full screen image is centered vertically in double mode
                    lineTop = (styleContext.viewport.getScreenHeight() - elementHeight) / 2.0F;
                    lineBottom = lineTop + elementHeight;
                }
                else
                {
                    lineBottom = bottom;
                }
                // Top-aligned images are pinned to y 0 to elementHeight, and this overrides the
                // vertical centring just above.
                if (element instanceof ImageElement && ((ImageElement) element).isAlignedTop())
                {
                    lineBottom = 0.0F + elementHeight;
                    lineTop = 0;
                }
                // The right edge is inclusive (start plus width minus 1) and never passes maxX.
                float endX2 = (endX + len) - 1 < maxX ? (endX + len)
                        - 1 : maxX;
                float startOffset;
                // An adjusted TextWord starts offset pixels further left and uses its own width;
                // that width also advances endX at the bottom of the loop.
                if (element instanceof TextWord
                        && ((TextWord) element).isAdjusted())
                {
                    startOffset = ((TextWord) element).getOffset();
                    len = ((TextWord) element).getWidth();
                }
                else
                {
                    startOffset = 0;
                }
                TextPosition p = new TextPosition();
                p.setCharOffset(EpubUtils.encodePosition(anchor, paragraphIndex, words, 0));
                // The length is the characters left in the run from charIndex, e.g. a 10-character
                // word entered at char 4 gives 6. The first position uses char 0 and the last uses
                // charIndex.
                segment = new LineSegment(p, spans - charIndex, false, bSegmentStart,
                        styleContext.getTextStyle(), element, endX - startOffset, endX2, lineTop, lineBottom,
                        EpubUtils.encodePosition(anchor, paragraphIndex, words, charIndex));
                segment.setKind(1);
                if (lineInfo.isUnbreakable())
                {
                    segment.setLineFlag(1);
                }
                dstSegments.add(segment);
                // set SelectionSpan for StyleSpan
                ParagraphCursor cursor = new ParagraphCursor();
                cursor.setParagraph(paragraph);
                cursor.setPosition(segment.getElementIndex(), segment.getCharIndex());
                RangeNode range = page.getStyleNodes().searchNode(cursor);
                if (range != null && range.style != null)
                {
                    if (range.style instanceof StyleSpan)
                    {
                        float left = segment.getLeft();
                        float top2 = segment.getTop();
                        float right = segment.getRight();
                        float bottomTmp = segment.getBottom();
                        if (element instanceof TextWord)
                        {
                            bottomTmp = top2 - styleContext.getElementAscent(element)
                                    + styleContext.getElementDescent(element);
                        }
                        RectF f11 = new RectF(left, top2, right,
                                bottomTmp);
                        ((StyleSpan) range.style).addSelectionRect(f11);
                    }
                }
                // After content, the following elements are not segment starts until a style
                // element sets the flag again. afterContent allows the next space a segment. The
                // content's segment is on the line already, so nothing is left held.
                bSegmentStart = false;
                afterContent = true;
                segment = null;
            }
            else if (styleContext.isStyleElement(element))
            {
                // Applying the element changes the painter style, so later widths and heights on
                // this line are measured with it.
                styleContext.applyStyleElement(element);
                if (element instanceof TextElementRef)
                {
                    StyleNode node = styleContext.getTextStyle();
                    if (node instanceof StyleSpan)
                    {
                        registerStyle(page, node);
                    }
                }
                // The next content element after a style change is flagged as a segment start.
                bSegmentStart = true;
            }
            // advance to the next element position
            endX = len + endX + (styleContext.isStyleElement(element) ? 0 : startExtra);
            // endX has advanced by the element width plus one gap share for every element but a
            // style element. Only the first element starts at charIndex.
            ++words;
            // Only the line's first element can begin mid-run; every later element is placed from
            // its beginning.
            charIndex = 0;
        }
        // Now add the last part of the line (if any).
        if (!bEndsParagraph)
        {
            // A line ending inside a run gets a segment for that run's first trailingCharacters
            // characters. The cast relies on the end element being a TextWord whenever the end char
            // index is above 0.
            int trailingCharacters = lineInfo.getEndCharIndex();
            if (trailingCharacters > 0)
            {
                int lastpara = lineInfo.getEndElementIndex();
                TextWord textItem = (TextWord) paragraph
                        .getElement(lastpara);
                // bHyphenated is true when the last character inside the line is anything but '-'.
                // It goes to getWordWidth and into the segment, e.g. a cut ending in "exam" gives
                // true and one ending in "well-" gives false.
                boolean bHyphenated = textItem.data[textItem.offset
                        + trailingCharacters - 1] != '-';
                float textItemWidth = styleContext.getWordWidth(textItem, 0,
                        trailingCharacters, bHyphenated);
                // The trailing segment's top is the line bottom minus the line height minus the
                // baseline offset.
                float yOffset = lineInfo.getHeight();
                TextPosition p = new TextPosition();
                p.setCharOffset(EpubUtils.encodePosition(anchor, paragraphIndex, lastpara, 0));
                segment = new LineSegment(p, trailingCharacters, bHyphenated, bSegmentStart,
                        styleContext.getTextStyle(), textItem, endX, textItemWidth + endX - 1, bottom
                                - yOffset - lineInfo.getBaselineOffset(), bottom,
                        EpubUtils.encodePosition(anchor, paragraphIndex, lastpara, 0));
                segment.setKind(1);
                if (lineInfo.isUnbreakable())
                {
                    segment.setLineFlag(1);
                }
                dstSegments.add(segment);
            }
        }
        // dstSegments is the line's own list, cleared in layoutPage, so this marks the last
        // segment of this line only.
        if (dstSegments != null && dstSegments.size() > 0)
        {
            dstSegments.get(dstSegments.size() - 1)
                    .setLastInLine(true);
        }
        // A line ending its paragraph also marks its last segment as paragraph end; a line without
        // segments gets no mark.
        if (lineInfo.isEndOfParagraph() && lineInfo.getSegments().size() > 0)
        {
            lineInfo
                    .getSegments()
                    .get(lineInfo.getSegments().size() - 1)
                    .setLastInParagraph(true);
            lineInfo
                    .getSegments()
                    .get(lineInfo.getSegments().size() - 1)
                    .setParagraphEnd(true);
        }
    }

    /**
     * Fills page.getPages() with LineInfo objects from startCursor, advancing endCursor to the end
     * of each accepted line. It stops when the remaining height pageBottom goes below zero or the
     * content ends. Float lines are charged against the page separately from the text beside them.
     */
    private void layoutElements(PageLayout page, ParagraphCursor startCursor,
            ParagraphCursor endCursor)
    {
        // endCursor becomes the running position, so whatever the caller held there is replaced by
        // the page's actual end.
        endCursor.setCursor(startCursor);
        // Remaining height, starting from the full text height and reduced by each accepted line.
        float pageBottom = getPageHeight();
        page.getPages().clear();
        // Counts accepted lines; the overflow test needs at least one, so a first line taller than
        // the page is still added.
        int sectionIndex = 0;
        // Height of the current float not yet matched by text beside it; floatWidth and
        // objPageMode hold that float's width and type.
        float runningBottom = 0;
        float floatWidth = 0;
        byte objPageMode = 0;
        LineInfo lastLineInfo = null;
        // One pass per paragraph. The inner loop returns at the end of the page or of the content,
        // and breaks back here only to start the next non-empty paragraph.
        while (true)
        {
            // The painter restarts from the default style each paragraph; applyStyles below brings
            // it up to the cursor.
            styleContext.resetTextStyle();
            Paragraph currentParagraph = endCursor.getParagraph();
            // Only elements before the cursor's element index are replayed, so a cursor at a
            // paragraph start replays nothing.
            int currentLen = endCursor.getElementIndex();
            StyleNode style = styleContext.getTextStyle();
            // replay the styles before the start position
            for (int index = 0; index < currentLen; ++index)
            {
                ParagraphElement element = currentParagraph.getElement(index);
                // A close element pops the local style chain and closes one open range.
                if (element == ParagraphElement.STYLE_CLOSE)
                {
                    // the style ends here, close the last open range
                    style = style.parent;
                    RangeNode range = null;
                    // Entries are searched from the end of the list. Each entry's next chain is
                    // followed to its last node, and the first open last node found is closed at
                    // this paragraph, this element and char 0.
                    for (int i = page.getStyleNodes().size() - 1; i >= 0; i--)
                    {
                        range = page.getStyleNodes().get(i);
                        while (range.next != null)
                        {
                            range = range.next;
                        }
                        if (!range.isClosed())
                        {
                            range.close();
                            range.end.setParagraph(currentParagraph);
                            range.end.setPosition(index, 0);
                            break;
                        }
                    }
                }
                else if (element instanceof TextElementRef && ((TextElementRef) element).model instanceof ParagraphStyleElement)
                {
                    RangeNode range = new RangeNode();
                    range.start.setParagraph(currentParagraph);
                    range.start.setPosition(index, 0);

                    TextStyleElement htmlPage = ((TextElementRef) element).model;
                    // The block style is resolved against the current metrics, and its left and
                    // right edges are the paint context's margins narrowed by the style's insets.
                    style = new BlockStyleNode(style, htmlPage);
                    ((BlockStyleNode) style).resolve(getTextSettings());
                    style.setLeftEdge((float) (styleContext.getPaintContext().getLeftMargin()
                            + style.getLeftInset(getTextSettings())));
                    style.setRightEdge(styleContext.getPaintContext().getWidth()
                            - styleContext.getPaintContext().getRightMargin()
                            - style.getRightInset(getTextSettings()));
                    range.style = style;
                    range.model = htmlPage;
                    // The style-node list is kept in level order. Scanning from the end, an entry
                    // of the same level gets the new range chained after its last node when that
                    // node is closed; an open last node instead takes the new style and model. An
                    // entry of lower level gets the range inserted right after it, with that
                    // entry's open last node as parent. Example: a list holding one open level-1
                    // range and a new level-2 range gives two entries, the second parented to the
                    // first.
                    int size = page.getStyleNodes().size();
                    if (size == 0)
                    {
                        page.getStyleNodes().add(range);
                    }
                    else
                    {
                        size--;
                        boolean isAdd = true;
                        while (size >= 0)
                        {
                            RangeNode tmpRange = page.getStyleNodes().get(size);
                            // When the closed last node had a parent and earlier entries exist,
                            // the new range's parent becomes the last node of the preceding entry
                            // if that node is still open.
                            if (htmlPage.getLevel() == tmpRange.getModel().getLevel())
                            {
                                while (tmpRange.next != null)
                                {
                                    tmpRange = tmpRange.next;
                                }
                                if (tmpRange.isClosed())
                                {
                                    RangeNode next = tmpRange.parent;
                                    tmpRange.next = range;
                                    range.previous = tmpRange;
                                    if (next != null && size > 0)
                                    {
                                        next = page.getStyleNodes().get(size - 1);
                                        while (next.next != null)
                                        {
                                            next = next.next;
                                        }
                                        if (next != null && !next.isClosed())
                                        {
                                            range.parent = next;
                                        }
                                    }
                                }
                                else
                                {
                                    tmpRange.style = style;
                                    tmpRange.model = htmlPage;
                                }
                                isAdd = false;
                                break;
                            }
                            else if (htmlPage.getLevel() > tmpRange.getModel().getLevel())
                            {
                                // Higher level means nested deeper: the new range goes right after
                                // this entry and, if the entry's last node is open, under it.
                                while (tmpRange.next != null)
                                {
                                    tmpRange = tmpRange.next;
                                }
                                if (tmpRange != null && !tmpRange.isClosed())
                                {
                                    range.parent = tmpRange;
                                }
                                page.getStyleNodes().add(size + 1, range);
                                isAdd = false;
                                break;
                            }
                            size--;
                        }
                        if (isAdd && size >= 0)
                        {
                            page.getStyleNodes().add(size, range);
                        }
                    }
                }
                else if (element instanceof StyleMarker)
                {
                    StyleMarker styleMarker = (StyleMarker) element;
                    if (styleMarker.isStart)
                    {
                        // Before an inline style is built, the entry's font family is set: the
                        // base style's family when the reader uses the default family, otherwise
                        // the reader's chosen family.
                        StyleEntry entry = StyleManager.getInstance().getEntry(
                                styleMarker.kind);
                        if (entry != null)
                        {
                            if (ReaderSettings.defaultFontFamily
                                    .equals(ReaderSettings.fontFamily))
                            {
                                entry.textStyle.setFontFamily(StyleManager
                                        .getInstance()
                                        .getBaseStyle()
                                        .fontFamily.getValue());
                            }
                            else
                            {
                                entry.textStyle
                                        .setFontFamily(ReaderSettings.fontFamily);
                            }
                        }
                        // Linked markers bring extra style data. An unknown kind gives no entry
                        // and leaves the local style unchanged.
                        StyleData data = styleMarker instanceof LinkedStyleMarker ? ((LinkedStyleMarker) styleMarker).data
                                : null;
                        if (entry != null)
                            style = new InlineStyleNode(style,
                                    entry, data);
                    }
                    else
                    {
                        // An end marker pops one level of the local style chain.
                        style = style.parent;
                    }
                }
            }
            // Brings the painter's style to what it is at the cursor, then applies the paragraph
            // style, so the first line is measured with the right style.
            styleContext.applyStyles(currentParagraph, 0, currentLen);
            styleContext.applyParagraphStyle();
            // This LineInfo only seeds the loop: its end indices are read as the start of the
            // first real line.
            LineInfo lineInfo = new LineInfo(currentParagraph, currentLen, endCursor.getCharIndex(),
                    styleContext.getTextStyle());

            // Paragraph length, the end of the range each buildLine call may measure.
            int end_offset = lineInfo.getParagraphLength();
            while (true)
            {
                // Leaving this block with break fill skips to the paragraph-end handling below
                // without adding the current line.
                fill:
                {
                    // A line that already ended at the paragraph length means the paragraph is
                    // done, and control goes straight to the paragraph-end handling.
                    if (lineInfo.getEndElementIndex() != end_offset)
                    {
                        // True only for a line that starts at the very beginning of the paragraph;
                        // used below to add a block's top margin after a float.
                        boolean bPendingLineBreak = lineInfo.getEndElementIndex() == 0
                                && lineInfo.getEndCharIndex() == 0;
                        // buildLine is called with layingOut true, so it also updates the page's
                        // range nodes and flags; floatWidth narrows the line beside an active
                        // float.
                        lineInfo = buildLine(page, currentParagraph,
                                lineInfo.getEndElementIndex(), lineInfo.getEndCharIndex(), end_offset, lastLineInfo,
                                true, floatWidth);
                        if (lineInfo.getFloatType() != 0)
                        {
                            // A float line that does not continue an earlier float clears the
                            // pending float, so the next buildLine call measures against the page
                            // width minus floatWidth.
                            if (pendingStyle != 0 && !(lineInfo.isFloatContinued()))
                            {
                                pendingStyle = 0;
                                pendingIndent = 0;
                            }
                            float maxWid = lineInfo.getFloatWidth();
                            // floats stacked on each other take the widest width
                            for (int i = page.getPages().size() - 1; i >= 0; i--)
                            {
                                LineInfo ln = page.getPages().get(i);
                                if (ln.isFloating())
                                {
                                    if (ln.getFloatType() == 0)
                                    {
                                        break;
                                    }
                                    // Example: a new float of 200 after float lines of 180 and
                                    // then, further back, 220: the 180 line is widened to 200, the
                                    // 220 line makes maxWid 220, and the new line gets 220.
                                    if (maxWid > ln.getFloatWidth())
                                    {
                                        ln.setFloatWidth(maxWid);
                                    }
                                    else
                                    {
                                        maxWid = ln.getFloatWidth();
                                        lineInfo.setFloatWidth(ln.getFloatWidth());
                                    }
                                }
                            }
                            // Lines built next are narrowed by this width until the float's height
                            // is used up.
                            floatWidth = maxWid + 0.0F;
                            // Remembered so a later clear of the same type, or of type 3, ends
                            // this float.
                            objPageMode = lineInfo.getFloatType();
                            // The float's height plus space after is charged to runningBottom, not
                            // to pageBottom.
                            runningBottom += lineInfo.getHeight() + lineInfo.getSpaceAfter();
                            // a float covering most of the width takes the whole space
                            if (floatWidth / styleContext.viewport.getScreenWidth() > 0.8)
                            {
                                // Example: a 900-pixel float on a 1080-pixel screen is 83% of the
                                // width, so the page is treated as full and the float's height is
                                // taken from pageBottom.
                                pageFull = true;
                                pageBottom -= runningBottom;
                            }
                            // While pageFull holds, the float leaves no room beside it, so its
                            // height and width are dropped from the float state.
                            if (pageFull)
                            {
                                runningBottom = 0.0f;
                                floatWidth = 0.0f;
                            }
                            // A float taller than the remaining height is not added, and endCursor
                            // stays at its start so the next page begins with it.
                            if (pageBottom - runningBottom < 0.0f)
                            {
                                pageFull = false;
                                break fill;
                            }
                        }
                        else
                        {
                            // Any non-float line ends the pageFull state.
                            if (pageFull)
                            {
                                pageFull = false;
                            }
                            // Text lines always pay their height; space after is charged only when
                            // the line is accepted.
                            pageBottom -= lineInfo.getHeight();
                            // Lines laid out while a float still has height left record that
                            // float's type.
                            if (runningBottom > 0)
                            {
                                lineInfo.setPrecedingFloat(objPageMode);
                            }
                            // Lines marked floating use up the float's height. Example:
                            // runningBottom 300 and a 40-pixel line leave 260, plus space after
                            // when the line is a continued float.
                            if (lineInfo.isFloating())
                            {
                                float bottom = lineInfo.getHeight();
                                runningBottom -= (lineInfo.isFloatContinued() ? lineInfo.getSpaceAfter() : 0.0F)
                                        + bottom;
                            }
                            // A clear of type 3, or of the same type as the active float, charges
                            // what is left of the float's height to the page and ends the float.
                            // Example: pageBottom 800 with 260 left gives 540.
                            if (lineInfo.getClearType() != 0
                                    && (lineInfo.getClearType() == 3 || lineInfo.getClearType() == objPageMode))
                            {
                                pageBottom = runningBottom > 0 ? pageBottom - runningBottom
                                        : pageBottom;
                                floatWidth = 0;
                                lineInfo.setPrecedingFloat((byte) 0);
                                runningBottom = 0;
                            }
                            // Once the float's height is used up, all float state returns to zero.
                            if (runningBottom <= 0)
                            {
                                runningBottom = 0;
                                floatWidth = 0;
                                objPageMode = 0;
                            }
                        }
                        // the first line after a float gets the top margin of its block
                        if (lastLineInfo != null
                                && lastLineInfo.getFloatType() != 0
                                && bPendingLineBreak
                                && lineInfo.getFloatType() == 0)
                        {
                            // The style chain is walked up to the first BlockStyleNode with a
                            // margin reset, and its top margin is added to both the line's top
                            // spacing and its height; the walk ends at a node that is its own
                            // parent or has none.
                            StyleNode tempStyle = lineInfo.getStyle();
                            while (true)
                            {
                                if (tempStyle instanceof BlockStyleNode
                                        && (((BlockStyleNode) tempStyle).isMarginReset()))
                                {
                                    int topMargin = ((StyleSpan) tempStyle)
                                            .getTopMargin(getTextSettings());
                                    lineInfo.setTopSpacing(lineInfo.getTopSpacing() + topMargin);
                                    lineInfo.setHeight(topMargin
                                            + lineInfo.getHeight());
                                    break;
                                }
                                StyleNode parent = tempStyle.parent;
                                if (tempStyle == parent
                                        || parent == null)
                                {
                                    break;
                                }
                                // the parent node
                                tempStyle = parent;
                            }
                        }
                        // A line that does not fit when at least one line is already on the page
                        // is not added. endCursor still points at its start, so the next page
                        // begins with it, and control drops to the paragraph-end handling, which
                        // ends the page.
                        if (pageBottom < 0.0f && sectionIndex > 0)
                        {
                            List<LineInfo> pageList = page.getPages();
                            int pageListCnt = pageList.size();
                            int leftpadding = pageListCnt;
                            for (int i = 0; i < pageListCnt; i++)
                            {
                                leftpadding = !pageList.get(i).isFloating() ? leftpadding - 1 : leftpadding;
                            }
                            if (leftpadding > 1)
                            {
                                float remainPadding = lineInfo.getHeight() + pageBottom;
                            }
                            if (layoutMode == 1)
                            {
                            }
                            if (0.0F > 0.0F)
                            {
                                int all = 0;
                                for (int i = 0; i < pageListCnt; i++)
                                {
                                    LineInfo ln = pageList.get(i);
                                    if (ln.isFloating() && all < leftpadding - 1)
                                    {
                                        ln.setExtraSpacing(0.0F);
                                        ln.setHeight(ln.getHeight() + 0.0F);
                                        all++;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Float lines do not pay their space after here; it is part of
                            // runningBottom.
                            pageBottom = lineInfo.getFloatType() == 0 ? pageBottom - lineInfo.getSpaceAfter()
                                    : pageBottom;
                            // endCursor moves to the line's end and the line keeps its own copy of
                            // that position.
                            endCursor.setPosition(lineInfo.getEndElementIndex(), lineInfo.getEndCharIndex());
                            lineInfo.getEndCursor().setCursor(endCursor);
                            page.getPages().add(lineInfo);
                            // A line marked as page end sets pageBottom below zero, so the page
                            // stops right after it.
                            if (lineInfo.isPageEnd())
                            {
                                pageBottom = -1.0F;
                            }
                            // With room left the next line of the same paragraph is built;
                            // otherwise control falls through to the paragraph-end handling.
                            if (!(pageBottom < 0.0f))
                            {
                                lastLineInfo = lineInfo;
                                sectionIndex++;
                                continue;
                            }
                        }
                    }
                }
                // nextParagraph runs before the height test, so a cursor at a paragraph end moves
                // to the next paragraph even when the page is full. Only a non-empty next
                // paragraph with room left starts another pass of the outer loop.
                if (endCursor.isEndOfParagraph() && endCursor.nextParagraph()
                        && !endCursor.getParagraph().isEmpty() && pageBottom >= 0.0f)
                {
                    // continue with the next paragraph
                    lastLineInfo = lineInfo;
                    break;
                }
                // Empty paragraphs are skipped so the end cursor rests on one with content, or on
                // the last paragraph.
                while (endCursor.getParagraph().isEmpty()
                        && endCursor.nextParagraph())
                {
                }
                // The painter goes back to the default style so later callers do not inherit the
                // last line's style.
                styleContext.resetTextStyle();
                // Only pages that ask for it get their final line flagged as the last line; an
                // empty page is left as it is.
                if (page.needsLastLineMark())
                {
                    int size = page.getPages().size();
                    if (size > 0)
                    {
                        List<LineInfo> list = page.getPages();
                        size--;
                        list.get(size).setLastLine(true);
                    }
                }
                // This is the only way out of layoutElements; both loops are otherwise endless.
                return;
            }
        }
    }

    /**
     * Builds one line from (startOffset, spanOffset), measuring elements until maxX is passed or
     * maxOffset is reached. floatWidth is the float width beside the line. With a null page and
     * layingOut false (measuring), range nodes and page flags are left alone. It updates
     * pendingStyle, pendingIndent, lastStyle and the style context.
     */
    private LineInfo buildLine(PageLayout page, Paragraph paragraph,
            int startOffset, int spanOffset, int maxOffset,
            LineInfo lastLineInfo, boolean layingOut, float floatWidth)
    {
        // Used only for the space width that counted spaces add to the line width.
        ZLPaintContext context = styleContext.getPaintContext();
        LineInfo lineInfo = new LineInfo(paragraph, startOffset, spanOffset, styleContext.getTextStyle());
        // True only for a line that starts its paragraph. Only then are leading style and space
        // elements skipped, enclosing top margins added, and a first-line indent or a leading
        // floating image considered.
        boolean bTrackingStateChanges = startOffset == 0 && spanOffset == 0;
        StyleNode style = styleContext.getTextStyle();
        boolean bHanding = false;
        // Only during page layout: a line starting at the page's start cursor later adds the top
        // margins of all StyleSpan styles around it.
        if (layingOut)
        {
            // the line belongs to the start of the page
            bHanding = page.getStartCursor().compareTo(lineInfo.getStartCursor()) == 0;
            // Beside a float, a line also counts when the previous line began at the page start,
            // so the text next to a leading float gets the same margins.
            if (floatWidth > 0 && lastLineInfo != null && !bHanding)
            {
                bHanding = page.getStartCursor().compareTo(lastLineInfo.getStartCursor()) == 0;
            }
        }
        boolean floating = false;
        boolean bEndFloat = false;
        boolean bBreakLine = false;
        // Running element index; the leading skip and the measuring loop both advance it.
        int i = startOffset;
        if (bTrackingStateChanges)
        {
            // skip the styles, spaces and indent characters at the paragraph start
            while (true)
            {
                // The skip continues over style elements, spaces and TextWords whose first char is
                // one of the three listed characters, and stops at the first other element.
                ParagraphElement element = paragraph.getElement(i);
                if (!(styleContext.isStyleElement(element) || element == ParagraphElement.SPACE
                        || element instanceof TextWord && (((TextWord) element).getChar() == '\ue5e5'
                                || ((TextWord) element).getChar() == '\ue5f1'
                                || ((TextWord) element).getChar() == '\u3000')))
                {
                    break;
                }
                if (styleContext.isStyleElement(element))
                {
                    // Recorded before the element is applied; if the closed style was not a
                    // BlockStyleNode, the float-end search starts one level above the style after
                    // the pop.
                    boolean bIsHTMLBlockStyle = (styleContext.getTextStyle() instanceof BlockStyleNode);
                    styleContext.applyStyleElement(element);
                    if (layingOut && page != null)
                    {
                        if (element == ParagraphElement.STYLE_CLOSE)
                        {
                            // bEndFloat ends true only when no BlockStyleNode up the chain has the
                            // pending float type, i.e. the element just closed was that float's
                            // block.
                            if (pendingStyle != 0)
                            {
                                // check whether the pending float ends here
                                StyleNode tempStyle = styleContext.getTextStyle();
                                if (!bIsHTMLBlockStyle)
                                {
                                    tempStyle = tempStyle.parent;
                                }
                                while (true)
                                {
                                    if (tempStyle instanceof BlockStyleNode)
                                    {
                                        if (((BlockStyleNode) tempStyle).getModel().getFloatType() == pendingStyle)
                                        {
                                            bEndFloat = false;
                                            break;
                                        }
                                        bEndFloat = true;
                                    }
                                    else
                                    {
                                        bEndFloat = true;
                                    }
                                    StyleNode parent = tempStyle.parent;
                                    if (tempStyle == parent || parent == null)
                                    {
                                        break;
                                    }
                                    tempStyle = parent;
                                }
                            }
                            // The local chain pops and the last open range is closed at this
                            // element, as in layoutElements.
                            style = style.parent;
                            RangeNode range = null;
                            for (int i2 = page.getStyleNodes().size() - 1; i2 >= 0; i2--)
                            {
                                range = page.getStyleNodes().get(i2);
                                while (range.next != null)
                                {
                                    range = range.next;
                                }
                                if (!range.isClosed())
                                {
                                    range.close();
                                    range.end.setParagraph(paragraph);
                                    range.end.setPosition(i, 0);
                                    break;
                                }
                            }
                        }
                        else if (element instanceof TextElementRef && ((TextElementRef) element).model instanceof ParagraphStyleElement)
                        {
                            TextStyleElement htmlPage = ((TextElementRef) element).model;
                            // A block bringing a new float type makes it pending and asks for a
                            // line break, which the measuring loop cancels when the float starts
                            // the line.
                            if (htmlPage.getFloatType() != 0 && htmlPage.getFloatType() != pendingStyle)
                            {
                                pendingStyle = htmlPage.getFloatType();
                                bBreakLine = true;
                            }
                            // A block's clear type is copied onto the line; layoutPage and
                            // layoutElements use it to move the line below floats.
                            if (htmlPage.getClearType() != 0)
                            {
                                lineInfo.setClearType(htmlPage.getClearType());
                            }
                            // The range node is built and inserted in the same level-ordered way
                            // as in layoutElements.
                            RangeNode range = new RangeNode();
                            range.start.setParagraph(paragraph);
                            range.start.setPosition(i, 0);
                            TextStyleElement htmlPage1 = ((TextElementRef) element).model;
                            style = new BlockStyleNode(style,
                                    htmlPage1);
                            ((BlockStyleNode) style).resolve(getTextSettings());
                            style.setLeftEdge((float) (styleContext.getPaintContext()
                                    .getLeftMargin() + style.getLeftInset(getTextSettings())));
                            style.setRightEdge(styleContext.getPaintContext().getWidth()
                                    - styleContext.getPaintContext().getRightMargin()
                                    - style.getRightInset(getTextSettings()));
                            range.style = style;
                            range.model = htmlPage1;
                            int size = page.getStyleNodes().size();
                            if (size == 0)
                            {
                                page.getStyleNodes().add(range);
                            }
                            else
                            {
                                size--;
                                boolean isAdd = true;
                                while (size >= 0)
                                {
                                    RangeNode tmpRange = page.getStyleNodes().get(size);
                                    if (htmlPage1.getLevel() == tmpRange.getModel()
                                            .getLevel())
                                    {
                                        // get the end multi-level node
                                        while (tmpRange.next != null)
                                        {
                                            tmpRange = tmpRange.next;
                                        }
                                        if (tmpRange.isClosed())
                                        {
                                            RangeNode next = tmpRange.parent;
                                            tmpRange.next = range;
                                            range.previous = tmpRange;
                                            if (next != null && size > 0)
                                            {
                                                next = page.getStyleNodes().get(
                                                        size - 1);
                                                while (next.next != null)
                                                {
                                                    next = next.next;
                                                }
                                                if (next != null
                                                        && !next.isClosed())
                                                {
                                                    range.parent = next;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            tmpRange.style = style;
                                            tmpRange.model = htmlPage1;
                                        }
                                        isAdd = false;
                                        break;
                                    }
                                    else if (htmlPage1.getLevel() > tmpRange.getModel()
                                            .getLevel())
                                    {
                                        // get the end multi-level node
                                        while (tmpRange.next != null)
                                        {
                                            tmpRange = tmpRange.next;
                                        }
                                        if (tmpRange != null
                                                && !tmpRange.isClosed())
                                        {
                                            range.parent = tmpRange;
                                        }
                                        page.getStyleNodes().add(size + 1, range);
                                        isAdd = false;
                                        break;
                                    }
                                    size--;
                                }
                                if (isAdd && size >= 0)
                                {
                                    page.getStyleNodes().add(size, range);
                                }
                            }
                        }
                        else if (element instanceof StyleMarker)
                        {
                            StyleMarker styleMarker = (StyleMarker) element;
                            if (styleMarker.isStart)
                            {
                                // Kind 9 marks the line as floating, which the placement code in
                                // layoutPage and layoutElements treats as text beside a float.
                                if (styleMarker.kind == 9)
                                {
                                    floating = true;
                                }
                                StyleEntry entry = StyleManager.getInstance().getEntry(
                                        styleMarker.kind);
                                if (entry != null)
                                {
                                    if (ReaderSettings.defaultFontFamily.equals(ReaderSettings.fontFamily))
                                    {
                                        entry.textStyle.setFontFamily(StyleManager.getInstance().getBaseStyle().fontFamily.getValue());
                                    }
                                    else
                                    {
                                        entry.textStyle.setFontFamily(ReaderSettings.fontFamily);
                                    }
                                }
                                StyleData data = styleMarker instanceof LinkedStyleMarker ? ((LinkedStyleMarker) styleMarker).data
                                        : null;
                                if (entry != null)
                                    style = new InlineStyleNode(style, entry,
                                            data);
                                // Kind 39 sets the line's page-break flag.
                                if (styleMarker.kind == 39)
                                {
                                    lineInfo.setPageBreak(true);
                                }
                            }
                            else
                            {
                                style = style.parent;
                            }
                        }
                    }
                }
                // Only the first skipped element can start mid-run, so later elements start at
                // char 0.
                spanOffset = 0;
                i++;
                // A paragraph made only of skippable elements stops at maxOffset, and the line
                // then takes the empty-line path below.
                if (i == maxOffset)
                {
                    break;
                }
            }
            // The line starts after the skipped elements with the style they produced.
            lineInfo.setStyle(styleContext.getTextStyle());
            lineInfo.setStartElementIndex(i);
            lineInfo.setStartCharIndex(spanOffset);
        }
        // Page-start lines add the top margin of every StyleSpan on the chain, whatever its
        // margin-reset state.
        if (bHanding)
        {
            StyleNode tempStyle = lineInfo.getStyle();
            while (true)
            {
                if (tempStyle instanceof StyleSpan)
                {
                    int id = lineInfo.getTopSpacing();
                    lineInfo.setTopSpacing(((StyleSpan) tempStyle)
                            .getTopMargin(getTextSettings()) + id);
                }
                StyleNode parent = tempStyle.parent;
                if (tempStyle == parent || parent == null)
                {
                    break;
                }
                // the parent node
                tempStyle = parent;
            }
        }
        else if (bTrackingStateChanges)
        {
            // A paragraph start adds the top margins of enclosing blocks up to a margin reset.
            // rangeId keeps the range id of the outermost block that was visited.
            StyleNode tempStyle = lineInfo.getStyle();
            int rangeId = 0;
            while (true)
            {
                // Paragraph-start lines add BlockStyleNode top margins from the innermost block
                // outward and stop at the first block with a margin reset.
                if (tempStyle instanceof BlockStyleNode)
                {
                    if (((BlockStyleNode) tempStyle).isMarginReset())
                    {
                        break;
                    }
                    int id = lineInfo.getTopSpacing();
                    lineInfo.setTopSpacing(((StyleSpan) tempStyle)
                            .getTopMargin(getTextSettings()) + id);
                    // Overwritten at each block visited, so it ends as the outermost block's range
                    // id.
                    rangeId = ((BlockStyleNode) tempStyle).getRangeId();
                }
                StyleNode parent = tempStyle.parent;
                if (tempStyle == parent || parent == null)
                {
                    break;
                }
                // the parent node
                tempStyle = parent;
            }
            // collapse the margins of adjacent blocks
            if (lineInfo.getTopSpacing() > 0 && page != null && rangeId > 0)
            {
                // The range node for that id is looked up; collapsing starts from it and may move
                // to its parents.
                RangeNode node = page.getStyleNodes().getRightNode(
                        rangeId);
                int padddingWidth;
                while (true)
                {
                    if (node != null)
                    {
                        // A float sibling right before the node is skipped once, so margins
                        // collapse against the block before the float.
                        RangeNode left = node.previous;
                        if (left != null
                                && left.model != null
                                && left.model.getFloatType() != 0)
                        {
                            left = left.previous;
                        }
                        // Siblings under the same parent collapse as computed here, and the result
                        // is added to the top spacing. Examples: margin-after 20 and margin-before
                        // 30 give -20; -10 and 30 give 10; -10 and -5 give 15.
                        if (left != null && left.parent == node.parent)
                        {
                            int leftWidth = left.style.getMarginAfter();
                            int rightWidth = node.style.getMarginBefore();
                            if (leftWidth < 0)
                            {
                                if (rightWidth < 0)
                                {
                                    padddingWidth = -(leftWidth + rightWidth);
                                }
                                else
                                {
                                    padddingWidth = -leftWidth;
                                }
                            }
                            else if (rightWidth < 0)
                            {
                                padddingWidth = -rightWidth;
                            }
                            else
                            {
                                padddingWidth = -Math.min(leftWidth, rightWidth);
                            }
                            break;
                        }
                        // With no matching sibling the search moves to the parent. A parent whose
                        // model has position type 1 ends it with no change, and so does a missing
                        // parent.
                        RangeNode parent = node.parent;
                        if (parent != node)
                        {
                            if (parent != null
                                    && parent.getModel() != null
                                    && parent.getModel().getPositionType() == 1)
                            {
                                padddingWidth = 0;
                                break;
                            }
                            // move to parent node
                            node = parent;
                            continue;
                        }
                    }
                    padddingWidth = 0;
                    break;
                }
                lineInfo.setTopSpacing(padddingWidth + lineInfo.getTopSpacing());
            }
        }
        // Style in effect after the leading elements; the measuring loop later replaces it with
        // the style at the last commit.
        StyleNode lineStyle = styleContext.getTextStyle();
        float maxX;
        // A line inside a pending float is measured against the float's own width: the style's
        // explicit width, or the page width minus the right indent. Example: page 1000 and right
        // indent 20 give 980.
        if (pendingStyle != 0)
        {
            maxX = lineStyle.getWidth() > 0 ? (float) lineStyle.getWidth()
                    : getPageWidth() - lineStyle.getRightIndent(getTextSettings());
        }
        else
        {
            // A clearing line ignores any float beside it and gets the full width.
            if (lineInfo.getClearType() != 0)
            {
                floatWidth = 0.0f;
            }
            lineInfo.setFloatWidth(floatWidth);
            if (floatWidth > 0)
            {
                // Beside a float: page width 1000 and float width 300 give 700. An explicit style
                // width of 500 with a parent left indent of 40 gives 500 + 40 - 300 = 240.
                maxX = lineStyle.getWidth() > 0
                        ? lineStyle.getWidth() + lineStyle.parent.getLeftIndent(getTextSettings()) - floatWidth
                        : getPageWidth() - floatWidth;
            }
            else
            {
                // Without a float the width is the style's explicit width plus its left indent, or
                // the page width minus the right indent.
                maxX = lineStyle.getWidth() > 0
                        ? lineStyle.getWidth() + lineStyle.getLeftIndent(getTextSettings()) - floatWidth
                        : getPageWidth() - lineStyle.getRightIndent(getTextSettings()) - floatWidth;
            }
        }
        if (floating)
        {
            lineInfo.setFloating(true);
        }
        // Both indents come from the line's style; the first-line indent may be added to the left
        // one below.
        lineInfo.setLeftIndent(lineStyle.getLeftIndent(getTextSettings()));
        lineInfo.setRightIndent(lineStyle.getRightIndent(getTextSettings()));
        if (bTrackingStateChanges)
        {
            final ParagraphElement element = paragraph.getElement(
                    lineInfo.getStartElementIndex());
            if ((element instanceof ImageElement))
            {
                // an image at the paragraph start may float
                pendingStyle = ((ImageElement) element).getFloatType();
                // An image at the paragraph start sets the pending float from its own float type;
                // type 0 leaves the line an ordinary one.
                lineInfo.setFloatType(pendingStyle);
                if (pendingStyle != 0)
                {
                    // Float width for an image: its style width or measured width, plus the indent
                    // and spacing on its side. Example: a 300-pixel image with left indent 0 and
                    // left spacing 12 floats 312 pixels wide.
                    if (lineInfo.getFloatType() == 1)
                    {
                        pendingIndent = (lineStyle.getWidth() > 0 ? lineStyle.getWidth() + lineInfo.getLeftIndent()
                                : styleContext.getElementWidth(element, 0) + lineInfo.getLeftIndent())
                                + lineStyle.getLeftSpacing();
                    }
                    else
                    {
                        pendingIndent = (lineStyle.getWidth() > 0 ? lineStyle.getWidth() + lineInfo.getRightIndent()
                                : styleContext.getElementWidth(element, 0) + lineInfo.getRightIndent())
                                + lineStyle.getRightSpacing();
                    }
                    lineInfo.setFloatWidth(pendingIndent);
                }
            }
            else
            {
                // The first-line indent applies only when no float is pending, so text inside a
                // float does not get it.
                if (pendingStyle == 0)
                {
                    // Use indent provided by style
                    lineInfo.setFirstLineIndent(lineStyle.getFirstLineIndent(getTextSettings()));
                    lineInfo.setLeftIndent(lineInfo.getLeftIndent()
                            + lineInfo.getFirstLineIndent());
                }
            }
        }
        // An indent that leaves under 20 pixels of room is reduced to three quarters of maxX with
        // integer division. Example: maxX 700 and indent 690 give 525.
        if (lineInfo.getLeftIndent() > maxX - 20.0F)
        {
            lineInfo.setLeftIndent((int) maxX * 3 / 4);
        }
        // The line width starts at the left indent, so every width layoutLine aligns includes that
        // indent.
        lineInfo.setWidth((float) lineInfo.getLeftIndent());
        // A start at maxOffset means nothing is left to measure, and the line takes the empty-line
        // path at the end.
        if (lineInfo.getStartElementIndex() != maxOffset)
        {
            // Metrics of the last committed element; each new element is compared with them.
            float lineWidth = lineInfo.getWidth();
            float lineHeight = lineInfo.getHeight();
            float lineDescent = lineInfo.getDescent();
            float textHeight = lineInfo.getTextHeight();
            // The breaker is reset for this paragraph, line and width limit before the first
            // advanceWidth call.
            getWordBreaker().reset(paragraph, lineInfo, styleContext, maxX);
            boolean afterContent = false;
            boolean bJustfiy = false;
            int spaceCount = 0;
            float justfiyWidth = 0;
            boolean bHasContent = false;
            // One pass per element. The loop ends at a commit that breaks the line, at a float
            // start or end, at a page-break marker or at maxOffset.
            while (true)
            {
                ParagraphElement nextElement = paragraph.getElement(i);
                // advanceWidth returns the running width including element i.
                lineWidth = getWordBreaker().advanceWidth(i, lineWidth);
                // calculate the size of the new element
                float w2 = styleContext.getElementHeight(nextElement);
                float w;
                if (nextElement instanceof TextWord)
                {
                    w = w2 - styleContext.getElementLeading(nextElement);
                    if (!(textHeight < w))
                    {
                        w = textHeight;
                    }
                }
                else
                {
                    w = textHeight;
                }
                if (lineHeight < w2)
                {
                    // A full-screen element marks the line as a full page as wide as the screen.
                    // It sets loaded on the page being laid out; measuring (no page) leaves it.
                    if (nextElement instanceof ImageElement && ((ImageElement) nextElement).fullScreen)
                    {
                        // A full-screen image makes the line a full page as wide as the screen and
                        // keeps the larger of the running height and descent.
                        lineInfo.setHasContent(true);
                        lineInfo.setWidth((float) styleContext.viewport.getScreenWidth());
                        if (lineInfo.getHeight() < lineHeight)
                        {
                            lineInfo.setHeight(lineHeight);
                        }
                        if (lineInfo.getDescent() < lineDescent)
                        {
                            lineInfo.setDescent(lineDescent);
                        }
                        lineInfo.setFullPage(true);
                        if (page != null)
                        {
                            page.setLoaded(true);
                        }
                    }
                    if (nextElement instanceof ImageElement)
                    {
                    }
                }
                else
                {
                    // A shorter element keeps the line height, which makes w2 the running maximum.
                    w2 = lineHeight;
                }
                // Descent is also kept as a running maximum.
                float descent = styleContext.getElementDescent(nextElement);
                if (!(lineDescent < descent))
                {
                    descent = lineDescent;
                }
                // Only a space after a word or image counts. Its context space width is added on
                // top of what advanceWidth returned, and justfiyWidth keeps it so a trailing space
                // can be taken off.
                if (nextElement == ParagraphElement.SPACE)
                {
                    if (afterContent)
                    {
                        // only spaces after words are counted
                        spaceCount++;
                        justfiyWidth = context.getSpaceWidth();
                        afterContent = false;
                        lineWidth += justfiyWidth;
                    }
                }
                else if (nextElement instanceof TextWord)
                {
                    // Text marks the line as holding text and makes the next space countable.
                    lineInfo.setHasText(true);
                    bHasContent = true;
                    afterContent = true;
                }
                else if (styleContext.isStyleElement(nextElement))
                {
                    // Style elements are applied while measuring so later widths use the new
                    // style; page ranges change only during page layout.
                    boolean bIsHTMLBlockStyle = (styleContext.getTextStyle() instanceof BlockStyleNode);
                    styleContext.applyStyleElement(nextElement);
                    if (layingOut && page != null)
                    {
                        // Closing while a float is pending runs the same ancestor search as in the
                        // leading skip to decide whether the float ends here.
                        if (nextElement == ParagraphElement.STYLE_CLOSE)
                        {
                            if (pendingStyle != 0)
                            {
                                // check whether the pending float ends here
                                StyleNode tempStyle = styleContext.getTextStyle();
                                if (!bIsHTMLBlockStyle)
                                {
                                    tempStyle = tempStyle.parent;
                                }
                                while (true)
                                {
                                    if (tempStyle instanceof BlockStyleNode)
                                    {
                                        if (((BlockStyleNode) tempStyle).getModel().getFloatType() == pendingStyle)
                                        {
                                            bEndFloat = false;
                                            break;
                                        }
                                        bEndFloat = true;
                                    }
                                    else
                                    {
                                        bEndFloat = true;
                                    }
                                    StyleNode parent = tempStyle.parent;
                                    if (tempStyle == parent || parent == null)
                                    {
                                        break;
                                    }
                                    tempStyle = parent;
                                }
                            }
                            style = style.parent;
                            RangeNode range = null;
                            for (int i2 = page.getStyleNodes().size() - 1; i2 >= 0; i2--)
                            {
                                range = page.getStyleNodes().get(i2);
                                while (range.next != null)
                                {
                                    range = range.next;
                                }
                                if (!range.isClosed())
                                {
                                    range.close();
                                    range.end.setParagraph(paragraph);
                                    range.end.setPosition(i, 0);
                                    break;
                                }
                            }
                        }
                        else if (nextElement instanceof TextElementRef && ((TextElementRef) nextElement).model instanceof ParagraphStyleElement)
                        {
                            // A new float type met mid-line makes it pending and ends the current
                            // line before the float's content.
                            TextStyleElement htmlPage = ((TextElementRef) nextElement).model;
                            if (htmlPage.getFloatType() != 0 && htmlPage.getFloatType() != pendingStyle)
                            {
                                pendingStyle = htmlPage.getFloatType();
                                bBreakLine = true;
                            }
                            // Same level-ordered range insertion as in layoutElements; this copy
                            // does not set the style's left and right edges.
                            RangeNode range = new RangeNode();
                            range.start.setParagraph(paragraph);
                            range.start.setPosition(i, 0);
                            TextStyleElement htmlPage1 = ((TextElementRef) nextElement).model;
                            style = new BlockStyleNode(style,
                                    htmlPage1);
                            ((BlockStyleNode) style).resolve(getTextSettings());
                            range.style = style;
                            range.model = htmlPage1;
                            int size = page.getStyleNodes().size();
                            if (size == 0)
                            {
                                page.getStyleNodes().add(range);
                            }
                            else
                            {
                                size--;
                                boolean isAdd = true;
                                while (size >= 0)
                                {
                                    RangeNode tmpRange = page.getStyleNodes().get(size);
                                    if (htmlPage1.getLevel() == tmpRange.getModel()
                                            .getLevel())
                                    {
                                        // get the end multi-level node
                                        while (tmpRange.next != null)
                                        {
                                            tmpRange = tmpRange.next;
                                        }
                                        if (tmpRange.isClosed())
                                        {
                                            RangeNode next = tmpRange.parent;
                                            tmpRange.next = range;
                                            range.previous = tmpRange;
                                            if (next != null && size > 0)
                                            {
                                                next = page.getStyleNodes().get(
                                                        size - 1);
                                                while (next.next != null)
                                                {
                                                    next = next.next;
                                                }
                                                if (next != null
                                                        && !next.isClosed())
                                                {
                                                    range.parent = next;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            tmpRange.style = style;
                                            tmpRange.model = htmlPage1;
                                        }
                                        isAdd = false;
                                        break;
                                    }
                                    else if (htmlPage1.getLevel() > tmpRange.getModel()
                                            .getLevel())
                                    {
                                        // get the end multi-level node
                                        while (tmpRange.next != null)
                                        {
                                            tmpRange = tmpRange.next;
                                        }
                                        if (tmpRange != null
                                                && !tmpRange.isClosed())
                                        {
                                            range.parent = tmpRange;
                                        }
                                        page.getStyleNodes().add(size + 1, range);
                                        isAdd = false;
                                        break;
                                    }
                                    size--;
                                }
                                if (isAdd && size >= 0)
                                {
                                    page.getStyleNodes().add(size, range);
                                }
                            }
                        }
                        else if (nextElement instanceof StyleMarker)
                        {
                            // Inline style markers update the local chain the same way as in the
                            // leading skip, without the floating and page-break flags.
                            StyleMarker styleMarker = (StyleMarker) nextElement;
                            if (styleMarker.isStart)
                            {
                                StyleEntry entry = StyleManager.getInstance().getEntry(
                                        styleMarker.kind);
                                if (entry != null)
                                {
                                    if (ReaderSettings.defaultFontFamily.equals(ReaderSettings.fontFamily))
                                    {
                                        entry.textStyle.setFontFamily(StyleManager.getInstance().getBaseStyle().fontFamily.getValue());
                                    }
                                    else
                                    {
                                        entry.textStyle.setFontFamily(ReaderSettings.fontFamily);
                                    }
                                }
                                StyleData data = styleMarker instanceof LinkedStyleMarker ? ((LinkedStyleMarker) styleMarker).data
                                        : null;
                                if (entry != null)
                                    style = new InlineStyleNode(style, entry,
                                            data);
                            }
                            else
                            {
                                style = style.parent;
                            }
                        }
                    }
                    // Counted so layoutLine leaves style elements out of the justification gaps.
                    lineInfo.setControlCount(lineInfo.getControlCount() + 1);
                }
                else if (nextElement instanceof ImageElement)
                {
                    // An image counts as content, and its space after it can be counted.
                    afterContent = true;
                    bHasContent = true;
                    ImageElement image = (ImageElement) nextElement;
                    // An image aligned to both edges resets the running width to 0.
                    if (image.isAlignedLeftEdge() && image.isAlignedRightEdge())
                    {
                        bHasContent = true;
                        afterContent = true;
                        lineWidth = 0.0F;
                    }
                }
                if (lineInfo.getStartElementIndex() == i)
                {
                    // a float starting with the line does not break it
                    bBreakLine = false;
                    // The style at the line's first element; float widths computed below read its
                    // explicit width and spacing.
                    lastStyle = styleContext.getTextStyle();
                }
                paragraph.getElement(lineInfo.getStartElementIndex());
                // The float-opening element stays on this line (end index i + 1), so the next line
                // starts inside the float and is measured against its width.
                if (bBreakLine)
                {
                    // a new float starts: end the line before it
                    lineInfo.setEndElementIndex(i + 1);
                    lineStyle = styleContext.getTextStyle();
                    lastStyle = styleContext.getTextStyle();
                    break;
                }
                // The float's own line ends after the closing element and keeps the metrics of its
                // last commit.
                if (bEndFloat)
                {
                    // the pending float ends here
                    lineInfo.setEndElementIndex(i + 1);
                    lineStyle = styleContext.getTextStyle();
                    // Example for float type 1: a style width of 0, committed width 260 and left
                    // spacing 12 give a float width of 272.
                    lineInfo.setFloatType(pendingStyle);
                    if (lineInfo.getFloatType() == 1)
                    {
                        pendingIndent = (lastStyle.getWidth() > 0 ? lastStyle.getWidth() + lineInfo.getLeftIndent()
                                : lineInfo.getWidth()) + lastStyle.getLeftSpacing();
                    }
                    else
                    {
                        pendingIndent = (lastStyle.getWidth() > 0 ? lastStyle.getWidth() + lineInfo.getRightIndent()
                                : lineInfo.getWidth() - lineInfo.getLeftIndent() + lineInfo.getRightIndent())
                                + lastStyle.getRightSpacing();
                    }
                    lineInfo.setFloatWidth(pendingIndent);
                    lineInfo.setEndOfParagraph(false);
                    pendingStyle = 0;
                    pendingIndent = 0;
                    lastStyle = null;
                    break;
                }
                // A page-break marker ends the line after itself, and the line is not marked as
                // ending its paragraph.
                if (nextElement instanceof StyleMarker && ((StyleMarker) nextElement).kind == 39)
                {
                    lineInfo.setEndElementIndex(i + 1);
                    lineStyle = styleContext.getTextStyle();
                    lineInfo.setEndOfParagraph(false);
                    break;
                }
                boolean bSentinel = false;
                // A break is taken only when the width passes maxX after something has been
                // committed, and the line is neither a page end nor unbreakable; a first element
                // wider than the line stays on it.
                if (lineWidth > maxX && lineInfo.getEndElementIndex() != startOffset
                        && !lineInfo.isPageEnd() && !lineInfo.isUnbreakable())
                {
                    bSentinel = true;
                    // A forced break is recorded only without an explicit style width and when the
                    // line does not start with a ImageElement.
                    if (styleContext.getTextStyle().getWidth() <= 0
                            && !(paragraph.getElement(lineInfo.getStartElementIndex()) instanceof ImageElement))
                    {
                        lineInfo.setForcedBreak(true);
                    }
                    // If the breaker finds a break point, the width and index rewind to it.
                    // Otherwise the line ends after element i.
                    if (getWordBreaker().layoutLine(lineWidth, i))
                    {
                        // move back to the break point
                        lineWidth = getWordBreaker().getCurrentX();
                        // One before the breaker's index, so after i++ the committed end index
                        // equals the breaker's index.
                        final int tmp = getWordBreaker().getIndex() - 1;
                        i = tmp;
                        nextElement = paragraph.getElement(tmp);
                        bSentinel = true;
                    }
                }
                // From here on i is the index of the element after the one just measured.
                i++;
                // Line metrics are committed at the end of the range, or unless a TextWord follows
                // a non-TextWord or an inline ImageElement follows. The float and page-break exits
                // above set only the end index, so they keep the metrics of the last commit.
                boolean bUpdateLine = i == maxOffset;
                if (!bUpdateLine)
                {
                    // text following a non-text element stays in the same run
                    ParagraphElement following = paragraph.getElement(i);
                    bUpdateLine = !(following instanceof TextWord && !(nextElement instanceof TextWord)
                            || following instanceof ImageElement && ((ImageElement) following).inline);
                }
                // A commit copies float data, width, height, descent, text height, end index and
                // space count into the line. A break forces one even inside a run.
                if (bUpdateLine || bSentinel)
                {
                    // The float type is copied at every commit, so lines measured while a float is
                    // pending come out as float lines with a fresh float width.
                    lineInfo.setFloatType(pendingStyle);
                    if (lineInfo.getFloatType() != 0)
                    {
                        if (lineInfo.getFloatType() == 1)
                        {
                            pendingIndent = (lastStyle.getWidth() > 0 ? lastStyle.getWidth() + lineInfo.getLeftIndent()
                                    : lineInfo.getWidth()) + lastStyle.getLeftSpacing();
                        }
                        else
                        {
                            pendingIndent = (lastStyle.getWidth() > 0 ? lastStyle.getWidth() + lineInfo.getRightIndent()
                                    : lineInfo.getWidth() - lineInfo.getLeftIndent() + lineInfo.getRightIndent())
                                    + lastStyle.getRightSpacing();
                        }
                        lineInfo.setFloatWidth(pendingIndent);
                        lineInfo.setEndOfParagraph(false);
                    }
                    lineInfo.setHasContent(bHasContent);
                    // Elements measured after the last commit never reach the LineInfo, because
                    // only a commit stores width and metrics.
                    lineInfo.setWidth(lineWidth);
                    if (lineInfo.getHeight() < w2)
                    {
                        lineInfo.setHeight(w2);
                    }
                    if (lineInfo.getDescent() < descent)
                    {
                        lineInfo.setDescent(descent);
                    }
                    if (lineInfo.getTextHeight() < w)
                    {
                        lineInfo.setTextHeight(w);
                    }
                    // The next line starts at the first element not committed here.
                    lineInfo.setEndElementIndex(i);
                    lineInfo.setEndCharIndex(0);
                    lineInfo.setSpaceCount(spaceCount);
                    lineStyle = styleContext.getTextStyle();
                    // a trailing space is not counted
                    bJustfiy = !afterContent && spaceCount > 0;
                }
                // The line is finished at a break or at the end of the range; otherwise this
                // element's maxima become the baseline for the next.
                if (bSentinel || i == maxOffset)
                {
                    break;
                }
                // The next element is compared with this element's maxima, so each commit stores
                // the largest values seen.
                textHeight = w;
                lineDescent = descent;
                lineHeight = w2;
            }
            // A counted trailing space is removed. Example: width 640 with a 12-pixel trailing
            // space becomes 628, and the space count drops by one.
            if (bJustfiy)
            {
                lineInfo.setWidth(lineInfo.getWidth() - justfiyWidth);
                lineInfo.setSpaceCount(lineInfo.getSpaceCount() - 1);
            }
            // restore Style
            styleContext.setTextStyle(lineStyle);
            // Paragraph-start and page-start lines add their top spacing to their height.
            if (bTrackingStateChanges || bHanding)
            {
                lineInfo.setHeight(lineInfo.getHeight()
                        + lineInfo.getTopSpacing());
                // The height is capped at the page height, so even a line with large margins can
                // fit on an empty page.
                lineInfo.setHeight(Math.min(lineInfo.getHeight(), getPageHeight()));
            }
            if (lineInfo.isEndOfParagraph())
            {
                // add the space after the closed blocks
                boolean noParagraphSpacing = false;
                if (page != null)
                {
                    // Only during page layout: the nearest BlockStyleNode around the line gives
                    // the range whose closing adds space after.
                    int rangeId = 0;
                    StyleNode outStyle = lineInfo.getStyle();
                    // The walk stops at a BlockStyleNode, at a node that is its own parent, or at
                    // the root.
                    while (!(outStyle instanceof BlockStyleNode))
                    {
                        StyleNode astyle = outStyle.parent;
                        if (outStyle == astyle)
                        {
                            break;
                        }
                        if (astyle == null)
                        {
                            break;
                        }
                        outStyle = astyle;
                    }
                    if (outStyle instanceof BlockStyleNode)
                    {
                        rangeId = ((BlockStyleNode) outStyle).getRangeId();
                    }
                    if (rangeId != 0)
                    {
                        // A closed range adds its style's space after; each closed parent up the
                        // chain adds its own, and flag 6 on any of them suppresses the paragraph
                        // spacing.
                        RangeNode node = page.getStyleNodes().getRightNode(rangeId);
                        if (node != null && node.isClosed() == true)
                        {
                            lineInfo.setSpaceAfter((float) node.style.getSpaceAfter(styleContext.getMetrics()));
                            noParagraphSpacing = node.style.hasFlag(6);
                        }
                        while (node != null && node.parent != null && node.parent.isClosed())
                        {
                            lineInfo.setSpaceAfter(lineInfo.getSpaceAfter()
                                    + node.parent.style.getSpaceAfter(getTextSettings()));
                            if (node.parent.style.hasFlag(6))
                            {
                                noParagraphSpacing = true;
                            }
                            RangeNode rnext = node.parent;
                            if (node == rnext)
                            {
                                break;
                            }
                            else
                            {
                                node = rnext;
                            }
                        }
                    }
                }
                // Paragraph spacing from the paint context is added after every paragraph end
                // unless a closing block suppressed it.
                if (!noParagraphSpacing)
                {
                    lineInfo.setSpaceAfter(lineInfo.getSpaceAfter()
                            + styleContext.getPaintContext().getParagraphSpacing());
                }
            }
            return lineInfo;
        }
        // Line contains no words but is a break...
        lineInfo.setEndElementIndex(lineInfo.getStartElementIndex());
        lineInfo.setEndCharIndex(lineInfo.getStartCharIndex());
        // Clear the pending style
        if (!lineInfo.isFloating())
        {
            // An empty line that is not floating also ends any pending float.
            lineInfo.setFloatType((byte) 0);
            pendingStyle = 0;
            pendingIndent = 0;
        }
        // A blank line with no height gets the default line height, so it still takes vertical
        // space.
        if (lineInfo.isBlank() && lineInfo.getHeight() == 0)
        {
            lineInfo.setHeight(styleContext.getDefaultLineHeight());
        }
        return lineInfo;
    }

    /**
     * Moves the cursor forward within its paragraph, line by line, until the pixel budget is used
     * up or the paragraph ends. Float lines cost nothing but narrow the following lines, and a
     * budget of zero or less moves nothing.
     */
    private void advanceBy(ParagraphCursor currentPosition, int direction, float pixels)
    {
        Paragraph p = currentPosition.getParagraph();
        if (p != null)
        {
            int paraLength = p.getElementCount();
            // The painter's style is brought to the cursor before measuring, as in layoutElements.
            styleContext.resetTextStyle();
            styleContext.applyStyles(p, 0, currentPosition.getElementIndex());
            float floatHeight = 0;
            float floatWidth = 0;
            LineInfo currentLineInfo = null;
            // A line can overshoot the budget, so the cursor may end a little past the requested
            // distance.
            while ((!currentPosition.isEndOfParagraph()) && (pixels > 0))
            {
                currentLineInfo = buildLine(null, p,
                        currentPosition.getElementIndex(), currentPosition.getCharIndex(),
                        paraLength, currentLineInfo, false, floatWidth);
                currentPosition.setPosition(currentLineInfo.getEndElementIndex(),
                        currentLineInfo.getEndCharIndex());
                // Float lines pass their width to the next lines and restart the float height;
                // here the float width is the line's width, not its float width.
                if (currentLineInfo.getFloatType() != 0)
                {
                    floatWidth = currentLineInfo.getWidth();
                    floatHeight = currentLineInfo.getHeight();
                    continue;
                }
                // The budget is charged per line through lineExtent, and the float state ends once
                // the text beside it reaches the float's height.
                pixels -= lineExtent(currentLineInfo, direction);
                floatHeight -= currentLineInfo.getHeight();
                if (floatHeight <= 0)
                {
                    floatHeight = 0;
                    floatWidth = 0;
                }
            }
        }
    }

    /**
     * Finds the position that lies the given measure before the cursor. It subtracts the height of
     * text before the cursor in its own paragraph, then of whole earlier paragraphs, and finally
     * advances into the paragraph where the budget went negative.
     */
    public ParagraphCursor computeNextPosition(ParagraphCursor cursor,
            int direction, float pixels)
    {
        // A copy is moved so the caller's cursor is unchanged.
        ParagraphCursor result = new ParagraphCursor(cursor);
        // Remaining budget after the text from the cursor's paragraph start up to the cursor.
        float xCoord = pixels - measureHeight(result, true, direction);
        // True when the cursor sits inside its paragraph; it is also set once a non-empty earlier
        // paragraph has been passed.
        boolean wasEmptyParagraph = !result.isStartOfParagraph();
        result.moveToParagraphStart();
        // The walk stops when the budget goes negative, when there is no earlier paragraph, or
        // when wasEmptyParagraph is true and the paragraph is empty.
        while ((xCoord >= 0) && ((!wasEmptyParagraph)
                || (!result.getParagraph().isEmpty())))
        {
            if (!result.previousParagraph())
            {
                break;
            }
            // Passing a non-empty paragraph sets the flag, after which an empty paragraph ends the
            // walk.
            if (!result.getParagraph().isEmpty())
            {
                wasEmptyParagraph = true;
            }
            // Whole-paragraph height, measured from its first element.
            float h = measureHeight(result, false, direction);
            // With budget still left, the paragraph's height is subtracted and the walk continues.
            if (xCoord != 0f)
            {
                xCoord -= h;
                continue;
            }
            // When the budget is exactly 0, a paragraph with height does not fit, so the result
            // steps forward again and stays at its start.
            if (h != 0)
            {
                result.nextParagraph();
                break;
            }
            xCoord -= h;
        }
        // Example: budget 1000, 300 before the cursor, then earlier paragraphs of 500 and 400 give
        // 700, 200 and -200. The result is at the start of the 400 paragraph and advances 200
        // pixels into it.
        advanceBy(result, direction, -xCoord);
        // With direction 0, a walk that ends back at the cursor has made no progress.
        if (direction == 0)
        {
            boolean lDone = result.isSamePosition(cursor);
            if (!lDone)
            {
                // An end-of-paragraph result and a cursor at the start of the next paragraph are
                // the same place.
                if ((result.isEndOfParagraph() && cursor.isStartOfParagraph()))
                {
                    result.nextParagraph();
                    lDone = result.isSamePosition(cursor);
                }
            }
            if (lDone)
            {
                // The retry uses direction 1 with a budget of 1, where lineExtent counts 1 per
                // floating line and 0 otherwise; only direction 0 retries, so it goes no deeper.
                result.setCursor(computeNextPosition(cursor, 1, 1.00f));
            }
        }
        return result;
    }

    /**
     * Sums lineExtent over the lines of the cursor's paragraph, either up to the cursor or over
     * all of it. A cursor with no paragraph measures 0.
     */
    private float measureHeight(ParagraphCursor cursor, boolean bIsStartPoint,
            int direction)
    {
        Paragraph p = cursor.getParagraph();
        if (p == null)
        {
            return 0;
        }
        int plen = 0;
        // At the start point the cursor's element index limits measuring, so the last line is cut
        // at the cursor.
        if (bIsStartPoint)
        {
            plen = cursor.getElementIndex();
        }
        else
        {
            plen = p.getElementCount();
        }
        styleContext.resetTextStyle();
        float extent = 0;
        int idx = 0;
        int spaceElements = 0;
        LineInfo lineInfo = null;
        float floatHeight = 0;
        float floatWidth = 0;
        // Float lines are not counted, but they narrow the following lines until their height is
        // used up, as in advanceBy.
        while (idx != plen)
        {
            lineInfo = buildLine(null, p, idx, spaceElements,
                    plen, lineInfo, false, floatWidth);
            idx = lineInfo.getEndElementIndex();
            spaceElements = lineInfo.getEndCharIndex();
            // Each line starts where the previous ended, char index included; the page is null and
            // layingOut false, so page ranges stay untouched.
            if (lineInfo.getFloatType() != 0)
            {
                floatWidth = lineInfo.getWidth();
                floatHeight = lineInfo.getHeight();
            }
            else
            {
                extent += lineExtent(lineInfo, direction);
                floatHeight -= lineInfo.getHeight();
                if (floatHeight <= 0f)
                {
                    floatHeight = 0;
                    floatWidth = 0;
                }
            }
        }
        return extent;
    }

    /**
     * Direction 0 measures a line as its height plus space after, e.g. 40 and 8 give 48. Any other
     * direction counts 1 for a floating line and 0 otherwise.
     */
    private float lineExtent(LineInfo line, int direction)
    {
        return (direction == 0) ?
                (line.getHeight()
                        + (line.getSpaceAfter()))
                : (line.isFloating() ? 1 : 0);
    }

    /**
     * Text area height from the viewport; both the page budget and the per-line height cap use it.
     */
    private int getPageHeight()
    {
        return styleContext.viewport.getTextHeight();
    }

    /**
     * Text area width from the viewport, the basis of every line's width limit.
     */
    private int getPageWidth()
    {
        return styleContext.viewport.getTextWidth();
    }

    /**
     * Read only when placing full-screen images, so it must be set before layoutPage to take
     * effect.
     */
    public void setLayoutMode(int layoutMode)
    {
       this.layoutMode = layoutMode;
    }
    
    /**
     * Metrics from the painter, used for every inset, indent, margin and spacing lookup, so it
     * needs setStyleContext first.
     */
    public LayoutMetrics getTextSettings()
    {
        return styleContext.getMetrics();
    }
    
    /**
     * Style at the first element of the line being built. The float widths computed in buildLine
     * read it, and it is set to null when a float ends.
     */
    StyleNode lastStyle = null;
}
