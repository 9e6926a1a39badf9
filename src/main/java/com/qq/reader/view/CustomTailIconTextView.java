package com.qq.reader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title text that ends with an icon after its last word; its lines are capped and the text cut
 * with an ellipsis before the icon.
 */
public class CustomTailIconTextView extends TextView {

    public CustomTailIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxlines(int maxLines) {
        setMaxLines(maxLines);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
