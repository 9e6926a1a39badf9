/*
 * Holds the settings a danmaku and its engine share: Android context, handler, scroll duration,
 * line count, filter, listener and a bitmap pool. It can only be made through Builder, whose build
 * first fills defaults and checks required fields, then copies every builder field into a new
 * context. BaseDanmaku reads the context for the resources it uses to size text and icons.
 */
package com.qq.reader.module.danmaku.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.module.danmaku.model.DanmakuItem;

import java.util.Map;

public class DanmakuContext {

  private Context context;
  /** 自定义Handler */
  private Handler handler;
  /** 弹幕滚动的时间  */
  private int duration;
  /** 弹幕滚动的行数  */
  private int maxLines;
  /** 弹幕逻辑处理 */
  private DanmakuFilter filter;
  /** 弹幕监听 */
  private DanmakuListener listener;
  /** 弹幕图片加载缓存池 */
  private Map<String, Bitmap> imagePool;

  private DanmakuContext(Builder builder) {
    this.context   = builder.context;
    this.handler   = builder.handler;
    this.duration  = builder.duration;
    this.maxLines  = builder.maxLines;
    this.filter    = builder.filter;
    this.listener  = builder.listener;
    // The map itself is kept, not copied, so clearImagePool empties the same map the caller passed
    // to setImagePool.
    this.imagePool = builder.imagePool;
  }

  public int getDuration() {
    return duration;
  }

  public DanmakuFilter getFilter() {
    return filter;
  }

  public Context getContext() {
    return context;
  }

  public int getMaxLines() {
    return maxLines;
  }

  public DanmakuListener getListener() {
    return listener;
  }

  public Map<String, Bitmap> getImagePool() {
    return imagePool;
  }

  public void clearImagePool() {
    imagePool.clear();
  }

  /**
   * Fields start unset except maxLines, which is 3 and has no setter here, so every context built
   * gets 3 lines; duration stays 0 unless setDuration is called.
   */
  public static final class Builder {
    /** 自定义Context */
    private Context context;
    /** 自定义Handler */
    private Handler handler;
    /** 弹幕滚动的时间  */
    private int duration;
    /** 弹幕滚动的行数  */
    private int maxLines = 3;
    /** 弹幕过滤 */
    private DanmakuFilter filter;
    /** 弹幕监听 */
    private DanmakuListener listener;
    /** 弹幕图片加载缓存池 */
    private Map<String, Bitmap> imagePool;

    public Builder setContext(Context context) {
        this.context = context;
        return this;
    }

    public Builder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Builder setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public Builder setFilter(DanmakuFilter filter) {
        this.filter = filter;
        return this;
    }

    public Builder setListener(DanmakuListener listener) {
        this.listener = listener;
        return this;
    }

    public Builder setImagePool(Map<String, Bitmap> imagePool) {
        this.imagePool = imagePool;
        return this;
    }

    public DanmakuContext build() {
        // validate must run first because it writes the defaults into these builder fields, which
        // the constructor then copies; without it the handler, filter or listener could reach the
        // context as null.
        validate(this);
        return new DanmakuContext(this);
    }

    /**
     * Fills a main-looper handler, an accept-all filter and a no-op listener when unset, and
     * throws a RuntimeException through fail when context or image pool is missing; context is
     * checked first, so with both missing the message names the context.
     */
    private void validate(Builder builder) {
        if (builder.handler == null) {
            builder.handler = new Handler(Looper.getMainLooper());
        }

        if (context == null) {
            fail("context can not be null");
        }

        if (imagePool == null) {
            fail("image pool can not be null");
        }

        if (filter == null) {
            filter = new DanmakuFilter() {
                @Override
                public boolean accept(DanmakuItem item) {
                    return true;
                }
            };
        }

        if (listener == null) {
            listener = new DanmakuListener() {
                @Override
                public void onDanmakuEnqueued(DanmakuItem item) {}

                @Override
                public void onDanmakuPrepared(DanmakuItem item) {}

                @Override
                public void onDanmakuDrawn(DanmakuItem item) {}

                @Override
                public void onNoDanmakuShown() {}

                @Override
                public void onDanmakuReleased(DanmakuItem item) {}
            };
        }
    }

    private void fail(String str) {
      throw new RuntimeException(str);
    }

  }
}
