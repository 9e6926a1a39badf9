/*
 * A relative layout that shows a multi-line text which collapses to a line limit and expands when
 * tapped, with a small toggle pinned to the bottom right of the text. The constructor reads
 * attributes first, then builds both child views, then creates the click listener, because each
 * step uses fields set by the one before. On each measure pass the full text is restored and
 * measured, then checked against the limit. If it overflows, the layout itself becomes clickable,
 * the toggle is updated, and the collapsed text is cut and given "..." so the toggle fits, then
 * measured again.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class CollapseExpandTextView extends HookRelativeLayout {
    /**
     * Appended at the cut point; its width is reserved in ellipsizeText.
     */
    private static final CharSequence ellipsis = "...";
    /**
     * With the default limit of Integer.MAX_VALUE, the line count can never exceed it, so nothing
     * overflows unless the attribute is set.
     */
    private int toggleMarginRight = 0, toggleMarginBottom = 0,
            collapsedMaxLines = Integer.MAX_VALUE;
    /**
     * The full text is kept here because contentTextView may hold a truncated copy ending in the
     * ellipsis; onMeasure restores from this field.
     */
    private CharSequence contentText;
    private String collapseText;
    private String expandText;
    /**
     * overflowing is set only in onMeasure, so it stays false until the first measure pass.
     */
    private boolean overflowing = false,
            expanded = false,
            toggleAlwaysVisible = false;
    /**
     * Installed on the whole layout, not on toggleTextView, so a tap anywhere toggles.
     */
    private OnClickListener toggleClickListener;
    private TextView contentTextView, toggleTextView;
    private Drawable expandDrawable, collapseDrawable;
    // 0: the toggle shows a drawable, 1: the toggle shows text
    private int toggleMode;
    private CollapseExpandStateChangeListener stateChangeListener;
    private int contentTextSize, contentTextColor,
            toggleTextSize, collapseTextColor, expandTextColor;

    public CollapseExpandTextView(Context context) {
        this(context, null);
    }

    public CollapseExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapseExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
        initViews(context);
        initListeners();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setDefaultValue(context);
        // Attributes are read by position 0 to 13, so these indexes must follow the order of the
        // styleable's attributes.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapseExpandTextView);
        if (a != null) {
            expandDrawable = a.getDrawable(0);
            collapseDrawable = a.getDrawable(1);
            collapseText = a.getString(2);
            expandText = a.getString(3);
            // When an attribute is absent, the value from setDefaultValue is kept.
            toggleMarginRight = a.getDimensionPixelSize(4, toggleMarginRight);
            toggleMarginBottom = a.getDimensionPixelSize(5, toggleMarginBottom);
            toggleAlwaysVisible = a.getBoolean(6, toggleAlwaysVisible);
            collapsedMaxLines = a.getInt(7, collapsedMaxLines);

            contentText = a.getString(8);
            contentTextSize = a.getDimensionPixelSize(9, contentTextSize);
            contentTextColor = a.getColor(10, contentTextColor);
            toggleTextSize = a.getDimensionPixelSize(11, toggleTextSize);
            collapseTextColor = a.getColor(12, collapseTextColor);
            expandTextColor = a.getColor(13, expandTextColor);

            a.recycle();
        }

        // Icon mode needs both drawables, while text mode needs only one of the two strings; with
        // a single string, the other state's toggle has no text.
        boolean iconToggle = expandDrawable != null && collapseDrawable != null;
        boolean textToggle = !(TextUtils.isEmpty(collapseText) && TextUtils.isEmpty(expandText));
        if (iconToggle || textToggle) {
            toggleMode = iconToggle ? 0 : 1;
        } else {
            // Fallback when nothing is configured: built-in labels in text mode, with the toggle
            // hidden once expanded.
            collapseText = "收起";
            expandText = "展开";
            toggleAlwaysVisible = false;
            toggleMode = 1;
        }
    }

    private void setDefaultValue(Context context) {
        contentTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_class_2);
        contentTextColor = ContextCompat.getColor(context, R.color.text_color_c103);

        toggleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_class_2);
        collapseTextColor = ContextCompat.getColor(context, R.color.text_color_c301);
        expandTextColor = ContextCompat.getColor(context, R.color.text_color_c301);
    }

    private void initViews(Context context) {
        // Clears any existing children so the layout holds exactly these two views.
        removeAllViews();

        contentTextView = new TextView(
                new ContextThemeWrapper(context, R.style.common_textview_multi_line), null, 0);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        contentTextView.setTextColor(contentTextColor);
        // The id is needed because the toggle's ALIGN_RIGHT and ALIGN_BOTTOM rules refer to it.
        contentTextView.setId(R.id.collapse_expand_text_layout_tv_content);
        LayoutParams relativeLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(ALIGN_PARENT_TOP);
        contentTextView.setLayoutParams(relativeLayoutParams);
        contentTextView.setMaxLines(collapsedMaxLines);
        // Platform ellipsizing is turned off; truncation is done by ellipsizeText instead.
        contentTextView.setEllipsize(null);
        contentTextView.setText(contentText);

        toggleTextView = new TextView(
                new ContextThemeWrapper(context, R.style.common_textview_single_line), null, 0);
        toggleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleTextView.setTextColor(expandTextColor);
        relativeLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(ALIGN_RIGHT,
                R.id.collapse_expand_text_layout_tv_content);
        relativeLayoutParams.addRule(ALIGN_BOTTOM,
                R.id.collapse_expand_text_layout_tv_content);
        relativeLayoutParams.setMargins(0, 0, toggleMarginRight, toggleMarginBottom);
        toggleTextView.setLayoutParams(relativeLayoutParams);
        // At construction overflowing is still false, so this only hides the toggle.
        updateToggleView();

        addView(contentTextView);
        addView(toggleTextView);
    }

    private void initListeners() {
        toggleClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != stateChangeListener) {
                    // The listener is told which state is being entered, before the flip, so
                    // isExpand() inside the callback still returns the old state.
                    if (isExpand()) {
                        stateChangeListener.onCollapse();
                    } else {
                        stateChangeListener.onExpand();
                    }
                }
                // The state change happens first, then StatProxy.onClick records the tap.
                setIsExpand(!isExpand());
                StatProxy.onClick(v);
            }
        };
    }

    public void setContentText(CharSequence text) {
        contentText = text;
        contentTextView.setText(contentText);
        // Re-runs onMeasure, which recomputes overflow and truncation for the new text.
        requestLayout();
    }

    public void setContentText(int resid) {
        setContentText(getResources().getString(resid));
    }

    public float getContentTextSize() {
        return contentTextView.getTextSize();
    }

    public void setOnContentTextTouchListener(OnTouchListener onTouchListener) {
        contentTextView.setOnTouchListener(onTouchListener);
    }

    /**
     * When the text does not overflow, expanded is left unchanged, the toggle is hidden and all
     * lines are shown; this is also the path taken before the first measure.
     */
    public void setIsExpand(boolean isExpand) {
        if (overflowing) {
            expanded = isExpand;
            updateToggleView();
            if (expanded) {
                // Lifting the limit makes the next onMeasure skip truncation, so the full restored
                // text is shown.
                contentTextView.setMaxLines(Integer.MAX_VALUE);
            } else {
                contentTextView.setMaxLines(collapsedMaxLines);
            }
            requestLayout();
        } else {
            toggleTextView.setVisibility(GONE);
            contentTextView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    public boolean isExpand() {
        return expanded;
    }

    private void updateToggleView() {
        if (!overflowing) {
            toggleTextView.setVisibility(GONE);
        } else {
            // With toggleAlwaysVisible the toggle shows in both states; otherwise it shows only
            // while collapsed.
            if (toggleAlwaysVisible) {
                toggleTextView.setVisibility(VISIBLE);
            } else {
                if (expanded) {
                    toggleTextView.setVisibility(GONE);
                } else {
                    toggleTextView.setVisibility(VISIBLE);
                }
            }

            switch (toggleMode) {
                case 0:
                    // Icon mode shows the drawable chosen by the current state as the background
                    // and clears the text, so only the drawable is visible.
                    toggleTextView.setBackground(expanded ? expandDrawable : collapseDrawable);
                    toggleTextView.setText(null);
                    break;
                case 1:
                    toggleTextView.setBackground(null);
                    // Text mode labels the action a tap will perform: collapseText while expanded,
                    // expandText while collapsed, each with its own color.
                    toggleTextView.setText(expanded ? collapseText : expandText);
                    toggleTextView.setTextColor(expanded ? collapseTextColor : expandTextColor);
                    break;
                default:
                    toggleTextView.setBackground(null);
                    toggleTextView.setText(null);
                    toggleTextView.setVisibility(GONE);
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A previous pass may have left truncated text here; without this reset the line count
        // would be taken from the cut text.
        contentTextView.setText(contentText);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int lineCount = contentTextView.getLineCount();
        // Example: 5 laid-out lines with a limit of 3 gives 5 > 3, so the text overflows.
        overflowing = lineCount > collapsedMaxLines;
        if (!overflowing) {
            // Clears any click listener on the layout, including one set by a caller, so text that
            // fits does not react to taps.
            setOnClickListener(null);
            setClickable(false);
            toggleTextView.setVisibility(GONE);
        } else {
            // A click listener already present is kept, so toggleClickListener is not installed
            // over it.
            if (!hasOnClickListeners()) {
                setOnClickListener(toggleClickListener);
            }
            updateToggleView();
            if (!toggleAlwaysVisible && !expanded) {
                // Index of the last visible line, counted from zero. For example, with 3 collapsed
                // lines the index is 2. No ellipsis is added when the toggle stays visible in both
                // states. The toggle, shown above, is measured first, as on the first pass it was
                // still GONE and had no width.
                measureChild(toggleTextView, widthMeasureSpec, heightMeasureSpec);
                ellipsizeText(collapsedMaxLines - 1);
            }
            // A second pass picks up the truncated text and the toggle's new visibility and size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // Cuts the text after the given line and appends the ellipsis, leaving room for the toggle.
    private void ellipsizeText(int lastLineIndex) {
        // Room left for the last line once the padding, the toggle's measured width and the
        // ellipsis width are taken off. For example, 600 - 0 - 80 - 20 = 500 px.
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - toggleTextView.getMeasuredWidth()
                - (int) Layout.getDesiredWidth(ellipsis, contentTextView.getPaint());
        final Layout textViewLayout = contentTextView.getLayout();
        // Offsets from the text view's layout are applied to contentText; they match because
        // onMeasure has just reset the view to contentText.
        final int lastLineStart = textViewLayout.getLineStart(lastLineIndex);
        final int lastLineEnd = textViewLayout.getLineEnd(lastLineIndex);
        // Trimming is needed only when the last visible line is wider than the room left for it.
        if (textViewLayout.getLineWidth(lastLineIndex) > width) {
            int newEnd = lastLineEnd - 1;
            // Drops one character at a time until the part of the line before the cut fits.
            // Example: room of 500 px and a line of 540 px shortens until the prefix measures 500
            // px or less, stopping at the line start.
            while (newEnd > lastLineStart) {
                final CharSequence subSequence = contentText.subSequence(lastLineStart, newEnd);
                final float measureWidth = Layout.getDesiredWidth(subSequence, contentTextView.getPaint());
                if (measureWidth > width) {
                    newEnd--;
                } else {
                    break;
                }
            }
            // Keeps the cut from falling before the start of the last visible line.
            if (newEnd < lastLineStart) {
                newEnd = lastLineStart;
            }

            final CharSequence newCharSequence = contentText.subSequence(0, newEnd);
            contentTextView.setText(newCharSequence);
            contentTextView.append(ellipsis);
        } else {
            // A trailing line break is removed so the ellipsis stays on the same line; CRLF
            // removes two characters, LF removes one, and the length checks keep charAt from
            // reading a negative index.
            if (lastLineEnd > 1 && (contentText.charAt(lastLineEnd - 1) == '\n') && (contentText.charAt(lastLineEnd - 2) == '\r')) {
                contentTextView.setText(contentText.subSequence(0, lastLineEnd - 2));
            } else if (lastLineEnd > 0 && (contentText.charAt(lastLineEnd - 1) == '\n')) {
                contentTextView.setText(contentText.subSequence(0, lastLineEnd - 1));
            } else {
                contentTextView.setText(contentText.subSequence(0, lastLineEnd));
            }
            // The ellipsis is added even when the line fits, to show that more lines follow.
            contentTextView.append(ellipsis);
        }
    }

    public CollapseExpandStateChangeListener getOnCollapseExpandStateChangeListener() {
        return this.stateChangeListener;
    }

    public void setOnCollapseExpandStateChangeListener(CollapseExpandStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Both methods are called on a tap, before the expanded state flips, and only while the text
     * overflows.
     */
    public interface CollapseExpandStateChangeListener {
        void onCollapse();
        void onExpand();
    }
}
