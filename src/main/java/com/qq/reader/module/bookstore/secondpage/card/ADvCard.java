/*
 * Renders an ad banner: on each attach the banner layout is emptied and refilled with one view per
 * AdItemModel. Each view is an image view or an inflated text row, depending on the ADType given
 * at construction. The column exposure is reported once per attach, then each item's exposure with
 * its index. A tap either runs the item's qurl with a click stat or passes the item to its own
 * click handling.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.view.ADvCardImgView;
import com.qq.reader.module.bookstore.secondpage.view.ADvCardTextView;
import com.qq.reader.statistics.StatProxy;

/**
 * Ad banner card: shows each ad item of its data in the banner, as a picture (or as a line of text
 * for ADTEXT), and opens the item's qurl on tap.
 */
public class ADvCard extends ADvBaseCard {

    /**
     * NORMAL shows pictures at their own height, HEIGHT at showPicHeight, ADTEXT shows text lines.
     */
    public enum ADType {
        NORMAL, HEIGHT, ADTEXT
    }

    protected ADType mAdType;
    /**
     * Picture height in pixels; 0 keeps the picture's own height.
     */
    protected int showPicHeight;

    public ADvCard(BaseNativePage nativePage, String type) {
        this(nativePage, type, ADType.NORMAL);
    }

    public ADvCard(BaseNativePage nativePage, String type, ADType adType) {
        super(nativePage, type);
        mAdType = adType;
        // Only HEIGHT reads a fixed picture height from resources; the other types leave
        // showPicHeight at 0, so pictures wrap their content.
        if (adType == ADType.HEIGHT) {
            showPicHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.adv_card_pic_height);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_adv_banner;
    }

    protected int getVerticalTextLayoutResId() {
        return R.layout.vertical_text_adv_item_layout;
    }

    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        LinearLayout banner = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.adv_banner);
        // Cleared first because attachView can run again on the same root view; without it the
        // items would be added twice.
        banner.removeAllViews();
        statColumnExposure();
        for (int i = 0; i < itemModels.size(); i++) {
            final AdItemModel item = itemModels.get(i);
            // Copied into finals so each click listener keeps its own item and index.
            final int position = i;
            View view;
            if (mAdType == ADType.ADTEXT) {
                view = LayoutInflater.from(banner.getContext()).inflate(getVerticalTextLayoutResId(), banner, false);
                ((ADvCardTextView) view.findViewById(R.id.adv_text)).setViewData(item);
            } else {
                ADvCardImgView img = new ADvCardImgView(banner.getContext());
                img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        showPicHeight > 0 ? showPicHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
                img.setViewData(item);
                view = img;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doOnAdvViewClicked(item, position);
                    StatProxy.onClick(v);
                }
            });
            banner.addView(view);
            // Exposure is reported per item, with its position in the banner, as each view is
            // added.
            StatAdvExposure(item.getAdId(), i);
        }
    }

    /**
     * Opens the item's qurl; an item without one goes to its own url builder.
     */
    protected void doOnAdvViewClicked(AdItemModel item, int position) {
        try {
            String url = item.getUrl();
            // Only the qurl branch sends statItemClick; any exception, such as one from a missing
            // event listener, is logged rather than thrown.
            if (URLCenter.isMatchQURL(url)) {
                statItemClick("aid", String.valueOf(item.getAdId()), position);
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
            } else {
                item.handleClick(getEvnetListener());
            }
        } catch (Exception e) {
            Logger.e("ADvCard", e.getMessage());
        }
    }
}
