package com.qq.reader.view.votedialogfragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item offsets where spanCount is the column count. A spanCount of 0 or below, or
 * Integer.MAX_VALUE, gives vertical offsets only.
 */
public class VoteItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public VoteItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        int position = parent.getChildLayoutPosition(view); //item position

        int childCount = state.getItemCount();

        if (isFirstRow(position)) {
            outRect.top = 0;
        }
        if (isLastRow(position, childCount)) {
            outRect.bottom = 5;
        }
        // no horizontal offsets without a usable column count
        if (spanCount <= 0 || spanCount == Integer.MAX_VALUE) {
            return;
        }
        int column = position % spanCount; //item column
        // Splits the column gaps so every item gives up the same width. Example with spacing 30
        // and 3 columns: left/right are 0/20, 10/10 and 20/0, giving 30px between columns.
        float perItemOffset = spacing * (spanCount - 1) * 1.0f / spanCount;
        outRect.left = (int) (column * (spacing - perItemOffset));
        outRect.right = (int) (perItemOffset - column * (spacing - perItemOffset));
    }

    boolean isFirstRow(int pos) {
        return pos < spanCount;
    }

    boolean isLastRow(int pos, int totalCount) {
        // Last row when at most spanCount items remain from pos. The count comes from the item
        // count, not the attached children.
        totalCount = totalCount - pos;
        return totalCount <= spanCount;
    }
}
