/*
 * Menu row view with a name, a new-item badge and a right-side container; initViews must run after
 * the child views exist and before setText or setNewShow, which use the fields it fills.
 */
package com.qq.reader.view.linearmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class LinearBaseMenuItemView extends HookRelativeLayout {
	private TextView nameView;
	private ImageView newBadgeView;
	private Drawable cloudIcon;
	private LinearLayout rightLayout;

	public LinearBaseMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews() {
		nameView = (TextView) findViewById(R.id.linear_menu_name);
		newBadgeView = (ImageView) findViewById(R.id.linear_menu_new);
		rightLayout = (LinearLayout) findViewById(R.id.linear_menu_right);
	}

	/**
	 * text must not be null because contains is called on it; both branches clear the name's
	 * compound drawables, so a reused row never keeps an old icon.
	 */
	public void setText(String text) {
		nameView.setText(text);
		String cloudText = getResources().getString(R.string.text_menu_cloud);
		if (text.contains(cloudText)) {
			cloudIcon = getResources().getDrawable(
					R.drawable.profile_cloudshelf_icon);
			nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		} else {
			nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}
	}
	
	/**
	 * Container for extra views at the right end of the row; it is null until initViews has run.
	 */
	public LinearLayout getRightLayout() {
		return rightLayout;
	}

	public void setNewShow(boolean show) {
		int visibility = View.GONE;
		if (show) {
			visibility = View.VISIBLE;
		}
		newBadgeView.setVisibility(visibility);
	}

}
