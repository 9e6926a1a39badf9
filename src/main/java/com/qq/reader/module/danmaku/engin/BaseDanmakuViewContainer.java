/*
 * Base for a plain View that draws danmaku rows in onDraw instead of on a surface. Construction
 * sets up the cache, takes the config from the subclass and creates a tap detector. onSizeChanged
 * asks the subclass to lay out rows for the new bounds, and onDraw computes the elapsed frame time
 * and hands the canvas to the subclass's drawDanmakus. Items added through addDanmakus go to the
 * cache. A confirmed tap is hit-tested against each row's queued danmakus and reported through
 * onDanmakuClicked, with null when nothing is hit.
 */
package com.qq.reader.module.danmaku.engin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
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

public abstract class BaseDanmakuViewContainer extends View implements Handler.Callback {

    public static final String TAG = BaseDanmakuViewContainer.class.getSimpleName();

    protected Paint paint = new Paint();
    protected Handler handler = new Handler(Looper.getMainLooper(), this);
    protected List<DanmakuRetainer> danmakus;
	protected DanmakuCache cacher;
	protected DanmakuContext config;
	private Rect bounds;
    /**
     * Not changed in this class; the canvas-drawing subclass sets it in startThread and clears it
     * in stop.
     */
    protected boolean running = false;
    private GestureDetector gestureDetector;

    /**
     * Milliseconds since the previous onDraw, never less than the configured duration; subclasses
     * read it while drawing.
     */
    protected int frameTime;

    public BaseDanmakuViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BaseDanmakuViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseDanmakuViewContainer(Context context) {
        super(context);
        init(context);
    }

    /**
     * Runs from each constructor, so the abstract getDanmakuBuilder and getDanmakuConfig are
     * called before any subclass field initializers run; a null config aborts construction.
     */
    private void init(Context context) {
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        danmakus = new ArrayList<>();
        paint.setTextSize(30);
        bounds = new Rect();

        cacher = new DanmakuCache(getDanmakuBuilder());
        config = getDanmakuConfig();
        setClickable(true);
        if (config == null) {
            throw new RuntimeException("danmakuconfig can not be null");
        }
        gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                try {
                    float x = e.getX();
                    float y = e.getY();
                    for (int i = 0; i < danmakus.size(); i++) {
                        DanmakuRetainer foo = danmakus.get(i);
                        // Each row's getWidth() value is its top y; a tap above it cannot hit the
                        // row.
                        if (y < foo.getWidth()) {
                            continue;
                        }
                        Queue<Danmaku> currLine = foo.getDanmakus();
                        // An empty row gives a null top and is skipped.
                        Danmaku top = currLine.peek();
                        if (top == null) {
                            continue;
                        }
						DanmakuRetainer currRetainer = foo;
						int topLeftY = currRetainer.getWidth();
                        // The head danmaku's height sets the row's vertical extent: with a top of
                        // 120 and a head 36 high, only y from 120 to 156 is scanned further.
                        int bottom = (int) (top.getBounds().height() + topLeftY);
                        if (y < topLeftY || y > bottom) {
                            continue;
                        }
                        Iterator<Danmaku> iterator = currLine.iterator();
                        while (iterator.hasNext()) {
                            Danmaku danmaku = iterator.next();
                            RectF bounds = danmaku.getBounds();
                            int left = danmaku.getMotion().getLeftX();
                            // Every edge is exclusive, so a tap exactly on a danmaku's border does
                            // not hit it.
                            if (x < left + bounds.width() && x > left && y > currRetainer.getWidth() && y < currRetainer.getWidth() + bounds.height()) {
                                onDanmakuClicked(danmaku);
                                return true;
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Reached when no row matched or the scan threw, so every confirmed tap produces
                // exactly one callback.
                onDanmakuClicked(null);
                return true;
            }
        }, handler);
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
        // Also true on the first layout, while the stored bounds are still empty.
        if (oldh != h || w != oldw || bounds.isEmpty() || bounds.width() != w
                || bounds.height() != h) {
            danmakus.clear();
			bounds.set(0, 0, w, h);
			layoutDanmakus(danmakus, bounds);
		}
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        parent.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
		// Clamped from below: with a duration of 16, a 10 ms gap gives 16 and a 40 ms gap gives
		// 40; the first frame uses the duration.
		frameTime = lastFrameTime == 0 ? config.getDuration() : (int) (System.currentTimeMillis() - lastFrameTime);
		if (frameTime < config.getDuration()) {
			frameTime = config.getDuration();
        }

        drawDanmakus(canvas);
        // Stamped after drawing, so the next frameTime includes this frame's draw time.
        lastFrameTime = System.currentTimeMillis();
    }

    protected abstract void drawDanmakus(Canvas canvas);

    private long lastFrameTime;

    public void addDanmakus(List<DanmakuItem> list, boolean clearAll) {
        // With clearAll true, the cache drops its waiting items first; the cache ignores a null
        // list.
        cacher.addDanmakus(list, clearAll);
    }

    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private int currentGroupId;

    public int getCurrentDanmakuGroupId() {
        return currentGroupId;
    }

    public void setCurrentDanmakuGroupId(int groupId) {
        this.currentGroupId = groupId;
    }
}
