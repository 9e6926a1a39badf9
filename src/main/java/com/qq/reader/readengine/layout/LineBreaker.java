/*
 * Breaks the text in a StringBuilder into lines no wider than maxWidth, trimming part of the width
 * of some punctuation so that it can hang or compress, and keeps the x position of each glyph in
 * charPositions. startLine resets all per-line state, so it has to come first on each line.
 * measureChar then gives each character's width and, as it goes, marks hanging indices, builds
 * trailingOffset and notes a Latin word run. fillLine takes the index and x reached, moves the end
 * to a permitted break, and rebuilds the positions through measureLine when needed. getLineEnd and
 * getLineWidth then report the result.
 */
package com.qq.reader.readengine.layout;

import android.text.TextPaint;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.readengine.layout2.CharClassifier;

import java.util.ArrayList;
import java.util.List;

public class LineBreaker {
    private CharWidthMeasurer styleSource;
    private TextPaint paint;
    private StringBuilder text;
    /**
     * Indices of characters whose width was cut by the role-5 hang amount. measureChar, fillLine
     * and measureLine all read it, so every pass trims the same glyphs, and startLine clears it.
     */
    private List<Integer> hangingIndices = new ArrayList<>();
    private int lineStart;
    /**
     * startLine sets this to the line start and fillLine sets it to the end it was given.
     * measureLine uses role 5 for characters at or after it and role 2 for those before it.
     */
    private int lineOrigin;
    private int lineEnd;
    private float maxWidth;
    private float lineWidth;
    /**
     * Width of one CJK glyph in the current paint, measured again on each startLine. It is the
     * base of every hang formula and of the three-glyph threshold in canAppendChar.
     */
    private float cjkCharWidth;
    /**
     * Sum of the role-2 amounts of set-7 characters that are not marked hanging. fillLine lets the
     * line run past maxWidth by this budget, and measureLine shares overflow out in proportion to
     * it.
     */
    private float trailingOffset;
    /**
     * Width pushed past maxWidth. fillLine clamps x at maxWidth and keeps the excess here.
     */
    private float overflow;
    /**
     * Set by measureChar when a word of two or more ASCII letters followed by a space starts at
     * latinRunStart. fillLine clears it when the line ends at or before that index.
     */
    private boolean inLatinRun;
    private int latinRunStart;

    LineBreaker(TextPaint paint, CharWidthMeasurer styleSource, float maxWidth, StringBuilder text) {
        this.styleSource = styleSource;
        this.paint = paint;
        this.maxWidth = maxWidth;
        this.text = text;
    }

    void startLine(int start) {
        this.lineStart = start;
        this.trailingOffset = 0.0F;
        this.lineWidth = 0.0F;
        this.overflow = 0.0F;
        this.hangingIndices.clear();
        this.cjkCharWidth = this.paint.measureText("中");
        this.inLatinRun = false;
        this.latinRunStart = -1;
        this.lineOrigin = start;
    }

    public boolean canAppendChar() {
        // True only outside a Latin run and when less than three CJK widths remain. For example,
        // with maxWidth 300, a CJK width of 20 and lineWidth 250, the 50 left is below 60, so it
        // returns true.
        return !this.inLatinRun && this.maxWidth - this.lineWidth < this.cjkCharWidth * 3.0F;
    }

