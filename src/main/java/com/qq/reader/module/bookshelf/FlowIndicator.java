/*
 * Draws a right-aligned row of page dots: every dot is translucent white, and the dot at
 * currentIndex gets an opaque white dot drawn on top. Callers set the number of dots with setSize
 * and move the highlight with setCurrent, which redraws, and touches are never consumed.
 */
package com.qq.reader.module.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.R;

public class FlowIndicator extends View {

	private int currentIndex=0;
	private int  count = 0;
	private float dotRadius=6;
	private float dotSpacing=10;
	private float scrollProgress=0f;
	public FlowIndicator(Context context) {
		this(context,null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	    // Spacing and radius come from dimension resources, replacing the field defaults.
	    dotSpacing=context.getResources().getDimensionPixelOffset(R.dimen.common_dp_7);
	    dotRadius=context.getResources().getDimensionPixelOffset(R.dimen.common_dp_3);
	}

	public FlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		this(context,attrs);
	}

	/**
	 * Does not invalidate, so a new count shows only on the next redraw, for example after
	 * setCurrent.
	 */
	public void setSize(int count){
		this.count=count;
	}
	
	public void setCurrent(int index){
		currentIndex=index;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn for zero or one page.
		if(count<=1)return;
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		super.onDraw(canvas);
		// Row width: 3 dots of radius 3 with spacing 7 give 3*6+2*7 = 32, so the row starts 32
		// pixels left of the right edge, then shifts by paddingLeft minus paddingRight.
		float totalWidth=dotRadius*2*count+dotSpacing*(count-1);
		
		float processLeft=getWidth()-totalWidth;
		for(int i=0;i<count;i++){
			paint.setColor(Color.WHITE);
			paint.setAlpha(0x66);
			// Dot centres are one diameter plus one spacing apart, and each is centred vertically.
			canvas.drawCircle(processLeft+getPaddingLeft()-getPaddingRight()+dotRadius+i*(dotSpacing+dotRadius+dotRadius), getHeight()/2, dotRadius, paint);
		}
		// The highlight sits on the centre of dot currentIndex, moved further by scrollProgress
		// times spacing plus radius.
		float flowDotLeft=processLeft+getPaddingLeft()-getPaddingRight()+currentIndex*(dotSpacing+dotRadius+dotRadius)+dotRadius+scrollProgress*(dotSpacing+dotRadius);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(flowDotLeft, getHeight()/2, dotRadius, paint);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch to the views underneath.
		return false;
	}
	
	
}
