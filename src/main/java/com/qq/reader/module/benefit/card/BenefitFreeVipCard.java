/*
 * Shows a titled card with up to four ad images taken from the "adList" of its JSON section.
 * parseData keeps only the entries that BenefitAdvModel.parse accepts. attachView fills four fixed
 * image slots in list order and hides any slot that has no model. When there are more than four
 * models, a "look more" action on the title opens the grid page with the whole list. Clicks run
 * the model's jump URL and record statistics, and the card's stat info comes from the first model.
 */
package com.qq.reader.module.benefit.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 福利免费频道cell
 */
public class BenefitFreeVipCard extends BaseCard {

    /**
     * optString gives an empty string when "title" is absent.
     */
    protected String mTitle;

 private String TAG = "BenefitFreeVipCard";

    /**
     * The models are kept in server order; only the first four appear on this card, and the grid
     * page receives all of them.
     */
    private ArrayList<BenefitAdvModel> mBenefitAdvModels = new ArrayList<>();

    public BenefitFreeVipCard(BaseNativePage cardPage, String cardRootId) {
        super(cardPage, cardRootId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.benefit_freevip_layout;
    }

    /**
     * Two images sit side by side: each gets half of (failCount - 32dp - 17dp). Assuming 32dp =
     * 96px and 17dp = 51px with failCount 1080, the width is (1080 - 96 - 51) / 2 = 466. The
     * height is then 466 * 100 / 163 = 285. itemHeight uses itemWidth, so it must stay declared
     * after it.
     */
    private int itemWidth = (AppConfig.failCount - DisplayUtils.dip2px(32.0f) - DisplayUtils.dip2px(17.0f))/2;
    private int itemHeight = (itemWidth * 100 / 163);

    @Override
    protected boolean parseData(JSONObject cardJson) throws Exception {

        mTitle = cardJson.optString("title");

        JSONArray advJsonArray = cardJson.optJSONArray("adList");
        if (advJsonArray != null) {
            int count = advJsonArray.length();
            for (int i = 0; i < count; i++) {
                BenefitAdvModel advModel = new BenefitAdvModel();
                // Entries whose parse returns false are dropped, so the stored indexes can differ
                // from the JSON indexes.
                if (advModel.parse(advJsonArray.optJSONObject(i))) {
                    // 封装数据对象
                    mBenefitAdvModels.add(advModel);
                }
            }
        }

        // Returns false when no entry parsed, including when "adList" is missing.
        return mBenefitAdvModels.size() > 0;
    }

    @Override
    public void attachView() {

        UnifyCardTitle unTitle = ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        unTitle.setTitle(mTitle);

        // There are only four slots, so the "look more" entry is shown only when some models
        // cannot fit.
        if (mBenefitAdvModels.size() > 4) {
            unTitle.setRightPartVisibility(View.VISIBLE);
            unTitle.setRightIconLookMore();
            // 头部标题右侧点击
            unTitle.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole model list is passed, including entries past the fourth that this
                    // card never shows.
                    JumpUtil.openBenefitGridPage(getEvnetListener().getFromActivity(), mTitle, mBenefitAdvModels, null);
                    StatProxy.onClick(v);
                }
            });
        } else {
            unTitle.setRightPartVisibility(View.GONE);
        }

        // Slot i shows model i, so the order of these ids is the display order.
        int[] itemIds = new int[]{R.id.benefit_freevip_0, R.id.benefit_freevip_1,
                                  R.id.benefit_freevip_2, R.id.benefit_freevip_3};
        final int itemLength = itemIds.length;

        for (int i = 0; i < itemLength; i++) {

            ImageView imageView = ViewHolderUtils.findCachedView(getCardRootView(), itemIds[i]);
            // Slots with no model are set to GONE; with 2 models, slots 2 and 3 are hidden.
            if (mBenefitAdvModels.size() > i) {

                final BenefitAdvModel advModel = mBenefitAdvModels.get(i);
                final int index = i;
                imageView.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = imageView.getLayoutParams(); //取控件当前的布局参数
                params.height = itemHeight;
                params.width = itemWidth;
                imageView.setLayoutParams(params);

                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(advModel.getImageUrl(), imageView,
                        ImageOptionsProvider.getInstance().getImageLoadingOptions());

                // 图片点击
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item statistic is sent only if excuteURL returns normally; if it
                        // throws, the message is logged and StatProxy.onClick still runs.
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), advModel.getJumpUrl());
                            statItemClick("aid", String.valueOf(advModel.getAdId()), index);
                        }catch (Exception e){
                            Logger.i(TAG, e.getMessage());
                        }
                        StatProxy.onClick(v);
                    }
                });
                // 曝光统计
                statItemExposure("aid", String.valueOf(advModel.getAdId()), i);
            } else
                imageView.setVisibility(View.GONE);
        }
    }

    /**
     * card统计数据
     */
    @Override
    protected void analysisStatData(JSONObject jsonObject){
        // The class stat id is taken from the first model only; with no models, the value set by
        // the superclass is kept.
        super.analysisStatData(jsonObject);
        if (mBenefitAdvModels.size() > 0)
            mCardStatInfo = new ClassStatInfo(String.valueOf(mBenefitAdvModels.get(0).getStatId()));
    }
}
