/*
 * Holds feed cards in a synchronized list: batches are prepended in their own order, single cards
 * are appended, and getCards returns the live list, so callers iterating it must lock on it.
 */
package com.qq.reader.module.feed.subtab.recommend.cache;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendCardList
{

    private ArrayList<String> cardIds = new ArrayList<String>();
    private List<BaseCard> cards = Collections.synchronizedList(new ArrayList<BaseCard>());

    public void addCards(List<BaseCard> tmpCards) {
        cards.addAll(0, tmpCards);
    }

    public void addCard(BaseCard card) {
        cards.add(card);
    }

    public void removeCard(String cardId) {
        if(TextUtils.isEmpty(cardId) || cards.size() < 1) return;
        // Locked by hand because scan-then-remove is not atomic on a synchronized list; scanning
        // from the end removes only the last card with that id.
        synchronized (cards) {
            for (int i = cards.size() - 1; i >= 0; i--) {
                if (cards.get(i).getCardId().equals(cardId)) {
                    cards.remove(i);
                    return;
                }
            }
        }
    }

    public List<BaseCard> getCards() {
        return cards;
    }

    public void clear() {
        if (cards != null) {
            cards.clear();
        }
    }
}
