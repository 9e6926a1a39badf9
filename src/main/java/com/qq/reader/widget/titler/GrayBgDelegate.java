/*
 * Paints a gray oval behind a host view and swaps it for a pressed variant while a touch is down.
 * The host calls draw3 from its onDraw with its current size and handleTouch from its
 * onTouchEvent. Both calls do nothing while disabled, which is the starting state. Touch changes
 * and enable changes invalidate the host, so the next draw3 picks up the new oval.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;

public class GrayBgDelegate implements EnableToggle {
	private View view;
	/**
	 * Index 0 holds the normal oval and index 1 the pressed one; pressedIndex picks which one is
	 * drawn.
	 */
	private Drawable[] drawables = new Drawable[2];
	private int pressedIndex;
	private boolean enabled = false;
	private int viewWidth;
	private int viewHeight;
	private int drawableSize;

	public GrayBgDelegate(View paramView, Context paramContext) {
		this.view = paramView;
		drawables[0] = paramContext.getResources()
				.getDrawable(R.drawable.gray_btn_oval_drawable);
		drawables[1] = paramContext.getResources()
				.getDrawable(R.drawable.gray_btn_oval_pressed_drawable);
		// Default size is 33 dp. setSize gives both ovals square bounds at the origin, and draw3
		// translates them to the center.
		this.setSize(DisplayUtils.dip2px((float) 33));
	}
	public void draw3(Canvas paramCanvas, int paramInt1, int paramInt2) {
		if (this.enabled) {
			int i = drawableSize;
			if ((viewWidth != paramInt1) || (viewHeight != paramInt2)) {
				viewWidth = paramInt1;
				viewHeight = paramInt2;
			}
			// Integer offsets taken from the width and the height. For example, width 48, height
			// 48 and size 33 give 7, so the oval is drawn at (7,7).
			int j = (paramInt1 - i) / 2;
			int k = (paramInt2 - i) / 2;
			paramCanvas.save();
			paramCanvas.translate(j, k);
			this.drawables[this.pressedIndex].draw(paramCanvas);
			paramCanvas.restore();
		}
	}

	public void handleTouch(MotionEvent paramMotionEvent) {
		if (this.enabled) {
			int i = this.pressedIndex;
			// The masked action codes are Android's down (0), up (1), move (2) and cancel (3); any
			// other action leaves the index unchanged.
			switch (paramMotionEvent.getAction() & 0xFF) {
			case 0:
				this.pressedIndex = 1;
				break;
			case 1:
			case 3:
				this.pressedIndex = 0;
				break;
			case 2:
				this.pressedIndex = 1;
				break;
			}

			if (i != this.pressedIndex) {
				this.view.invalidate();
			}
		}
	}

	@Override
	public void setEnable(boolean enable) {
		if (this.enabled != enable) {
			this.view.invalidate();
		}
		this.enabled = enable;
	}
	
	public boolean isEnable() {
		return this.enabled;
	}

	public void setSize(int size) {
		this.drawableSize = size;
		this.drawables[0].setBounds(0, 0, this.drawableSize, this.drawableSize);
		this.drawables[1].setBounds(0, 0, this.drawableSize, this.drawableSize);
	}
}
