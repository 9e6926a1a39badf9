/*
 * Fills a bitmap by drawing a list of equally sized drawables as a grid of tiles, cycling through
 * the list and reversing direction on every other row. Returns null when the list is null or empty
 * or any size is zero.
 */
package com.qq.reader.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class TiledBitmapUtils {
    /**
     * 将多个Drawable拼成一张bitmap。
     * @param drawables 需要拼接的Drawable
     * @param tileWidth Drawable的宽度，每个图片大小固定
     * @param tileHeight Drawable的高度，每个图片大小固定
     * @param bmpWidth 需要拼接成,的bitmap的宽度
     * @param bmpHeight 需要拼接成bitmap的高度
     */
    public static Bitmap tileDrawables(ArrayList<Drawable> drawables , int tileWidth,int tileHeight,int bmpWidth,int bmpHeight){
        if(drawables==null||drawables.isEmpty()||tileHeight==0||tileWidth==0||bmpHeight==0||bmpWidth==0){
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // One extra row and column cover partial tiles at the edges; a 250x100 bitmap with 100x50
        // tiles gives 3 columns and 3 rows, and the overflow is clipped by the bitmap.
        int row = bmpHeight/tileHeight+1;
        int col = bmpWidth/tileWidth+1;
        for(int rowIndex=0;rowIndex<row;rowIndex++){
            for(int colIndex= 0;colIndex<col;colIndex++){//取模是为了在小图少于画布时循环填充小图
                // With 3 columns and 2 drawables, row 1 column 0 uses index 3 % 2 = 1.
                Drawable tempDrawable = drawables.get((rowIndex*col+colIndex)%(drawables.size()));
                if(rowIndex%2==1){//奇数行从右向左排列
                    tempDrawable.setBounds(bmpWidth-tileWidth*(colIndex+1), tileHeight*rowIndex, bmpWidth-tileWidth*colIndex, tileHeight*(rowIndex+1));
                }else{
                    tempDrawable.setBounds(tileWidth*colIndex, tileHeight*rowIndex, tileWidth*(colIndex+1), tileHeight*(rowIndex+1));
                }
                // Bounds are set right before each draw because the same drawable object is reused
                // at several positions.
                tempDrawable.draw(canvas);
            }
        }
        return bitmap;
    }
}
