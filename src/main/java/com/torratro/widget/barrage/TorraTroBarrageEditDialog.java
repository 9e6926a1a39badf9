/*
 * A full-screen dialog in which the user drags one content view with a finger. On release, the
 * return and confirm buttons slide with a Scroller animation, either back next to the dragged view
 * or out to a screen edge. onCreate wires up views taken from the content view given to the
 * constructor and records each button's laid-out position on its first pre-draw. onTouch moves the
 * drag view by raw screen deltas and stops movement along an axis once updateEdgeFlags finds the
 * view past an edge margin. onDragRelease reads the same flags to choose the buttons' targets.
 */
package com.torratro.widget.barrage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Scroller;

import com.torratro.R;

/**
 * 弹幕编辑对话框<br>
 * 
 */
@Deprecated
public class TorraTroBarrageEditDialog extends Dialog implements View.OnTouchListener {
	private View contentView;
	private View dragView;
	private View returnButton;
	private View confirmButton;
	private SlideAnimator returnAnimator;
	private SlideAnimator confirmAnimator;

	private int downX;
	private int downY;
	private int screenWidth;
	private int screenHeight;
	private Point returnPos = new Point();
	private Point confirmPos = new Point();
	// 越界标记：1 左，2 右，4 上，8 下
	private int edgeFlags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// contentView comes from the constructor and must be non-null by the time the dialog is
		// created.
		window.setContentView(contentView);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		setCanceledOnTouchOutside(false);
		screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

		dragView = contentView.findViewById(R.id.dragView);
		dragView.setOnTouchListener(this);
		returnButton = contentView.findViewById(R.id.complain_edit_return);
		confirmButton = contentView.findViewById(R.id.complain_edit_confirm);
		returnAnimator = new SlideAnimator(returnButton);
		confirmAnimator = new SlideAnimator(confirmButton);
		// Positions are valid only after layout, so each button's left and top within its parent
		// are captured on the first pre-draw. The listener then removes itself, so only those
		// first values are kept.
		returnButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				returnButton.getViewTreeObserver().removeOnPreDrawListener(this);
				returnPos.set(returnButton.getLeft(), returnButton.getTop());
				return true;
			}
		});
		confirmButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				confirmButton.getViewTreeObserver().removeOnPreDrawListener(this);
				confirmPos.set(confirmButton.getLeft(), confirmButton.getTop());
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are screen-relative and do not shift as the dragged view moves under
			// the finger.
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final int moveX = (int) event.getRawX();
			final int moveY = (int) event.getRawY();
			updateEdgeFlags(moveX, moveY);
			int dx = moveX - downX;
			int dy = moveY - downY;
			// A horizontal edge cancels horizontal movement. A vertical edge cancels vertical
			// movement only when no horizontal flag is set.
			if ((edgeFlags & 1) == 1 || (edgeFlags & 2) == 2) {
				dx = 0;
			} else if ((edgeFlags & 4) == 4 || (edgeFlags & 8) == 8) {
				dy = 0;
			}
			if (dx != 0) {
				dragView.offsetLeftAndRight(dx);
				// The anchor moves only along an axis that actually moved, so a blocked axis keeps
				// measuring from its old anchor.
				downX = moveX;
			}
			if (dy != 0) {
				dragView.offsetTopAndBottom(dy);
				downY = moveY;
			}
			break;
		case MotionEvent.ACTION_UP:
			onDragRelease();
			break;
		default:
			break;
		}
		// Every touch is consumed, whatever the action.
		return true;
	}

	private void updateEdgeFlags(int x, int y) {
		edgeFlags = 0;
		// The flags are rebuilt from zero on each move and are set only while moving toward that
		// edge. For example, moving right on a 1080px screen with a 600px-wide view is blocked
		// once left reaches 1080-600+57=537.
		if (x > downX && dragView.getLeft() >= screenWidth - dragView.getWidth() + 57) {
			edgeFlags |= 2;
		}
		if (x < downX && dragView.getLeft() <= -72) {
			edgeFlags |= 1;
		}
		if (y < downY && dragView.getTop() <= -40) {
			edgeFlags |= 4;
		}
		if (y > downY && dragView.getTop() >= screenHeight - dragView.getHeight() + 66) {
			edgeFlags |= 8;
		}
	}

	private void onDragRelease() {
		// One array serves both getLocationOnScreen calls.
		final int[] location = new int[2];
		int startCx, startCy, targetCx, targetCy;
		confirmButton.getLocationOnScreen(location);
		startCx = location[0];
		startCy = location[1];
		if ((edgeFlags & 2) == 2 || (edgeFlags & 8) == 8) {
			// 右边界或下边界穿透时，按钮滑向屏幕右边缘
			targetCx = screenWidth - confirmButton.getWidth();
			targetCy = startCy;
		} else {
			// Otherwise the target is the button's recorded offset added to the drag view's
			// current left and top.
			targetCx = dragView.getLeft() + confirmPos.x;
			targetCy = dragView.getTop() + confirmPos.y;
		}
		// Each slide lasts 300 ms and covers the distance between target and start.
		confirmAnimator.startSlide(startCx, startCy, targetCx - startCx, targetCy - startCy, 300);
		returnButton.getLocationOnScreen(location);
		startCx = location[0];
		startCy = location[1];
		// A bottom-edge hit sends both buttons to the sides: confirm to the right edge, return to
		// the left edge.
		if ((edgeFlags & 1) == 1 || (edgeFlags & 8) == 8) {
			// 左边界或下边界穿透时，按钮滑向屏幕左边缘
			targetCx = 0;
			targetCy = startCy;
		} else {
			targetCx = dragView.getLeft() + returnPos.x;
			targetCy = dragView.getTop() + returnPos.y;
		}
		returnAnimator.startSlide(startCx, startCy, targetCx - startCx, targetCy - startCy, 300);
	}

	/**
	 * The content view is only stored here and is used in onCreate.
	 */
	protected TorraTroBarrageEditDialog(Context context, View contentView) {
		super(context);
		this.contentView = contentView;
	}

	/**
	 * Moves a view along a Scroller path. Each run applies only the change since the previous
	 * frame, and the animator reposts itself until the scroller finishes.
	 */
	private class SlideAnimator implements Runnable {
		private Scroller scroller;
		private View target;
		private int lastX;
		private int lastY;

		public SlideAnimator(View target) {
			this.scroller = new Scroller(getContext());
			this.target = target;
		}

		public void startSlide(int startX, int startY, int dx, int dy, int duration) {
			// lastX and lastY start at the start point, so the deltas add up to dx and dy. For
			// example, a start of 100 and a dx of 50 move the view 50px in total.
			lastX = startX;
			lastY = startY;
			scroller.startScroll(startX, startY, dx, dy, duration);
			target.post(this);
		}

		@Override
		public void run() {
			// computeScrollOffset returns false once the scroll has finished; the step computed in
			// that run is still applied before reposting stops.
			boolean running = scroller.computeScrollOffset();
			int dx = scroller.getCurrX() - lastX;
			lastX = scroller.getCurrX();
			int dy = scroller.getCurrY() - lastY;
			lastY = scroller.getCurrY();
			if (target != null) {
				target.offsetLeftAndRight(dx);
				target.offsetTopAndBottom(dy);
				if (running) {
					target.post(this);
				}
			}
		}
	};

}