    /**
     * end is the index after the last measured character and texX the x reached. The return value
     * is true when the positions were rebuilt. If stepping back reaches lineStart, it returns
     * false, leaving lineEnd at lineStart and lineWidth unchanged.
     */
    public boolean fillLine(int end, float texX, ArrayList<float[]> charPositions) {
        float width;
        boolean isHanging;
        this.lineEnd = end;
        this.lineOrigin = this.lineEnd;
        boolean isRecalculated = false;
        if (this.lineEnd < this.text.length()) {
            char ch = this.text.charAt(this.lineEnd);
            width = this.styleSource.measureChar(ch, this.paint);
            isHanging = false;
            float hangW;
            // A set-7 character already marked hanging loses its role-5 amount. Any other one
            // takes its role-2 amount off the budget, and a positive role-5 amount is cut from
            // width and flagged, to be recorded once the character fits.
            if (CharClassifier.isCharInSet(ch, 7)) {
                if (hangingIndices.contains(this.lineEnd)) {
                    width -= this.clampHang(ch, width, 5);
                } else {
                    this.trailingOffset -= this.clampHang(ch, width, 2);
                    hangW = this.clampHang(ch, width, 5);
                    if (hangW > 0.0F) {
                        width -= hangW;
                        isHanging = true;
                    }
                }
            }

            // Extra characters are pulled in while x is below maxWidth, or when the current end is
            // not a permitted break even at full width.
            if (texX < this.maxWidth || !this.isBreakAllowed(this.lineEnd)) {
                // Example: maxWidth 300, texX 290, trailingOffset 6, overflow 0 and width 14 gives
                // 10 + 6 = 16 >= 14, so the character is taken. Since 10 < 14, overflow becomes 4
                // and texX is clamped to 300. A carriage return or line feed always stops the
                // loop.
                while (this.maxWidth - texX + (this.trailingOffset - this.overflow) >= width && ch != 13 && ch != 10) {
                    if (isHanging) {
                        hangingIndices.add(this.lineEnd);
                    }

                    if (this.maxWidth - texX > width) {
                        texX += width;
                    } else {
                        this.overflow += width - (this.maxWidth - texX);
                        texX = this.maxWidth;
                    }

                    // Stops just after taking a character once the new end is a permitted break or
                    // the end of the text.
                    ++this.lineEnd;
                    if (this.isBreakAllowed(this.lineEnd) || this.lineEnd >= this.text.length()) {
                        break;
                    }

                    ch = this.text.charAt(this.lineEnd);
                    width = this.styleSource.measureChar(ch, this.paint);
                    // Later characters are judged only by their role-5 amount, and trailingOffset
                    // is not touched for them.
                    float hangW2 = this.clampHang(ch, width, 5);
                    if (CharClassifier.isCharInSet(ch, 7) && hangW2 > 0.0F) {
                        width -= hangW2;
                        isHanging = true;
                    } else {
                        isHanging = false;
                    }
                }
            }

            char lastCh = this.text.charAt(this.lineEnd - 1);
            char nextCh = '\uffff';
            if (this.lineEnd < this.text.length()) {
                nextCh = this.text.charAt(this.lineEnd);
            }

            // Step back until the line ends at a position where a break is permitted
            while(this.lineEnd > this.lineStart && (CharClassifier.isSameCharType(lastCh, nextCh) || CharClassifier.isBreakForbidden(lastCh, nextCh))) {
                // Width comes out of overflow first, since texX was clamped. Only the part below
                // zero lowers texX: with overflow 4 and width 14, overflow becomes -10 and texX
                // drops by 10, and later steps take the else branch.
                width = this.styleSource.measureChar(lastCh, this.paint);
                if (this.hangingIndices.contains(this.lineEnd - 1)) {
                    width -= this.clampHang(lastCh, width, 5);
                }

                if (this.overflow > 0.0F) {
                    this.overflow -= width;
                    if (this.overflow < 0.0F) {
                        texX += this.overflow;
                    }
                } else {
                    texX -= width;
                }

                --this.lineEnd;
                nextCh = lastCh;
                // Guards the read when the end steps back to index 0.
                if (this.lineEnd - 1 >= 0) {
                    lastCh = this.text.charAt(this.lineEnd - 1);
                }
            }

            if (this.lineEnd == this.lineStart) {
                return isRecalculated;
            }
        }

        this.lineWidth = texX;
        // Positions are rebuilt only when the end moved or some glyph hangs.
        if (end != this.lineEnd || this.hangingIndices.size() > 0) {
            isRecalculated = true;
            width = this.measureLine(this.lineEnd, charPositions);
            // measureLine returns 0 when charPositions is empty, and then texX is kept.
            if (width > 0.0F) {
                this.lineWidth = width;
            }

            // One entry holds the x after each character, so a line that shrank by n characters
            // drops its last n entries. When the line grew, excess is negative and measureLine has
            // already appended the new entries.
            int excess = end - this.lineEnd;
            if (excess > 0) {
                for(int i = 0; i < excess; ++i) {
                    charPositions.remove(charPositions.size() - 1);
                }
            }

            // The Latin word now starts on the next line, so the run flag no longer applies.
            if (this.inLatinRun && this.lineEnd <= this.latinRunStart) {
                this.inLatinRun = false;
            }
        }

        return isRecalculated;
    }

