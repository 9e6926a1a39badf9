/*
 * Image view that hosts a GrayBgDelegate, forwarding draw, touch and enable calls to it so a gray
 * oval shows behind the image. It also exposes the delegate's enabled flag and oval size. Each
 * constructor creates the delegate after super returns.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.statistics.hook.view.HookImageView;

public class GrayBgEnableImageView extends HookImageView implements EnableToggle {
	private GrayBgDelegate delegate;

	private void initDelegate(Context paramContext) {
		delegate = new GrayBgDelegate(this, paramContext);
	}

	public GrayBgEnableImageView(Context paramContext) {
		super(paramContext);
		initDelegate(paramContext);
	}

	public GrayBgEnableImageView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		initDelegate(paramContext);
	}

	public GrayBgEnableImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		initDelegate(paramContext);
	}

	@Override
	protected void onDraw(Canvas paramCanvas) {
		// Drawn first so the image sits on top of the oval.
		delegate.draw3(paramCanvas, getWidth(), getHeight());
		super.onDraw(paramCanvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		delegate.handleTouch(paramMotionEvent);
		return super.onTouchEvent(paramMotionEvent);
	}

	@Override
	public void setEnable(boolean enable) {
		delegate.setEnable(enable);
		
	}

	public boolean isEnable() {
		return delegate.isEnable();
	}
	
	/**
	 * Takes a dimension resource id, not pixels. It is resolved with getDimensionPixelSize before
	 * the delegate resizes both ovals.
	 */
	public void setDrawableSize(int size) {
		delegate.setSize(this.getResources().getDimensionPixelSize(size));
	}
}
