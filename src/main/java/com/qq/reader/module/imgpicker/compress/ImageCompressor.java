/*
 * Turns one source image into a JPEG at a given output file. The constructor reads only the source
 * bounds. compress picks a sizing strategy from the zipper's mode; each strategy works out target
 * dimensions and a KB budget and hands them to resizeAndSave. That path decodes with a sample
 * size, applies the EXIF rotation, then re-encodes at falling JPEG quality until the bytes fit the
 * budget. copyWithoutCompression either copies a JPEG as is or re-encodes another format at its
 * source size.
 */
package com.qq.reader.module.imgpicker.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.qq.reader.common.monitor.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 一些压缩策略
 */
class ImageCompressor
{
    private int sourceWidth;
    private int sourceHeight;
    private String sourcePath;
    private File outputFile;

    /**
     * A bounds-only decode fills sourceWidth and sourceHeight without allocating pixels.
     * copyWithoutCompression later reports these values.
     */
    ImageCompressor(String source, File out) throws IOException
    {
        outputFile = out;
        sourcePath = source;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //只进行图片大小的读取操作
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        BitmapFactory.decodeFile(source, opts);
        sourceWidth = opts.outWidth;
        sourceHeight = opts.outHeight;
    }

    /**
     * 根据缩放的模式进行图片的缩放
     *
     * @param args 缩放配置
     * @return 压缩结果
     * @throws Exception 异常信息
     */
    CompressedImage compress(ImageZipper args) throws Exception
    {
        final CompressedImage result;
        // Only modes 1, 3 and 4 are handled. Any other value, including 2, yields null, which
        // callers pass on as the result.
        switch (args.getMode())
        {
            case 1: // 按指定尺寸
                result = compressByDimension(args);
                break;
            case 3: // 按分辨率比例
                result = compressByRatio(args);
                break;
            case 4: // 按文件大小
                result = compressToSize(args);
                break;
            default:
                result = null;
        }
        return result;
    }

    //压缩到特定大小
    private CompressedImage compressToSize(ImageZipper args) throws IOException
    {
        final File imageFile = new File(sourcePath);
        final String source = imageFile.getAbsolutePath();

        int degree = readExifRotation(source);

        // The budget is the caller's limit only when that limit is positive and below the file's
        // own size in KB. Otherwise the file's current size in KB is used.
        long maxFileSize;
        if (args.getMaxFileSize() > 0 && args.getMaxFileSize() < imageFile.length() / 1024)
        {
            maxFileSize = args.getMaxFileSize();
        }
        else
        {
            maxFileSize = imageFile.length() / 1024;
        }
        // 得到原始图片宽高，用于宽高比例计算
        int[] sizeArr = readImageSize(source);
        int width = sizeArr[0];
        int height = sizeArr[1];

        // 目标大小小于原文件大小时
        if (args.getMaxFileSize() > 0 && args.getMaxFileSize() < imageFile.length() / 1024f)
        {
            // 这里按比例计算需要压缩的图片的尺寸
            float foot = (float) Math.sqrt((imageFile.length() / 1024f) / args.getMaxFileSize());
            width = (int) (width / foot);
            height = (int) (height / foot);
        }

        if (args.getMaxWidth() > 0)
        {
            width = Math.min(width, args.getMaxWidth());
        }

        if (args.getMaxHeight() > 0)
        {
            height = Math.min(height, args.getMaxHeight());
        }

        // 调整后，尽可能让长宽按比例相等
        float scale = Math.min((float) width / sizeArr[0], (float) height / sizeArr[1]);
        width = (int) (sizeArr[0] * scale);
        height = (int) (sizeArr[1] * scale);

        // 目标大小大于原文件且无需缩放时直接拷贝
        if (args.getMaxFileSize() > imageFile.length() / 1024f && scale == 1)
        {
            return copyWithoutCompression(args);
        }
        else
        {
            return resizeAndSave(sourcePath, outputFile, width, height, degree, maxFileSize);
        }
    }

