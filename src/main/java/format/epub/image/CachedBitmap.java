/*
 * Holds one decoded bitmap for an image and works out display sizes for it, leaving the byte
 * decoding to subclasses through decode. computeSize reads only the image bounds once, stores the
 * natural size, then derives a target width and height for each scaling mode. getScaledBitmap
 * decodes again only when the requested width, height or mode differs from those of the held
 * bitmap, recycling the old one first. recycle drops the bitmap and resets that remembered key so
 * the next request decodes afresh.
 */
package format.epub.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.util.Log;

import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.layout2.CharClassifier;
import format.epub.common.image.ImageHandle;
import format.epub.paint.ZLPaintContext;

/** 图片缓存数据，该缓存只存储图片解码后的数据 */
public abstract class CachedBitmap implements ImageHandle {
  /**
   * The single decoded bitmap currently held, replaced or recycled whenever a different size or
   * mode is requested.
   */
  private Bitmap bitmap;
  /**
   * Natural image size, filled by the bounds-only decode in computeSize and zero until then.
   */
  private int originalWidth;
  private int originalHeight;
  /**
   * Width, height and mode of the held bitmap; -1 means nothing has been decoded, so the first
   * request always decodes.
   */
  private int cachedWidth = -1;
  private int cachedHeight = -1;
  private ZLPaintContext.ScalingType cachedScaling =
      ZLPaintContext.ScalingType.OriginalSize;

  protected CachedBitmap() {}

  /**
   * Zero sizes are accepted here because OriginalSize skips the non-zero check in decodeScaled.
   */
  public Bitmap getOriginalBitmap() {
    return getScaledBitmap(0, 0, ZLPaintContext.ScalingType.OriginalSize);
  }

  /**
   * Returns {width, height} for the mode, or null when the mode is not OriginalSize and either
   * target side is zero.
   */
  public synchronized int[] computeSize(
      int width, int height, ZLPaintContext.ScalingType type) {
    if (type == ZLPaintContext.ScalingType.OriginalSize
        || (width != 0 && height != 0)) {
      final int[] size = new int[2];
      try {
        // 计算缩放尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds are decoded only once; later calls reuse the stored natural size.
        if (originalWidth <= 0) {
          // 只计算图片大小
          options.inJustDecodeBounds = true;
          decode(options);
          originalWidth = options.outWidth;
          originalHeight = options.outHeight;
        }
        options.inJustDecodeBounds = false;
        // 计算缩放尺寸
        int coefficient = 1;
        // Counts up to the first factor at which the image fits, then steps back one. Example:
        // 1000x500 into 300x300 stops at 4 (1000 > 900 at 3) and ends at 3. An image that already
        // fits ends at 0, which the check below raises to 1 for the division.
        if (type == ZLPaintContext.ScalingType.IntegerCoefficient) {
          while (originalHeight > height * coefficient
              || originalWidth > width * coefficient) coefficient++;
          coefficient--;
        }
        options.inSampleSize = coefficient;
        if (coefficient <= 0) {
          coefficient = 1;
        }
        // Natural size divided by the sample factor, the size a sampled decode would produce.
        int realWidth = originalWidth / coefficient;
        int realHeight = originalHeight / coefficient;
        switch (type) {
          // Fits to the target width keeping the aspect ratio, and fits to the height instead when
          // the scaled height would overflow. Example: real 800x400 into 400x300 gives ratio 0.5
          // and height 200.
          case SCALEWIDTH:
            if (realWidth > 0 && realHeight > 0) {
              // 按照宽度等比缩放
              float ratio = width / (float) realWidth;
              int tempHeight = (int) (ratio * realHeight);
              if (tempHeight <= height) {
                height = tempHeight;
              } else {
                // 如果高度不足，可以根据高度等比缩放
                ratio = height / (float) realHeight;
                width = (int) (ratio * realWidth);
              }
            } else {
              width = realWidth;
              height = realHeight;
            }
            break;
          // Mirror of the width case: real 400x800 into 300x400 gives ratio 0.5 and width 200.
          case SCALEHEIGHT:
            if (realWidth > 0 && realHeight > 0) {
              // 按照高度等比缩放
              float ratio = height / (float) realHeight;
              int tempWidth = (int) (ratio * realWidth);
              if (tempWidth <= width) {
                width = tempWidth;
              } else {
                // 如果宽度不足，可以根据宽度等比缩放
                ratio = width / (float) realWidth;
                height = (int) (ratio * realHeight);
              }
            } else {
              width = realWidth;
              height = realHeight;
            }
            break;
          // Landscape, as reported by the style config, fits by width first and portrait by height
          // first, each with the same fallback as above.
          case FULLSCREEN:
            if (realWidth > 0 && realHeight > 0) {
              // 等比缩放图片使其充满屏幕
              if (ReadEngine.getInstance().getStyleConfig().isLandscape()) {
                // 按照宽度等比缩放
                float ratio = width / (float) realWidth;
                int tempHeight = (int) (ratio * realHeight);
                if (tempHeight <= height) {
                  height = tempHeight;
                } else {
                  // 如果高度不足，可以根据高度等比缩放
                  ratio = height / (float) realHeight;
                  width = (int) (ratio * realWidth);
                }
              } else {
                // 按照高度等比缩放
                float ratio = height / (float) realHeight;
                int tempWidth = (int) (ratio * realWidth);
                if (tempWidth <= width) {
                  width = tempWidth;
                } else {
                  // 如果宽度不足，可以根据宽度等比缩放
                  ratio = width / (float) realWidth;
                  height = (int) (ratio * realHeight);
                }
              }

            } else {
              width = realWidth;
              height = realHeight;
            }
            break;
          // A valid real size leaves the requested width and height as they are.
          case SCALEWH:
            if (realWidth > 0 && realHeight > 0) {
              // 缩放图片使其宽高为设置的值
            } else {
              width = realWidth;
              height = realHeight;
            }
            break;
          case FitMaximum:
            // If both real sides already equal the target sides, the real size is returned.
            // Smaller images are never enlarged. Cross-multiplying compares the two ratios without
            // division. For example, 1200x600 into 400x400 gives 400x200.
            if (realWidth > 0
                && realHeight > 0
                && (realWidth != width || realHeight != height)) {
              if (realWidth <= width && realHeight <= height) {
                // 图片比显示空间小，不放大
                width = realWidth;
                height = realHeight;
              } else {
                // 图片比显示空间大
                // 对于一个图片，宽度缩放比例和高度缩放比例相同，仅仅考虑哪个缩放更小一点
                if (realWidth * height > realHeight * width) { // 宽度比率>高度比率
                  // 高度缩放比例更小
                  height = Math.max(1, realHeight * width / realWidth);
                } else {
                  // 宽度缩放比例更小
                  width = Math.max(1, realWidth * height / realHeight);
                }
              }
            } else {
              width = realWidth;
              height = realHeight;
            }
            break;
          // Fits the sampled size inside the target keeping the aspect ratio, then widens it to at
          // least one measured character at the current text size.
          case IntegerCoefficient:
            if (realWidth > 0
                && realHeight > 0
                && (realWidth > width || realHeight > height)) {
              if (realWidth * height > realHeight * width) { // 宽度比率>高度比率
                // 高度缩放比例更小
                height = Math.max(1, realHeight * width / realWidth);
              } else {
                // 宽度缩放比例更小
                width = Math.max(1, realWidth * height / realHeight);
              }
            } else {
              width = realWidth;
              height = realHeight;
            }

            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(ReadEngine.getInstance().getStyleConfig().getTextSize());

            // Example: if the character measures 30 px and width is 10, scale is 3 and a height of
            // 20 becomes 60.
            int defaultSize = (int) CharClassifier.measureChar('中', textPaint);
            if (width < defaultSize) {
              // 缩放图片使其宽度不小于一个标准字符的宽度
              float scale = defaultSize / (float) width;
              width = defaultSize;
              height = (int) (scale * height);
            }
            break;
          default:
            width = realWidth;
            height = realHeight;
            break;
        }
        size[0] = width;
        size[1] = height;
      } catch (OutOfMemoryError ex) {
        System.gc();
        Log.e("OutOfMemoryError", "", ex);
      }
      return size;
    }
    return null;
  }

