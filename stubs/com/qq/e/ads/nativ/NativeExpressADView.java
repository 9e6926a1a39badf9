/*
 * Stand-in for the GDT ad SDK's rendered native ad (com.qq.e.ads.nativ.NativeExpressADView). The
 * stand-in never fills an ad, so none is made by it.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private AdData boundData;

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }

    /**
     * The ad this view shows.
     */
    public AdData getBoundData() {
        return boundData;
    }
}
