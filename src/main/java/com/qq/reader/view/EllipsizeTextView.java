/*
 * Truncates text that would exceed its line limit or height, keeping a set number of trailing
 * characters after the ellipsis. originalText holds the untruncated text. Each onMeasure restores
 * that text and measures it, and on overflow applyEllipsis shows a prefix, the ellipsis and the
 * kept suffix. The prefix is cut back from its end until the ellipsis and suffix fit, and styled
 * spans are removed whole. A static capturing flag, shared by every instance, stops setText from
 * overwriting originalText while truncated text is being set.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookTextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizeTextView extends HookTextView
{
    /**
     * Number of trailing characters of the original text kept after the ellipsis; read from the
     * second styled attribute, default 0.
     */
    private int suffixLength;

    private CharSequence ellipsis;

    /**
     * Untruncated text; applyEllipsis takes its length, so it must be non-null when truncation
     * runs.
     */
    private CharSequence originalText;

    /**
     * Set from the last width spec; while true, every setText requests a new layout.
     */
    private boolean exactWidth;

    /**
     * Line limit from setMaxLines or setLines; a value of 0 or less means no line limit in the
     * checks below.
     */
    private int maxLines;

    /**
     * Only applyEllipsis sets this false, and it restores true once the truncated text is in
     * place.
     */
    private static boolean capturing = true;

    public EllipsizeTextView(Context context)
    {
        this(context, null);
    }

    @Override
    public void setMaxLines(int maxlines)
    {
        // Forwards to TextView only when the value changes.
        if (this.maxLines != maxlines)
        {
            this.maxLines = maxlines;
            super.setMaxLines(maxlines);
        }
    }

    @Override
    public void setLines(int lines)
    {
        // setLines also updates the line limit used for truncation.
        if (maxLines != lines)
        {
            this.maxLines = lines;
            super.setLines(lines);
        }
    }

    public EllipsizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView);
        if (ta != null)
        {
            ellipsis = ta.getText(0);
            suffixLength = ta.getInt(1, 0);
            ta.recycle();
        }
        // Falls back to three dots when the attribute is absent.
        if (ellipsis == null)
            ellipsis = "...";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Restores the full text so that an earlier truncated version is not what gets measured.
        setText(originalText);
        // An exception from the base measure is caught and skipped; a null layout afterwards means
        // no truncation.
        try
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (Exception e)
        {
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        this.exactWidth = widthMode == MeasureSpec.EXACTLY;
        Layout layout = getLayout();
        if (layout != null)
        {
            // Truncates when there are more lines than maxLines or the total height exceeds the
            // content height.
            if (isLineCountOverflow(layout) || isHeightOverflow(layout))
            {
                applyEllipsis(layout);
            }
        }

    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        // capturing is false while applyEllipsis sets truncated text, so originalText keeps the
        // full text.
        if (capturing)
        {
            this.originalText = text;
        }
        super.setText(text, type);
        if (exactWidth)
            requestLayout();
    }

    private void applyEllipsis(Layout layout)
    {
        CharSequence text = originalText;
        // The suffix comes from the original text; a suffixLength of 0 gives an empty suffix.
        CharSequence end = originalText.subSequence(text.length() - suffixLength,
                text.length());
        int measuredWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int ellipsisLine = getEllipsizeLine(layout);
        // Width of the last line that fits and the offset where it ends; the prefix runs from 0 to
        // that offset.
        int workWidth = (int) layout.getLineWidth(ellipsisLine - 1);
        int lastIndex = layout.getLineEnd(ellipsisLine - 1);
        int additionalWidth = (int) Math.ceil(Layout.getDesiredWidth(ellipsis, getPaint())
                + Layout.getDesiredWidth(end, getPaint()));
        capturing = false;
        if (workWidth + additionalWidth > measuredWidth)
        {
            int toTrim = workWidth + additionalWidth - measuredWidth;
            setText(text.subSequence(0, lastIndex
                    - computeTrimOffset(toTrim, text.subSequence(0, lastIndex))));
            append(ellipsis);
            append(end);
        }
        else
        {
            setText(text.subSequence(0, lastIndex));
            append(ellipsis);
            append(end);
        }
        capturing = true;
    }

    /**
     * Walks backward one code point at a time, so surrogate pairs are never split, and measures
     * the tail from the current offset to the end. It stops once the tail is at least toTrim
     * pixels wide or the start is reached, and returns how many chars to cut.
     */
    private int computeTrimOffset(int toTrim, CharSequence workText)
    {
        int trimmed = 0;
        if (TextUtils.isEmpty(workText))
        {
            return 0;
        }
        List<Range<Integer>> ranges = collectSpanRanges(workText);
        String wkstring = workText.toString();
        int offset = workText.length();
        int indexedCharacter = wkstring.codePointCount(0, offset);
        int trimOffset = 0;
        while (0 < indexedCharacter && toTrim > trimOffset)
        {
            indexedCharacter--;
            offset = wkstring.offsetByCodePoints(0, indexedCharacter);
            Range<Integer> found = findSpanAt(ranges, offset);
            if (found != null)
            {
                offset = found.getLower();
                indexedCharacter = wkstring.codePointCount(0, offset);
            }
            trimOffset = (int) Layout.getDesiredWidth(
                    workText.subSequence(offset, workText.length()), getPaint());
        }
        trimmed = workText.length() - offset;
        return trimmed;
    }

    /**
     * Scans from the last range to the first. A hit is removed and returned, and ranges starting
     * after offset are dropped, since the backward walk never returns to them. The scan stops at
     * the first range ending at or before offset.
     */
    private Range<Integer> findSpanAt(List<Range<Integer>> ranges, int offset)
    {
        if (ranges == null || ranges.isEmpty())
        {
            return null;
        }
        for (int i = ranges.size() - 1; i >= 0; i--)
        {
            Range<Integer> range = ranges.get(i);
            if (range.contains(offset))
            {
                ranges.remove(range);
                return range;
            }
            if (offset < range.getLower())
            {
                ranges.remove(range);
            }
            else if (offset >= range.getUpper())
            {
                break;
            }
        }
        return null;
    }

    /**
     * Returns null when the text has no CharacterStyle spans; findSpanAt accepts null.
     */
    private List<Range<Integer>> collectSpanRanges(CharSequence text)
    {
        List<Range<Integer>> ranges = null;
        SpannableStringBuilder stext = SpannableStringBuilder.valueOf(text);
        CharacterStyle[] cstyles = stext.getSpans(0,
                stext.length(), CharacterStyle.class);
        if (cstyles != null && cstyles.length > 0)
        {
            ranges = new ArrayList<Range<Integer>>();
            for (CharacterStyle cs : cstyles)
            {
                ranges.add(new Range<Integer>(stext.getSpanStart(cs), stext
                        .getSpanEnd(cs)));
            }
        }
        return ranges;
    }

    /**
     * Counts the lines whose bottom fits in the content height, capped by maxLines when positive,
     * with a minimum of 1. Example: height 100 with line bottoms 40, 80 and 120 gives 2.
     */
    private int getEllipsizeLine(Layout layout)
    {
        int lines = layout.getLineCount();
        if (maxLines > 0)
        {
            lines = Math.min(lines, maxLines);
        }
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int fit = 0;
        while (fit < lines && layout.getLineBottom(fit) <= availableHeight)
        {
            fit++;
        }
        return Math.max(1, fit);
    }

    private boolean isHeightOverflow(Layout layout)
    {
        return layout.getHeight() > getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    private boolean isLineCountOverflow(Layout layout)
    {
        boolean overflow = false;
        if (maxLines > 0)
        {
            if (layout.getLineCount() > maxLines)
            {
                overflow = true;
            }
        }
        return overflow;
    }

    /**
     * A half-open interval [lower, upper); the constructor rejects a lower bound greater than the
     * upper one.
     */
    private final static class Range<T extends Comparable<? super T>>
    {

        private final T lower;

        private final T upper;

        Range(T lower, T upper)
        {
            this.lower = lower;
            this.upper = upper;
            if (this.lower.compareTo(this.upper) > 0)
            {
                throw new IllegalArgumentException(
                        "lower must be less than or equal to upper");
            }
        }

        public T getLower()
        {
            return lower;
        }

        public T getUpper()
        {
            return upper;
        }

        public boolean contains(T value)
        {
            boolean leftContains = value.compareTo(lower) >= 0;
            boolean rightContains = value.compareTo(upper) < 0;
            return leftContains && rightContains;
        }
    }
}
