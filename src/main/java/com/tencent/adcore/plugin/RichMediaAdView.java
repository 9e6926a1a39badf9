/*
 * Operations an ad view calls on the component that hosts it, held as mRichMediaAdView in
 * AdCoreBaseMraidAdView: playback control, view and click pings, opening canvas ads or other URLs,
 * sound and volume, and reading the user key and parameters.
 */
package com.tencent.adcore.plugin;

public interface RichMediaAdView {
    public void removeRichAd();
    public void cancelSplashAdCountdown();
    public void openCanvasAd(String canvasID);
    public void getUrlsForVids(String[] list, String callback);
    public void pause();
    public void resume();
    public void replay();
    public void restart();
    public void seekTo(int current);
    public int getPlayedPosition();
    public void richMediaViewPing();
    public void richMediaClickPing(boolean isCanvas);
    public void viewMore(String url);
    public void setSoundEnabled(boolean isSound);
    public float getVolume();
    public void release();
    public void setObjectViewable(int viewable, boolean isViewable);
    public String getUserKey();
    public String getParams();
}
