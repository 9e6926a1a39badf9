package format.epub.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Where a scaled image is drawn: at (x, y), as wide and high as the bitmap, centred across the
 * screen when it fills it.
 */
public class ImageLayout {
    public static Rect computeDrawRect(Bitmap bitmap, int width, int height, int x, int y, ZLPaintContext.ScalingType type) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (type == ZLPaintContext.ScalingType.FULLSCREEN) {
            x = Math.max(0, (width - w) / 2);
        }
        return new Rect(x, y, x + w, y + h);
    }
}
