package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a page's cards as list rows, one view type per card class: a row's view is inflated from
 * the card's layout once and handed to the next card of the same class when it is recycled.
 */
public class BookStoreListAdapter extends BaseAdapter {

    protected Context mContext;
    protected BaseNativePage mPage;
    private final List<String> mTypes = new ArrayList<String>();
    private int mTypeCountAtSet = 0;

    public BookStoreListAdapter(Context context) {
        this.mContext = context;
    }

    public void setPage(BaseNativePage page) {
        this.mPage = page;
        collectTypes();
    }

    /**
     * The page's cards that have their data (a card filtered out drops its data and leaves the list).
     */
    protected List<BaseCard> getCards() {
        List<BaseCard> cards = new ArrayList<BaseCard>();
        if (mPage != null && mPage.getCards() != null) {
            for (BaseCard card : mPage.getCards()) {
                if (card.isDataReady()) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    private void collectTypes() {
        for (BaseCard card : getCards()) {
            String name = card.getClass().getName();
            if (!mTypes.contains(name)) {
                mTypes.add(name);
            }
        }
    }

    /**
     * True when the page holds card classes that the list did not know when the adapter was set on
     * it; the adapter must then be set again.
     */
    public boolean needReset() {
        collectTypes();
        return mTypes.size() > mTypeCountAtSet;
    }

    /**
     * Drops the page: the list shows no card until a page is set again.
     */
    public void clear() {
        mPage = null;
    }

    /**
     * Takes in the kinds of the cards that the page holds now (cards put into it by hand, say).
     */
    public void updateCardList() {
        collectTypes();
    }

    @Override
    public void notifyDataSetChanged() {
        collectTypes();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getCards().size();
    }

    @Override
    public BaseCard getItem(int position) {
        return getCards().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        collectTypes();
        mTypeCountAtSet = Math.max(1, mTypes.size());
        return mTypeCountAtSet;
    }

    @Override
    public int getItemViewType(int position) {
        int type = mTypes.indexOf(getItem(position).getClass().getName());
        return type >= 0 && type < mTypeCountAtSet ? type : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseCard card = getItem(position);
        if (convertView == null || getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE) {
            convertView = card.inflateView(mContext, parent);
        } else {
            card.setCardRootView(convertView);
        }
        card.setPosition(position);
        try {
            card.attachView();
            card.cardExposure();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
