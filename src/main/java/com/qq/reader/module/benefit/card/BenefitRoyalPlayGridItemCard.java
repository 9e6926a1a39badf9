/*
 * Shows one ad tile for a two-column grid, where each card holds a single model instead of parsing
 * JSON. Callers must pass the model through setBenefitAdvModel before attachView runs. attachView
 * then sizes the tile, aligns it left or right by its index on the page, and opens the ad's jump
 * URL on click.
 */
package com.qq.reader.module.benefit.card;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.benefit.data.BenefitAdvViewData;
import com.qq.reader.module.benefit.componentview.BenefitRoyalPlayItemView;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class BenefitRoyalPlayGridItemCard extends BaseCard{
    private String TAG = "BenefitFreeVipGridItemCard";

    private BenefitAdvModel mBenefitAdvModel;
    /**
     * Width is half of AppConfig.failCount less 32dp and 15dp in pixels, and height keeps a
     * 164:134 ratio, the same as the two-tile card.
     */
    private int itemWidth = (AppConfig.failCount - DisplayUtils.dp2px(32.0F) - DisplayUtils
            .dp2px(15.0F)) / 2;
    private int itemHeight = itemWidth * 134 / 164;

    public BenefitRoyalPlayGridItemCard(BaseNativePage baseNativePage, String s) {
        super(baseNativePage, s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.benefit_royalplay_griditem_layout;
    }

    /**
     * Must be called before attachView, which dereferences the model with no null check.
     */
    public void setBenefitAdvModel(BenefitAdvModel benefitAdvModel) {
        mBenefitAdvModel = benefitAdvModel;
        // 数据已就绪
        mDataState = 1001;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Returns false for any JSON, because this card gets its data only from
        // setBenefitAdvModel.
        return false;
    }

    @Override
    public void attachView() {
        BenefitRoyalPlayItemView benefitRoyalPlayItemView = (BenefitRoyalPlayItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.benefit_royalplay);
        final BenefitAdvModel benefitAdvModel = mBenefitAdvModel;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) benefitRoyalPlayItemView
                .getLayoutParams();

        // If the view has no layout params yet, new ones are created at the tile size. Otherwise
        // the existing ones are resized.
        if(layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(itemWidth,itemHeight);
        } else {
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
        }

        // Cards 0 and 1 share a row, then cards 2 and 3, so alternating gravity forms two columns.
        if(mShowIndexOnPage % 2 == 0) { //列表左边的item
            layoutParams.gravity = Gravity.LEFT;
        } else {
            layoutParams.gravity = Gravity.RIGHT;
        }
        benefitRoyalPlayItemView.setLayoutParams(layoutParams);

        benefitRoyalPlayItemView.setViewData(new BenefitAdvViewData(
                benefitAdvModel.getImageUrl(),benefitAdvModel.getTitle(),
                benefitAdvModel.getIntro()));
        benefitRoyalPlayItemView.setVisibility(View.VISIBLE);
        benefitRoyalPlayItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed jump is only logged, and the click is still reported afterwards.
                try {
                    URLCenter.excuteURL(BenefitRoyalPlayGridItemCard.this
                            .getEvnetListener().getFromActivity(), benefitAdvModel.getJumpUrl());
                } catch (Exception e) {
                    Logger.i(TAG,e.getMessage());
                }
                StatProxy.onClick(v);
            }
        });
    }
}
