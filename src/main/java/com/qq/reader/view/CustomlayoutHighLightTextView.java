/*
 * Lays out the view's text with the reader engine's justified line layout and draws each glyph at
 * its computed position. It then paints a filled rectangle behind a character range set through
 * setHighLightInfo. onMeasure builds a fresh layout from the current text at the content width and
 * sets the height to the sum of line heights plus vertical padding. onDraw reads that layout, so a
 * measure pass must come before drawing. While drawing, it records the top of the line where the
 * highlight starts, and getJumpHeight returns that value afterwards.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qq.reader.common.utils.Timings;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.fileparse.TextLayoutImpl;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.layout.TextLayout;
import com.qq.reader.statistics.hook.view.HookTextView;

public class CustomlayoutHighLightTextView extends HookTextView {

    /**
     * Rebuilt on every measure pass and read by onDraw; it stays null until the first onMeasure.
     */
    ParseState layout;

    /**
     * Character indices in the same numbering as each line's start and end values taken from
     * getColorLow.
     */
    private int highlightStart;

    private int highlightEnd;

    private int highlightColor;

    /**
     * Top y of the line where the highlight was last found starting or contained. It keeps its
     * previous value, 0 at first, when no drawn line matches.
     */
    private int jumpHeight;

    /**
     * Only stores the values; nothing here triggers a redraw.
     */
    public void setHighLightInfo(int highlightStart, int highlightEnd, int highlightColor) {

        this.highlightStart = highlightStart;
        this.highlightEnd = highlightEnd;
        this.highlightColor = highlightColor;
    }


    /**
     * Passed to the justified layout on each measure, so a change takes effect at the next
     * onMeasure.
     */
    private boolean textIndent = true;

    // 设置首行缩进与否
    public void setTextindent(boolean textindent)
    {
        textIndent = textindent;
    }

    public CustomlayoutHighLightTextView(Context context) {
        super(context);
    }

    public CustomlayoutHighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomlayoutHighLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomlayoutHighLightTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first so that getMeasuredWidth is known and its height can serve
        // as a lower bound.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        TextPaint paint = getPaint();
        layout = new TextLayoutImpl();
        layout.finished = true;
        layout.text = getText().toString();

        Timings.mark();
        // The available width excludes horizontal padding, and Integer.MAX_VALUE as the height
        // keeps the layout from being cut at a page height.
        TextLayout.layoutTextJustified(layout, getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), Integer.MAX_VALUE, paint, textIndent);
        Timings.mark();


        float desireHeight = 0;
        for(PageLine line : layout.getLines()){
            desireHeight += line.getLineHeight();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int measuredHeight = (int)(desireHeight + verticalPadding);
        // Line heights totalling 90.6 with 20 of padding give 110, and that result is kept only if
        // the base TextView measured less.
        measuredHeight = Math.max(measuredHeight, getMeasuredHeight());

        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int color = getCurrentTextColor();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        float baseX = paddingLeft;
        float baseY = paddingTop;
        // Glyphs use the current text color; the highlight uses its own Paint below.
        getPaint().setColor(color);
        int size = layout.getLines().size();
        // ascent is negative, so baseY - ascent puts each glyph's baseline one font ascent below
        // the line's top.
        float ascent = getPaint().ascent();
        for(int i = 0;i < size;i++){
            PageLine line = layout.getLine(i);
            String drawString = line.getText();
            float[] floats = line.getColorHigh();
            // getColorHigh is read as pairs. Only the even-index x values are kept, shifted by the
            // left padding, and every y is replaced by this line's baseline, so drawPosText gets
            // one position per character.
            float[] newPoints = new float[floats.length];
            for(int j = 0;j < floats.length;j += 2){
                newPoints[j] = floats[j] + baseX;
                newPoints[j + 1] = baseY - ascent;
            }
            canvas.drawPosText(drawString, newPoints, getPaint());
            float[] colorLow = line.getColorLow();

            // The line's first and last character indices decide how the highlight overlaps this
            // line.
            float startChId = colorLow[0];
            float endChId = colorLow[1];
            Paint paint = new Paint();
            paint.setColor(highlightColor);
            // Lines whose end index is at or before highlightStart get no rectangle.
            if(endChId > highlightStart){

                // Example: a line starting at character 10 with highlightStart 13 gives index
                // (13-10)*2=6, the x of the line's fourth character. The rectangle spans from the
                // line top to just below the baseline and is widened to the right by a fixed
                // amount.
                if((highlightStart >= startChId) && (highlightEnd < endChId)){//一行显示

                    RectF rect = new RectF(newPoints[(int) (highlightStart - startChId) * 2],
                            baseY,
                            newPoints[(int) (highlightEnd - startChId) * 2] + 53,
                            newPoints[floats.length - 1] + 4);
                    canvas.drawRect(rect, paint);
                    jumpHeight = (int) baseY;
                }else{
                    if(highlightEnd > startChId){


                        // The highlight starts on this line and runs past its end, so it is
                        // painted from the start character to the line's last character.
                        if ((highlightStart < endChId) && (highlightEnd > endChId)
                                && (highlightStart >= startChId)) {
                            canvas.drawRect(
                                    new RectF(newPoints[(int) (highlightStart - startChId) * 2],
                                            baseY, newPoints[floats.length - 2] + 53,
                                            newPoints[floats.length - 1] + 4), paint);
                            this.jumpHeight = (int) baseY;
                        } else {
                            // The line lies wholly inside the highlight. When its last two
                            // characters share an x, the rectangle ends at that x without the
                            // extra width.
                            if((startChId >= highlightStart) && (endChId < highlightEnd)){//中间
                                if (newPoints[floats.length - 2] == newPoints[floats.length - 4]) {
                                    canvas.drawRect(new RectF(newPoints[0], baseY, newPoints[floats.length - 2], newPoints[floats.length - 1] + 4), paint);
                                } else {
                                    canvas.drawRect(new RectF(newPoints[0], baseY, newPoints[floats.length - 2] + 53, newPoints[floats.length - 1] + 4), paint);
                                }
                            }else{

                                // The highlight ends on this line, so it is painted from the first
                                // character up to the highlightEnd character.
                                if((startChId >= highlightStart) && (highlightEnd < endChId) && (highlightEnd > startChId)){//在这一行结束

                                    canvas.drawRect(new RectF(newPoints[0], baseY, newPoints[(int) (highlightEnd - startChId) * 2] + 53, newPoints[floats.length - 1] + 4), paint);

                                }
                            }
                        }
                    }
                }
            }
            // Steps by the same per-line heights that onMeasure summed, so the drawing matches the
            // measured height.
            baseY += layout.getLines().get(i).getLineHeight();
        }
    }
    /**
     * Returns the value recorded by the most recent onDraw.
     */
    public int getJumpHeight()
    {
        return jumpHeight;
    }

}
