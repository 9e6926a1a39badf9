/*
 * Supplies CachedBitmap's decode step from an image stream and registers itself with the shared
 * ImageCache each time a scaled bitmap is produced, so the cache's size and count limits cover it.
 */
package format.epub.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.qq.reader.readengine.ReadEngine;
import format.epub.common.image.ImageStream;
import format.epub.paint.ZLPaintContext;

import java.io.IOException;
import java.io.InputStream;

final class StreamBitmap extends CachedBitmap {
  private final ImageStream source;

  StreamBitmap(ImageStream source) {
    this.source = source;
  }

  @Override
  protected Bitmap decode(BitmapFactory.Options options) {
    // A fresh stream is requested on every decode, and it is closed whether or not decoding
    // succeeds.
    InputStream stream = source.getInputStream();
    if (stream == null) {
      return null;
    }

    Bitmap b;
    try {
      // Bounds-only requests go straight to BitmapFactory, while full decodes go through the
      // engine's bitmap manager.
      if (options.inJustDecodeBounds) {
        b = BitmapFactory.decodeStream(stream, new Rect(), options);
      } else {
        b = ReadEngine.getInstance().getBitmapManager().decodeBitmap(stream, options);
      }
    } finally {
      try {
        stream.close();
      } catch (IOException ex) {
      }
    }
    return b;
  }

  @Override
  public synchronized Bitmap getScaledBitmap(
      int width, int height, ZLPaintContext.ScalingType type) {
    Bitmap b = super.getScaledBitmap(width, height, type);
    if (b != null) {
      if (source != null) {
        ImageCache.getInstance().addToCache(this);
      }
    }
    return b;
  }
}
