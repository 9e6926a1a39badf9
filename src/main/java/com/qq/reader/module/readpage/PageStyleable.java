package com.qq.reader.module.readpage;

import android.graphics.drawable.Drawable;

/**
 * A part of the reading page drawn in the page's colours, which follow the reading theme.
 */
public interface PageStyleable {
    void setOverlayVisible(boolean visible);

    void setTextColor(int color);

    void setBackgroundColor(int color);

    void setBackgroundDrawable(Drawable drawable);

    void setTitleColor(int color);

    void setPageHeaderColor(int color);
}
