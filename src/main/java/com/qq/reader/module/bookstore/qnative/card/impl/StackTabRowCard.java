/*
 * Shows up to two categories side by side. They are read from the "data" array of its JSON into
 * CategoryCard models, and the layout has one StackTabRowCellView for each entry in CELL_IDS.
 * parseData caps the count at the number of cells and derives the card id from the first category.
 * attachView fills the cells in order, hides the cells with no category, and lets a tap on a cell
 * open that category's list.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.StackTabRowCellView;
import com.qq.reader.module.bookstore.qnative.card.model.CategoryCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a channel's categories: two cells (the last row of an odd count one), each opening
 * its category's book list.
 */
public class StackTabRowCard extends BaseCard {

    /**
     * The cell views in left-to-right order; the array's length is the most categories one row can
     * hold.
     */
    private static final int[] CELL_IDS = {R.id.stack_row_cell_0, R.id.stack_row_cell_1};

    private final List<CategoryCard> mCategories = new ArrayList<CategoryCard>();

    public StackTabRowCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.stack_tab_row_card;
    }

    /**
     * Reads the row's categories, which come under "data": { categoryId, categoryName, bookCount,
     * bid (the book whose cover stands for the category) }.
     */
    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mCategories.clear();
        JSONArray items = json.optJSONArray("data");
        // With five entries in "data", only the first two are read, because i stops at
        // CELL_IDS.length.
        for (int i = 0; items != null && i < items.length() && i < CELL_IDS.length; i++) {
            JSONObject item = items.getJSONObject(i);
            CategoryCard category = new CategoryCard(item.optString("categoryId"));
            category.setName(item.optString("categoryName"));
            category.setCount(item.optInt("bookCount"));
            // Each category is tagged with this card's type as its code.
            category.setCode(mType);
            category.setUpdateTime(item.optLong("bid"));
            mCategories.add(category);
        }
        if (!mCategories.isEmpty()) {
            // Joins the type and the first category's card id with an underscore. For example,
            // type "stack" and a first category id "12" give "stack_12", so rows of the same type
            // get different ids.
            setCardId(mType + "_" + mCategories.get(0).getCardId());
        }
        // An empty or missing array gives false.
        return !mCategories.isEmpty();
    }

    @Override
    public void attachView() {
        for (int i = 0; i < CELL_IDS.length; i++) {
            StackTabRowCellView cell = (StackTabRowCellView) ViewHolderUtils.findCachedView(getCardRootView(), CELL_IDS[i]);
            // INVISIBLE, unlike GONE, keeps the empty cell's place in the layout. Its listener is
            // cleared so that a reused view does not open the category it showed before.
            if (i >= mCategories.size()) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            final CategoryCard category = mCategories.get(i);
            cell.setVisibility(View.VISIBLE);
            cell.setViewData(category);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the list by the category's card id, the same id used to build the card
                    // id in parseData.
                    JumpUtil.goToCategory(getEvnetListener().getFromActivity(), null, category.getCardId());
                    StatProxy.onClick(v);
                }
            });
        }
    }
}
