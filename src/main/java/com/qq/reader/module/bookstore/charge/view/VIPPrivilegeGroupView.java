package com.qq.reader.module.bookstore.charge.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;

/**
 * A row of membership privileges, each an icon over its name; a tap on any of them goes to the
 * given listener.
 */
public class VIPPrivilegeGroupView extends LinearLayout {

    public static class PrivilegeItem {
        public int iconRes;
        public String name;
    }

    public VIPPrivilegeGroupView(Context context) {
        this(context, null);
    }

    public VIPPrivilegeGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(Activity activity, PrivilegeItem[] items, View.OnClickListener listener) {
        removeAllViews();
        for (PrivilegeItem item : items) {
            View view = LayoutInflater.from(activity).inflate(R.layout.vip_privilege_item, this, false);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            ImageView icon = (ImageView) view.findViewById(R.id.privilege_icon);
            if (item.iconRes > 0) {
                icon.setImageResource(item.iconRes);
            }
            ((TextView) view.findViewById(R.id.privilege_name)).setText(item.name);
            view.setOnClickListener(listener);
            addView(view, params);
        }
    }
}
