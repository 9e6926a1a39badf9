/*
 * Centers the text together with its left or right compound drawable by shifting the canvas
 * horizontally before the normal TextView drawing. Top and bottom drawables play no part in the
 * shift.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookTextView;

public class DrawableCenterTextView extends HookTextView {
	public DrawableCenterTextView(Context context) {
	    this(context, null);
    }

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		float textWidth = 0;
		int drawPadding = 0;
		float contentWidth = 0;
		
		// getCompoundDrawables returns left, top, right and bottom; only indices 0 and 2 are used.
		final Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Paint mPaint = getPaint();
			
			final Drawable left = drawables[0];
			final Drawable right = drawables[2];
			if (left != null || right != null) {	    
				String text = getText().toString();
				
				textWidth = mPaint.measureText(text);
				drawPadding = getCompoundDrawablePadding();
				if (left != null) {			
					// When a left drawable exists, only its width counts, even if a right one is
					// also set.
					contentWidth = textWidth + drawPadding + left.getIntrinsicWidth();
				} else {
					contentWidth = textWidth + drawPadding + right.getIntrinsicWidth();		
					// In the right-drawable case this also replaces all padding, setting the right
					// padding to the unused width and the other sides to 0.
					setPadding(0, 0, (int) (getWidth() - contentWidth), 0);
				}
				
				// Shifts by half the spare width: a width of 300, text of 100, padding of 8 and a
				// drawable of 24 give content of 132 and a shift of 84.
				canvas.translate((getWidth() - contentWidth) / 2, 0);			
			}
		}
		
		super.onDraw(canvas);
	}
}
