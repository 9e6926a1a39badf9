/*
 * Maps end-page card models to integer view types and builds the matching view holder for a given
 * type. Each layout is inflated against the parent without being attached to it. The getViewType
 * overloads give 1 to flash-sale, 2 to discount, 3 to guess and 4 to exclusive cards, and 0 to a
 * plain CardItem. createCard turns 1 into SeckillCard, 2 into GuessHeaderCard, 3 into
 * GuessCardHolder and 4 into ExclusiveCardHolder, so the two halves must stay in step.
 */
package com.qq.reader.module.readpage.business.endpage.view.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.model.CardItem;
import com.qq.reader.module.readpage.business.endpage.view.model.DiscountCard;
import com.qq.reader.module.readpage.business.endpage.view.model.ExclusiveCard;
import com.qq.reader.module.readpage.business.endpage.view.model.FlashSaleCard;
import com.qq.reader.module.readpage.business.endpage.view.model.GuessCard;

public class CardFactory {
    /**
     * Java picks an overload from the argument's compile-time type, so a card held in a CardItem
     * variable gets 0 here even when its runtime class is one of the subclasses below.
     */
    public int getViewType(CardItem card) {
        return 0;
    }

    public int getViewType(FlashSaleCard card) { return 1; }

    public int getViewType(DiscountCard card) {
        return 2;
    }

    public int getViewType(GuessCard card) {
        return 3;
    }

    public int getViewType(ExclusiveCard card) { return 4; }

    public EndPageCardHolder createCard(Context context, int viewType, LayoutInflater inflater, ViewGroup parent, EndPageAdapter.EndPageItemClickListener clickListener) {
        EndPageCardHolder holder = null;
        switch(viewType) {
            case 1:
                holder = new SeckillCard(context, inflater.inflate(R.layout.endpage_list_seckilling, parent, false), clickListener);
                break;
            case 2:
                holder = new GuessHeaderCard(context, inflater.inflate(R.layout.endpage_list_guess_header, parent, false), clickListener);
                break;
            case 3:
                holder = new GuessCardHolder(context, inflater.inflate(R.layout.endpage_list_guess_common, parent, false), clickListener);
                break;
            case 4:
                holder = new ExclusiveCardHolder(context, inflater.inflate(R.layout.endpage_list_exclusive, parent, false), clickListener);
                break;
        }
        // For 0, or any type outside 1 to 4, no case matches and null is returned.
        return holder;
    }
}
