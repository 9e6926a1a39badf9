/*
 * Extends the platform AlertDialog so that a caller-supplied view fills the whole window. The
 * setters only store values; show() applies gravity, width, background and animation to the window
 * after super.show(), so a change takes effect on the next show. Showing is skipped when the
 * context is an Activity that is finishing. Any exception raised while showing is printed rather
 * than thrown.
 */
package com.ixlefen.ywlogin.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixlefen.ywlogin.ui.R;

public class AlertDialog extends android.app.AlertDialog {
	private View v;
	
	private int mGravity = Gravity.BOTTOM;
	private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private boolean isTransparent = false;
	private int animationStyle = R.style.ywlogin_dialog_show_anim;

	public AlertDialog(Context context, int theme, View v) {
		super(context, theme);
		this.v = v;
	}

	public AlertDialog(Context context, View v) {
		super(context);
		this.v = v;
	}

	public void setGravity(int gravity) {
		this.mGravity = gravity;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public void setDialogBackgroundTransparent(boolean isTransparent) {
		this.isTransparent = isTransparent;
	}

	public void setWindowAnimations(int resId) {
		animationStyle = resId;
	}

	@Override
	public void show() {
		try {
			if( !(getContext() instanceof Activity) || !((Activity)getContext()).isFinishing() ) {
				super.show();
				getWindow().setContentView(v);
				WindowManager.LayoutParams wmLayoutParams = getWindow()
						.getAttributes();
				// WRAP_CONTENT is read as 70% of the display width. For example, a 1080 px wide
				// display gives (int)(1080 * 0.7) = 756 px; any other value, such as MATCH_PARENT
				// or a pixel count, is used as is.
				if( mWidth == ViewGroup.LayoutParams.WRAP_CONTENT ) {
					// WRAP_CONTENT 表示占屏幕宽度的 70%
					wmLayoutParams.width = (int)(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.7);
				} else {
					wmLayoutParams.width = mWidth;
				}
				getWindow().setAttributes(wmLayoutParams);
				getWindow().setGravity(mGravity);
				// When transparent is false, the window's background drawable is removed, so only
				// the content view's own background shows.
				if (isTransparent)
					getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
				else
					getWindow().setBackgroundDrawable(null);

				getWindow().setWindowAnimations(animationStyle);
				// Clearing FLAG_ALT_FOCUSABLE_IM lets edit fields inside the custom view bring up
				// the soft keyboard.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
