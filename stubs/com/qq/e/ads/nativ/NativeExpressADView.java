/*
 * Stand-in for the GDT ad SDK's rendered native ad (com.qq.e.ads.nativ.NativeExpressADView). The
 * stand-in never fills an ad, so none is made by it.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }
}
