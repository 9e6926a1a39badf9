package com.qq.reader.view.web;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.BaseDialog;

/**
 * A menu that drops down from a screen's title bar: one row of text per item, the checked one in
 * bold and its own colour; a tap on a row tells the listener the item's id, and the menu closes
 * unless the listener keeps it (returns true).
 */
public class WebPopupMenu extends BaseDialog {

    public interface OnItemSelectedListener {
        boolean onItemSelected(int id, Bundle bundle);
    }

    private final LinearLayout itemsView;
    private OnItemSelectedListener itemSelectedListener;

    public WebPopupMenu(Activity activity, int layoutId) {
        initDialog(activity, null, layoutId, TYPE_CENTER, true, false, false);
        getWindow().setGravity(Gravity.TOP);
        itemsView = (LinearLayout) findViewById(R.id.readpage_topbar_popup);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void addItem(final int id, String text, final Bundle bundle) {
        TextView row = new TextView(getContext());
        row.setId(id);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(0xFF333333);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 24, 0, 24);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectedListener == null || !itemSelectedListener.onItemSelected(id, bundle)) {
                    cancel();
                }
            }
        });
        itemsView.addView(row);
    }

    public void clearItems() {
        itemsView.removeAllViews();
    }

    public void setCheckedItem(int id) {
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            TextView row = (TextView) itemsView.getChildAt(i);
            boolean checked = row.getId() == id;
            row.setTypeface(checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            row.setTextColor(checked ? 0xFF1E88E5 : 0xFF333333);
        }
    }

    /** shows the menu (animate: with the window's own animation, which it has none of here) */
    public void show(boolean animate) {
        show();
    }
}
