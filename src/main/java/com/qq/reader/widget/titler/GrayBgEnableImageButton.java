/*
 * Image button that hosts a GrayBgDelegate and forwards its draw, touch and enable calls, so a
 * gray oval shows behind the image. Each constructor builds the delegate after super returns.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class GrayBgEnableImageButton extends ImageButton implements EnableToggle {
	private GrayBgDelegate delegate;
	private void initDelegate(Context paramContext) {
		delegate = new GrayBgDelegate(this, paramContext);
	}

	public GrayBgEnableImageButton(Context paramContext) {
		super(paramContext);
		initDelegate(paramContext);
	}
	
	public GrayBgEnableImageButton(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		initDelegate(paramContext);
	}

	public GrayBgEnableImageButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		initDelegate(paramContext);
	}

	@Override
	protected void onDraw(Canvas paramCanvas) {
		// The oval is drawn before super.onDraw, so the button's image paints over it.
		delegate.draw3(paramCanvas, getWidth(), getHeight());
		super.onDraw(paramCanvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// The delegate only records the press state; super still handles the event and decides the
		// return value.
		delegate.handleTouch(paramMotionEvent);
		return super.onTouchEvent(paramMotionEvent);
	}

	@Override
	public void setEnable(boolean enable) {
		delegate.setEnable(enable);
		
	}
}
