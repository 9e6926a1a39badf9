/*
 * Lays out a parsed chapter's text as PageLine objects and, when a height limit is given, groups
 * those lines into page ranges. layoutTextFull walks the text one character at a time, with
 * LineBreaker and CharWidthMeasurer supplying widths. A line ends at a break character or when the
 * next character would overflow the width, and createElement appends it to the ParseState. Heights
 * from TextMetrics add up until no default-height line fits, which closes the current IndexRange
 * in parseState.segments. realignLine can later re-split those ranges from a given line, using
 * parseStart as the height limit.
 */
package com.qq.reader.readengine.layout;

import android.text.TextPaint;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.bookchapter.LocalMarkManager;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.EndPageCommentLine;
import com.qq.reader.readengine.kernel.line.builder.PageElementManager;
import com.qq.reader.readengine.kernel.paged.IndexRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextLayout {
    public static final char[] closingQuotes = {8221, 8217};
    public static final char[] ideographicStops = {12290, 12289, 37};
    public static final char[] leadInPunctuation = {8220, 65288, 12298, 8216, 12304, 40};
    public static final char[] lineEndPunctuation = {12290, 65292, ',', '.', 65281, '!', 65311, '?', 12289, 8221, 12299, 65289, 65306, 8230, 65307, ';', 8217, 12305, '%'};
    public static final char[] lineStartForbidden = {65292, 65281, '!', ',', '.', 65311, '?', 12299, 65289, 65306, 65307, ';', 12305};
    /**
     * normalizeChar only checks the keys of this map; every key character is turned into a space
     * in the layout copy of the text.
     */
    public static Map<Character, String> specialChars = new HashMap();

    static {
        specialChars.put(Character.valueOf((char) 57348), "NULL");
        specialChars.put(Character.valueOf((char) 57352), "NULL");
        specialChars.put(Character.valueOf((char) 57353), "NULL");
        specialChars.put(Character.valueOf((char) 57360), "NULL");
        specialChars.put(Character.valueOf('\t'), "NULL");
        specialChars.put(Character.valueOf((char) 58873), "NULL");
        specialChars.put(Character.valueOf((char) 58853), "NULL");
        specialChars.put(Character.valueOf((char) 58865), "NULL");
    }

    /**
     * Justified layout with the default indent; the lineHeight argument is passed on as the
     * page-height limit (maxHeight).
     */
    public static ArrayList<Float> layoutText(ParseState parseState, int width, int lineHeight, TextPaint paint) {
        return layoutTextJustified(parseState, width, lineHeight, paint, true);
    }

    public static ArrayList<Float> layoutTextJustified(ParseState parseState, int width, int lineHeight, TextPaint paint, boolean justify) {
        return layoutTextFull(parseState, width, lineHeight, paint, justify, 0);
    }

    /**
     * Returns the width of each line as it ends, in order, including break-only lines that produce
     * no PageLine. Side effects: it adds PageLines to parseState, and appends page ranges to
     * parseState.segments when maxHeight is positive. It also switches the paint's text size for
     * title text and puts it back before returning. A positive indent replaces the default
     * first-line indent of two CJK character widths.
     */
    public static ArrayList<Float> layoutTextFull(ParseState parseState, int width, int maxHeight, TextPaint paint, boolean justify, int indent) {
        ArrayList<Float> lineWidthList;
        // A non-positive width returns an empty list and leaves parseState untouched.
        if (width <= 0) {
            lineWidthList = new ArrayList<>();
        } else {
            ReaderApplication.getApplicationImp();
            // The layout works on a copy: normalizeChar rewrites characters in this builder, while
            // the parseState.text string itself cannot change.
            StringBuilder sbText = new StringBuilder(parseState.text);
            List<IndexRange> segmentListf = parseState.segments;
            // segParaf is the page range being filled. When it is closed it goes into
            // segmentListf, and a fresh range tagged with the chapter index takes its place.
            IndexRange segParaf = new IndexRange();
            segParaf.setCursor(parseState.chapterIndex);
            CharWidthMeasurer measuref = new CharWidthMeasurer();
            // spLine is the fixed 1.2× height, spEffective the normal line pitch and spPara the
            // pitch after a paragraph ends. The two title values are used for title lines at the
            // chapter-title font size, within a title paragraph and at its end.
            boolean spacingActive = TextMetrics.isEnabled();
            float spLine = TextMetrics.defaultLineHeight(paint);
            float spEffective = TextMetrics.lineHeight(paint);
            float spPara = TextMetrics.titleLineHeight(paint);
            float chapterFontSize = ((AppConfig.ThemeConfig) null).getChapterTitleTextSize(ReaderApplication.getApplicationImp());
            float spLineTitle = TextMetrics.defaultLineHeightAtSize(paint, chapterFontSize);
            float spParaTitle = TextMetrics.lineHeightAtSize(paint, chapterFontSize);
            float originalFontSize = paint.getTextSize();
            // With spacing disabled, every pitch except spLine becomes spEffective and titles keep
            // the body font size.
            if (!spacingActive) {
                spParaTitle = spEffective;
                spLineTitle = spEffective;
                chapterFontSize = originalFontSize;
                spPara = spEffective;
            }
            // 0 = body text, 1 = chapter title, 10 = after a separator paragraph, 1000 = separator line
            int segType = 0;
            LineBreaker lineBreaker = new LineBreaker(paint, measuref, width, sbText);
            // -1 means no line is open; the next character opens one and tells lineBreaker where
            // it begins.
            int tempStartIndex = -1;
            float currentWidth = 0.0f;
            lineWidthList = new ArrayList<>();
            int i = 0;
            // Holds one {x, y} entry per character of the open line. x is measured from the line
            // start and y is the page height used above the line. The entries are flattened into
            // an array when the line is emitted.
            ArrayList<float[]> charPosArray = new ArrayList<>();
            boolean paragraphEnded = false;
            boolean indentNext = false;
            measuref.reset();
            // For a finished parse state, the first character is treated as a paragraph start and
            // so gets the indent.
            if (parseState.finished) {
                indentNext = true;
            }
            // Text at byte position 0 of a nonzero chapter is laid out in title mode at the
            // chapter-title font size from its first character.
            if (parseState.bytePosition == 0L && parseState.chapterIndex != 0) {
                segType = 1;
                paint.setTextSize(chapterFontSize);
            }
            int paraIndex = 0;
            // With chapter index 0, titles are found by testing each \r\n-terminated line against
            // LocalMarkManager instead.
            boolean hasChapter = parseState != null && parseState.chapterIndex != 0;
            int length = sbText.length();
            String pendingTitle = null;
            float currentLineHeight = 0.0f;
            int lastNlIdx = 0;
            while (i < length) {
                String title;
                // Whenever i reaches lastNlIdx, the next \r\n is searched from i and the non-empty
                // text up to it is tested. A match switches to title mode. If the match is at the
                // top of a page (no height used yet, or the very start of the text), the range
                // only gets total 1. Otherwise title keeps the matched text, so the page is split
                // before that line once it ends.
                if (!hasChapter && i >= lastNlIdx) {
                    lastNlIdx = sbText.indexOf("\r\n", i);
                    if (lastNlIdx > i) {
                        title = sbText.substring(i, lastNlIdx);
                        if (LocalMarkManager.isDelimitedMatch(title)) {
                            if (currentLineHeight == 0.0f || i == 0) {
                                segParaf.setTotal(1);
                                title = pendingTitle;
                            }
                            paint.setTextSize(chapterFontSize);
                            segType = 1;
                        } else {
                            title = pendingTitle;
                        }
                    } else {
                        title = pendingTitle;
                    }
                } else {
                    title = pendingTitle;
                }
                // Opens a new line: its first index is recorded here and in lineBreaker.
                if (tempStartIndex == -1) {
                    lineBreaker.startLine(i);
                    tempStartIndex = i;
                }
                // normalizeChar may rewrite sbText at i, so later substrings of this line contain
                // the normalized character.
                char ch2 = normalizeChar(sbText.charAt(i), i, sbText);
                float width2 = lineBreaker.measureChar(ch2, i);
                // Title lines found by scanning are measured with paint.measureText at the current
                // title size instead of through lineBreaker.
                if (!hasChapter && segType == 1) {
                    width2 = paint.measureText(String.valueOf(ch2));
                }
                // This is the first character of a paragraph. Title lines are never indented, and
                // nothing is indented when justify is false. After the finished-state start,
                // leading blanks (space, 12288, 160) are skipped and placed at the line start.
                // After a break, the break loop has already consumed them.
                if (paragraphEnded || indentNext) {
                    if (justify && segType != 1) {
                        if (indentNext) {
                            for (; (ch2 == ' ' || ch2 == 12288 || ch2 == 160) && i < sbText.length() - 1; i++, ch2 = normalizeChar(sbText.charAt(i), i, sbText)) {
                                charPosArray.add(new float[]{currentWidth, 0.0f});
                            }
                            width2 = lineBreaker.measureChar(ch2, i);
                        }
                        // A positive indent is added as given. Otherwise two CJK widths are added,
                        // unless the current character is itself a space or 12288.
                        if (indent > 0) {
                            currentWidth += (float) indent;
                        } else if (!(ch2 == ' ' || ch2 == 12288)) {
                            currentWidth += measuref.measureChar('中', paint) * 2.0f;
                        }
                    }
                    indentNext = false;
                    paragraphEnded = false;
                }
                // Position of the current character; for a break character, this is where the
                // break run begins.
                charPosArray.add(new float[]{currentWidth, currentLineHeight});
                boolean lineAdded;
                boolean lineBroken;
                // A break character (10, 13 or 8233) ends both the line and the paragraph.
                if (ch2 == 10 || ch2 == 13 || ch2 == 8233) {
                    boolean dupin2pTitle = false;
                    boolean hasDupIndet = false;
                    boolean reachedEnd = true;
                    // Swallows the whole run of breaks and blanks so it becomes part of this
                    // line's text, stopping at the first other character or at the last index.
                    // Inside a chapter, the first run of 8233 followed by the pattern
                    // hasIdeoSpaceParaSep checks sets dupin2pTitle. A 12288 followed by the
                    // hasParaSepIdeoSpace pattern sets hasDupIndet.
                    while ((ch2 == 10 || ch2 == 13 || ch2 == 8233 || ch2 == ' ' || ch2 == 12288 || ch2 == 160) && i < sbText.length() - 1) {
                        i++;
                        char ch3 = sbText.charAt(i);
                        if (hasChapter && !dupin2pTitle && ch3 == 8233) {
                            dupin2pTitle = hasIdeoSpaceParaSep(sbText, i, dupin2pTitle);
                        }
                        hasDupIndet = hasChapter && ch3 == 12288 && !dupin2pTitle && !hasDupIndet ? hasParaSepIdeoSpace(sbText, i, hasDupIndet) : hasDupIndet;
                        ch2 = normalizeChar(ch3, i, sbText);
                        charPosArray.add(new float[]{currentWidth, currentLineHeight});
                        reachedEnd = false;
                    }
                    // Either the run ended on a trailing break or blank, or it never ran. Then i is
                    // moved past the end so the final character is part of this line.
                    if (i == sbText.length() - 1 && (ch2 == 10 || ch2 == 13 || ch2 == 8233 || ch2 == ' ' || ch2 == 12288 || ch2 == 160)) {
                        reachedEnd = true;
                    }
                    if (reachedEnd) {
                        i++;
                        charPosArray.add(new float[]{currentWidth, currentLineHeight});
                    }
                    // The line's text runs from its start to just before the next paragraph's
                    // first character, so the trailing breaks and blanks belong to it.
                    String createLine = sbText.substring(tempStartIndex, i);
                    char[] charArr = createLine.toCharArray();
                    boolean replaceEmpty = false;
                    boolean needCreate = false;
                    // Blanks are shown as spaces. A line made only of breaks and blanks creates no
                    // PageLine but still ends the paragraph.
                    for (int k2 = 0; k2 < charArr.length; k2++) {
                        char c = charArr[k2];
                        if (c == 12288 || c == 160 || c == 8233) {
                            charArr[k2] = ' ';
                            replaceEmpty = true;
                        } else if (!(c == 13 || c == 10 || c == ' ')) {
                            needCreate = true;
                        }
                    }
                    if (replaceEmpty) {
                        createLine = new String(charArr);
                    }
                    // Steps back so the loop's i++ lands on the next paragraph's first character,
                    // or past the end when reachedEnd is set.
                    i--;
                    if (needCreate) {
                        lineBreaker.measureLine(i, charPosArray);
                        // Only lines with visible content become PageLines. setColorLow gets
                        // {start, end exclusive, extra spacing}. The surplus last position entry
                        // is dropped, so the flat array holds exactly two floats per character of
                        // createLine.
                        PageLine sBuilder = createElement(parseState, segParaf, createLine, currentLineHeight, segType, paraIndex);
                        sBuilder.setColorLow(new float[]{(float) tempStartIndex, (float) (i + 1), 0.0f});
                        charPosArray.remove(charPosArray.size() - 1);
                        float[] charPos = new float[(createLine.length() << 1)];
                        int u = 0;
                        for (float[] pos4 : charPosArray) {
                            charPos[u] = pos4[0];
                            charPos[u + 1] = pos4[1];
                            u += 2;
                        }
                        sBuilder.setColorHigh(charPos);
                        lineAdded = true;
                    } else {
                        lineAdded = false;
                    }
                    // After the separator pattern inside a chapter, the following paragraph is
                    // laid out as segType 10. When spacing is active, an empty segType 1000 line
                    // is also added. The next ordinary paragraph end switches back to 0.
                    if (hasChapter && !reachedEnd && dupin2pTitle) {
                        if (spacingActive) {
                            PageLine lineSegment3 = createElement(parseState, segParaf, "", currentLineHeight, 1000, paraIndex);
                            lineSegment3.setColorLow(new float[]{(float) tempStartIndex, (float) i, 0.0f});
                            lineSegment3.setColorHigh(new float[]{0.0f, currentLineHeight});
                            segType = 10;
                        } else {
                            segType = 10;
                        }
                    } else if (segType == 10) {
                        segType = 0;
                    }
                    // hasDupIndet retags the current paragraph. Walking back from the last line
                    // until a line flagged with isSoundOn (a paragraph end), every line reporting
                    // isLocalMode gets mode 10.
                    if (hasChapter && hasDupIndet && parseState.getLineCount() > 0) {
                        for (int m = parseState.getLineCount() - 1; m >= 0; m--) {
                            PageLine line3 = parseState.getLine(m);
                            if (line3.isSoundOn()) {
                                break;
                            }
                            if (line3.isLocalMode()) {
                                line3.setMode(10);
                            }
                        }
                    }
                    lineBroken = false;
                    paragraphEnded = true;
                } else if (currentWidth + width2 > width) {
                    if (lineBreaker.fillLine(i, currentWidth, charPosArray)) {
                        i = lineBreaker.getLineEnd();
                        currentWidth = lineBreaker.getLineWidth();
                        if (i >= sbText.length()) {
                            ch2 = sbText.charAt(sbText.length() - 1);
                        } else {
                            ch2 = sbText.charAt(i);
                        }
                        width2 = measuref.measureChar(ch2, paint);
                    }
                    // The line is cut at i without spreading only when the character there is not
                    // a space and either lineBreaker reports it cannot append or the line is a
                    // title. Otherwise the leftover width is spread.
                    boolean hardBreak = !lineBreaker.canAppendChar() || segType == 1;
                    if (ch2 != ' ' && hardBreak) {
                        charPosArray.remove(charPosArray.size() - 1);
                        String strSent = sbText.substring(tempStartIndex, i);
                        PageLine lineSegment = createElement(parseState, segParaf, strSent, currentLineHeight, segType, paraIndex);
                        lineSegment.setColorLow(new float[]{(float) tempStartIndex, (float) i, 0.0f});
                        // i-- makes the character at i the first of the next line after the loop's
                        // increment.
                        i--;
                        float[] charPosMap = new float[(strSent.length() << 1)];
                        int tempIndex = 0;
                        for (float[] pos2 : charPosArray) {
                            charPosMap[tempIndex] = pos2[0];
                            charPosMap[tempIndex + 1] = pos2[1];
                            tempIndex += 2;
                        }
                        lineSegment.setColorHigh(charPosMap);
                    } else {
                        // Spread the remaining width evenly over the gaps between characters
                        float adjustedWidth;
                        if (i - tempStartIndex - 1 != 0) {
                            // Example: width 300, currentWidth 290 and 11 characters give 10 gaps
                            // of 1.0 each, and character k is shifted right by k. A single
                            // character gets no shift.
                            adjustedWidth = (width - currentWidth) / (i - tempStartIndex - 1);
                        } else {
                            adjustedWidth = 0.0f;
                        }
                        String strSent = sbText.substring(tempStartIndex, i);
                        PageLine lineSegment = createElement(parseState, segParaf, strSent, currentLineHeight, segType, paraIndex);
                        lineSegment.setColorLow(new float[]{(float) tempStartIndex, (float) i, adjustedWidth});
                        i--;
                        charPosArray.remove(charPosArray.size() - 1);
                        float[] charPosMap = new float[(strSent.length() << 1)];
                        int tempIndex = 0;
                        float xOffset = 0.0f;
                        for (float[] pos2 : charPosArray) {
                            charPosMap[tempIndex] = pos2[0] + xOffset;
                            charPosMap[tempIndex + 1] = pos2[1];
                            tempIndex += 2;
                            xOffset += adjustedWidth;
                        }
                        lineSegment.setColorHigh(charPosMap);
                    }
                    lineBroken = true;
                    lineAdded = true;
                } else {
                    lineBroken = false;
                    lineAdded = true;
                }
                // The character fit, so its width is added. If it is the last character of the
                // text, the final line is emitted with the fixed spLine height and its width is
                // recorded.
                if (!lineBroken && !paragraphEnded) {
                    currentWidth += width2;
                    if (i == sbText.length() - 1) {
                        lineBreaker.measureLine(i, charPosArray);
                        String strSent2 = sbText.substring(tempStartIndex, i + 1);
                        PageLine lineSegment2 = createElement(parseState, segParaf, strSent2, currentLineHeight, segType, paraIndex);
                        lineSegment2.setColorLow(new float[]{(float) tempStartIndex, (float) (i + 1), 0.0f});
                        parseState.getLine(parseState.getLineCount() - 1).setLineHeight(spLine);
                        lineWidthList.add(Float.valueOf(currentWidth));
                        float[] charPosMap2 = new float[(strSent2.length() << 1)];
                        int k = 0;
                        for (float[] pos3 : charPosArray) {
                            charPosMap2[k] = pos3[0];
                            charPosMap2[k + 1] = pos3[1];
                            k += 2;
                        }
                        lineSegment2.setColorHigh(charPosMap2);
                    }
                } else {
                    // A line ended: its width is recorded and the open-line state is reset.
                    lineWidthList.add(Float.valueOf(currentWidth));
                    currentWidth = 0.0f;
                    charPosArray.clear();
                    tempStartIndex = -1;
                }
                i++;
                // Pagination runs only with a positive maxHeight and at least one emitted line.
                // While text remains, heights are assigned each time a line ends; at the end of
                // the text, the last range is closed.
                if (maxHeight > 0 && parseState.getLineCount() > 0) {
                    if (i < sbText.length()) {
                        if (lineBroken || paragraphEnded) {
                            // A wrapped line directly followed by a break character also counts as
                            // a paragraph end. It gets paragraph spacing, and the next character
                            // goes through the paragraph-start indent step.
                            if (lineBroken && i < sbText.length()) {
                                char next = sbText.charAt(i);
                                if (next == '\n' || next == 13 || next == 8233) {
                                    paragraphEnded = true;
                                }
                            }
                            boolean needReallign = false;
                            int lineCount = parseState.getLineCount() - 1;
                            PageLine lastLine = parseState.getLine(lineCount);
                            // When the last line does not report isLocalMode, the height goes to
                            // the line before it, and the last line is positioned afterwards in
                            // the needReallign block.
                            if (!lastLine.isLocalMode() && lineCount > 0) {
                                lineCount--;
                                lastLine = parseState.getLine(lineCount);
                                needReallign = true;
                            }
                            if (lineAdded) {
                                float lineHeight;
                                // At a paragraph end, the line is flagged (the hasDupIndet walk
                                // stops at this flag) and the paragraph index advances. A title
                                // paragraph also leaves title mode, restoring the body font size
                                // and clearing the cached CJK width.
                                if (paragraphEnded) {
                                    lastLine.setSoundOn(true);
                                    paraIndex++;
                                    parseState.setCurrentIndex(paraIndex);
                                    if (segType == 1) {
                                        paint.setTextSize(originalFontSize);
                                        measuref.reset();
                                        segType = 0;
                                        lineHeight = spParaTitle;
                                    } else {
                                        lineHeight = spPara;
                                    }
                                } else if (segType == 1) {
                                    lineHeight = spLineTitle;
                                } else {
                                    lineHeight = spEffective;
                                }
                                // currentLineHeight is the page height used so far, and each new
                                // line takes it as its paraSpace.
                                lastLine.setLineHeight(lineHeight);
                                currentLineHeight += lineHeight;
                            }
                            // The trailing line sits at the used height and adds its own height.
                            // If that passes maxHeight, the range closes before it, and the line
                            // starts the next range with zero paraSpace.
                            if (needReallign) {
                                lastLine = parseState.getLine(lineCount + 1);
                                lastLine.setParaSpace(currentLineHeight);
                                currentLineHeight = lastLine.getLineHeight() + currentLineHeight;
                                if (currentLineHeight > ((float) maxHeight)) {
                                    segParaf.setEnd(lineCount);
                                    segParaf.setComplete(true);
                                    segmentListf.add(segParaf);
                                    segParaf = new IndexRange();
                                    segParaf.setCursor(parseState.chapterIndex);
                                    segParaf.setStart(lineCount + 1);
                                    lastLine.setParaSpace(0.0f);
                                    currentLineHeight = lastLine.getLineHeight();
                                }
                                lineCount++;
                            }
                            // The page closes when another default-height line would not fit.
                            // Example: maxHeight 1000, spLine 40 and 970 used give 1010 > 1000, so
                            // the range ends at this line and a new one starts at the next line
                            // with height 0.
                            if (currentLineHeight + spLine > ((float) maxHeight)) {
                                segParaf.setEnd(lineCount);
                                segParaf.setComplete(true);
                                segmentListf.add(segParaf);
                                segParaf = new IndexRange();
                                segParaf.setCursor(parseState.chapterIndex);
                                segParaf.setStart(lineCount + 1);
                                currentLineHeight = 0.0f;
                            }
                            // A chapter title starts a new page
                            if (!hasChapter && !TextUtils.isEmpty(title) && i > title.length()) {
                                // If the page was just closed, the previous range is shortened to
                                // end before the title's line; otherwise the open range is closed
                                // there. Either way the closed range gets total 2. The title's
                                // line then opens a new range with total 1, and the used height
                                // equals its own line height.
                                if (currentLineHeight == 0.0f && segmentListf.size() >= 1) {
                                    IndexRange segInternal = segmentListf.get(segmentListf.size() - 1);
                                    segInternal.setEnd(lineCount - 1);
                                    segInternal.setTotal(2);
                                    segInternal.setComplete(true);
                                } else {
                                    segParaf.setEnd(lineCount - 1);
                                    segParaf.setComplete(true);
                                    segParaf.setTotal(2);
                                    segmentListf.add(segParaf);
                                }
                                segParaf = new IndexRange();
                                segParaf.setCursor(parseState.chapterIndex);
                                segParaf.setStart(lineCount);
                                segParaf.setTotal(1);
                                lastLine.setParaSpace(0.0f);
                                currentLineHeight = lastLine.getLineHeight();
                                title = null;
                            }
                        }
                    } else {
                        // At the end of the text, the open range is closed at the last line if it
                        // starts at or before it. With a subParser and spacing active, a chapter
                        // whose subParser.isAtLastFile(parseState, 0) holds gets its last line
                        // replaced by an EndPageCommentLine. That line keeps the old range and
                        // positions, and its paraSpace grows by the comment line's line space. In
                        // every other case, the last line's height becomes spLine.
                        int lineCount = parseState.getLineCount();
                        if (lineCount > 0 && segParaf.getStart() < lineCount) {
                            segParaf.setEnd(lineCount - 1);
                            segmentListf.add(segParaf);
                            PageLine lastLineSeg = parseState.getLine(lineCount - 1);
                            if (parseState.subParser != null && spacingActive) {
                                if (hasChapter && parseState.subParser.isAtLastFile(parseState, 0)) {
                                    PageLine commentLine = new EndPageCommentLine("");
                                    commentLine.setParaSpace(lastLineSeg.getParaSpace() + commentLine.getLineSpace());
                                    commentLine.setColorLow(lastLineSeg.getColorLow());
                                    commentLine.setColorHigh(lastLineSeg.getColorHigh());
                                    parseState.setLine(lineCount - 1, commentLine);
                                    parseState.addLineByKey(commentLine.getClass().getName(), commentLine);
                                    parseState.markTailParagraph();
                                } else {
                                    lastLineSeg.setLineHeight(spLine);
                                }
                            }
                        }
                    }
                } else if (maxHeight <= 0 && lineAdded && i < sbText.length()) {
                    if (paragraphEnded || lineBroken && (sbText.charAt(i) == '\n' || sbText.charAt(i) == 13 || sbText.charAt(i) == 8233)) {
                        paraIndex++;
                        parseState.setCurrentIndex(paraIndex);
                        if (segType == 1) {
                            paint.setTextSize(originalFontSize);
                            measuref.reset();
                            segType = 0;
                        }
                    }
                }
                // An unused title carries over to the next iteration; the page split above clears
                // it once applied.
                pendingTitle = title;
            }
            // PageElementManager gets the laid-out parseState with the same paint and limits;
            // after that, the paint's original text size and the width cache are restored.
            PageElementManager.getInstance().collect(parseState, paint, maxHeight, width);
            paint.setTextSize(originalFontSize);
            measuref.reset();
        }
        return lineWidthList;
    }

    private static boolean hasIdeoSpaceParaSep(StringBuilder sbText, int i, boolean dupin2pTitle) {
        if (i < sbText.length() - 2) {
            char ch2 = sbText.charAt(i + 1);
            char ch3 = sbText.charAt(i + 2);
            if (ch2 == '　' && ch3 == 8233) {
                dupin2pTitle = true;
            }
        }
        return dupin2pTitle;
    }

    private static boolean hasParaSepIdeoSpace(StringBuilder sbText, int i, boolean hasDupIndet) {
        if (i < sbText.length() - 2) {
            char ch2 = sbText.charAt(i + 1);
            char ch3 = sbText.charAt(i + 2);
            if (ch2 == 8233 && ch3 == '　') {
                hasDupIndet = true;
            }
        }
        return hasDupIndet;
    }

    // Replaces ASCII '?' with its full-width form and special characters with a space, in place
    private static char normalizeChar(char ch, int index, StringBuilder sbText) {
        if (ch == '?') {
            ch = '？';
            sbText.setCharAt(index, '？');
        } else if (specialChars.containsKey(ch)) {
            ch = ' ';
            sbText.setCharAt(index, ' ');
        }
        return ch;
    }

    /**
     * Appends a PageLine for strSent to parseState at the given vertical offset. segType is stored
     * as its mode and the paragraph index is stored through setFontSize. Callers then attach the
     * character range and positions.
     */
    protected static PageLine createElement(ParseState parseState, IndexRange segPara, String strSent, float currentLineHeight, int segType, int paraIndex) {
        PageLine line = new PageLine(strSent);
        line.setParaSpace(currentLineHeight);
        line.setMode(segType);
        line.setFontSize(paraIndex);
        parseState.addLine(line);
        return line;
    }

    /**
     * Re-splits page ranges from lineIndex onward, with parseStart as the height limit. The range
     * that contains lineIndex is found by searching backward from the last range. Lines are then
     * placed one by one; a line that would cross parseStart closes the range and is retried as the
     * first line of the next range, which is appended if none is left. Nothing happens when
     * lineIndex is -1, parseStart is not positive, or no range contains the line.
     */
    public static void realignLine(int lineIndex, float parseStart, ParseState parseState, TextPaint paint) {
        if (lineIndex != -1 && !(parseStart <= 0.0f)) {
            int size = parseState.segments.size();
            List<PageLine> lines = parseState.getLines();
            int lineCount = lines.size();
            PageLine startLine = lines.get(lineIndex);
            IndexRange segment = null;
            int segIndex = size - 1;
            float defaultHeight = TextMetrics.defaultLineHeight(paint);
            boolean match;
            while (true) {
                if (segIndex < 0) {
                    match = false;
                    break;
                }
                segment = parseState.segments.get(segIndex);
                if (segment.contains(lineIndex)) {
                    match = true;
                    break;
                }
                segIndex--;
            }
            if (match) {
                // offset tracks the used height on the current page, starting from the first
                // line's existing paraSpace. Line spacing is added for every line except the
                // starting line and a range's first line.
                float offset = startLine.getParaSpace();
                int i = lineIndex;
                while (i < lineCount) {
                    PageLine line = lines.get(i);
                    if (i != lineIndex && i != segment.getStart()) {
                        offset += line.getLineSpace();
                    }
                    // Simple-mode lines are measured with the 1.2× default height. A range's first
                    // line is always placed, so each retry after a split succeeds.
                    if ((line.isSimpleMode() ? defaultHeight : line.getLineHeight()) + offset > parseStart && i != segment.getStart()) {
                        // Line does not fit: close this page and continue on the next one
                        segment.setEnd(i - 1);
                        segIndex++;
                        if (segIndex >= size) {
                            segment = new IndexRange();
                            // A new range inherits the cursor of the last existing range.
                            segment.setCursor(parseState.segments.get(size - 1).getCursor());
                            parseState.segments.add(segment);
                            size++;
                        } else {
                            segment = parseState.segments.get(segIndex);
                        }
                        segment.setStart(i);
                        offset = 0.0f;
                        continue;
                    }
                    // Lines in mode 48 are stacked at the running offset. Any other line gets
                    // paraSpace parseStart minus its height, and offset moves past parseStart, so
                    // the next line always starts a new range.
                    if (line.getMode() == 48) {
                        line.setParaSpace(offset);
                    } else {
                        line.setParaSpace(parseStart - line.getLineHeight());
                        offset = parseStart;
                    }
                    offset += line.getLineHeight();
                    i++;
                    // After the last line, the current range is closed on it.
                    if (i >= lineCount) {
                        segment.setEnd(i - 1);
                    }
                }
            }
        }
    }
}
