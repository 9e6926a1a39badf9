/*
 * Ellipsizes its text at the end to fit a total width equal to the view width times the line
 * limit. It keeps the full text so the text can be fitted again when the width changes. setText
 * stores the full text and truncates only once the view has a width, and onSizeChanged replays it.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookAppCompatTextView;

public class EllipsizedTextView extends HookAppCompatTextView
{

    /**
     * Read from android:maxLines, default 1; values above 100 turn truncation off.
     */
    private int maxLines;

    /**
     * The text exactly as last passed to setText, before any truncation.
     */
    private CharSequence fullText;

    public EllipsizedTextView(Context context) {
        this(context, null);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta;
        ta = context.obtainStyledAttributes(attrs, new int[] {
                        android.R.attr.maxLines
                }, defStyleAttr, 0
        );
        maxLines = ta.getInteger(0, 1);
        ta.recycle();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        if (getWidth() != 0 && maxLines <= 100)
            text = TextUtils.ellipsize(text, getPaint(), getWidth() * maxLines,
                    TextUtils.TruncateAt.END, false, null);
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplies at the new width, starting from the full text as last passed to setText.
        if (w > 0 && oldw != w)
            setText(fullText != null ? fullText : getText());
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Updates the limit used by later setText calls; the text already shown is not fitted
        // again here.
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }
}
