/*
 * Linear container widget whose orientation and background come from properties; it renders no
 * children of its own and ignores events. Its sizes fall back to device dimensions until set.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.utils.Utils;

import java.util.List;

public class LNLinearLayout extends HookLinearLayout implements LNWidget {
	private String widgetId;
    private int height;
    private int width;
	
	public LNLinearLayout(Context context) {
		super(context);
		widgetId = Utils.makeWidgetId(this);
	}

    public void applyProperties(List<LNProperty> props) {
		// Vertical is the default when no orientation property is given.
		boolean isVertical = true;
		for (LNProperty prop : props) {
			if ("orientation".equals(prop.getName())) {
				// Exact, case-sensitive match: "vertical" gives vertical, and any other value,
				// including "Vertical", gives horizontal; the last orientation entry wins.
				isVertical = "vertical".equals(prop.getValueString());
			} else if ("background".equals(prop.getName())) {
				setBackgroundColor(prop.getValueColor());
			}
        }
		// Applied once, after the loop.
		setOrientation(isVertical ? VERTICAL : HORIZONTAL);
	}
	
	public void applyRenderer(LNRenderer renderer) {}
	
	public boolean interceptProperty(String property) { return false; }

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
    public boolean onEvent(EventMessage event) {
        return false;
    }
}
