package format.epub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.qq.reader.statistics.hook.view.HookActivity;

import format.epub.common.b.Resource;
import format.epub.common.image.FileImage;
import format.epub.common.utils.ColorUtils;
import format.epub.common.utils.StyleColor;
import format.epub.image.CachedBitmap;
import format.epub.image.ImageCache;

public class ImageViewActivity extends HookActivity {
  private Bitmap bitmap;
  private StyleColor background;

  private class BitmapView extends View {
    private final Paint paint = new Paint();
    private volatile int offsetX = 0;
    private volatile int offsetY = 0;
    private volatile float scale = 1;
    private boolean moved = false;
    private float pinchBaseDistance = -1.0f;
    private float pinchBaseScale;
    private int lastX;
    private int lastY;
    private boolean dragging;
    private int touchSlop =
        ViewConfiguration.get(getContext().getApplicationContext()).getScaledTouchSlop();

    BitmapView() {
      super(ImageViewActivity.this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      paint.setColor(ColorUtils.toPaintColor(background));
      final int viewWidth = getWidth();
      final int viewHeight = getHeight();
      canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
      if (bitmap != null && !bitmap.isRecycled()) {
        int scaleW = (int) (bitmap.getWidth() * scale);
        int scaleH = (int) (bitmap.getHeight() * scale);
        Rect src =
            new Rect(0, 0, (int) (viewWidth / scale), (int) (viewHeight / scale));
        Rect dst = new Rect(0, 0, viewWidth, viewHeight);

        // 横向上的处理
        if (scaleW <= viewWidth) {
          src.left = 0;
          src.right = bitmap.getWidth();

          dst.left = (viewWidth - scaleW) / 2;
          dst.right = dst.left + scaleW;
        } else {
          int bmpW = bitmap.getWidth();
          int srcW = (int) (viewWidth / scale);
          src.left = Math.min(bmpW - srcW, Math.max((bmpW - srcW) / 2 - offsetX, 0));
          src.right += src.left;
        }

        // 垂直方向上的处理
        if (scaleH <= viewHeight) {
          src.top = 0;
          src.bottom = bitmap.getHeight();

          dst.top = (viewHeight - scaleH) / 2;
          dst.bottom = dst.top + scaleH;
        } else {
          int bmpH = bitmap.getHeight();
          int scrH = (int) (viewHeight / scale);
          src.top = Math.min(bmpH - scrH, Math.max((bmpH - scrH) / 2 - offsetY, 0));
          src.bottom += src.top;
        }

        canvas.drawBitmap(bitmap, src, dst, paint);
      }
    }

    // 平移的偏移量
    private void panBy(int dx, int dy) {
      if (bitmap == null || bitmap.isRecycled()) {
        return;
      }
      final int scaleX = (int) (getWidth() / scale);
      final int scaleY = (int) (getHeight() / scale);
      final int w = bitmap.getWidth();
      final int h = bitmap.getHeight();
      int offX = offsetX, offY = offsetY;

      if (scaleX < w) {
        int maxOffX = (w - scaleX) / 2;
        offX = Math.max(-maxOffX, Math.min(maxOffX, offsetX + dx));
      }
      if (scaleY < h) {
        int maxOffY = (h - scaleY) / 2;
        offY = Math.max(-maxOffY, Math.min(maxOffY, offsetY + dy));
      }

      if (offX != offsetX || offY != offsetY) {
        offsetX = offX;
        offsetY = offY;
        postInvalidate();
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
      switch (motionEvent.getPointerCount()) {
        case 1:
          return handleSingleTouch(motionEvent);
        case 2:
          return handleMultiTouch(motionEvent);
        default:
          return false;
      }
    }

    private boolean handleSingleTouch(MotionEvent motionEvent) {
      final int x = (int) motionEvent.getX();
      final int y = (int) motionEvent.getY();
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          dragging = true;
          lastX = x;
          lastY = y;
          moved = false;
          break;
        case MotionEvent.ACTION_MOVE:
          if (dragging) {
            panBy((int) ((x - lastX) / scale), (int) ((y - lastY) / scale));
          }
          if (!moved && Math.abs(x - lastX) >= touchSlop
              || Math.abs(y - lastY) >= touchSlop) {
            moved = true;
          }
          dragging = true;
          lastX = x;
          lastY = y;
          break;
        case MotionEvent.ACTION_UP:
          dragging = false;
          if (!moved) {
            finish();
          }
          break;
      }
      return true;
    }

    private boolean handleMultiTouch(MotionEvent e) {
      switch (e.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
          try {
            final float dx = e.getX(0) - e.getX(1);
            final float dy = e.getY(0) - e.getY(1);
            pinchBaseDistance = Math.max(dx * dx + dy * dy, 10f);
            pinchBaseScale = scale;
          } catch (Exception exp) {
            Log.e("ImageViewActivity", exp.toString());
          }
          break;
        case MotionEvent.ACTION_MOVE:
          try {
            final float dx = e.getX(0) - e.getX(1);
            final float dy = e.getY(0) - e.getY(1);
            final float distance = Math.max(dx * dx + dy * dy, 10f);
            if (pinchBaseDistance < 0) {
              pinchBaseDistance = distance;
              pinchBaseScale = scale;
            } else {
              float dd = scale;
              scale = pinchBaseScale * (float) Math.sqrt(distance / pinchBaseDistance);
              // 缩小或者放大到极限后不能再缩小和放大
              if ((dd <= 0.50f && scale <= dd) || (dd >= 2.0f && scale > dd)) {
                scale = dd;
              } else {
                postInvalidate();
              }
            }
          } catch (Exception exp) {
            Log.e("ImageViewActivity", exp.toString());
          }
          break;
        case MotionEvent.ACTION_POINTER_UP:
          pinchBaseDistance = -1;
          break;
      }
      return true;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow()
        .setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(new BitmapView());
    Intent intent = getIntent();
    int bgColor =
        intent.getIntExtra("bgColor", new StyleColor(0, 0, 0).intValue());
    background = new StyleColor(bgColor);
    Uri uri = intent.getData();
    if ("imagefile".equals(uri.getScheme())) {
      try {
        String[] names = uri.getPath().split("\u0000");

        FileImage source =
            new FileImage(
                "image/auto",
                Resource.fromPath(names[0]),
                Integer.parseInt(names[1]),
                Integer.parseInt(names[2]));

        ImageCache cache = ImageCache.getInstance();
        CachedBitmap cached = (CachedBitmap) cache.createImage(source);
        bitmap = cached.getOriginalBitmap();
      } catch (Exception ex) {
        ex.printStackTrace();
        finish();
      }
    } else {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (bitmap != null) {
      bitmap.recycle();
    }
    bitmap = null;
  }
}
