/*
 * Ties an ad source, a load strategy and a NativeAdLoader to one container view. Each load() call
 * takes the interval from the free ad and lets the strategy decide whether this page shows the ad.
 * When the strategy allows fetching, it makes sure a loader exists for the current ad item and
 * starts it with the container's Activity. release drops the container and destroys the loaded
 * view.
 */
package com.qq.reader.module.readpage.business.gdt.position;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.readpage.business.gdt.AdItem;
import com.qq.reader.module.readpage.business.gdt.AdSlotUtils;
import com.qq.reader.module.readpage.business.gdt.GdtAdManager;
import com.qq.reader.module.readpage.business.gdt.Releasable;
import com.qq.reader.module.readpage.business.gdt.policy.source.AdSource;
import com.qq.reader.module.readpage.business.gdt.policy.load.LoadState;
import com.qq.reader.module.readpage.business.gdt.policy.load.LoadStrategy;
import com.qq.reader.module.readpage.business.gdt.policy.load.impl.AlwaysLoadStrategy;
import com.tencent.util.WeakReferenceHandler;

public class TemplateAdPosition implements AdPosition {
    public static String TAG = "TemplatePosition";
    private NativeAdLoader loader = null;
    private WeakReferenceHandler handler;

    private ViewGroup container = null;
    private AdSource adSource;
    private AdItem adData;
    /**
     * By default fetching is always allowed, but load() returns false because this strategy never
     * marks its state active.
     */
    private LoadStrategy loadStrategy = new AlwaysLoadStrategy();
    /**
     * Replaced by the strategy's own state object on the first load() call.
     */
    private LoadState loadState = new LoadState();

    private boolean shown = false;

    @Override
    public AdSource getAdSource() {
        return adSource;
    }

    @Override
    public boolean load(WeakReferenceHandler handler, long curIndex, float lastPercent) {
        this.handler = handler;
        if (loadStrategy != null) {

            // Needs a source with a free ad; the interval is refreshed from it on every call.
            loadStrategy.setInterval(adSource.getFreeAd().getFrequency());
            loadState = loadStrategy.shouldLoad(curIndex, lastPercent);
            shown = loadState.isActive();

            // Fetching is decided separately from showing, so an ad can be fetched on a page where
            // load() returns false.
            if (loadStrategy.isLoadable()) {
                prepareLoader();

                // The loader needs an Activity; with any other context, nothing is fetched this
                // time.
                if (container != null && container.getContext() instanceof Activity) {
                    loader.loadAd((Activity) container.getContext());
                }
            }
        } else {
            shown = false;
        }
        return shown;
    }

    @Override
    public LoadState getLoadState() {
        return loadState;
    }


    @Override
    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    @Override
    public void setLoadStrategy(LoadStrategy strategy) {
        this.loadStrategy = strategy;
    }

    @Override
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    protected ViewGroup getContainer() {
        return container;
    }

    @Override
    public boolean canShow() {
        // Shows only when the manager is enabled and not paused, a container is set, and the free
        // ad has a non-null getTencentAdId.
        boolean b =adSource!=null&&adSource.getFreeAd()!=null&&adSource.getFreeAd().getTencentAdId()!=null;
        return GdtAdManager.getInstance().isEnabled() && b && container != null && !GdtAdManager.getInstance().isPaused();
    }

    @Override
    public boolean isReady() {
        return loader != null ? loader.isLoaded() : false;
    }

    @Override
    public void release() {
        this.container = null;
        if (loader != null) {
            loader.destroyView();
        }
    }

    private void prepareLoader() {
        // 广告信息变化时重新创建 loader
        AdItem ad = null;
        if (adSource != null) {
            ad = adSource.getFreeAd();
        }

        // Compares by reference, so a different item object from the source, even one with equal
        // content, gets a fresh loader with its loaded flag reset.
        if (adData == null || adData != ad) {
            adData = ad;
            loader = new NativeAdLoader(this);

            loader.setAdSource(new Releasable() {
                @Override
                public void release() {
                    Logger.d(TAG, "===renderADV onLoadError=== send LAYER_INVALIDATE to ReaderPageActivity");
                    if (handler != null) {
                        AdSlotUtils.recordSplashShown();
                        Message message = handler.obtainMessage(1249);
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public void setActive(boolean active) {
        if (loadStrategy != null) {
            loadStrategy.setActive(active);
        }
    }
}
