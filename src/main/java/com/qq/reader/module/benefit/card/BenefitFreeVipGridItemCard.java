/*
 * Shows one ad image in the benefit grid page. It gets its model through setBenefitAdvModel
 * instead of parsing JSON. attachView sizes the image the same way as the main free-VIP card and
 * aligns it left or right by its index on the page. It then loads the image, and a click runs the
 * model's jump URL and reports the click.
 */
package com.qq.reader.module.benefit.card;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

/**
 * 福利免费频道网格页面cell
 */
public class BenefitFreeVipGridItemCard extends BaseCard {

 private String TAG = "BenefitFreeVipGridItemCard";

    private BenefitAdvModel mBenefitAdvModel;

    public BenefitFreeVipGridItemCard(BaseNativePage cardPage, String cardRootId) {
        super(cardPage, cardRootId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.benefit_freevip_griditem_layout;
    }

    /**
     * These are the same width and height formulas as BenefitFreeVipCard, so the grid images match
     * the card's images.
     */
    private int itemWidth = (AppConfig.failCount - DisplayUtils.dip2px(32.0f) - DisplayUtils.dip2px(17.0f))/2;
    private int itemHeight = (itemWidth * 100 / 163);

    /**
     * The data state is set straight to 1001 here, because parseData never supplies data for this
     * card.
     */
    public void setBenefitAdvModel(BenefitAdvModel benefitAdvModel){
        mBenefitAdvModel = benefitAdvModel;
        mDataState = 1001;
    }

    @Override
    protected boolean parseData(JSONObject cardJson) throws Exception {
        // Always returns false, so JSON never fills this card.
        return false;
    }

    @Override
    public void attachView() {

        ImageView imageView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.img);

        // setBenefitAdvModel must be called before attachView; otherwise advModel is null and
        // getImageUrl throws.
        final BenefitAdvModel advModel = mBenefitAdvModel;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)imageView.getLayoutParams(); //取控件当前的布局参数
        // When the view has no layout params yet, new ones are created with the computed size;
        // otherwise the existing ones are resized.
        if (params == null) {
            params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        }else {
            params.height = itemHeight;
            params.width = itemWidth;
        }
        // Consecutive cards form pairs: index 0 goes left, 1 right, 2 left, and so on.
        if (mShowIndexOnPage%2 == 0)            //偶数为靠左侧，单数则为靠右侧
            params.gravity = Gravity.LEFT;
        else
            params.gravity = Gravity.RIGHT;
        imageView.setLayoutParams(params);

        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(advModel.getImageUrl(), imageView,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());

        // 图片点击
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the URL fails to run, the error is only logged, and the click is still
                    // reported below.
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), advModel.getJumpUrl());
                }catch (Exception e){
                    Logger.i(TAG, e.getMessage());
                }
                StatProxy.onClick(v);
            }
        });
    }
}
