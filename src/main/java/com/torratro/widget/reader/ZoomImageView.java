package com.torratro.widget.reader;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * A picture of the page-turning reader, drawn through its matrix (zoom and pan).
 */
public class ZoomImageView extends ImageView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public Matrix getCurrentMatrix() {
        return new Matrix(getImageMatrix());
    }

    /**
     * Whether its picture has come.
     */
    public boolean isAllPagesLoaded() {
        return getDrawable() != null;
    }
}
