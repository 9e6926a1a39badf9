/*
 * A Glide transformation that rotates a bitmap decoded from a local file by the EXIF orientation
 * stored in that file. The file is read again on each transform; 90, 180 and 270 degree
 * orientations rotate a copy, and anything else returns the resource unchanged. The id includes
 * the path, so Glide caches the result of each file separately.
 */
package com.qq.reader.common.imageloader.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Turns an image read from a local file upright, by the orientation that the file's EXIF data holds.
 */
public class LocalImageTransformation implements Transformation<Bitmap> {
    private final BitmapPool mBitmapPool;
    private final String mFilePath;

    public LocalImageTransformation(Context context, String filePath) {
        mBitmapPool = Glide.get(context).getBitmapPool();
        mFilePath = filePath;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        // Stays 0 for the normal orientation, for mirrored or transposed orientations, and when
        // the file cannot be read, so all of these pass the image through unchanged.
        int degrees = 0;
        try {
            int orientation = new ExifInterface(mFilePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            // A file whose EXIF cannot be read is logged and treated as upright.
            e.printStackTrace();
        }
        if (degrees == 0) {
            return resource;
        }
        Bitmap source = resource.get();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new rotated bitmap with filtering on; a 90 or 270 degree turn swaps width and
        // height.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return BitmapResource.obtain(rotated, mBitmapPool);
    }

    @Override
    public String getId() {
        // Depends only on the path, so two files with the same path share a cache key.
        return "LocalImageTransformation(" + mFilePath + ")";
    }
}
