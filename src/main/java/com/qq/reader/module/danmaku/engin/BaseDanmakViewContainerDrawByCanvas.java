/*
 * Draws the danmaku rows on the main thread inside onDraw, while a background thread only paces
 * redraws. start clears paused, starts the cache and launches a loop that posts an empty message
 * every configured duration. The main-looper handler turns each message into invalidate, which
 * reaches drawFrame through onDraw and drawDanmakus. drawFrame clears the canvas and lets each row
 * draw itself with the frame time computed by the parent class. stop sets paused before
 * interrupting, so the loop exits even though the sleep swallows the interrupt; it then stops the
 * cache and resets every row.
 */
package com.qq.reader.module.danmaku.engin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

/**
 * 和BaseDanmakuSurfaceViewContainer的区别在于，这里在OnDraw方法中画弹幕
 */
public abstract class BaseDanmakViewContainerDrawByCanvas extends BaseDanmakuViewContainer {

	public BaseDanmakViewContainerDrawByCanvas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseDanmakViewContainerDrawByCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseDanmakViewContainerDrawByCanvas(Context context) {
		super(context);
	}

	private Thread drawThread;
	private volatile boolean paused = true;
	private int drawnCount;

	public synchronized void start() {
		if (paused) {
			paused = false;
			cacher.start();
			startThread();
		}
	}

	@Override
	protected void drawDanmakus(Canvas canvas) {
		drawFrame(canvas);
	}

	/**
	 * Bound to the main looper, so invalidate always runs on the UI thread whichever thread sent
	 * the message.
	 */
	private Handler invalidateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate();
		}
	};

	private int drawState = 1002;

	private void startThread() {
		paused = false;
		drawThread = new Thread(drawRunnable);
		drawThread.start();
		running = true;
		drawState = 1001;
	}

	private Runnable drawRunnable = new Runnable() {
		@Override
		public void run() {
			while (!paused && !Thread.interrupted()) {
				invalidateHandler.sendEmptyMessage(0);
				try {
					Thread.sleep(config.getDuration());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public synchronized void stop() {
		paused = true;
		if (drawThread != null) {
			drawThread.interrupt();
		}
		running = false;
		cacher.stop();
		releaseDanmakus();
	}

	private void drawFrame(Canvas canvas) {
		long startTime = System.currentTimeMillis();
		int sizeOfDanmakus = danmakus.size();

		drawnCount = 0;
		// Wipes every pixel to transparent before the rows draw, so only this frame's danmakus are
		// visible.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (int i = 0; i < sizeOfDanmakus; i++) {
			DanmakuRetainer retainer = danmakus.get(i);
			if (retainer.draw(canvas, config, frameTime, getCurrentDanmakuGroupId())) {
				drawnCount++;
			}
		}

		if (drawnCount == 0) {
			// 当前列表所有弹幕都不显示时，通知监听器
			getDanmakuConfig().getListener().onNoDanmakuShown();
		}

		long time = System.currentTimeMillis() - startTime;
		// startThread leaves drawState at 1001, so while the thread runs, frames come only from
		// its timed posts; with any other state, each unpaused frame immediately asks for the next
		// one.
		if (!paused && drawState != 1001) {
			invalidateHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void releaseDanmakus() {
		if (danmakus != null) {
			for (int i = 0; i < danmakus.size(); i++) {
				DanmakuRetainer topLeftPosition = danmakus.get(i);
				topLeftPosition.reset();
			}
		}
	}

}
