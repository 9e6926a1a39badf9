/*
 * Adds a fixed gap after each RecyclerView item and a separate gap after the last item: on the
 * right for orientation 0 and at the bottom for orientation 1.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int lastSpacing;
    private final int orientation;

    public SpacingItemDecoration(int spacing, int lastSpacing, int orientation) {
        this.spacing = spacing;
        this.lastSpacing = lastSpacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than 0 or 1 leaves the offsets untouched. The last item is found
        // by comparing its adapter position with the adapter's item count minus one.
        switch (orientation) {
            case 0:
                if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.right = spacing;
                } else {
                    outRect.right = lastSpacing;
                }
                break;
            case 1:
                if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = spacing;
                } else {
                    outRect.bottom = lastSpacing;
                }
                break;

        }
    }
}
