/*
 * Shared base for drawable danmaku, keeping the item, a measured bounds box, a cached bitmap and a
 * motion that supplies the horizontal offset. The constructor sets up the paint and motion, lets
 * the subclass lay out through onLayout, then calls init, which binds the item, clears the cache
 * and bounds, and resets the motion. Each frame, layout measures if needed, moves, and returns the
 * start and end x of the bounds.
 */
package com.qq.reader.module.danmaku.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qq.reader.R;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.engine.DanmakuMotion;
import com.qq.reader.module.danmaku.engine.ScrollDanmakuMotion;
import com.qq.reader.module.danmaku.model.DanmakuItem;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseDanmaku implements Danmaku{
  /** 自定义配置信息 */
  protected DanmakuContext config;
  /** 记录自己的位置 */
  protected int[] position = new int[2];
  /** 弹幕内容 */
  protected DanmakuItem item;
  /** 弹幕底层Bitmap */
  protected Bitmap bitmap;
  /** 弹幕大小 */
  protected RectF bounds = new RectF();
  /** 画笔 */
  protected Paint paint = new Paint();
  /** 缓存装备情况 */
  protected AtomicBoolean cacheReady = new AtomicBoolean();
  /** 运动管理 */
  protected DanmakuMotion motion;
  /** 优先级 */
  private final int priority;
  /** 内部元素 */
  protected Rect[] rects;

  /**
   * onLayout runs before init assigns item, so subclasses must read the item from its argument;
   * subclass field initializers and constructor bodies have not run yet at this point either.
   */
  public BaseDanmaku(DanmakuItem item, int width, int height, DanmakuContext config) {
    this.priority = item.getPriority();
    this.config = config;
    motion = createMotion(width, height);
    paint.setColor(Color.BLUE);
    paint.setAntiAlias(true);
    paint.setTextSize(this.config.getContext().getResources().getDimensionPixelSize(R.dimen.danmaku_txt_dp));
    onLayout(item);
    init(item, width, height);
  }

  @Override
  public int getPriority() {
    return priority;
  }

  @Override
  public DanmakuMotion getMotion() {
    return motion;
  }

  @Override
  public int[] layout(int dist, int controller) {
    measure();

    int x = getMotion().move(this, dist, controller);
    // Example: x = 100, width 40, positive offset gives [60, 100]; otherwise [100, 140].
    position[0] = (int) ((getMotion().getOffset() > 0 ? -bounds.width() : 0.0F) + x);
    position[1] = (int) (position[0] + bounds.width());
    // The same array is returned on every call, so a caller holding it sees it change on the next
    // layout.
    return position;
  }

  @Override
  public boolean canDisplay() {
    return getMotion().accept(this);
  }

  @Override
  public DanmakuItem getItem() {
    return item;
  }

  @Override
  public RectF getBounds() {
    return bounds;
  }

  @Override
  public void reset() {
    // Emptying bounds and the cache flag makes the next measure and render start over.
    bounds.setEmpty();
    cacheReady.set(false);
    item = null;
  }

  public DanmakuMotion createMotion(int width, int height) {
    return new ScrollDanmakuMotion(width, height);
  }

  @Override
  public void init(DanmakuItem item, int width, int height) {
    this.item = item;
    cacheReady.set(false);
    bounds.setEmpty();
    getMotion().reset(width, height);
    onBind(item);
  }

  /** 子类类型布局接口 - 布局 */
  protected abstract void onLayout(DanmakuItem danmaku);
  /** 子类类型布局接口 - 绑定内容 */
  protected abstract void onBind(DanmakuItem danmaku);
}