    /**
     * These are KB budgets and reference long-side widths used by compressByRatio's bands.
     */
    private final static long SIZE_300KB = 300L;
    private final static long SIZE_150KB = 150L;
    private final static long SIZE_500KB = 500L;
    private final static long SIZE_200KB = 200L;
    private final static long SIZE_60KB = 60L;
    private final static int NORMAL_WIDTH_2K = 1280;
    private final static int NORMAL_WIDTH_4K = 2560;
    private final static int NORMAL_WIDTH_6K = 2495;

    private CompressedImage compressByRatio(ImageZipper args) throws IOException
    {
        final File imageFile = new File(sourcePath);
        final String source = imageFile.getAbsolutePath();

        int degree = readExifRotation(source);

        // 得到原始图片宽高，用于宽高比例计算
        int[] sizeArr = readImageSize(source);
        int originWidth = sizeArr[0];
        int originHeight = sizeArr[1];

        // A landscape source is flagged so that the short/long pair computed below can be put back
        // into width/height order at the end.
        boolean isLongPhoto = originWidth > originHeight;

        //宽或高为奇数时加1
        boolean oddSized = originWidth % 2 == 1 || originHeight % 2 == 1;

        // Rounding odd sides up by one lets the halving below divide without a remainder.
        if (oddSized)
        {
            originWidth = originWidth % 2 == 1 ? originWidth + 1 : originWidth;
            originHeight = originHeight % 2 == 1 ? originHeight + 1 : originHeight;
        }

        int shortWidth = originWidth > originHeight ? originHeight : originWidth;
        int longWidth = originWidth > originHeight ? originWidth : originHeight;

        //短边与长边之比
        double scale = (double) shortWidth / longWidth;

        double proposeSize;

        // 除第一档外，originWidth/originHeight 被替换为缩放后的短边/长边
        if (scale <= 1 && scale > 0.5625)
        {
            if (longWidth < 1664)
            {
                if (imageFile.length() / 1024 < SIZE_150KB)
                {//如果小于150Kb，直接copy
                    return copyWithoutCompression(args);
                }
                proposeSize = longWidth * shortWidth / Math.pow(1664, 2) * SIZE_150KB;
                //最小 60Kb
                if (proposeSize < SIZE_60KB)
                {
                    proposeSize = SIZE_60KB;
                }
            }
            else if (longWidth >= 1664 && longWidth < NORMAL_WIDTH_6K * 2)
            {
                originWidth = shortWidth / 2;
                originHeight = longWidth / 2;
                proposeSize = originWidth * originHeight / Math.pow(NORMAL_WIDTH_6K, 2) * SIZE_300KB;
                //最小 60Kb
                if (proposeSize < SIZE_60KB)
                {
                    proposeSize = SIZE_60KB;
                }
            }
            else if (longWidth >= NORMAL_WIDTH_6K * 2 && longWidth < NORMAL_WIDTH_4K * 4)
            {
                originWidth = shortWidth / 4;
                originHeight = longWidth / 4;
                proposeSize = originWidth * originHeight / Math.pow(NORMAL_WIDTH_4K, 2) * 400;
                //最小 100Kb
                if (proposeSize < SIZE_200KB / 2)
                {
                    proposeSize = SIZE_200KB / 2;
                }
            }
            else
            {
                int foot = longWidth / NORMAL_WIDTH_2K;
                foot = foot == 0 ? 1 : foot;
                originWidth = shortWidth / foot;
                originHeight = longWidth / foot;
                proposeSize = originWidth * originHeight / Math.pow(NORMAL_WIDTH_4K, 2) * SIZE_500KB;
                //最小 100Kb
                if (proposeSize < SIZE_200KB / 2)
                {
                    proposeSize = SIZE_200KB / 2;
                }
            }
        }
        else if (scale <= 9d / 16 && scale > 0.5)
        {//16：9 ~ 2：1
            if (longWidth < NORMAL_WIDTH_2K && imageFile.length() / 1024 < SIZE_200KB)
            {
                return copyWithoutCompression(args);
            }

            int foot = longWidth / NORMAL_WIDTH_2K;
            foot = foot == 0 ? 1 : foot;
            originWidth = shortWidth / foot;
            originHeight = longWidth / foot;
            // 以 1920*1920 为基准
            proposeSize = originWidth * originHeight / 3686400d * 400;

            if (proposeSize < SIZE_200KB / 2)
            {
                proposeSize = SIZE_200KB / 2;
            }
        }
        else
        {//全景图
            int foot = (int) (Math.ceil(longWidth / (NORMAL_WIDTH_2K / scale)));
            originWidth = shortWidth / foot;
            originHeight = longWidth / foot;
            proposeSize = originWidth * originHeight / (NORMAL_WIDTH_2K * (NORMAL_WIDTH_2K / scale))
                    * SIZE_500KB;
            if (proposeSize < SIZE_200KB / 2)
            {
                proposeSize = SIZE_200KB / 2;
            }
        }

        // Landscape sources put the long side back as the width, so resizeAndSave gets the request
        // in the source's own orientation.
        return resizeAndSave(sourcePath, outputFile, isLongPhoto ? originHeight : originWidth,
                isLongPhoto ? originWidth : originHeight, degree, (long) proposeSize);
    }

