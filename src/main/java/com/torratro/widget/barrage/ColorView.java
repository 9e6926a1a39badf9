/*
 * Draws one round color swatch, adds a white ring when selected and a VIP badge bitmap when its
 * color info is marked VIP, and reports clicks to one selection listener. The static block
 * computes the drawing geometry once for the whole class from the app context's display density,
 * so every instance draws inside a 32dp square. The constructor parses the color string once.
 * updateColorInfo later copies in VIP state and loads the badge only when it is needed.
 */
package com.torratro.widget.barrage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.qq.reader.statistics.StatProxy;
import com.torratro.R;
import com.torratro.entity.ColorInfo;
import com.torratro.manager.AppManager;

public class ColorView extends View implements View.OnClickListener {
	// 绘制尺寸，按屏幕密度计算一次
	private static int centerX = 0;
	private static int centerY = 0;
	private static int radius = 0;
	private static int strokeRadius = 0;
	private static int strokeWidth = 0;
	private static int gapWidth = 0;
	private static int iconWidth = 0;
	private static int iconHeight = 0;
	private static int iconLeft = 0;
	private static int iconTop = 0;
	static {
		final float scale = AppManager.getInstance().getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds each size to the nearest pixel.
		strokeWidth = (int) (scale * 2.0f + 0.5f);
		gapWidth = (int) (scale * 1.0f + 0.5f);
		iconWidth = (int) (scale * 10.5f + 0.5f);
		iconHeight = (int) (scale * 12.5f + 0.5f);
		int width = (int) (scale * 32.0f + 0.5f);
		int height = (int) (scale * 32.0f + 0.5f);
		centerX = width >> 1;
		centerY = height >> 1;
		// At density 2, width is 64 and minRadius is 32, with stroke 4 and gap 2. The fill radius
		// is 32-4-2=26 and the ring is centered at 32-2=30, so it covers 28 to 32 and leaves a 2px
		// gap.
		final int minRadius = Math.min(width, height) >> 1;
		radius = minRadius - strokeWidth - gapWidth;
		strokeRadius = minRadius - (strokeWidth >> 1);
		iconLeft = centerX - (iconWidth >> 1);
		iconTop = centerY - (iconHeight >> 1);
	}

	private final String colorString;
	private final int color;
	private final Paint fillPaint;
	private final Paint strokePaint;
	private final Paint iconPaint;
	private final ColorInfo colorInfo;
	private boolean selected = false;
	private Bitmap vipIcon = null;
	private OnColorSelectedListener selectedListener = null;

	public ColorView(Context context, String colorString) {
		super(context);

		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
		// construction fails on a bad color.
		this.color = Color.parseColor(colorString);
		this.colorString = colorString;
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(color);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The color info is final and owned by this view; updateColorInfo copies into it instead
		// of replacing it.
		colorInfo = new ColorInfo(colorString);

		setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is drawn only while the local selected flag is set.
		if (selected) {
			canvas.drawCircle(centerX, centerY, strokeRadius, strokePaint);
		}
		canvas.drawCircle(centerX, centerY, radius, fillPaint);
		// The badge is skipped if decoding failed or the bitmap has been recycled.
		if (colorInfo.vip && vipIcon != null && !vipIcon.isRecycled()) {
			canvas.drawBitmap(vipIcon, iconLeft, iconTop, iconPaint);
		}
	}

	@Override
	public void onClick(View v) {
		// The view marks itself selected before notifying, so the listener only has to deselect
		// the previous swatch.
		setSelected(true);
		if (selectedListener != null) {
			selectedListener.onColorSelected(this);
		}
		// The click is also passed to StatProxy after the selection logic.
		StatProxy.onClick(v);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		selectedListener = listener;
	}

	public void updateColorInfo(ColorInfo colorInfo) {
		// Null input is ignored, and so is any update whose VIP flag matches the current one;
		// other field differences alone do not trigger a copy.
		if (colorInfo != null && (colorInfo.vip != this.colorInfo.vip)) {
			this.colorInfo.copyFrom(colorInfo);
			if (this.colorInfo.vip && (vipIcon == null || vipIcon.isRecycled())) {
				try {
					// An OutOfMemoryError while decoding is caught, and the badge is then simply
					// not drawn.
					vipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.vip_comic_control_more);
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}
			invalidate();
		}
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		// The view redraws only when the flag actually changes.
		if (this.selected != selected) {
			this.selected = selected;
			invalidate();
		}
	}

	public boolean isVip() {
		return colorInfo.vip;
	}

	public int getColor() {
		return color;
	}

	public ColorInfo getColorInfo() {
		return colorInfo;
	}

	public String getColorString() {
		return colorString;
	}

	/**
	 * 选中事件监听器
	 * 
	 * 
	 */
	interface OnColorSelectedListener {
		void onColorSelected(ColorView colorView);
	}

}
