/*
 * setData empties the row and inflates one equal-width child per item, in the items' order. The
 * overload that takes a URL prefix first builds the row with no listener. It then gives each child
 * its own click handler by index, relying on that order.
 */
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
import com.qq.reader.common.utils.JumpUtil;

/**
 * A row of membership privileges, each an icon over its name; a tap on any of them goes to the
 * given listener, or opens the privilege's page.
 */
public class VIPPrivilegeGroupView extends LinearLayout {

    public static class PrivilegeItem {
        public int icon;
        public String title;
        public String id;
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
            // Width 0 with weight 1 shares the row equally, so four items each take a quarter of
            // it.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            ImageView icon = (ImageView) view.findViewById(R.id.privilege_icon);
            // Zero or a negative value leaves the layout's own image in place.
            if (item.icon > 0) {
                icon.setImageResource(item.icon);
            }
            ((TextView) view.findViewById(R.id.privilege_name)).setText(item.title);
            view.setOnClickListener(listener);
            addView(view, params);
        }
    }

    /**
     * A tap on a privilege opens its page: jumpPreUrl followed by the privilege's id.
     */
    public void setData(final Activity activity, PrivilegeItem[] items, final String jumpPreUrl) {
        // Child i is then the view for items[i], since the first pass adds exactly one child per
        // item after clearing the row.
        setData(activity, items, (View.OnClickListener) null);
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so each handler keeps its own id; for example, prefix P
            // and id 7 opens P7.
            final String id = items[i].id;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.openWebPage(activity, jumpPreUrl + id, null);
                }
            });
        }
    }
}
