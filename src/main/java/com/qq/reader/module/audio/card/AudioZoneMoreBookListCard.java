/*
 * Shows one audiobook, parsed from the card's JSON, in a horizontal item view. A tap reports a
 * "bid" stat with the book id and the card's index on the page, then opens the book through
 * AudioBookItem.handleClick, which follows the book's qurl when it has one and otherwise opens its
 * detail page.
 */
package com.qq.reader.module.audio.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontalItemView;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * One audiobook of the audio zone's "more" lists (an entry of lbookList): its row opens the book.
 */
public class AudioZoneMoreBookListCard extends BaseCard {

    private AudioBookItem book;

    public AudioZoneMoreBookListCard(BaseNativePage bindPage, String cardType) {
        super(bindPage, cardType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_more_book_list_card;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A fresh item is made on every parse, and the result is always true, so the card is kept
        // even when fields are missing.
        book = new AudioBookItem();
        book.parseData(jsonObject);
        return true;
    }

    @Override
    public void attachView() {
        AudioHorizontalItemView item = (AudioHorizontalItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.audio_more_book_item);
        item.setBookInfo(book, mShowIndexOnPage);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statItemClick("bid", String.valueOf(book.getBookId()), mShowIndexOnPage);
                book.handleClick(getEvnetListener());
            }
        });
    }
}
