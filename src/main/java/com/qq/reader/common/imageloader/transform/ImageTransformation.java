/*
 * A Glide transformation that crops a bitmap to the largest circle centred in it and can draw a
 * frame drawable over the circle. The square output takes its side from the shorter side of the
 * source, reuses a pooled bitmap when one fits, and is returned through the pool. The id contains
 * only the frame's resource id, so Glide's cache tells the results apart by frame.
 */
package com.qq.reader.common.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Crops the image to its centred circle and draws the given drawable over it as its frame.
 */
public class ImageTransformation implements Transformation<Bitmap> {
    private final Context mContext;
    private final BitmapPool mBitmapPool;
    private final int mDrawableId;

    public ImageTransformation(Context context, int drawableId) {
        // Holds the application context when there is one, so the transformation does not hold on
        // to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mBitmapPool = Glide.get(context).getBitmapPool();
        mDrawableId = drawableId;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The side of the output square is the source's shorter side; a 200x100 source gives 100.
        int size = Math.min(source.getWidth(), source.getHeight());
        // Reuses a pooled bitmap of that size and config when the pool has one, and otherwise
        // makes a new one.
        Bitmap bitmap = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so that its centre square sits over the output. For 200x100, the shift
        // is -50 in x and 0 in y, so columns 50 to 149 are shown.
        matrix.setTranslate(-(source.getWidth() - size) / 2, -(source.getHeight() - size) / 2);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        // Only pixels inside the circle of radius size/2 are painted from the source.
        canvas.drawCircle(r, r, r, paint);
        // 0 means no frame, and the frame is skipped.
        if (mDrawableId != 0) {
            Drawable frame = ContextCompat.getDrawable(mContext, mDrawableId);
            if (frame != null) {
                // The frame is stretched to the whole square, whatever its own size.
                frame.setBounds(0, 0, size, size);
                frame.draw(canvas);
            }
        }
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        return "ImageTransformation(" + mDrawableId + ")";
    }
}
