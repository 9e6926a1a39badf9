/*
 * Hosts the reader's bottom ad slot as a page layer. The constructor wraps an inflated ad layout
 * in a full-width RelativeLayout and hands its inner container to the "bottom" AdPosition from
 * AdManager. onPageLoaded then pushes that view down by the page's top margin, and onPageHasNext
 * asks the position to load an ad for the current chapter and page bottom, posting message 1290
 * when it does. Night mode only toggles a mask drawable over the ad.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.readpage.business.gdt.AdManager;
import com.qq.reader.module.readpage.business.gdt.position.AdPosition;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.kernel.paged.PageList;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.tencent.util.WeakReferenceHandler;

public class BottomAdLayer extends PageLayer {
    public static String TAG = "GDT";
    private ViewGroup adContainer;
    private Context context;
    private ViewGroup container;
    private boolean hasInflated = false;
    private ImageView maskView;
    private boolean nightMode = AppConfig.ThemeConfig.nightMode;

    public BottomAdLayer(Context context2) {
        context = context2;
        // The wrapper is built only while pageView is still unset; its width matches the parent
        // and its height wraps the fixed-height ad row that initView adds.
        if (pageView == null) {
            pageView = new RelativeLayout(context);
            pageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            container = (ViewGroup) View.inflate(context, R.layout.gdt_adv_bottom_readerpage, null);
            initView();
            AdPosition position = AdManager.getInstance().getPosition("bottom");
            if (position != null) {
                position.setContainer(adContainer);
            }
        }
    }

    private void initView() {
        ViewGroup pageView2 = (ViewGroup) pageView;
        pageView2.removeAllViews();
        // The ad row takes a fixed height from the readerpage_gdt_adv_bottom_line_height dimension
        // rather than wrapping its content.
        pageView2.addView(container, new ViewGroup.LayoutParams(-1, (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.readerpage_gdt_adv_bottom_line_height)));
        adContainer = (ViewGroup) container.findViewById(R.id.adv_container);
        maskView = (ImageView) container.findViewById(R.id.adv_container_mask);
        if (!hasInflated) {
            hasInflated = true;
        }
        // The theme is applied at inflate time, so the mask matches the nightMode value read from
        // AppConfig when the layer was created.
        applyNightMode();
    }

    @Override
    public boolean handleLayerMessage(Message msg) {
        switch (msg.what) {
            case 1000513:
                refresh();
                // Returning true keeps message 1000513 from reaching the base class handler.
                return true;
            default:
                return super.handleLayerMessage(msg);
        }
    }

    public void refresh() {
    }

    @Override
    protected void onPageLoaded(TextPage page, LineHolder holder) {
        // Top padding is the line's paragraph spacing plus the page's top margin, truncated to
        // int; for example 12.5 + 40 gives 52.5 and a padding of 52. Bottom padding is always 0.
        float paddingTop = holder.getLine().getParaSpace() + BasePageDrawer.getMarginTop();
        pageView.setPadding(BasePageDrawer.getMarginLeft(), (int) paddingTop, BasePageDrawer.getMarginRight(), 0);
        pageView.requestLayout();
    }

    @Override
    protected boolean acceptsPage(int layerType) {
        return layerType == 2001;
    }

    @Override
    public void onPageHasNext(TextPage page) {
        super.onPageHasNext(page);
        if (page != null) {
            AdPosition adPosition = AdManager.getInstance().getPosition("bottom");
            if (adPosition != null && adPosition.canShow()) {
                try {
                    // The page bottom is the first offset of the first page holder's page info. A
                    // page that is not a PageList or PageItem, or has no offsets, throws here and
                    // the exception is only logged below.
                    float currentPageBottom = ((PageItem) page.getPageHolder(0)).getPageInfo().getOffsets()[0];
                    int currentChapterIndex = ((PageList) page).getCurrentIndex();
                    WeakReferenceHandler handler = (WeakReferenceHandler) getLayerHandler();
                    // Message 1290 is posted only when load reports success, so a refused or
                    // failed load leaves the handler untouched.
                    if (adPosition.load(handler, currentChapterIndex, currentPageBottom)) {
                        handler.sendMessage(handler.obtainMessage(1290));
                    }
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onModeChanged(boolean nightMode2) {
        this.nightMode = nightMode2;
        applyNightMode();
    }

    private void applyNightMode() {
        // Day mode clears the mask; night mode lays the night drawable over the ad container.
        if (!this.nightMode) {
            maskView.setBackgroundDrawable(null);
        } else {
            maskView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.readerpage_night_adv_mask));
        }
    }
}
