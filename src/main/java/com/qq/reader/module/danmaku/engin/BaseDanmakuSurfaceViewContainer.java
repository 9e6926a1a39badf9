/*
 * Draws danmaku rows on a SurfaceView from a dedicated thread rather than in onDraw. start, called
 * on the main thread, stops any previous session and launches a DrawTask together with the cache
 * thread. Each pass takes drawLock, locks the surface canvas, clears it, lets every row draw
 * itself with the time since the last frame, and then sleeps out the rest of the configured
 * duration. Surface callbacks toggle surfaceReady, and onSizeChanged rebuilds the rows through
 * layoutDanmakus under the same lock. Taps go through a gesture detector and are hit-tested
 * against each row's queued danmakus.
 */
package com.qq.reader.module.danmaku.engin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;

import com.qq.reader.module.danmaku.engine.DanmakuBuilder;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.Danmaku;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 弹幕绘制容器，实现类需要注意会在弹幕引擎初始化完成前调用的外部方法
 */
public abstract class BaseDanmakuSurfaceViewContainer extends SurfaceView implements Handler.Callback , SurfaceHolder.Callback {

    public static final String TAG = BaseDanmakuSurfaceViewContainer.class.getSimpleName();

    private Paint paint = new Paint();

    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private Rect bounds;

    private GestureDetector gestureDetector;

    protected List<DanmakuRetainer> danmakus;
    private DrawTask drawTask;

    private Thread drawThread;

    /**
     * Cleared by stop and checked by the draw loop on every pass; start sets it before creating
     * the thread.
     */
    private AtomicBoolean running = new AtomicBoolean();

    /**
     * Set in surfaceCreated and cleared under drawLock in surfaceDestroyed; the draw loop locks
     * the canvas only while it is true.
     */
    private AtomicBoolean surfaceReady = new AtomicBoolean();

    private AtomicBoolean needRestart = new AtomicBoolean();
    /**
     * Wall-clock time at the start of the last drawn frame; it stays zero until the first frame,
     * which makes updateDeltaTime fall back to the configured duration.
     */
    long lastFrameTime;

    long deltaTime;

	protected DanmakuCache cacher;

	protected DanmakuContext config;
    private int currentGroupId;
    /**
     * Serializes drawing a frame with rebuilding the rows in onSizeChanged and with surface
     * teardown, so the draw thread never iterates a list that is being cleared.
     */
    private final Object drawLock = new Object();

    public BaseDanmakuSurfaceViewContainer(Context context) {
        super(context);
        init(context);
    }

    public BaseDanmakuSurfaceViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseDanmakuSurfaceViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor, so the abstract getDanmakuBuilder and getDanmakuConfig run
     * before the subclass constructor body, while subclass fields still hold default values.
     */
    private void init(Context context) {
        // 监听surface的创建、改变和销毁
        getHolder().addCallback(this);
        // 使用硬件层
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        danmakus = new ArrayList<>();
        //   设置窗口之上
        setZOrderOnTop(true);
        //  透明格式
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        //  画笔
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        bounds = new Rect();

        cacher = new DanmakuCache(getDanmakuBuilder());
        config = getDanmakuConfig();
        setClickable(true);
        if (config == null) {
            throw new RuntimeException("danmakuconfig can not be null");
        }

        //  触摸手势
        gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                try {
                    float x = e.getX();
                    float y = e.getY();
                    // Rows are scanned in list order; the first danmaku whose box contains the tap
                    // wins, and later rows are not checked.
                    for (int i = 0; i < danmakus.size(); i++) {
                        DanmakuRetainer topLeftPosition = danmakus.get(i);
                        // A row's getWidth() value serves as its top y; a tap above it skips the
                        // row.
                        if (y < topLeftPosition.getWidth()) {
                            continue;
                        }
                        Queue<Danmaku> currLine = topLeftPosition.getDanmakus();
                        // An empty row makes peek() return null; such rows are skipped.
                        Danmaku top = currLine.peek();
                        if (top == null) {
                            continue;
                        }
                        int topLeftY = topLeftPosition.getWidth();
                        // The row's height is taken from its head danmaku: with a top of 200 and a
                        // head 40 high, only taps with y from 200 to 240 reach the item scan.
                        int bottom = (int) (top.getBounds().height() + topLeftY);
                        if (y < topLeftY || y > bottom) {
                            continue;
                        }
                        //  遍历每一行里的弹幕
                        Iterator<Danmaku> iterator = currLine.iterator();
                        while (iterator.hasNext()) {
                            Danmaku danmaku = iterator.next();
                            RectF danmakuBounds = danmaku.getBounds();
                            int danmakuLeftX = danmaku.getMotion().getLeftX();
                            //   点击位置 在每一行的范围
                            if (x < danmakuLeftX + danmakuBounds.width() && x > danmakuLeftX && y > topLeftPosition.getWidth() && y < topLeftPosition.getWidth() + danmakuBounds.height()) {
                                onDanmakuClicked(danmaku);
                                return true;
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Reached when nothing was hit or the scan threw, so the subclass gets exactly one
                // callback per confirmed tap, with null for a miss.
                onDanmakuClicked(null);
                return true;
            }
        }, handler);
    }

    public void clearDanmakus() {
        cacher.clear();
    }

    public int getCurrentDanmakuGroupId() {
        return currentGroupId;
    }

    public void setCurrentDanmakuGroupId(int groupId) {
        this.currentGroupId = groupId;
    }

    public abstract void onDanmakuClicked(Danmaku danmaku);

    public abstract void layoutDanmakus(List<DanmakuRetainer> danmakus, Rect bounds);

    public abstract DanmakuBuilder getDanmakuBuilder();

    public abstract DanmakuContext getDanmakuConfig();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rows are rebuilt whenever the size differs from the stored bounds, or when the bounds
        // are still empty, which covers the first layout.
        if (oldh != h || w != oldw || bounds.isEmpty() || bounds.width() != w
                || bounds.height() != h) {
            // The lock keeps the draw thread from drawing rows while they are discarded; the list
            // is emptied before layoutDanmakus refills it.
            synchronized (drawLock) {
                danmakus.clear();
                bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                layoutDanmakus(danmakus, bounds);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Asks the parent not to intercept touch events, so a scrolling parent does not take over
        // gestures on this view.
        parent.requestDisallowInterceptTouchEvent(true);
    }

    public synchronized void start() {
        // stop runs first and clears running, so getAndSet always sees false and each call starts
        // a fresh draw thread and cache thread; the main-thread check happens only after the old
        // threads were already stopped.
        stop();
		if (!running.getAndSet(true)) {
			if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
				throw new RuntimeException(" must start on main thread");
			}
			drawTask = new DrawTask();
			drawThread = new Thread(drawTask, "Danmaku Thread " + SystemClock.currentThreadTimeMillis());
			drawThread.start();
			cacher.start();
		}
    }

    public synchronized void stop() {
		if (drawTask != null) {
			// The old task's own stopped flag ends its loop even when a sleep absorbs the
			// interrupt; a new DrawTask gets a fresh flag, so restarting is not affected.
			drawTask.stopped.set(true);
		}
		if (drawThread != null) {
			drawThread.interrupt();
		}
		cacher.stop();
		running.set(false);
        // Resets every row so nothing from the stopped session stays queued for drawing.
        releaseDanmakus();
    }

    public void addDanmaku(DanmakuItem item) {
        cacher.addDanmaku(item);
    }


    public boolean handleMessage(Message msg) {
        return true;
    }


    /**
     * 绘制线程任务
     */
    private class DrawTask implements Runnable {
		final AtomicBoolean stopped = new AtomicBoolean(false);
        @Override
        public void run() {
			// The loop exits when running is cleared, when the thread is interrupted between
			// sleeps, or when this task's stopped flag is set; after any of these the surface is
			// wiped once.
			while (BaseDanmakuSurfaceViewContainer.this.running.get() && !Thread.interrupted() && !stopped.get()) {
                if (BaseDanmakuSurfaceViewContainer.this.surfaceReady.get()) {
                    synchronized (drawLock) {
                        // Checked again inside the lock because surfaceDestroyed may clear it
                        // between the outer check and taking the lock.
                        if (BaseDanmakuSurfaceViewContainer.this.surfaceReady.get()) {
                            drawFrame();
                        }
                    }
                    // Sleeps the rest of the frame budget outside the lock, so the main thread can
                    // take it between frames: with a duration of 16 and 10 ms spent on this frame
                    // it sleeps 6 ms; with 20 ms spent it does not sleep.
                    try {
                        Thread.sleep(Math.max(config.getDuration() - (System.currentTimeMillis() - lastFrameTime), 0));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
					// Without a surface, the loop only waits one duration and checks again.
					try {
						Thread.sleep(config.getDuration());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
            }
            clearSurface();
        }


        private void drawFrame() {
            updateDeltaTime();
			Canvas canvas = null;
            try {
                // lockCanvas returns null when no surface is available; the frame is then skipped.
                canvas = getHolder().lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    int i = 0;
                    int sizeOfDanmakus = danmakus.size();
                    drawnCount = 0;
                    // The size is read once; onSizeChanged changes the list only under drawLock,
                    // which run holds for this whole call.
                    for (i = 0; i < sizeOfDanmakus; i++) {
                        DanmakuRetainer retainer = danmakus.get(i);
                        if (retainer.draw(canvas, config, (int) deltaTime, getCurrentDanmakuGroupId())) {
                            drawnCount++;
                        }
                    }

					if (drawnCount == 0) {
						// 当前列表所有弹幕都不显示时，通知监听器
						getDanmakuConfig().getListener().onNoDanmakuShown();
					}
                }
            } catch (Exception e) {
                // 绘制异常时丢弃本帧
            } finally {
                // The canvas is posted back in finally, even after a drawing exception, so the
                // surface is not left locked.
                if (canvas != null) {
                    try {
						getHolder().unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps go to the gesture detector first; it confirms single taps on the main handler and
        // routes them to onSingleTapConfirmed.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The new surface is wiped before surfaceReady lets the draw thread use it.
        clearSurface();
		surfaceReady.set(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		// The draw thread then stops locking the canvas and only sleeps; a frame in progress is
		// finished before this returns.
		synchronized (drawLock) {
			surfaceReady.set(false);
		}
    }

    /**
     * With lastFrameTime 1000 and the current time 1020, deltaTime becomes 20; on the first frame,
     * or when the clock did not advance, it falls back to the configured duration. lastFrameTime
     * is then stamped, so the loop's sleep is measured from the frame start.
     */
    private void updateDeltaTime() {
        if (lastFrameTime != 0) {
            deltaTime = System.currentTimeMillis() - lastFrameTime;
        }
        if (deltaTime <= 0) {
            deltaTime = config.getDuration();
        }
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Used when a surface appears and when the draw loop ends; any failure to lock, clear or post
     * is logged and otherwise ignored.
     */
    private void clearSurface() {
        try {
            Canvas canvas = getHolder().lockCanvas();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private int drawnCount;

    /**
     * Acts only while running: it records needRestart, stops both threads, resets the rows, and
     * then calls the cache's flush.
     */
    public synchronized void pause() {
		if (running.get()) {
            needRestart.set(true);
            stop();
            cacher.flush();
        }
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
