/*
 * Abstract base for dialogs whose content view comes from a subclass. The constructor creates a
 * DialogBuilder; the first show asks getView() for the view, puts it into the builder's layout and
 * shows the dialog. The view is built once and kept in mView, so later shows reuse it and ignore
 * any new padding values. Layout setters forward to the builder and apply when show is next
 * called. setTransparent must come before the first show because it decides which container
 * receives the view.
 */
package com.ixlefen.ywlogin.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>Title: 弹出对话框基类</p>
 */
public abstract class BaseDialog {

	protected DialogBuilder mBuilder;
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected View mView;

	public BaseDialog(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		if (null == mBuilder) {
			mBuilder = new DialogBuilder(this.mContext);
		}
		mBuilder.create();
	}

	/**
	 * Called only on the first show; the returned view is cached in mView.
	 */
	protected abstract View getView();

	public void show() {
		show(0,0);
	}

	/**
	 * Centers the dialog at WRAP_CONTENT width, which AlertDialog turns into 70% of the display
	 * width. It also uses the rounded background and the platform dialog animation.
	 */
	public void showAtCenter() {
		setGravity(Gravity.CENTER);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackGroundStyle(DialogBuilder.BACKGROUND_STYLE_RECTANGLE_RADIUS);
		setWindowAnimations(android.R.style.Animation_Dialog);
		show(0,0);
	}

	public void showAtCenter(int width) {
		setGravity(Gravity.CENTER);
		setWidth(width);
		setBackGroundStyle(DialogBuilder.BACKGROUND_STYLE_RECTANGLE_RADIUS);
		setWindowAnimations(android.R.style.Animation_Dialog);
		show(0,0);
	}

	public void show(int padding_left, int padding_right) {
		if (null != mBuilder) {
			if (null == mView) {
				mView = getView();
				// Transparent dialogs put the view into custom_view2 via setView2; all others use
				// custom_view.
				if (mBuilder.transparent) {
					mBuilder.setView2(mView, padding_left, padding_right);
				} else {
					mBuilder.setView(mView,padding_left,padding_right);
				}
			}
			mBuilder.show();
		}
	}
	public void setGravity(int gravity) {
		if (null != mBuilder) {
			mBuilder.setGravity(gravity);
		}
	}

	public void setWidth(int width) {
		if (null != mBuilder) {
			mBuilder.setWidth(width);
		}
	}

	public void setBackGroundStyle(int backGroundStyle) {
		if (null != mBuilder) {
			mBuilder.setBackGroundStyle(backGroundStyle);
		}
	}

	public void setTransparent(boolean isTransparent) {
		if (null != mBuilder) {
			mBuilder.setTransparent(isTransparent);
		}
	}

	public void setWindowAnimations(int resId) {
		if (null != mBuilder) {
			mBuilder.setWindowAnimations(resId);
		}
	}

	public void dismiss() {
		if (null != mBuilder) {
			mBuilder.dismiss();
		}
	}

	public boolean isShowing() {
		if (mBuilder != null && mBuilder.isShowing()) {
			return true;
		}
		return false;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (null != mBuilder) {
			mBuilder.setOnDismissListener(listener);
		}
	}

	/**
	 * 设置触摸对话框外部区域是否解散对话框
	 * @param canceledOnTouchOutside
     */
	public void touchDismiss(boolean canceledOnTouchOutside){
		// Takes effect at once on the underlying dialog, unlike the layout setters, which wait for
		// the next show.
		mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * 对话框显示时按返回键关闭传入的Activity
	 * @param activity 返回键捕获的Activity
     */
	public void onKeyBack(final Activity activity){
		// Consumes BACK only while the dialog is showing, and finishes the given activity.
		// Otherwise it returns false so that default back handling proceeds.
		mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean back = false;
				if (keyCode == KeyEvent.KEYCODE_BACK){
					if (mBuilder != null && mBuilder.isShowing()) {
						activity.finish();
						back = true;
					}
				}
				return back;
			}
		});
	}

	public DialogBuilder getBuilder(){
		return mBuilder;
	}
}
