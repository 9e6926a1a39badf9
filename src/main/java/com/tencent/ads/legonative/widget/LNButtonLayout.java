/*
 * Renders a button-like widget: a centered TextView inside a frame whose text, colors, size,
 * border and click target come from a list of named properties. applyProperties applies text
 * properties as it meets them, but collects size, fill and border into locals and applies them
 * together at the last entry, then installs a click handler if a clickUrl is present. Attaching to
 * a window posts event 31000 for this widget, and a click posts event 20010 carrying clickUrl. The
 * width and height reported to the layout engine fall back to device dimensions until set
 * explicitly.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;

import java.util.List;

public class LNButtonLayout extends HookFrameLayout implements LNWidget {
    private String widgetId;
    private TextView mButton;
    private String clickUrl;
    private int height;
    private int width;

    public LNButtonLayout(Context context) {
        super(context);
        // The id comes from Utils.makeWidgetId and is what parent containers such as LNFrameLayout
        // match incoming events against.
        widgetId = Utils.makeWidgetId(this);
        mButton = new TextView(context);
        mButton.setGravity(Gravity.CENTER);
        super.addView(mButton);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted on every attach, so the button counts as ready as soon as it is on screen;
        // LNFrameLayout marks a tracked child prepared when it receives 31000 from it.
        EventController.find(this).postEvent(EventMessage.makeEvent(31000, this));
    }

    @Override
    public void applyProperties(List<LNProperty> props) {
        // A null or empty list returns before anything is applied, so the background and click
        // handler stay as they were.
        if (props == null || props.isEmpty()) return;
        // These locals shadow the fields, and the fields change only through setWidgetWidth and
        // setWidgetHeight, so btnWidth and btnHeight size the inner TextView but not what
        // getWidgetWidth reports.
        int height = 0;
        int width = 0;
        int color = 0;
        int borderWidth = 0;
        // Defaults give no fill (0 is fully transparent), no border, and a white stroke if only
        // borderWidth is given.
        int borderColor = Color.WHITE;
        for (int i = 0; i < props.size(); i++) {
            LNProperty prop = props.get(i);
            if ("title".equals(prop.getName())) {
                String text = prop.getValueString();
                if (!TextUtils.isEmpty(text)) {
                    if (mButton != null) {
                        Log.i("LNButton", "text = " + text);
                        mButton.setText(text);
                    }
                }
            } else if ("textColor".equals(prop.getName())) {
                int textColor = prop.getValueColor();
                if (mButton != null) {
                    mButton.setTextColor(textColor);
                    Log.i("LNButton", "textColor = " + textColor);
                }
            } else if ("fontSize".equals(prop.getName())) {
                float textSize = prop.getValueFloat();
                if (textSize > 0 && mButton != null) {
                    // The size is in raw pixels, not scaled sp; values of zero or less are ignored
                    // and keep the current size.
                    mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    Log.i("LNButton", "textSize = " + textSize);
                }
            } else if ("btnHeight".equals(prop.getName())) {
                // The cast truncates, e.g. 40.7 becomes 40.
                height = (int) prop.getValueFloat();

            } else if ("btnWidth".equals(prop.getName())) {
                width = (int) prop.getValueFloat();

            } else if ("borderColor".equals(prop.getName())) {
                borderColor = prop.getValueColor();
                Log.i("LNButton", "borderColor = " + borderColor);

            } else if ("borderWidth".equals(prop.getName())) {
                borderWidth = (int) prop.getValueFloat();
                Log.i("LNButton", "borderWidth = " + borderWidth);

            } else if ("btnColor".equals(prop.getName())) {
                color = prop.getValueColor();
                // A white fill is turned into transparent, so a button declared white shows
                // whatever is behind it.
                if (color == Color.WHITE) {
                    color = Color.TRANSPARENT;
                }
                Log.i("LNButton", "color = " + color);

            }else if ("clickUrl".equals(prop.getName())) {
                // Stored in the field, so a later call without clickUrl keeps the previous target.
                clickUrl = prop.getValueString();
            } else if ("isBold".equals(prop.getName())) {

            }
            // Size, background and click handling are applied once, after the last property
            if (i == props.size() - 1) {
                // Both dimensions must be positive; with only one given, the TextView keeps its
                // existing layout params.
                if (height > 0 && width > 0) {
                    FrameLayout.LayoutParams lp = (LayoutParams) mButton.getLayoutParams();
                    if (lp == null) {
                        lp = new LayoutParams(width, height);
                    } else {
                        lp.height = height;
                        lp.width = width;
                    }
                    lp.gravity = Gravity.CENTER;
                    mButton.setLayoutParams(lp);
                }

                // A fresh drawable is built on each call, so fill and border reset to their
                // defaults unless they are repeated in the list.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(color);
                // The stroke is drawn only for a positive width; e.g. borderWidth 2 with a red
                // borderColor gives a 2-pixel red outline around the fill.
                if (borderWidth > 0) {
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setStroke(borderWidth, borderColor);
                }
                if (mButton != null) {
                    mButton.setBackgroundDrawable(drawable);
                }

                // Runs after the last property, so clickUrl has already been read wherever it sits
                // in the list.
                setOnClickListener();
            }
        }
    }

    @Override
    public void applyRenderer(LNRenderer renderer) {

    }

    @Override
    public boolean interceptProperty(String property) {
        return false;
    }

    @Override
    public int getWidgetWidth() {
        // Zero means unset and falls back to the device width.
        return width == 0 ? Utils.deviceWidth() : width;
    }

    @Override
    public int getWidgetHeight() {
        return height == 0 ? Utils.deviceHeight() : height;
    }

    @Override
    public void setWidgetWidth(int width) {
        this.width = width;
    }

    @Override
    public void setWidgetHeight(int height) {
        this.height = height;
    }

    @Override
    public String getWidgetId() {
        return widgetId;
    }

    @Override
    public boolean onEvent(EventMessage event) {
        return false;
    }

    private void setOnClickListener() {
        // A blank or whitespace-only URL installs no listener, and any listener set earlier
        // remains.
        if (clickUrl != null && clickUrl.trim().length() != 0) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventController controller = EventController.find(LNButtonLayout.this);
                    if (controller != null) {
                        // The controller is looked up at click time; when none is found, the event
                        // is dropped but the click is still reported to StatProxy.
                        controller.postEvent(EventMessage.makeEvent(20010, clickUrl));
                    }
                    StatProxy.onClick(v);
                }
            });
        }
    }
}
