/*
 * Pairs an SDK ad view with the last lifecycle state reported for it.
 */
package com.qq.reader.module.readpage.business.gdt.position;

import com.qq.e.ads.nativ.NativeExpressADView;

public class AdViewHolder {
    NativeExpressADView adView;

    private int state = STATE_DEFAULT;

    public static final int STATE_EXPOSURE= 4;
    public static final int STATE_RENDER_SUCCESS= 3;
    public static final int STATE_RENDER_ERROR= 2;
    public static final int STATE_NO_AD= 6;
    public static final int STATE_DEFAULT=0;

    public AdViewHolder(NativeExpressADView adView) {
        this.adView = adView;
    }

    public void setState(int state) {
        this.state = state;
    }

    public NativeExpressADView getAdView() {
        return adView;
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * True once the ad has been exposed, failed to render or was not served. NativeAdLoader
     * requests a new ad only in these states or when no holder exists, so a holder in the default
     * or render-success state blocks new loads.
     */
    public boolean isDisplayable(){
        return  state==AdViewHolder.STATE_NO_AD||state==STATE_RENDER_ERROR||state==STATE_EXPOSURE;
    }

}
