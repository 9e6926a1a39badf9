/*
 * Sizes a pill-shaped bubble holding text and, when the item has a color, room for an icon;
 * subclasses supply the icon width and margin. measure derives the bounds from text metrics,
 * padding and icon, and keeps a bitmap matching those bounds for the subclass to draw into.
 */
package com.qq.reader.module.danmaku.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.engine.DanmakuMotion;
import com.qq.reader.module.danmaku.engine.ScrollDanmakuMotion;
import com.qq.reader.module.danmaku.model.DanmakuItem;

/**
 * 气泡弹幕
 *
 */

public abstract class BubbleDanmaku extends BaseDanmaku {
  /** 气泡背景色 */
  protected int bubbleColor;
  /** 水平内边距 */
  protected int paddingH;
  /** 垂直内边距 */
  protected int paddingV;
  /** 基线 */
  protected int baseline;
  /** 图片与文字间距 */
  protected int iconMargin;

  public BubbleDanmaku(DanmakuItem item, int boundsWidth, int boundsHeight, DanmakuContext config) {
    super(item, boundsWidth, boundsHeight, config);
    this.bubbleColor = Color.parseColor("#55000000");
    this.paddingH  = 40;
    // Set only after the base constructor returns, so onLayout and onBind, which run inside it,
    // still see zero here; measure runs later and gets these values.
    this.paddingV  = 10;
  }

  @Override
  protected void onLayout(DanmakuItem danmaku) {
    // rects[0] holds the text box and rects[1] the icon box; onLayout runs only from the
    // constructor, so whether the icon box is empty stays fixed even across init.
    rects = new Rect[2];
    rects[0] = new Rect();
    rects[1] = new Rect();

    // called from the base constructor, before the item field is set
    if (!TextUtils.isEmpty(danmaku.getColor())) {
      int iconWidth  = getIconWidth();
      iconMargin = getIconMargin();
      rects[1].set(0, 0, iconWidth, iconWidth);
    }
  }

  @Override
  public void measure() {
    // Only an empty bounds is measured. Example: text 100 px wide and 30 px tall with no icon
    // gives 140 by 40; with a 24 px icon and 8 px margin, 172 by 40. The bitmap is reused while
    // its size matches.
    if (bounds.isEmpty()) {
      Paint.FontMetricsInt fm = paint.getFontMetricsInt();
      float txtWidth = paint.measureText(item.getText());
      rects[0].set(0, 0, (int) txtWidth, fm.bottom - fm.top);
      baseline = rects[0].height() - fm.bottom;

      if (!rects[1].isEmpty()) {
        bounds.set(0, 0, rects[1].width() + paddingH + iconMargin + rects[0].width(), Math.max(rects[0].height(), rects[1].height()) + paddingV);
      } else {
        bounds.set(0, 0, rects[0].width() + paddingH, rects[0].height() + paddingV);
      }

      if (bitmap == null) {
        bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height() , Bitmap.Config.ARGB_8888);
      } else if (bitmap.getHeight() != bounds.height() || bitmap.getWidth() != bounds.width()) {
        bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height() , Bitmap.Config.ARGB_8888);
      }
    }
  }

  @Override
  public DanmakuMotion createMotion(int width, int height) {
    return new ScrollDanmakuMotion(width, height);
  }

  abstract protected int getIconWidth();
  abstract protected int getIconMargin();
}
