/*
 * Shows up to two discount books in a layout that has three book slots, and hides the third slot.
 * parseData turns each element of "list" into a DiscountItem stamped with this card's category
 * type. attachView binds items 0 and 1 to the first two slots and gives each bound book a click
 * handler and an exposure record.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.item.DiscountItem;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveTwoVerticalCard extends SecondPageBaseCard {

    public ActiveTwoVerticalCard(BaseNativePage page, String dis) {
        super(page, dis);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_vertical_three;
    }

    @Override
    public void attachView() {
        // 标题
        setTitleView();
        // 更多
        super.setMoreView();
        // 统计
        statColumnExposure();
        // 内容展示
        attacthBook(R.id.single_book_content1, 0, mDis + "");
        attacthBook(R.id.single_book_content2, 1, mDis + "");
        // The third slot is always hidden, so the card never shows more than two books whatever
        // the list size.
        View view = ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content3);
        view.setVisibility(View.GONE);
    }

    /**
     * Binds item i to the slot with the given view id. When the list has no item at i, the slot
     * keeps its previous content.
     */
    private void attacthBook(int id, final int i, String datas)
    {
        if (getItemList().size() > i) {
            final DiscountItem item = (DiscountItem) getItemList().get(i);
            SingleBookItemView v = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), id);
            v.setViewData((ExtendedCard) item.getViewModel());
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    statItemClick("bid", String.valueOf(item.getBookId()), i);
                    item.handleClick(getEvnetListener());
                    StatProxy.onClick(v);
                }
            });

            // Exposure is recorded only for slots that actually received an item.
            exposureStatics(item.getBookId() + "", i);
        }
    }

    @Override
    public int getCategoryType() {
        return 67;
    }

    @Override
    protected int getCardTitleId() {
        return R.id.card_title;
    }

    @Override
    public boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        boolean result = false;
        // The list is cleared first, so a reparse replaces the items rather than appending to
        // them. The method returns true only when "list" has at least one element.
        getItemList().clear();
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            int length = list.length();
            if (length > 0) {
                result = true;
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = list.getJSONObject(i);
                    DiscountItem discountItem = new DiscountItem();
                    discountItem.parseData(jsonObject);
                    // Each item carries the same category type that getCategoryType returns for
                    // the card.
                    discountItem.setCategoryType(getCategoryType());
                    addItem(discountItem);
                }
            }
        }

        return result;
    }

    /**
     * Needs no extra data fetch, so it returns false.
     */
    @Override
    public boolean selfPrepareData() {
        return false;
    }


    /**
     * Records exposure under the "bid" key with the slot position.
     */
    private void exposureStatics(String bid, int pos)
    {
        statItemExposure("bid", bid, pos);
    }
}
