/*
 * Comic version of the three-book horizontal card. It reads "comicList" and builds ComicBookItem
 * entries whose cover and click go to comic-specific targets. Each item's view model is built with
 * the card's allowed tag flags. After the parent's showBook, the first mDispaly displayed items
 * are rebound and their cover views resized.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;

import org.json.JSONObject;

public class MonthAreaComicBookCard extends MonthArea3BookHorizontalCard {

    private static final Double RATIO_COVER = 1.3302752293577982d;
    private static final String JSON_KEY_COMIC_LIST = "comicList";


    public MonthAreaComicBookCard(BaseNativePage bindPage) {
        super(bindPage);
        // Parent settings are changed in the constructor so they apply before any parse or bind.
        isDiscount = true;
        bookNameMaxLine = 1;
    }


    @Override
    protected String getListName() {
        return JSON_KEY_COMIC_LIST;
    }

    @Override
    protected CardItem parseBookItem(JSONObject jsonItem) {
        BookItem2 item = new ComicBookItem();
        item.parseData(jsonItem);
        // The id comes from the "cmid" string. If it is missing or not a number, Long.valueOf
        // throws and the exception leaves parseData.
        item.setBookId(Long.valueOf(jsonItem.optString("cmid")));

        // getCanShowTag() is already current here because parseData applies excludeSup before
        // parsing the items.
        item.initViewModel(5, 2, getCanShowTag());
        return item;
    }

    @Override
    protected void showBook() {
        super.showBook();
        // Stops at mDispaly, so layoutBookIdArray must have at least mDispaly ids.
        if (displayBookItemList.size() > 0) {
            for (int i = 0, len = displayBookItemList.size(); i < len; i++) {
                if (i < mDispaly) {
                    FeedHor3BookItemView bookView = ViewHolderUtils.findCachedView(getCardRootView(), layoutBookIdArray[i]);
                    bookView.setViewData((ListCard)displayBookItemList.get(i).getViewModel());
                    setCoverLength(bookView);
                } else {
                    break;
                }
            }
        }
    }

    public void setCoverLength(View view) {
        // Width is (AppConfig.failCount − 32dp − 2 × 8dp) / 3. With failCount 1080 at density 3
        // that is (1080 − 96 − 48) / 3 = 312, and the height is (int)(RATIO_COVER × 312) = 415.
        int w = (AppConfig.failCount - DisplayUtils.dip2px(32.0F) - DisplayUtils.dip2px(8.0F) * 2) / 3;

        View mRootView = ViewHolderUtils.findCachedView(view, R.id.layout_book_cover_with_tag);

        // A non-positive width leaves the cover's layout parameters as they are.
        if (w > 0) {
            mRootView.getLayoutParams().width = w;
            mRootView.getLayoutParams().height = (int) (RATIO_COVER * w);
        }

    }

    /**
     * Builds the cover URL from the comic id, and a click opens the comic detail page with the
     * item's stat parameters.
     */
    private class ComicBookItem extends BookItem2{
        @Override
        public String getCoverUrl() {
            return DisplayUtils.getComicCoverUrl(getBookId());
        }

        @Override
        public void handleClick(EventListener listener) {
            JumpUtil.goComicDetail(listener.getFromActivity(),getBookId()+"",mStatParamString,null);
        }
    }
}