    private boolean isBreakAllowed(int pos) {
        char lastCh = '\uffff';
        char nextCh = '\uffff';
        if (pos - 1 < this.text.length()) {
            lastCh = this.text.charAt(pos - 1);
        }

        if (pos < this.text.length()) {
            nextCh = this.text.charAt(pos);
        }

        return !CharClassifier.isBreakForbidden(lastCh, nextCh) && !CharClassifier.isSameCharType(lastCh, nextCh);
    }

    // Recomputes the x positions of the line's glyphs, distributing the compressed punctuation space
    float measureLine(int endPos, ArrayList<float[]> charPositions) {
        // Entry 0 holds the line's start x, and entry i - lineStart + 1 holds the x after
        // character i. Every new entry reuses the baseline of the last existing one.
        float xPos = 0.0F;
        float baseline;
        if (charPositions.size() > 0) {
            xPos = charPositions.get(0)[0];
            baseline = charPositions.get(charPositions.size() - 1)[1];

            for(int i = this.lineStart; i < endPos; ++i) {
                int idx = i - this.lineStart + 1;
                char ch = this.text.charAt(i);
                float charWidth = this.styleSource.measureChar(ch, this.paint);
                float hangPx = 0.0F;
                if (this.hangingIndices.contains(i)) {
                    hangPx = this.clampHang(ch, charWidth, 5);
                } else if (this.trailingOffset > 0.0F && CharClassifier.isCharInSet(ch, 7)) {
                    // Overflow is shared in proportion to each glyph's hang. For example, overflow
                    // 6, trailingOffset 12 and modeHang 4 gives hangPx 2.
                    int mode = i >= this.lineOrigin ? 5 : 2;
                    float modeHang = this.computeHang(ch, charWidth, mode);
                    if (modeHang > 0.0F) {
                        hangPx = this.overflow * (modeHang / this.trailingOffset);
                    }
                }

                if (hangPx > 0.0F) {
                    xPos = this.placeGlyph(ch, charWidth, hangPx, idx, charPositions, xPos);
                } else {
                    xPos += charWidth;
                }

                if (idx < charPositions.size()) {
                    charPositions.get(idx)[0] = xPos;
                } else {
                    charPositions.add(new float[]{xPos, baseline});
                }
            }
        }

        return xPos;
    }

    /**
     * In each case the glyph's end moves left by hangPx and the cases differ only for its start.
     * For isRightOrSymbol characters the start stays, for opening brackets it moves left by
     * hangPx, and otherwise it moves left by half of hangPx. The start entry is idx - 1 and is
     * written only when it exists.
     */
    private float placeGlyph(char ch, float charWidth, float hangPx, int idx, ArrayList<float[]> charPositions, float xPos) {
        if (CharClassifier.isRightOrSymbol(ch)) {
            charWidth -= hangPx;
        } else if (CharClassifier.isOpeningBracket(ch)) {
            if (idx - 1 >= 0 && idx - 1 < charPositions.size()) {
                xPos -= hangPx;
                charPositions.get(idx - 1)[0] = xPos;
            }
        } else if (idx - 1 >= 0 && idx - 1 < charPositions.size()) {
            xPos -= hangPx / 2.0F;
            charPositions.get(idx - 1)[0] = xPos;
            xPos -= hangPx / 2.0F;
        }

        return xPos + charWidth;
    }

