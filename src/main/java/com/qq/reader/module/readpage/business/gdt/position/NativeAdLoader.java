/*
 * Loads and shows one native express ad for a TemplateAdPosition. loadAd creates the SDK object on
 * first use with the owner's free ad id, then requests one ad on an IO task. The SDK answers
 * through the listener methods: onADLoaded swaps in the new view and attaches it to the owner's
 * container, the render and no-ad callbacks record the holder's state, and exposure triggers the
 * Releasable and a stat report. The loading and loaded flags are volatile because the request runs
 * off the calling thread.
 */
package com.qq.reader.module.readpage.business.gdt.position;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.module.readpage.business.gdt.AdItem;
import com.qq.reader.module.readpage.business.gdt.Releasable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader implements NativeExpressAD.NativeExpressADListener {
    private NativeExpressAD nativeAd;
    private ADSize adSize = null;
    /**
     * Set before a request and cleared in onADLoaded or onNoAD; while it is set, loadAd issues no
     * further request.
     */
    private volatile boolean isLoading = false;
    private volatile boolean loaded = false;
    /**
     * Called on exposure; TemplateAdPosition supplies one that notifies its handler.
     */
    private Releasable adSource;
    private int adWidth = -1;
    private int adHeight = -2;
    private AdViewHolder viewHolder;
    private TemplateAdPosition owner;

    public NativeAdLoader(TemplateAdPosition owner) {
        adSize = new ADSize(adWidth, adHeight);
        this.owner = owner;
    }


    public void setAdSource(Releasable adSource) {
        this.adSource = adSource;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void destroyView() {
        if (viewHolder != null) {
            viewHolder.destroy();
        }
    }

    /**
     * Reports whether attaching succeeded; any exception while attaching leaves loaded false
     * instead of propagating.
     */
    private boolean renderAd() {
        try {
            attachView();
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        }
        return loaded;
    }

    private void attachView() {
        // The container is forced visible and cleared first, so it holds only the newest ad view.
        if (owner.getContainer().getVisibility() != View.VISIBLE) {
            owner.getContainer().setVisibility(View.VISIBLE);
        }
        if (owner.getContainer().getChildCount() > 0) {
            owner.getContainer().removeAllViews();
        }
        owner.getContainer().addView(viewHolder.getAdView());
        // The result of render() arrives later through onRenderSuccess or onRenderFail.
        viewHolder.getAdView().render();
    }


    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Logger.d("GDT", "===onADLoaded OK...");
        // Cleared even for an empty list, so later loadAd calls can request again.
        isLoading = false;
        if (list != null && list.size() > 0 && list.get(0) != null) {
            Logger.d("GDT", "===onADLoaded add AD :" + list.get(0).getBoundData().getDesc());
            if (viewHolder != null) {
                // Only the first view is used, and the previous holder's view is destroyed before
                // it is replaced.
                viewHolder.destroy();
            }
            viewHolder = new AdViewHolder(list.get(0));
            renderAd();
        }
        // The loaded stat is reported whether or not a view arrived.
        TaskScheduler.getInstance().execute(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                RDM.stat("GDT_AD_Loaded", buildStatParams(), ReaderApplication.getApplicationImp());
            }
        });
    }

    public void loadAd(Activity activity) {
        Logger.d("GDT", "===obtainNewAD in...");
        if (nativeAd == null) {
            Logger.d("GDT", "===new NativeExpressAD===");
            // Created once per loader. The owner's source must have a free ad at this point,
            // because its ad id is read here.
            nativeAd = new NativeExpressAD(activity, adSize, "YOUR_GDT_APP_ID", owner.getAdSource().getFreeAd().getTencentAdId(), this);

            VideoOption option=new VideoOption.Builder()
                    .setAutoPlayPolicy(0)//设置视频自动播放策略
                    .build();
            nativeAd.setVideoOption(option);
        }

        // Skips the request while one is in flight, or while the current holder is not
        // displayable, for example rendered but not yet exposed.
        if (!isLoading && (viewHolder == null || viewHolder.isDisplayable())) {
            Logger.d("GDT", "===checkAndObtainNewAD set isLoadingData -> true & nativeExpressAD.loadAD(5) ===");
            isLoading = true;
            TaskScheduler.getInstance().execute(new ReaderIOTask() {
                @Override
                public void run() {
                    try {
                        // Asks the SDK for one ad, off the calling thread.
                        nativeAd.loadAD(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        Logger.d("GDT", "===obtainNewAD out...");
    }

    @Override
    public void onNoAD(AdError adError) {
        if (viewHolder != null) {
            // Marking no-ad makes the holder displayable, which lets the next loadAd call request
            // again.
            viewHolder.setState(AdViewHolder.STATE_NO_AD);
        }
        isLoading = false;
        Logger.d("GDT", String.format("onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));

        TaskScheduler.getInstance().execute(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                RDM.stat("GDT_NO_AD", buildStatParams(), ReaderApplication.getApplicationImp());
            }
        });
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Logger.d("GDT", "onRenderFail");
        if (viewHolder != null) {
            // A render failure also counts as displayable, which allows a new request.
            viewHolder.setState(AdViewHolder.STATE_RENDER_ERROR);
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        if (viewHolder != null) {
            // A rendered but unexposed ad blocks new requests until it is exposed.
            viewHolder.setState(AdViewHolder.STATE_RENDER_SUCCESS);
        }
        Logger.d("GDT", "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Logger.d("GDT", "onADExposure");

        if (viewHolder != null) {
            viewHolder.setState(AdViewHolder.STATE_EXPOSURE);
        }
        // Exposure hands off to the Releasable before reporting the stat.
        adSource.release();
        //曝光上报 Z702
        TaskScheduler.getInstance().execute(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                RDM.stat("event_Z702", buildStatParams(), ReaderApplication.getApplicationImp());
            }
        });
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Logger.d("GDT", "onADClicked");

        //点击上报 Z703
        TaskScheduler.getInstance().execute(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                RDM.stat("event_Z703", buildStatParams(), ReaderApplication.getApplicationImp());
            }
        });
    }

    /**
     * Builds stat fields from the owner's free ad. Returns an empty map when the owner, its source
     * or the ad is missing, and adds pdid only for a non-empty slot id.
     */
    private Map<String, String> buildStatParams() {
        Map<String, String> maps = new HashMap<>();
        if (owner != null && owner.getAdSource() != null) {
            AdItem adItem = owner.getAdSource().getFreeAd();
            if (adItem != null) {
                maps.put("aid", String.valueOf(adItem.getAdId()));
                maps.put("cl", String.valueOf(adItem.getPositionId()));
                maps.put("did", adItem.getTencentAdId());
                if (!TextUtils.isEmpty(owner.getAdSource().getSlotId())) {
                    maps.put("pdid", owner.getAdSource().getSlotId());
                }
                maps.put("origin", adItem.getGroup());
                maps.put("origin2", adItem.getKey());
                maps.put("origin3", String.valueOf(adItem.getAdType()));
            }

        }
        return maps;
    }


    @Override
    public void onADClosed(NativeExpressADView adView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Logger.d("GDT", "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Logger.d("GDT", "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Logger.d("GDT", "onADCloseOverlay");
    }
}
