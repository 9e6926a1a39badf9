/*
 * Picks the page drawer for a read engine: an EpubReader gets an EpubPageDrawer, and every other
 * engine gets a TxtPageDrawer.
 */
package com.qq.reader.readengine.page;

import android.content.Context;

import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.epublib.EpubReader;

public class PageDrawerFactory {

    public static BasePageDrawer create(Context context, BaseReadEngine readEngine) {
        if (readEngine instanceof EpubReader) {
            return new EpubPageDrawer(context, readEngine);
        }
        return new TxtPageDrawer(context, readEngine);
    }

}
