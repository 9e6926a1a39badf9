/*
 * Renders a comic detail card that shows the comic's source book. parseData turns the card JSON
 * into the inherited section and copies its brief into a BookItem; attachView then sets the title
 * and fills a single-book view from that BookItem. attachView therefore depends on parseData
 * having returned true first.
 */
package com.qq.reader.module.comic.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicSection;
import com.qq.reader.module.comic.entity.ComicBookBrief;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class ComicDetailOriginalBookCard extends ComicDetailPageBaseCard<ComicBookBrief> {

    /**
     * Set by parseData; null until a section with data is parsed, then read by the view binding
     * and the click handler.
     */
    private BookItem bookItem;

    public ComicDetailOriginalBookCard(BaseNativePage bnp, String s) {
        super(bnp, s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_detail_item_originalbook_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        try {
            // The anonymous TypeToken keeps the generic type, so Gson fills data as a
            // ComicBookBrief. item is assigned here, before any later step can throw.
            item = new Gson().fromJson(jsonObject.toString(), new TypeToken<ComicSection<ComicBookBrief>>() {
            }.getType());
            // With a section but no data, bookItem stays unset and the method returns false.
            if (item != null && item.data != null) {
                bookItem = new BookItem();
                // bid must be a decimal long; otherwise parseLong throws, the catch returns false,
                // and bookItem stays a new BookItem with no fields set.
                bookItem.setBookId(Long.parseLong(item.data.bid));
                bookItem.setTitle(item.data.title);
                bookItem.setAuthor(item.data.author);
                bookItem.setIntro(item.data.intro);
                bookItem.setSecondCat(item.data.secondCat);
                bookItem.setThirdCat(item.data.thirdCat);
                bookItem.setItemType(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Success requires both the section and its data to be present.
        return item != null && item.data != null;
    }

    @Override
    public void attachView() {
        showTitle();
        showSingleBookItemView();
    }

    private void showSingleBookItemView() {
        SingleBookItemView viewLeft = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content1);
        // bookItem supplies its own view model, so a null bookItem throws here.
        viewLeft.setViewData((ExtendedCard) bookItem.getViewModel());
        viewLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The book id is passed as a string, e.g. 12345 becomes "12345", with no extra
                // arguments; the click is recorded afterwards.
                JumpUtil.goBookDetail(getEvnetListener().getFromActivity(),
                        String.valueOf(bookItem.getBookId()), (String) null, (Bundle) null, (JumpActivityParameter) null);
                StatProxy.onClick(v);
            }
        });

    }

    protected void showTitle() {
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        // If the layout has no title view, nothing is shown or changed.
        if (unifyCardTitle != null) {
            String cardTitle = item.title;
            // A null or empty section title falls back to a fixed default label.
            if (TextUtils.isEmpty(cardTitle)) {
                cardTitle = "漫画原著";
            }
            unifyCardTitle.setVisibility(View.VISIBLE);
            unifyCardTitle.setStyle(7);
            unifyCardTitle.setTitle(cardTitle);
            unifyCardTitle.setRightPartVisibility(View.GONE);
        }
    }
}
