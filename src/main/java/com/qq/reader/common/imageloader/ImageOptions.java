/*
 * An immutable set of image-loading settings, built once through the nested Builder. The Builder
 * holds the defaults and copies them into a new ImageOptions on build. The getters hand these
 * values to whatever code performs the load; the instance itself loads nothing. Instances carry no
 * per-request state, so one can be shared across many loads, as ImageOptionsProvider does.
 */
package com.qq.reader.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 图片加载参数，通过 {@link Builder} 构建
 */
public class ImageOptions {
   //默认采用存储原始图片
    public static final DiskCacheStrategy defaultCacheStrategy = DiskCacheStrategy.SOURCE;

    /**
     * Resource id of the placeholder; 0 when the Builder was not given one.
     */
    private final int placeholderId;

    private final int errorId;
    private final ImageView.ScaleType scaleType;
    private final boolean animate;
    private final Transformation<Bitmap> transformation;
    /**
     * Equals the Builder default, SOURCE, unless setCacheStrategy changed it.
     */
    private final DiskCacheStrategy cacheStrategy;
    /**
     * Named signature but holds a StreamModelLoader<String>; null unless setSignature is called.
     */
    private final StreamModelLoader<String> signature;
    /**
     * maxSize, width and height are not final, though no method here writes them after
     * construction.
     */
    private int maxSize;
    private int width;
    private int height;
    /**
     * The Builder has no setter for radius, so it is always 0. Likewise maxSize, animate and the
     * two drawables keep the Builder defaults.
     */
    private final int radius;

    private Drawable placeholderDrawable = null;

    private Drawable errorDrawable = null;

    /**
     * Set only through enableCircleCrop, which can turn it on but never back off.
     */
    private boolean circleCrop = false;
    private boolean crossFade = false;

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }
    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public int getErrorId() {
        return errorId;
    }
    public int getRadius() {
        return radius;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public DiskCacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public StreamModelLoader<String> getSignature() {
        return signature;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    /**
     * Copies every Builder field once, so later changes to the Builder do not affect this instance
     * and a Builder can be reused.
     */
    private ImageOptions(Builder builder){
        placeholderId = builder.placeholderId;
        errorId = builder.errorId;
        errorDrawable = builder.errorDrawable;
        placeholderDrawable=builder.placeholderDrawable;
        animate = builder.animate;
        scaleType = builder.scaleType;
        transformation = builder.transformation;
        radius=builder.radius;
        circleCrop = builder.circleCrop;
        maxSize=builder.maxSize;
        width = builder.width;
        height = builder.height;
        cacheStrategy = builder.cacheStrategy;
        signature = builder.signature;
        crossFade = builder.crossFade;

    }

    /**
     * Each setter returns the same Builder for chaining. build can be called more than once, and
     * each call yields a new ImageOptions.
     */
    public static class Builder {

        private int placeholderId = 0;

        private int errorId = 0;

        private Drawable placeholderDrawable = null;

        private Drawable errorDrawable = null;

        private boolean animate = true;

        /**
         * FIT_CENTER unless setScaleType changes it.
         */
        private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

        private Transformation<Bitmap> transformation;

        private boolean circleCrop = false;

        /**
         * Same value as defaultCacheStrategy, so passing that constant to setCacheStrategy changes
         * nothing.
         */
        private DiskCacheStrategy cacheStrategy =DiskCacheStrategy.SOURCE;

        private StreamModelLoader<String> signature;

        /**
         * width and height stay 0 unless setSize is called. Callers may pass Integer.MIN_VALUE, as
         * ImageOptionsProvider does.
         */
        private int width;
        private int height;

        private int radius;
        private int maxSize;

        private boolean crossFade = false;

        public Builder setErrorId(int errorId)
        {
            this.errorId = errorId;
            return this;
        }


        public Builder setPlaceholderId(int placeholderId)
        {
            this.placeholderId = placeholderId;
            return this;
        }

        public Builder setTransformation(Transformation<Bitmap> transformation){
            this.transformation=transformation;
            return this;
        }
        public Builder setScaleType(ImageView.ScaleType scaleType){
            this.scaleType=scaleType;
            return this;
        }

        public Builder enableCircleCrop(){
            this.circleCrop=true;
            return this;
        }


        /**
         * Sets both dimensions together; there is no way to set only one.
         */
        public Builder setSize(int width, int height)
        {
            this.width = width;
            this.height = height;
            return this;
        }


        public Builder setCacheStrategy(DiskCacheStrategy cacheStrategy){
            this.cacheStrategy =cacheStrategy;
            return this;
        }

        public Builder setSignature(StreamModelLoader<String> signature)
        {
            this.signature = signature;
            return this;
        }

        public Builder setCrossFade(boolean crossFade){
            this.crossFade=crossFade;
            return this;
        }

        public ImageOptions build(){
            return new ImageOptions(this);
        }
    }
}