  /**
   * With inJustDecodeBounds set, only outWidth and outHeight need filling; a null return leaves
   * the size key unchanged, so the next request tries again.
   */
  protected abstract Bitmap decode(BitmapFactory.Options options);

  public synchronized Bitmap getScaledBitmap(
      int width, int height, ZLPaintContext.ScalingType type) {
    return decodeScaled(width, height, type, false);
  }

  /**
   * afterGC allows a single retry: the first out-of-memory failure empties the shared image cache
   * and requests a GC before decoding again, and a second failure clears the engine bitmap
   * manager's memory and logs.
   */
  private Bitmap decodeScaled(
      int width,
      int height,
      ZLPaintContext.ScalingType type,
      boolean afterGC) {
    if (type == ZLPaintContext.ScalingType.OriginalSize
        || (width != 0 && height != 0)) {
      if (width != cachedWidth
          || height != cachedHeight
          || type != cachedScaling) {
        // The old bitmap is recycled before decoding so two copies are not held at once; if the
        // decode fails, bitmap stays null.
        if (bitmap != null) {
          bitmap.recycle();
          bitmap = null;
        }
        try {
          final BitmapFactory.Options options = new BitmapFactory.Options();
          // 设置缩放尺寸
          options.outWidth = width;
          options.outHeight = height;
          options.inInputShareable = true; // 存储是否可以共享原始字节包。
          options.inPurgeable =
              true; // 内存不可用时是否可回收，用于管理Bitmap的内存空间。
          bitmap = decode(options);
          if (bitmap != null) {
            cachedWidth = width;
            cachedHeight = height;
            cachedScaling = type;
          }
        } catch (OutOfMemoryError ex) {
          if (!afterGC) {
            ImageCache.getInstance().clearAll();
            System.gc();
            decodeScaled(width, height, type, true);
          } else {
            ReadEngine.getInstance().getBitmapManager().clearMemory();
            Log.e("OutOfMemoryError", "", ex);
          }
        }
      }
      return bitmap;
    }
    return null;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * Hands the bitmap to the engine's bitmap manager and recycles it directly only when the manager
   * does not take it; resetting the key forces a fresh decode next time.
   */
  public void recycle() {
    if (bitmap != null && !bitmap.isRecycled()) {
      if (!ReadEngine.getInstance().getBitmapManager().recycleBitmap(bitmap)) {
        bitmap.recycle();
      }
      bitmap = null;
      cachedWidth = -1;
      cachedHeight = -1;
      cachedScaling = ZLPaintContext.ScalingType.OriginalSize;
    }
  }

  public static void release() {
  }
}
