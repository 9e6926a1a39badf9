/*
 * Shows a full-page ad for layer type 2000. An inflated layout holds the ad container registered
 * with AdManager's "whole" position, a night mask sized to match it, a title and subtitle guide,
 * and a remove-ad link. onPageHasNext asks the position to load an ad for the current chapter and
 * page bottom, posts message 1290 on success, and fills the guide and remove-ad views from the
 * loaded AdItem. refresh re-inflates and re-registers the container on message 1000513, while
 * setTextColor and applyNightMode restyle the views from the latest inflate.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCallback;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.business.gdt.AdItem;
import com.qq.reader.module.readpage.business.gdt.AdManager;
import com.qq.reader.module.readpage.business.gdt.position.AdPosition;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.kernel.line.GDTAdvLine;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.kernel.paged.PageList;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.statistics.StatProxy;
import com.tencent.util.WeakReferenceHandler;

import java.util.HashMap;
import java.util.Map;

public class TopAdLayer extends PageLayer implements View.OnClickListener {
    public static String TAG = "GDT";
    private ViewGroup adContainer;
    private IBook book;
    private Context context;
    private ViewGroup container;
    private boolean hasInflated = false;
    private ImageView maskView;
    private ImageView removeAdIcon;
    private LinearLayout removeAdLayout;
    private TextView subtitleView;
    private int textColor;
    private TextView titleView;
    private TextView videoView;
    private LinearLayout guideLayout;
    private boolean nightMode = AppConfig.ThemeConfig.nightMode;

    public TopAdLayer(Context context2) {
        context = context2;
        // Construction runs only while pageView is unset. initView then removes the placeholder
        // LinearLayout and installs the inflated layout, so container ends up pointing at the
        // inflated view.
        if (pageView == null) {
            pageView = new RelativeLayout(context);
            container = new LinearLayout(context);
            ((ViewGroup) pageView).addView(container, new ViewGroup.LayoutParams(-1, -1));
            initView();
            AdPosition position = AdManager.getInstance().getPosition("whole");
            if (position != null) {
                position.setContainer(adContainer);
            }
        }
    }

    private void initView() {
        container = (ViewGroup) View.inflate(context, R.layout.gdt_adv_readerpage, null);
        // Portrait adds 56dp above the ad; landscape adds 16dp above and below.
        if (CommonConfig.screenWidth < CommonConfig.screenHeight) {
            container.setPadding(0, DisplayUtils.dipToPx(56.0F), 0, 0);
        } else {
            container.setPadding(0, DisplayUtils.dipToPx(16.0F), 0, DisplayUtils.dipToPx(16.0F));
        }
        ((ViewGroup) pageView).removeAllViews();
        ((ViewGroup) pageView).addView(container, new ViewGroup.LayoutParams(-1, -1));
        adContainer = (ViewGroup) container.findViewById(R.id.adv_container);
        maskView = (ImageView) container.findViewById(R.id.adv_container_mask);
        titleView = (TextView) container.findViewById(R.id.tv_adv_title);
        subtitleView = (TextView) container.findViewById(R.id.tv_adv_subtitle);
        guideLayout = (LinearLayout) container.findViewById(R.id.ll_adv_guide);
        videoView = (TextView) container.findViewById(R.id.tv_adv_video);
        removeAdIcon = (ImageView) container.findViewById(R.id.iv_remove_ad_guide);
        removeAdLayout = (LinearLayout) container.findViewById(R.id.ll_remove_ad_guide);
        ViewGroup.LayoutParams cpmLayoutP = adContainer.getLayoutParams();
        // The ad box keeps a 360:540 shape. Portrait uses 60% of the width: a 1080-wide screen
        // gives 648 wide by (1080*540/360 = 1620)*0.6 = 972 high. Landscape uses 65% of the
        // height: 1080 high gives 702 high by (1080*360/540 = 720)*0.65 = 468 wide. The integer
        // division runs before the scaling.
        if (CommonConfig.screenWidth < CommonConfig.screenHeight) {
            cpmLayoutP.width = (int) (((double) CommonConfig.screenWidth) * 0.6d);
            cpmLayoutP.height = (int) (((double) (CommonConfig.screenWidth * 540 / 360)) * 0.6d);
        } else {
            cpmLayoutP.height = (int) (((double) CommonConfig.screenHeight) * 0.65d);
            cpmLayoutP.width = (int) (((double) (CommonConfig.screenHeight * 360 / 540)) * 0.65d);
        }
        adContainer.setLayoutParams(cpmLayoutP);
        // The mask gets the same LayoutParams object, so it covers exactly the ad box.
        maskView.setLayoutParams(cpmLayoutP);
        if (!hasInflated) {
            hasInflated = true;
        }
        // Applying the theme here keeps the mask and the remove-ad text correct after every
        // re-inflate.
        applyNightMode();
    }

    @Override
    public boolean handleLayerMessage(Message msg) {
        switch (msg.what) {
            case 1000513:
                refresh();
                return true;
            default:
                return super.handleLayerMessage(msg);
        }
    }

    public void refresh() {
        if (pageView == null) {
            return;
        }
        // hasInflated is true after the first initView, so a refresh rebuilds the layout from the
        // current screen sizes. It must then re-register the new adContainer, because the position
        // still holds the replaced one.
        if (hasInflated) {
            initView();
            if (textColor != 0) {
                // A zero text colour means none was set, so the inflated defaults stay.
                setTextColor(textColor);
            }
            AdPosition position = AdManager.getInstance().getPosition("whole");
            if (position != null) {
                position.setContainer(adContainer);
            }
        }
        // Integer.MIN_VALUE equals MeasureSpec.AT_MOST, so the layer is measured to fit within the
        // screen, and the container is then laid out at its measured size.
        pageView.measure(View.MeasureSpec.makeMeasureSpec(CommonConfig.screenWidth, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(CommonConfig.screenHeight, Integer.MIN_VALUE));
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
    }

    @Override
    protected void onPageLoaded(TextPage page, LineHolder holder) {
        if (pageView != null) {
            PageLine pageLine = holder.getLine();
            // Only GDTAdvLine lines carry a book. The stat is reported on every page load that
            // has one.
            if (pageLine instanceof GDTAdvLine) {
                book = ((GDTAdvLine) pageLine).getBook();
                if (book != null) {
                    reportStat(book.getBookNetId());
                }
            }
        }
    }

    @Override
    protected boolean acceptsPage(int layerType) {
        return layerType == 2000;
    }

    /**
     * Tries to load an ad into the "whole" position for the current page. Casting or indexing
     * failures on the page are caught and only logged.
     */
    @Override
    public void onPageHasNext(TextPage page) {
        super.onPageHasNext(page);
        Logger.e(TAG, "pageHasNext: ");
        if (page != null) {
            AdPosition adPosition = AdManager.getInstance().getPosition("whole");
            if (adPosition != null && adPosition.canShow()) {
                try {
                    // The first offset of the first page holder serves as the page bottom and is
                    // passed to load together with the chapter index.
                    float currentPageBottom = ((PageItem) page.getPageHolder(0)).getPageInfo().getOffsets()[0];
                    int currentChapterIndex = ((PageList) page).getCurrentIndex();
                    final WeakReferenceHandler handler = (WeakReferenceHandler) getLayerHandler();
                    // On success, 1290 goes to the layer handler before the views are filled from
                    // the position's current ad.
                    if (adPosition.load(handler, currentChapterIndex, currentPageBottom)) {
                        handler.sendMessage(handler.obtainMessage(1290));
                        AdItem adItem = adPosition.getAdSource().getCurrentAd();
                        // The guide shows only when an ad exists with both a title and a subtitle;
                        // if either is missing, the guide is hidden.
                        if (adItem == null || TextUtils.isEmpty(adItem.getTitle()) || TextUtils.isEmpty(adItem.getSubtitle())) {
                            guideLayout.setVisibility(View.GONE);
                        } else {
                            titleView.setText(adItem.getTitle());
                            subtitleView.setText(adItem.getSubtitle());
                            guideLayout.setVisibility(View.VISIBLE);
                        }
                        final String name = AdManager.getInstance().getRemoveAdText();
                        final String jumpUrl = AdManager.getInstance().getRemoveAdUrl();
                        // The remove-ad entry needs an ad plus both a text and a URL. Returning
                        // here still records the current ad in this.adItem.
                        if (adItem == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(jumpUrl)) {
                            removeAdLayout.setVisibility(View.GONE);
                            this.adItem = adItem;
                            return;
                        }
                        removeAdLayout.setVisibility(View.VISIBLE);
                        videoView.setText(name);
                        // A new listener is installed on every successful load, and it captures
                        // this load's handler and URL.
                        removeAdLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (handler != null) {
                                    // The click does not open the URL itself. It posts message
                                    // 1292 carrying a Runnable for whatever handles that message.
                                    Message message = handler.obtainMessage(1292);
                                    message.obj = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The URL is opened only when the host activity is a
                                                // ReaderPageActivity, which also serves as the
                                                // URLCallback; any failure is printed and swallowed.
                                                if (TopAdLayer.this.getActivity() instanceof ReaderPageActivity) {
                                                    URLCenter.excuteURL(TopAdLayer.this.getActivity(), jumpUrl, (URLCallback) TopAdLayer.this.getActivity(), null);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    message.sendToTarget();
                                }
                                StatProxy.onClick(view);
                            }
                        });
                        this.adItem = adItem;
                    }
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void setTextColor(int textColor2) {
        this.textColor = textColor2;
        // Title and subtitle use the colour with alpha factor 0.2, while the remove-ad text and
        // icon use it at full strength.
        int colorAlpha = ColorUtils.applyAlpha(textColor2, 0.2f);
        titleView.setTextColor(colorAlpha);
        subtitleView.setTextColor(colorAlpha);
        videoView.setTextColor(textColor2);
        // The VIP icon is tinted with the text colour through the base class's tintDrawable.
        Drawable drawable = tintDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.book_config_detail_ic_need_vip), ColorStateList.valueOf(textColor2));
        removeAdIcon.setImageDrawable(drawable);
        Drawable border = removeAdLayout.getBackground();
        if (border != null) {
            // mutate detaches the background from shared drawable state before the multiply filter
            // and the alpha of 15 out of 255 are applied.
            border.mutate().setColorFilter(textColor2, PorterDuff.Mode.MULTIPLY);
            border.mutate().setAlpha(15);
        }
    }

    @Override
    public void onModeChanged(boolean nightMode2) {
        this.nightMode = nightMode2;
        applyNightMode();
    }

    private void applyNightMode() {
        // Only the mask differs between modes; the remove-ad text gets textColor either way.
        if (!this.nightMode) {
            maskView.setBackgroundDrawable(null);
            videoView.setTextColor(textColor);
            return;
        }
        maskView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.readerpage_night_adv_mask));
        videoView.setTextColor(textColor);
    }

    /**
     * Holds the last ad recorded by onPageHasNext, including loads that hide the remove-ad entry;
     * reportStat reads its ad id and position id.
     */
    private AdItem adItem = null;
    /**
     * reportStat sends nothing while this is false.
     */
    private boolean statEnabled = false;

    @Override
    public void onClick(View view) {
        // Forwards the click to StatProxy and does nothing else.
        StatProxy.onClick(view);
    }

    private void reportStat(long bookId) {
        // Reports event_B464 with the book id, ad id and position id, only when an ad is recorded
        // and stats are enabled.
        if (adItem != null && statEnabled) {
            Map<String, String> statParams = new HashMap<>();
            statParams.put("bid", String.valueOf(bookId));
            statParams.put("aid", String.valueOf(adItem.getAdId()));
            statParams.put("cl", String.valueOf(adItem.getPositionId()));
            RDM.stat("event_B464", statParams, ReaderApplication.getApplicationImp());
        }
    }
}