    /**
     * Converts the EXIF orientation into degrees for rotateBitmap. Mirrored orientations, a
     * missing tag or any read error give 0, and the image is then saved as stored.
     */
    private int readExifRotation(String sourcePath)
    {
        try
        {
            ExifInterface exifInterface = new ExifInterface(sourcePath);
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL))
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    //获取图片的原始大小
    public static int[] readImageSize(String sourcePath){
        BitmapFactory.Options existedOpts = new BitmapFactory.Options();
        //只进行图片大小的读取操作
        existedOpts.inJustDecodeBounds = true;
        existedOpts.inSampleSize = 1;
        BitmapFactory.decodeFile(sourcePath, existedOpts);
        int originWidth = existedOpts.outWidth;
        int originHeight = existedOpts.outHeight;
        return new int[]{originWidth, originHeight};
    }

    private CompressedImage compressByDimension(ImageZipper args) throws IOException
    {
        final File imageFile = new File(sourcePath);
        final String source = imageFile.getAbsolutePath();

        // The budget starts as the smaller of the caller's limit and a fifth of the file size in
        // KB; for example, a 1000 KB file with the default 2000 limit gives 200 KB. The
        // near-square band below replaces it with 300 KB.
        long maxFileSize = Math.min(args.getMaxFileSize(), imageFile.length() / 1024 / 5);

        int degree = readExifRotation(source);

        // 得到原始图片宽高，用于宽高比例计算
        int[] sizeArr = readImageSize(source);
        int originWidth = sizeArr[0];
        int originHeight = sizeArr[1];

        int targetWidth = 0;
        int targetHeight = 0;
        // Example: landscape 4000x3000 (ratio 0.75) caps the height at 720, giving width
        // 4000*720/3000 = 960 and a 300 KB budget. A wide 3000x1000 image instead caps the width
        // at 1280, giving height 1000*1280/3000 = 426 with integer division, and keeps the earlier
        // budget.
        if (originWidth > originHeight)
        {
            //短长比
            double scale = (double) originHeight / originWidth;
            if (scale <= 1 && scale > 0.5625)
            {  //16：9
                targetHeight = originHeight > 720 ? 720 : originHeight;
                targetWidth = originWidth * targetHeight / originHeight;
                maxFileSize = 300;
            }
            else if (scale <= 0.5625)
            {
                targetWidth = originWidth > 1280 ? 1280 : originWidth;
                targetHeight = originHeight * targetWidth / originWidth;
            }
            else
            {
                maxFileSize = 0;
            }
        }
        else
        {
            //短长比
            double scale = (double) originWidth / originHeight;
            if (scale <= 1 && scale > 0.5625)
            {   //16：9
                targetWidth = originWidth > 720 ? 720 : originWidth;
                targetHeight = originHeight * targetWidth / originWidth;
                maxFileSize = 300;
            }
            else if (scale <= 0.5625)
            {
                targetHeight = originHeight > 1280 ? 1280 : originHeight;
                targetWidth = originWidth * targetHeight / originHeight;
            }
            else
            {
                maxFileSize = 0;
            }
        }
        return resizeAndSave(sourcePath, outputFile, targetWidth, targetHeight, degree, maxFileSize);
    }

