/*
 * Draws total dots in a row at a fixed size; setPageSelect stores the index and invalidates, and
 * onDraw paints that dot white and the others grey.
 */
package com.tencent.ads.legonative.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.tencent.ads.legonative.utils.Utils;

/** The page dots of a gallery: one per page, the selected one white, the others grey. */
public class DotsView extends View {
    private static final float DOT = 6;
    private static final float GAP = 8;

    private final int total;
    private int selected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsView(Context context, int total) {
        super(context);
        this.total = total;
    }

    public void setPageSelect(int page) {
        selected = page;
        invalidate();
    }

    public int getPageSelect() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dot = Utils.dpToPx(DOT);
        float gap = Utils.dpToPx(GAP);
        // Ignores the measure specs: the width is the dots plus the gaps between them. 3 dots give
        // 3*6 + 2*8 = 34 dp by 6 dp, and 0 dots give width 0.
        setMeasuredDimension((int) (total * dot + Math.max(0, total - 1) * gap), (int) dot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = Utils.dpToPx(DOT);
        float gap = Utils.dpToPx(GAP);
        for (int i = 0; i < total; i++) {
            paint.setColor(i == selected ? 0xFFFFFFFF : 0x80808080);
            // Dot i is centred at i*(dot+gap) + dot/2, so dot 1 sits at 14 + 3 = 17 dp; a selected
            // index outside 0..total-1 leaves every dot grey.
            canvas.drawCircle(i * (dot + gap) + dot / 2, dot / 2, dot / 2, paint);
        }
    }
}
