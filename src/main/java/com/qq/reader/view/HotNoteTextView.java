/*
 * Text view that draws up to two lines already laid out by the reading engine, in place of
 * TextView's own layout. setTxtBuf takes the parsed lines, limits the view to one or two lines,
 * and sums their line spacing into textHeight. onMeasure fixes the height to that sum, and onDraw
 * places each glyph at the x positions stored in its PageLine. Call setTxtBuf before layout; until
 * then the height measures zero and no text is drawn.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.statistics.hook.view.HookTextView;

public class HotNoteTextView extends HookTextView {

    ParseState pageText ;
    private boolean textIndent = true;
    private float textHeight;

    public HotNoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotNoteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HotNoteTextView(Context context) {
        super(context);
    }

    public void setTextindent(boolean indent)
    {
        textIndent = indent;
    }

    public void setTxtBuf(ParseState state){
        // Null or empty input returns early and leaves the previous lines and height unchanged.
        if(state == null || state.getLines() == null  || state.getLines().size() == 0)
            return;

        pageText = state;
        if(state.getLines().size() ==1){
            //如果只有一行使用内部maxline属性来是实现长短的自适应，否则使用lineSpace累加的方式模拟两行
            this.setMaxLines(1);
            textHeight = state.getLine(0).getLineSpace();
        }else{
            this.setMaxLines(2);
            // Only the first two lines count, because maxLines is capped at 2. For example,
            // spacings of 30 and 28 give a height of 58.
            textHeight = state.getLine(0).getLineSpace()+state.getLine(1).getLineSpace();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps TextView's measured width but replaces its height. The float is truncated, so 58.7
        // becomes 58.
        setMeasuredDimension(getMeasuredWidth(),(int)textHeight);

    }

    @Override
    public void onDraw(Canvas canvas){
        // super.onDraw is never called, so TextView's own text rendering is skipped and only these
        // lines appear.
        if(pageText == null || pageText.getLines() == null)
            return;

        int textColor = this.getCurrentTextColor(); //自定义代码取出字体设置颜色
        int paddingLeft= this.getPaddingLeft(); //左边距
        int paddingTop= this.getPaddingTop();  //上边距
        float x = 0; //绘制原点默认为空白区域原点
        x += paddingLeft; //x的默认原点加上预留左边距
        getPaint().setColor(textColor); //设置字体样式颜色
        int lineNums = pageText.getLines().size();
        // ascent is negative, so y - ascent puts the baseline below the line's top. With
        // paddingTop 4 and ascent -20, the first baseline is at 24.
        float ascent = getPaint().ascent();
        float y = 0;
        y += paddingTop;  //y的默认原点加上预留的上边距
        int index = 0;
        while( index < lineNums && index < getMaxLines() ){
            PageLine snippet = pageText.getLine(index);
            String lineText = snippet.getText();
            // Read as x,y pairs, one per character. The x values are kept and shifted by the left
            // padding, and every y is replaced by the current baseline.
            float[] positions = snippet.getColorHigh();
            float[] lowPosition = new float[positions.length];
            int i = 0 ;
            // The loop steps two at a time and writes i + 1, so the array length must be even.
            while(i < positions.length){
                lowPosition[i] = positions[i]+x;
                lowPosition[i+1] = y-ascent;
                i+=2;
            }
            if(lineNums > 2 && index == 1 ){
                canvas.drawPosText(lineText,lowPosition,getPaint());
            }else{
                canvas.drawPosText(lineText, lowPosition, getPaint());
            }
            // The next line's top moves down by this line's own spacing, matching the sum used for
            // the measured height.
            y += pageText.getLines().get(index).getLineSpace(); //每绘制完一行，y去叠加一行的高度
            index++;
        }
    }
}
