/*
 * Draws a rounded-rectangle fill whose width is a percentage of the clip width, shaded by a linear
 * gradient from endColor at the left to startColor at the fill's right edge. setProgress stores
 * the value and redraws through postInvalidate.
 */
package com.qq.reader.liveshow.views.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {
	private int startColor = 0xff00b386, endColor = 0xffffa421, color = 0xff00b386;
	private final float defaultRadius = 2f;
	/**
	 * Replaced by defaultRadius in init, so every constructor draws 2 px corners.
	 */
	private float cornerRadius = 1f;
	/**
	 * Percentage, normally 0 to 100; above 100, onDraw draws no fill.
	 */
	private double progress;
	private float lastGradientWidth = 0f;
	private LinearGradient gradient = null;

	public ProgressBar(Context context) {
		super(context);
		init(context);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		cornerRadius = defaultRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (progress > 100)
			return;


		Rect rect = canvas.getClipBounds();
		Paint paint = new Paint();
		RectF rfRect = new RectF(rect);
		paint.setAntiAlias(true);
		// Fill width scales the clip width by progress: a 200 px clip at 25 gives a right edge of
		// 50.
		float newRight = (float) ((rect.right - rect.left) * progress / 100.0);
		rfRect.right = newRight;

		// Rebuild the gradient only when the filled width changes
		if (gradient == null || lastGradientWidth != newRight) {
			gradient = new LinearGradient(rect.left, rect.top, newRight, rect.bottom, new int[] { endColor, startColor },
					null, Shader.TileMode.REPEAT);
			lastGradientWidth = newRight;
		}
		paint.setShader(gradient);
		canvas.drawRoundRect(rfRect, cornerRadius, cornerRadius, paint);
		canvas.save();
		canvas.restore();

	}

	public void setProgress(double newProgress) {
		progress = newProgress;
		postInvalidate();
	}

	public void setColor(int newColor) {
		color = newColor;
	}
}
