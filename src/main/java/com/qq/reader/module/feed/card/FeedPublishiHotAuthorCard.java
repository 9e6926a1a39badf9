/*
 * Shows a feed card with an author header above four books. parseExtra reads the author's id,
 * name, description and avatar from the card JSON, and parseItem turns each bookList entry into a
 * BookItem2 styled with the card's two style levels. showItems fills the four book slots and
 * showExtra fills the header. Clicks and exposures report books under the key bid with their slot
 * index, and the author under author_id with position -2, which keeps it apart from slots 0 to 3.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.AuthorStat;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedHor4BookItemView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.widget.UserCircleImageView;

import java.util.List;

import org.json.JSONObject;

public class FeedPublishiHotAuthorCard extends FeedCommonBaseCard {

    private static final String TAG = "FeedHotAuthorCard";

    private int[] bookLayoutIdList;

    private String authorId;

    private String authorName;

    private String authorPushContent;

    private String authorAvatarUrl;

    public FeedPublishiHotAuthorCard(BaseNativePage bnp, int firstLevelStyle, int secondLevelStyle) {
        super(bnp, TAG, firstLevelStyle, secondLevelStyle);
        // Four slots, so getMinShowItemCount returns 4, and mDispaly must not exceed 4 or
        // showItems would index past this array.
        bookLayoutIdList = new int[] { R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3,
                R.id.layout_book_4 };
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_author_des_4hor_book;
    }

    @Override
    protected void showItems(List<CardItem> showItems) {
        for (int index = 0; index < mDispaly; index++) {
            FeedHor4BookItemView view = ViewHolderUtils.findCachedView(getCardRootView(),
                    bookLayoutIdList[index]);
            // The item comes from showRandomIndexList[index] while the slot is index, so slot
            // order can differ from list order. itemsExposure uses the same mapping, so a slot's
            // exposure and click report the same book.
            final BookItem2 item = (BookItem2) showItems.get(showRandomIndexList[index]);
            view.setViewData((ListCard) item.getViewModel());
            // Captured by the listener as the slot index reported with the click.
            final int finalIndex = index;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.handleClick(getEvnetListener());
                    statItemClick("bid", String.valueOf(item.getBookId()),
                            finalIndex);
                    StatProxy.onClick(v);
                }
            });
        }
    }

    @Override
    protected void showExtra() {
        super.showExtra();
        LinearLayout authorOutLayout = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.ll_author_info);
        UserCircleImageView icon = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.im_author_icon);
        // This local TextView shadows the authorName field, which is why the field is reached
        // through this and FeedPublishiHotAuthorCard.this below.
        TextView authorName = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_author_name);
        TextView authorDes = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_newbook_bg_desc);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(authorAvatarUrl, icon, ImageOptionsProvider
                .getInstance().getImageLoadingOptions());
        authorName.setText(this.authorName);
        authorDes.setText(this.authorPushContent);
        StatTags.setItemTag(authorOutLayout, new AuthorStat(authorId));
        authorOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), authorId,
                        FeedPublishiHotAuthorCard.this.authorName,
                        authorAvatarUrl, null);
                statItemClick("author_id", authorId, -2);
                StatProxy.onClick(view);
            }
        });

    }

    @Override
    protected String getListName() {
        return "bookList";
    }

    @Override
    protected void itemsExposure() {
        // The author is reported once, before the books; each book then reports under its slot
        // index i.
        statItemExposure("author_id", authorId, -2);

        for (int i = 0; i < mDispaly; i++) {
            BookItem2 item = (BookItem2) getItemList().get(this.showRandomIndexList[i]);
            statItemExposure("bid", String.valueOf(item.getBookId()), i);
        }
    }

    @Override
    protected int getMinShowItemCount() {
        return bookLayoutIdList.length;
    }

    @Override
    protected CardItem parseItem(int index, JSONObject data) {
        BookItem2 item = new BookItem2();
        item.parseData(data);
        // View models are built at parse time with the card's style levels and tag setting, so
        // showItems only casts and binds them.
        item.initViewModel(this.firstLevelStyle, this.secondLevelStyle, getCanShowTag());
        return item;
    }

    // 解析作者的公共信息
    @Override
    protected void parseExtra(JSONObject json) {
        // Base fields are parsed first. Author fields read with optString become empty strings
        // when absent, so the header shows blank text rather than failing.
        super.parseExtra(json);
        authorId = json.optString("authorId");
        authorAvatarUrl = json.optString("imageUrl");
        authorName = json.optString("authorTitle");
        authorPushContent = json.optString("authorDesc");
    }
}
