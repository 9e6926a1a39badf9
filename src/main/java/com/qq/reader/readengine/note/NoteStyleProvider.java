package com.qq.reader.readengine.note;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * How the note and comment badges on the reading page look, by badge type or count.
 */
public interface NoteStyleProvider {
    Drawable getNoteIconDrawable(Context context, int type);

    int getNoteTextColor(Context context, int type);

    float getNoteTextSize(Context context, int count);

    int getNoteMargin(Context context, int count);

    int getTextSelectColor(Context context);

    int getNoteLineColor(Context context);
}
