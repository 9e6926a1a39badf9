/*
 * Builds a list page for the grid of free-VIP ads. It does not parse network JSON. It takes the
 * BenefitAdvModel list stored in the bundle under "LOCAL_STORE_IN_DATALIST" and creates one
 * BenefitFreeVipGridItemCard per model, in list order. The page is shown in
 * NativeFragmentOfBenefitGrid.
 */
package com.qq.reader.module.benefit.page;

import android.os.Bundle;

import com.qq.reader.module.benefit.card.BenefitFreeVipGridItemCard;
import com.qq.reader.module.benefit.fragment.NativeFragmentOfBenefitGrid;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.page.impl.ListPage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 福利免费频道网格页面
 */
public class BenefitFreeVipGridPage extends ListPage {

    private ArrayList<BenefitAdvModel> advModels;

    public BenefitFreeVipGridPage(Bundle bundle) {
        super(bundle);
        // A null bundle or a missing key leaves advModels null, and then setJsonData adds no
        // cards.
        if (bundle != null) {
            advModels = bundle.getParcelableArrayList("LOCAL_STORE_IN_DATALIST");
        }
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return super.buildUrl(bundle);
    }

    @Override
    public void setJsonData(JSONObject jsonObject) {

        if (advModels != null) {
            int count = advModels.size();
            for(int i = 0 ; i < count ; i++){
                BenefitFreeVipGridItemCard freeVipCard = new BenefitFreeVipGridItemCard(this, "BenefitFreeVipGridItemCard");
                // The card's attachView and its click handler call getEvnetListener(), so the
                // listener is set before the card is used.
                freeVipCard.setEventListener(getListener());
                freeVipCard.setBenefitAdvModel(advModels.get(i));
                cards.add(freeVipCard);
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfBenefitGrid.class;
    }

    /** The grid's fragment has its own title bar. */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }
}