    /**
     * Positions are rebuilt only when some glyph on the line hangs.
     */
    public void remeasureLine(int endPos, ArrayList<float[]> charPositions) {
        if (this.hangingIndices.size() > 0) {
            this.measureLine(endPos, charPositions);
        }

    }

    /**
     * For a set-7 character, one that opens the line and is also in set 2 hangs by its role-5
     * amount. One already marked loses that amount again. Any other adds its role-2 amount to
     * trailingOffset, but if its role-5 amount is positive and a line break is allowed after it,
     * that addition is undone and it is marked hanging. Outside a run, an ASCII letter may start a
     * Latin run.
     */
    float measureChar(char ch, int pos) {
        float charWidth = this.styleSource.measureChar(ch, this.paint);
        if (CharClassifier.isCharInSet(ch, 7)) {
            if (pos == this.lineStart && CharClassifier.isCharInSet(ch, 2)) {
                float hangPx = this.computeHang(ch, charWidth, 5);
                if (hangPx > 0.0F) {
                    charWidth -= hangPx;
                    this.hangingIndices.add(pos);
                }
            } else if (this.hangingIndices.contains(pos)) {
                charWidth -= this.computeHang(ch, charWidth, 5);
            } else {
                float leftHang = this.clampHang(ch, charWidth, 2);
                this.trailingOffset += leftHang;
                float rightHang = this.clampHang(ch, charWidth, 5);
                if (rightHang > 0.0F && pos + 1 < this.text.length() && CharClassifier.isLineBreakAllowed(ch, this.text.charAt(pos + 1))) {
                    this.trailingOffset -= leftHang;
                    this.hangingIndices.add(pos);
                    charWidth -= rightHang;
                }
            }
        } else if (!this.inLatinRun && CharClassifier.isAsciiLetter(ch)) {
            int wordEnd;
            for(wordEnd = pos + 1; wordEnd < this.text.length() && CharClassifier.isAsciiLetter(this.text.charAt(wordEnd)); ++wordEnd) {
            }

            // wordEnd > pos + 1 demands at least two letters. For "ab c" at pos 0, wordEnd is 2
            // and holds a space, so the run starts at 0.
            if (wordEnd > pos + 1 && wordEnd < this.text.length() && this.text.charAt(wordEnd) == ' ') {
                this.inLatinRun = true;
                this.latinRunStart = pos;
            }
        }

        return charWidth;
    }

    // Width by which a punctuation glyph may be compressed, relative to the width of a CJK glyph
    private float computeHang(char ch, float charWidth, int role) {
        float hangPx = 0.0F;
        if (AppConfig.isSamsung) {
            // Example with a CJK width of 20 and charWidth 20: role 5 gives 10 and role 2 gives 5,
            // or 10 for the four listed characters. When the AppConfig flag is set, every role
            // uses the 0.75 factor and gives 5.
            hangPx = charWidth - this.cjkCharWidth * 0.75F;
        } else if (role == 5) {
            hangPx = charWidth - this.cjkCharWidth * 0.5F;
        } else if (role == 2) {
            if (ch != 65292 && ch != 8216 && ch != 65294 && ch != 8217) {
                hangPx = charWidth - this.cjkCharWidth * 0.75F;
            } else {
                hangPx = charWidth - this.cjkCharWidth * 0.5F;
            }
        }

        return hangPx;
    }

    private float clampHang(char ch, float charWidth, int role) {
        float hangPx = this.computeHang(ch, charWidth, role);
        // A glyph already narrower than the target gives a negative amount, which counts as no
        // hang.
        return hangPx < 0.0F ? 0.0F : hangPx;
    }

    float getLineWidth() {
        return this.lineWidth;
    }

    public int getLineEnd() {
        return this.lineEnd;
    }
}
