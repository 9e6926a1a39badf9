package com.tencent.ads.canvasad;

import android.content.Context;

/** The host app's hooks into the canvas ad: a listener that opens the canvas's links its own way. */
public class AdCanvasManager {
    private static final AdCanvasManager INSTANCE = new AdCanvasManager();

    /** The host's way of opening a canvas's link; true when it opened it. */
    public interface CanvasAdListener {
        boolean doJumpNormalLandingPage(Context context, String url);
    }

    private CanvasAdListener canvasAdListener;

    public static AdCanvasManager getInstance() {
        return INSTANCE;
    }

    /** Null while the host has none: the canvas opens its links on the SDK's landing page. */
    public CanvasAdListener getCanvasAdListener() {
        return canvasAdListener;
    }

    public void setCanvasAdListener(CanvasAdListener listener) {
        canvasAdListener = listener;
    }
}
