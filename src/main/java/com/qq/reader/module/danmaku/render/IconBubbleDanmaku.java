/*
 * Draws a bubble danmaku into its cached bitmap once per bind, then copies that bitmap to the
 * canvas each frame at the x found by layout. renderBitmap clears the bitmap, paints the pill
 * background, writes the text inside the padding, then moves past the text and margin to where
 * extras go.
 */
package com.qq.reader.module.danmaku.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import com.qq.reader.R;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.model.DanmakuItem;

public class IconBubbleDanmaku extends BubbleDanmaku {

  private int lastX = 0;

  public IconBubbleDanmaku(DanmakuItem item, int boundsWidth, int boundsHeight, DanmakuContext config) {
    super(item, boundsWidth, boundsHeight, config);
  }

  @Override
  protected void onBind(DanmakuItem danmaku) {

  }

  @Override
  protected int getIconWidth() {
    return config.getContext().getResources().getDimensionPixelOffset(R.dimen.danmaku_icon_width);
  }

  @Override
  protected int getIconMargin() {
    return config.getContext().getResources().getDimensionPixelOffset(R.dimen.danmaku_icon_margin);
  }

  @Override
  public void draw2(final Canvas canvas, int controller, int visibleWidth, int visibleHeight) {
    // Bounds stay empty until measure has run, so nothing is drawn before the first layout.
    if (!bounds.isEmpty()) {
      renderBitmap();
      if (canvas != null) {
        int saveCount = canvas.save();
        Log.i("RENDER_TRANSLATE", "" + (lastX - position[0]));
        lastX = position[0];
        // controller serves as the vertical position of this danmaku's row.
        canvas.translate(position[0], controller);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restoreToCount(saveCount);
      }
    }
  }

  private synchronized void renderBitmap() {
    // getAndSet lets only the first call after init or reset render, even across threads.
    if (bitmap != null && !cacheReady.getAndSet(true)) {
      Canvas canvas = new Canvas(bitmap);
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      drawBubble(canvas);
      canvas.drawText(item.getText(), paddingH/2, baseline + paddingV/2, paint);
      canvas.translate(rects[0].width() + iconMargin + paddingH/2, paddingV/2);
      drawExtras(canvas);
    }
  }

  /** 绘制气泡背景 */
  private void drawBubble(Canvas canvas) {
    int oldColor = paint.getColor();
    Paint.Style oldStyle = paint.getStyle();

    paint.setColor(bubbleColor);
    paint.setStyle(Paint.Style.FILL);
    // A radius of half the height rounds the ends, e.g. 20 px for a 40 px tall bubble; the paint
    // is restored after so the text keeps its own color.
    canvas.drawRoundRect(bounds, bounds.height()/2, bounds.height()/2, paint);

    paint.setColor(oldColor);
    paint.setStyle(oldStyle);
  }

  private void drawExtras(Canvas canvas) {
  }
}
