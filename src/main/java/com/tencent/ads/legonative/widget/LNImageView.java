/*
 * Image widget that loads a bitmap from a URL through the shared ResourceLoader and reports the
 * outcome as events to its EventController. applyProperties reads imgUrl and scale, then starts
 * the load; onLoadFinish sets the bitmap and posts 31000, and onLoadFailed posts 31001. Detaching
 * from the window aborts the load for the stored url.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.qq.reader.statistics.hook.view.HookImageView;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.loader.ResourceLoader;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;

import java.util.List;

public class LNImageView extends HookImageView implements LNWidget, ResourceLoader.LoadListener {
	private static final String TAG = LNImageView.class.getSimpleName();
	private String widgetId;
	private String url;
    private int height;
    private int width;

	public LNImageView(Context context) {
		super(context);
		widgetId = Utils.makeWidgetId(this);
		init();
	}

	private void init() {
		// center_crop is the default until a scale property names another type.
		setScale("center_crop");
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The abort uses the url field, which only applyProperties assigns.
		ResourceLoader.getInstance().abortLoad(url, this);
		super.onDetachedFromWindow();
	}

	public void applyProperties(List<LNProperty> props) {
		for (LNProperty prop : props) {
			if ("imgUrl".equals(prop.getName())) {
				url = prop.getValueString();
			} else if ("scale".equals(prop.getName())) {
				setScale(prop.getValueString());
			}
		}
		// Runs after the loop, so a list without imgUrl loads whatever url already holds.
		setImageUrl(url);
	}
	
	public void applyRenderer(LNRenderer renderer) {}
	
	public boolean interceptProperty(String property) { return false; }

	public void setImageUrl(String url) {
		ResourceLoader.getInstance().loadImage(url, LNImageView.this);
	}
	
	/**
	 * Unrecognized or null names leave the current scale type unchanged.
	 */
	private void setScale(String scale) {
		if ("center_crop".equals(scale)) {
			setScaleType(ScaleType.CENTER_CROP);
		} else if ("center".equals(scale)) {
			setScaleType(ScaleType.CENTER);
		} else if ("center_inside".equals(scale)) {
			setScaleType(ScaleType.CENTER_INSIDE);
		} else if ("matrix".equals(scale)) {
			setScaleType(ScaleType.MATRIX);
		} else if ("fit_xy".equals(scale)) {
			setScaleType(ScaleType.FIT_XY);
		} else if ("fit_start".equals(scale)) {
			setScaleType(ScaleType.FIT_START);
		} else if ("fit_end".equals(scale)) {
			setScaleType(ScaleType.FIT_END);
		} else if ("fit_center".equals(scale)) {
			setScaleType(ScaleType.FIT_CENTER);
		}
	}

    public int getWidgetWidth() {
		return width == 0 ? Utils.deviceWidth() : width;
	}

    public int getWidgetHeight() {
		return height == 0 ? Utils.deviceHeight() : height;
	}

	public void setWidgetWidth(int width) {
		this.width = width;
	}

	public void setWidgetHeight(int height) {
		this.height = height;
	}

    public String getWidgetId() {
		return widgetId;
	}
	
	@Override
	public boolean onEvent(EventMessage event) { return false; }
	
	@Override
	public void onLoadStart(String url) {
		Log.d(TAG, "onLoadStart:" + url);
	}

	@Override
	public void onLoadFinish(String url, Object result) {
		Log.d(TAG, "onLoadFinish:" + url);
		// A non-bitmap result leaves the image untouched but still posts 31000, so parents treat
		// the load as finished.
		if (result instanceof Bitmap) {
			setImageBitmap((Bitmap) result);
		}
		EventController.find(this).postEvent(EventMessage.makeEvent(31000, this));
	}

	@Override
	public void onLoadFailed(String url, String error) {
		Log.w(TAG, "onLoadFailed:" + url);
		EventController.find(this).postEvent(EventMessage.makeEvent(31001, this));
	}

}
