/*
 * Shows a titled card with at most two side-by-side ad tiles built from the "adList" JSON array.
 * parseData fills mBenefitAdvModels first. attachView later reads that list to size, fill and wire
 * two fixed tile views, and it hides any slot that has no data. When more than two ads parsed, the
 * title's "look more" icon opens a list screen built from the same models.
 */
package com.qq.reader.module.benefit.card;

import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.benefit.data.BenefitAdvViewData;
import com.qq.reader.module.benefit.componentview.BenefitRoyalPlayItemView;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特权card2个推荐，有更多。
 */

public class BenefitRoyalPlayCard extends BaseCard{
    protected String mTitle;
    protected String mMoreQUrl;

    /**
     * Filled only by parseData. attachView shows the first two entries and hands the whole list to
     * the "more" screen.
     */
    private ArrayList<BenefitAdvModel> mBenefitAdvModels =
            new ArrayList<>();
    /**
     * Tile width is half of what is left of AppConfig.failCount after subtracting 32dp and 15dp in
     * pixels, using integer division. For example, 1080 with 96 and 45 px gives (1080 - 96 - 45) /
     * 2 = 469. The value is computed once, when the card is constructed.
     */
    private int itemWidth = (AppConfig.failCount - DisplayUtils.dp2px(32.0F) - DisplayUtils
            .dp2px(15.0F)) / 2;
    /**
     * Height keeps a 164:134 width-to-height ratio: for width 469, 469 * 134 / 164 = 383 after
     * truncation.
     */
    private int itemHeight = itemWidth * 134 / 164;

    public BenefitRoyalPlayCard(BaseNativePage baseNativePage, String s) {
        super(baseNativePage, s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.benefit_royalplay_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject)
            throws Exception {
        mTitle = jsonObject.optString("title");
        mMoreQUrl = jsonObject.optString("moreUrl");

        JSONArray adList = jsonObject.optJSONArray("adList");
        if(adList != null) {
            int length = adList.length();
            BenefitAdvModel item = null;
            for(int i=0;i<length;i++) {
                item = new BenefitAdvModel();
                // Entries whose parse returns false are skipped, so list positions need not match
                // array indexes.
                if(item.parse(adList.optJSONObject(i))) {
                    mBenefitAdvModels.add(item);
                }
            }
        }

        // Returns true only when at least one ad parsed.
        return mBenefitAdvModels.size() > 0;
    }

    @Override
    public void attachView() {
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.layout_card_title);

        cardTitle.setTitle(mTitle);

        // With one or two ads, each ad already has a tile and the icon is hidden. Three or more
        // ads show it.
        if(mBenefitAdvModels.size() > 2) {   //只显示的时候隐藏
            cardTitle.setRightPartVisibility(View.VISIBLE);
            cardTitle.setRightIconLookMore();
            cardTitle.setRightIconClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Passes the title and the full model list, including the two ads already
                    // shown, with null as the last argument.
                    JumpUtil.openBenefitAdvList(BenefitRoyalPlayCard.this.getEvnetListener()
                                    .getFromActivity(), mTitle, mBenefitAdvModels,
                            null);

                    StatProxy.onClick(v);
                }
            });
        } else {
            cardTitle.setRightPartVisibility(View.GONE);
        }

        // There are exactly two slots, and slot i shows ad i when the list has more than i
        // entries.
        int[] itemIds = new int[]{R.id.benefit_royalplay_0,R.id.benefit_royalplay_1};

        BenefitRoyalPlayItemView benefitRoyalPlayItemView;
        for(int i=0,length=itemIds.length;i<length;i++) {
            benefitRoyalPlayItemView = (BenefitRoyalPlayItemView) ViewHolderUtils.findCachedView(getCardRootView(), itemIds[i]);
            if(mBenefitAdvModels.size() > i) {
                final BenefitAdvModel benefitAdvModel = mBenefitAdvModels.get(i);

                ViewGroup.LayoutParams layoutParams = benefitRoyalPlayItemView.getLayoutParams();
                layoutParams.height = itemHeight;
                layoutParams.width = itemWidth;
                benefitRoyalPlayItemView.setLayoutParams(layoutParams);

                benefitRoyalPlayItemView.setViewData(new BenefitAdvViewData(
                        benefitAdvModel.getImageUrl(),benefitAdvModel.getTitle(),
                        benefitAdvModel.getIntro()));
                benefitRoyalPlayItemView.setVisibility(View.VISIBLE);
                // The listener captures this slot's model, so each tile opens its own jump URL.
                benefitRoyalPlayItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A failing jump is only logged, and the click is still reported to
                        // StatProxy.
                        try {
                            URLCenter.excuteURL(BenefitRoyalPlayCard.this
                                    .getEvnetListener().getFromActivity(), benefitAdvModel.getJumpUrl());
                        } catch (Exception e) {
                            Logger.i("BenefitRoyalPlayCard",e.getMessage());
                        }

                        StatProxy.onClick(v);
                    }
                });

            } else {
                // With one ad, slot 0 shows it and slot 1 is hidden here.
                benefitRoyalPlayItemView.setVisibility(View.GONE);
            }

        }
    }
}
