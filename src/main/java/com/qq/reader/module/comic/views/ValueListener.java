/*
 * Package-private callback receiving x and y values together with a scale factor.
 */
package com.qq.reader.module.comic.views;

interface ValueListener {
    void onValuesChanged(float x, float y, float scaleFactor);
}
