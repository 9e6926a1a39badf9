/*
 * Keeps one shared list of cached bitmaps ordered from least to most recently used, capped by
 * total byte size and by count, and turns image data into CachedBitmap handles. StreamBitmap adds
 * itself through addToCache after each successful decode, and each call evicts at most the one
 * oldest entry. clearAll recycles every entry and is also called by CachedBitmap when a decode
 * runs out of memory.
 */
package format.epub.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;

import com.qq.reader.readengine.ReadEngine;
import format.epub.common.image.ImageData;
import format.epub.common.image.ImageHandle;
import format.epub.common.image.ImageStream;
import format.epub.common.image.ImageHandleFactory;

import java.util.ArrayList;
import java.util.List;

public final class ImageCache extends ImageHandleFactory {

  private static ImageCache instance = null;

  @Override
  public ImageHandle createHandle(ImageData data) {
    return createImage(data);
  }

  /**
   * Creates the shared instance on the first call and returns the same one afterwards.
   */
  public static synchronized ImageCache getInstance() {
    if (null == instance) {
      synchronized (ImageCache.class) {
        if (null == instance) {
          instance = new ImageCache();
        }
      }
    }
    return instance;
  }

  /**
   * Computed once at class initialization from the engine context; for example a 256 MB memory
   * class gives 38,347,922 bytes.
   */
  static final int cacheLimit =
      computeCacheLimit(ReadEngine.getContext());
  private int currentBytes = 0;
  private List<CachedBitmap> entries = new ArrayList<CachedBitmap>();

  /*
   * 创建image
   */
  public CachedBitmap createImage(ImageData source) {
    // An existing CachedBitmap passes through unchanged, a stream becomes a StreamBitmap unless
    // its MIME type is image/palm, and anything else yields null.
    CachedBitmap image = null;
    if (source instanceof CachedBitmap) {
      image = (CachedBitmap) source;
    } else if (source instanceof ImageStream) {
      ImageStream stream = (ImageStream) source;
      if (!"image/palm".equals(stream.getMimeType())) {
        image = new StreamBitmap(stream);
      }
    }
    return image;
  }

  /**
   * An entry already present moves to the tail without changing the byte total; a new entry adds
   * the byte size of its current bitmap.
   */
  public void addToCache(CachedBitmap image) {
    if (entries.contains(image)) {
      if (entries.indexOf(image) != (entries.size() - 1)) {
        entries.remove(image);
        entries.add(image);
      }
    } else {
      entries.add(image);
      currentBytes += byteSizeOf(image.getBitmap());
    }

    // Only the head is evicted, so one call can leave the total above the limit, and a lone entry
    // is kept even when it alone exceeds it. The size is read before recycle because recycle nulls
    // the bitmap.
    if (entries.size() > 1 && (currentBytes > cacheLimit || entries.size() > 10)) {
      CachedBitmap first = entries.get(0);
      // 回收前记录大小，回收后位图已被清空
      int evictedBytes = 0;
      if (first != null) {
        evictedBytes = byteSizeOf(first.getBitmap());
        first.recycle();
      }
      entries.remove(0);
      currentBytes -= evictedBytes;
    }
  }

  public void clearAll() {
    for (CachedBitmap b : entries) {
      if (b != null) {
        b.recycle();
      }
    }
    currentBytes = 0;
    entries.clear();
  }

  /** Returns the number of bytes used to store {@code bitmap}. */
  private static int byteSizeOf(Bitmap bitmap) {
    // From API 19 the allocation size is used, which can exceed the pixel byte count when a
    // bitmap's memory is reused.
    if (bitmap == null) return 0;
    int result;
    if (Build.VERSION.SDK_INT >= 19) {
      result = bitmap.getAllocationByteCount();
    } else {
      result = bitmap.getByteCount();
    }
    if (result < 0) {
      throw new IllegalStateException("Negative size: " + bitmap);
    }
    return result;
  }

  /**
   * Returns the cache limit in bytes: one seventh of the application's memory class, using the
   * large memory class when the application requests a large heap.
   */
  private static int computeCacheLimit(Context context) {
    ActivityManager m =
        getSystemService(context, Context.ACTIVITY_SERVICE);
    int memoryClass;
    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
      memoryClass = m.getLargeMemoryClass();
    } else {
      memoryClass = m.getMemoryClass();
    }
    return (int) ((memoryClass * 1024L * 1024L) / 7L);
  }

  @SuppressWarnings("unchecked")
  private static <T> T getSystemService(Context context, String serviceConstant) {
    return (T) context.getSystemService(serviceConstant);
  }
}
