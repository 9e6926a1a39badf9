/*
 * Reports soft-keyboard show/hide to a listener by comparing, on each measure pass, the height
 * offered by the parent with the screen height minus the window's visible top. Callbacks fire from
 * onMeasure, so they can repeat once per layout pass rather than once per change.
 */
package com.tencent.open.softkeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class KeyboardAwareLayout extends HookRelativeLayout{
	private static final String TAG = KeyboardAwareLayout.class.getName();
	public interface KeyboardListener {
		/**
		 * 
		 * @param heightOfVisible
		 *            :可视区域高度
		 */
		public void onKeyboardShown(int heightOfVisible);

		public void onKeyboardHidden();
	}

	private Rect visibleFrame = null;
	private boolean keyboardShown = false;
	private KeyboardListener listener = null;

	public KeyboardAwareLayout(Context context) {
		super(context);
		if (visibleFrame == null) {
			visibleFrame = new Rect();
		}
	}

	public void setListener(KeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 测量此ViewGroup时所传入的heightMeasureSpec
		// 表示父容器所剩余的总高度，getSize()可得总高度数值
		// 唯有在onMeasure()时被调用，相对准确
		int oldHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// The context must be an Activity; any other context makes this cast throw.
		Activity activity = (Activity) getContext();
		/*获取整个视图视觉显示的部分*/
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(visibleFrame);
		int visibleTopY = visibleFrame.top;
		// The visible frame's top offset is treated as the status bar height.
		int statusbarHeight = visibleTopY;
		// 获取屏幕的高度
		int screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// statusbarTop就是键盘
		int statusbarTop = screenHeight - statusbarHeight - oldHeight;
		if (listener != null) {
			// A zero height spec gives no usable measurement, so no callback is made.
			if (oldHeight != 0) {
				// Example: screen 1920, top 60, offered height 1860 gives 0, so hidden; with an
				// 800px keyboard the offered height is 1060, giving 800, so shown with visible
				// height minus vertical padding.
				if (statusbarTop > 100) {
					// visibleFrame.height()是整个视图显示可视的部分，动态来获取的
					listener.onKeyboardShown(Math.abs(visibleFrame.height())
							- getPaddingBottom() - getPaddingTop());
				} else {
					listener.onKeyboardHidden();
				}
			}

		}
		// Measurement itself is left unchanged; the detection only reads the spec.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