    //对bitmap进行压缩，直到满足最大的压缩大小，并保存文件
    private CompressedImage resizeAndSave(String sourcePath, File outPath,
            int reqWidth, int reqHeight, int degree, long maxFileSize) throws IOException
    {
        // The reported width and height are read from the bitmap after rotation, so 90 and 270
        // degree sources come back with their sides swapped.
        Bitmap result = decodeSampled(sourcePath, reqWidth, reqHeight);
        if (degree != 0)
        {
            result = rotateBitmap(degree, result);
        }
        File convertedFile = saveCompressed(outPath, result, maxFileSize);
        return new CompressedImage(sourcePath, convertedFile, result.getWidth(), result.getHeight());
    }

    private File saveCompressed(File outPath, Bitmap bitmap, long maxFileSize) throws IOException
    {
        File result = outPath;
        File outputDir = result.getParentFile();
        if (!outputDir.exists())
        {
            // When the output folder cannot be created, null is returned and ends up as the
            // CompressedImage's file.
            if (!outputDir.mkdirs()) return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream(bitmap.getHeight() * bitmap.getWidth());
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        // Quality steps 100, 94, … 10, 4 and stops at 4 even if the data is still too big. Sizes
        // are compared in whole KB, so 300.9 KB counts as 300 and fits a 300 KB budget. A budget
        // of 0 runs all the way down to quality 4.
        while (stream.size() / 1024 > maxFileSize && quality > 6)
        {
            stream.reset();
            quality -= 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            Logger.i("Zipper", "压缩图片的清晰度:" + quality);
        }
        bitmap.recycle();
        FileOutputStream fos = new FileOutputStream(result);
        stream.writeTo(fos);
        fos.close();
        return result;
    }

    private static Bitmap rotateBitmap(int degrees, Bitmap bitmap)
    {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // createBitmap returns a new rotated bitmap; the filter flag smooths the resampling.
        bitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bitmap;
    }


    private Bitmap decodeSampled(String sourcePath, int reqWidth, int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        int tempSampleSize = 1;

        // 先只读取原图尺寸
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;

        // 找出让解码结果不超过目标宽高的2的幂采样率
        while (outHeight / tempSampleSize > reqHeight || outWidth / tempSampleSize > reqWidth)
        {
            tempSampleSize *= 2;
        }

        // 取与实际缩放比更接近的采样率
        int realSampleSize = Math.max(outWidth / reqWidth, outHeight / reqHeight);

        if (realSampleSize != tempSampleSize && Math.abs(tempSampleSize / 2 - realSampleSize)
                < Math.abs(tempSampleSize - realSampleSize))
        {
            tempSampleSize = tempSampleSize / 2;
        }

        options.inSampleSize = tempSampleSize;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(sourcePath, options);
    }

    /**
     * copy 进 缓存目录，jpeg 直接拷贝，其他格式按原尺寸重新压缩
     */
    CompressedImage copyWithoutCompression(ImageZipper args) throws IOException
    {
        // The JPEG check looks only at the path's extension.
        if (ImageFileUtils.isJpeg(sourcePath))
        {
            FileCopier.copyFile(new File(sourcePath), outputFile);
            return new CompressedImage(sourcePath, outputFile, sourceWidth, sourceHeight);
        }

        final File imageFile = new File(sourcePath);

        // Non-JPEG sources are re-encoded as JPEG at their source size. The budget is the caller's
        // limit when positive, otherwise the file's current size in KB.
        long maxFileSize = 0;

        if (args.getMaxFileSize() > 0)
        {
            maxFileSize = args.getMaxFileSize();
        }
        else
        {
            maxFileSize = imageFile.length() / 1024;
        }

        int degree = readExifRotation(sourcePath);

        return resizeAndSave(sourcePath, outputFile, sourceWidth, sourceHeight, degree, maxFileSize);
    }
}
