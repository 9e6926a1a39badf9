/*
 * Lays out one 32dp round swatch per palette color in a horizontal row, keeps at most one of them
 * selected, and reports color changes to one listener. On the first attach the row is built with
 * the first color selected. On every later attach it is rebuilt from the palette at the same
 * selected position, and the listener is told again. Swatch clicks come back through
 * onColorSelected, which clears the old swatch and notifies the listener. The attached flag
 * follows window attachment and is volatile, so its writes are visible across threads.
 */
package com.torratro.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.torratro.color.ColorPalette;
import com.torratro.entity.ColorInfo;
import com.torratro.util.DebugLog;

import java.util.Collection;

public class ColorSelectorView extends HookLinearLayout implements ColorView.OnColorSelectedListener {
	private ColorView selectedView = null;
	private OnColorChangedListener listener = null;
	private boolean initialized = false;
	public volatile boolean attached = false;

	public ColorSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorSelectorView(Context context) {
		this(context, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first attach builds the swatches at position 0; any later attach rebuilds them from
		// the palette and keeps the current position.
		if (!initialized) {
			initialized = true;
			setupColors(0);
		} else {
			refreshColors();
		}
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	/**
	 * 设置颜色
	 */
	private void setupColors(int selection) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("ColorSelectorView", DebugLog.DEBUG, "Setup colors.");
		}
		// All children share this one LayoutParams instance.
		int colorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colorSize, colorSize);
		params.rightMargin = margin;
		// The old selected reference is cleared with the old children, so selectedView never
		// points at a removed swatch.
		removeAllViews();
		selectedView = null;
		Collection<String> colors = ColorPalette.getColors();
		// An out-of-range selection falls back to the first color; for example, selection 5 with 4
		// colors becomes 0.
		if (selection < 0 || selection >= colors.size()) {
			selection = 0;
		}
		int idx = 0;
		for (String color : colors) {
			ColorView colorView = new ColorView(getContext(), color);
			if (idx == selection) {
				colorView.setSelected(true);
				selectedView = colorView;
			}
			// VIP state for each color is reloaded from the palette every time the row is rebuilt.
			colorView.updateColorInfo(ColorPalette.getColorInfo(color));
			colorView.setOnColorSelectedListener(this);
			addView(colorView, params);
			idx++;
		}
		if (DebugLog.isEnabled()) {
			DebugLog.log("ColorSelectorView", DebugLog.DEBUG, "Setup colors done. Color count: " + colors.size());
		}
	}

	/**
	 * 设置颜色切换监听器
	 * 
	 * @param listener
	 */
	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns null when no swatch is selected, for example when the palette is empty.
	 */
	public ColorInfo getCurrentColorInfo() {
		return selectedView == null ? null : selectedView.getColorInfo();
	}

	@Override
	public void onColorSelected(ColorView colorView) {
		// Clicking the swatch that is already selected does nothing. The clicked swatch has
		// already marked itself selected, so only the previous one needs clearing.
		if (selectedView != colorView) {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}
			selectedView = colorView;
			if (listener != null) {
				listener.onColorChanged(colorView.getColor(), colorView.getColorString(), colorView.isVip());
			}
		}
	}

	public void refreshColors() {
		if (DebugLog.isEnabled()) {
			DebugLog.log("ColorSelectorView", DebugLog.DEBUG, "Update color list.");
		}
		// Rebuilding creates new ColorView objects, so the selection is carried over by child
		// index; it stays 0 when no child matches.
		int selection = 0;
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			ColorView colorView = (ColorView) getChildAt(i);
			if (colorView == selectedView) {
				selection = i;
				break;
			}
		}
		setupColors(selection);
		// The listener is told even when the position is unchanged, so it sees the VIP state that
		// was just reloaded.
		if (listener != null && selectedView != null) {
			listener.onColorChanged(selectedView.getColor(), selectedView.getColorString(), selectedView.isVip());
		}
		if (DebugLog.isEnabled()) {
			DebugLog.log("ColorSelectorView", DebugLog.DEBUG, "Update color list done. Selection: " + selection);
		}
	}

	/**
	 * 颜色切换事件监听器
	 */
	public interface OnColorChangedListener {
		void onColorChanged(int color, String colorString, boolean isVip);
	}
}
