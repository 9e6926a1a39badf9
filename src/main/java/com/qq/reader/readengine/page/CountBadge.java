/*
 * Draws a note badge icon, with an optional count, beside a laid-out text area and tests touches
 * against it. The icon, text colour, text size and margin all come from the ReadEngine badge
 * resources, keyed by badge type or by count. Callers place the badge with layoutBounds and then
 * call draw. For types 3 and 4 with a positive count, setCount must run before draw, because draw
 * uses the paint that setCount builds. draw and hitTest share one bounds rectangle, and draw may
 * widen it.
 */
package com.qq.reader.readengine.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.layout2.DisplayUtils;

import format.epub.view.TextElementArea;

public class CountBadge {

    private int count;

    private Drawable drawable;

    private TextPaint textPaint;

    /**
     * Stays all zeros until layoutBounds gets a non-null area; draw and hitTest use it as it
     * stands.
     */
    private Rect bounds = new Rect();

    private int selectedIndex = -1;

    private TextElementArea startPage;

    private TextElementArea endPage;

    private int textOffsetY;

    private Context context;

    private DisplayMetrics metrics;

    private int type;

    private int state ;

    private TextPosition pageInfo;

    public CountBadge(Context context, TextElementArea start, TextElementArea end, int badgeType) {
        this.startPage = start;
        this.endPage = end;
        this.context = context;
        drawable = loadDrawable(badgeType);
        type = badgeType;
        state = 0;

        metrics = this.context.getResources().getDisplayMetrics();
    }

    private Drawable loadDrawable(int type2) {
        return ReadEngine.getInstance().getBadgeResources().getNoteIconDrawable(context, type2);
    }

    private int loadColor(int type2) {
        return ReadEngine.getInstance().getBadgeResources().getNoteTextColor(context, type2);
    }

    /**
     * Rebuilds the paint on every call, since text size and top margin depend on the count value.
     */
    public void setCount(int count) {
        this.count = count;
        textPaint = new TextPaint();
        textPaint.setColor(loadColor(type));
        textPaint.setTextSize(ReadEngine.getInstance().getBadgeResources().getNoteTextSize(context, count));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textOffsetY = ReadEngine.getInstance().getBadgeResources().getNoteMargin(context, count);
    }

    /**
     * Centres the icon vertically in the area: offset is (area height - icon height - scale) / 2
     * in whole pixels. Example: top 100, bottom 140, icon 24 high and scale 0 give offset 8, so
     * top 108 and bottom 132. A null area leaves the bounds unchanged.
     */
    public void layoutBounds(TextElementArea origin, float scale) {
        if (origin != null) {
            int offset = (int) (origin.getBottom() - origin.getTop() - drawable.getIntrinsicHeight()
                    - scale) / 2;

            bounds.top = offset + (int) origin.getTop();

            bounds.bottom = bounds.top + drawable.getIntrinsicHeight();

            int margin = DisplayUtils.dpToPx(context, 1.0f);

            bounds.left = (int) origin.getLeft() + margin;

            // The 1dp margin shifts the left edge and is also added to the width, so the box is
            // the icon width plus 1dp.
            bounds.right = bounds.left + drawable.getIntrinsicWidth() + margin;
        }
    }

    public void draw(Canvas canvas, float surfaceX, float surfaceY, float scaleX, float scaleY) {
        // Counts of 1000 and over set the width to 20dp to fit the "999+" label; the wider box
        // stays in bounds, so later hitTest calls use it too.
        if(count >= 1000){
            bounds.right = bounds.left + DisplayUtils.dpToPx(context, 20.0f);
        }
        drawable.setBounds(bounds);
        drawable.draw(canvas);

        // Only badge types 3 and 4 show a number, and a count of 0 or less shows the icon alone.
        if ((type == 3 || type == 4) && count > 0) {
            String str;
            if (count >= 1000) {
                str = "999+";
            } else {
                str = String.valueOf(count);
            }
            Rect textBounds = new Rect();
            textPaint.getTextBounds(str, 0, str.length(), textBounds);

            int offsetY = bounds.top + textOffsetY;

            float textWidth = textPaint.measureText(str);
            // Centres the text horizontally in the box; y is the baseline, placed the text's
            // measured height below bounds.top plus the margin from setCount.
            float x = bounds.left + (bounds.right - bounds.left - textWidth) / 2;
            float y = textBounds.bottom - textBounds.top + offsetY;
            canvas.drawText(str, x, y, textPaint);
        }
    }

    /**
     * rect: P1(left，top)，P2(right，top)，P3(left，bottom)，P4(right，bottom)
     * 判定范围向四周扩展一个图标宽度
     */
    public boolean hitTest(float surfaceX, float surfaceY) {
        // Grows the box by one icon width on every side, so a box from x 10 to 34 takes hits from
        // -14 to 58; points on the edges count as hits.
        int scale = bounds.right - bounds.left;
        if (bounds.top - scale <= surfaceY && bounds.bottom + scale >= surfaceY
                && bounds.right + scale >= surfaceX && bounds.left - scale <= surfaceX) {
            return true;
        }
        return false;
    }

    public Rect getBounds() {
        return bounds;
    }

    public TextElementArea getStartPage() {
        return this.startPage;
    }

    public TextElementArea getEndPage() {
        return this.endPage;
    }

    public TextPosition getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(TextPosition pageInfo) {
        this.pageInfo = pageInfo;
    }

    public int getCount() {
        return count;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
