/*
 * Renders one row of the activity ranking, one card per book from fourth place down. parseData
 * turns a JSON object into a private BookInfo, and attachView fills the cached row views from it.
 * A tap on the cover mask or the row opens the book and reports the event with the owning page's
 * cid.
 */
package com.qq.reader.module.sns.bookcomment.actrank.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.bookcomment.actrank.page.BookCommentActRankPage;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class BookCommentActRankItemCard extends BaseCard {
    /**
     * Null until parseData gets a non-null object; while it is null, attachView draws nothing and
     * taps do nothing.
     */
    private BookInfo item;

    public BookCommentActRankItemCard(BaseNativePage page, String FromCardId) {
        super(page, FromCardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.liverank_book_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        boolean result = false;
        if (json != null) {
            this.item = new BookInfo();
            this.item.parseData(json);
            result = true;
        }
        return result;
    }

    @Override
    public void attachView() {
        // The rank label is mShowIndexOnPage + 3, zero-padded to two digits, because the top card
        // shows the first three books; an index of 1 is shown as "04".
        if (this.item != null) {
            ImageView ivBookIcon = (ImageView) ViewHolderUtils
                    .findCachedView(this.getCardRootView(), R.id.img_icon);

            TextView tvBookName = (TextView) ViewHolderUtils
                    .findCachedView(this.getCardRootView(), R.id.tv_book_name);

            TextView tvBookAuthor = (TextView) ViewHolderUtils
                    .findCachedView(this.getCardRootView(), R.id.tv_author_name);

            TextView tvAmount = (TextView) ViewHolderUtils.findCachedView(
                    getCardRootView(), R.id.tv_amount);

            TextView tvIndex = (TextView) ViewHolderUtils.findCachedView(
                    getCardRootView(), R.id.tv_index);

            TextView tvAmountDesc = (TextView) ViewHolderUtils
                    .findCachedView(getCardRootView(), R.id.tv_amount_unit);

            ImageView ivbookCover = (ImageView) ViewHolderUtils
                    .findCachedView(this.getCardRootView(), R.id.img_icon_mask);

            ImageView madanIcon = (ImageView) ViewHolderUtils.findCachedView(
                    getCardRootView(), R.id.mDan_icon);

            // 前三名由顶部卡片展示
            tvIndex.setText(String.format(Locale.getDefault(), "%02d", mShowIndexOnPage + 3));
            tvBookName.setText(this.item.title);
            tvBookAuthor.setText(this.item.author);
            tvAmount.setText(CountFormatter.format(this.item.rank));
            tvAmountDesc.setText(this.item.amountUnit);
            // The badge image is shown only when grandingUrl is non-empty; a recycled row with an
            // empty URL hides the previous badge.
            if (TextUtils.isEmpty(item.grandingUrl)) {
                madanIcon.setVisibility(ImageView.GONE);
            } else {
                madanIcon.setVisibility(ImageView.VISIBLE);
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(item.grandingUrl, madanIcon,
                        ImageOptionsProvider.getInstance().getPlaceholderOptions());
            }
            // Cover URLs come from getBooUrl, which depends on the book's ctype.
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(getBooUrl(), ivBookIcon,
                    ImageOptionsProvider.getInstance().getImageLoadingOptions());
            // The mask is given the same listener as the root, so a tap on either one opens the
            // book.
            ivbookCover.setOnClickListener(clickListener);
            this.getCardRootView().setOnClickListener(clickListener);
        }
    }

    private String getBooUrl() {
        // ctype 9 uses the alternative cover URL, and any other ctype uses the normal one; with no
        // item the URL is an empty string.
        return item == null ? "" : item.ctype == 9 ? DisplayUtils.getAltCoverUrl(item.bid) : DisplayUtils.getCoverUrl(item.bid);
    }

    /**
     * Holds the fields of one ranked book; optString, optLong and optInt turn missing keys into
     * empty or zero values, and ctype defaults to 0.
     */
    private class BookInfo extends CardItem {
        String title;
        String author;
        long bid;
        long rank;
        String amountUnit;
        String granding;
        String grandingUrl;
        int ctype;

        @Override
        public void parseData(JSONObject json) {
            this.title = json.optString("title");
            this.author = json.optString("author");
            this.bid = json.optLong("bid");
            this.rank = json.optLong("rank");
            this.granding = json.optString("granding");
            // The unit label is fixed here and is not read from the JSON.
            this.amountUnit = "热度";
            this.grandingUrl = json.optString("grandingUrl");
            this.ctype = json.optInt("ctype", 0);
        }

    }

    /**
     * 条目点击
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (item != null) {
                // Opens the book by bid, title and ctype, then sends event_Z189 with the page cid
                // as "actionid".
                JumpUtil.openBook(BookCommentActRankItemCard.this.getEvnetListener().getFromActivity(), item.bid, item.title, item.ctype, false, 2, new JumpActivityParameter());
                HashMap<String, String> map = new HashMap<>();
                map.put("actionid", getCid());
                RDM.stat("event_Z189", map, ReaderApplication.getApplicationImp());
            }
        }
    };

    private String getCid() {
        String cid = null;
        BaseNativePage page = getBindPage();
        // cid stays null when the card belongs to any other page type; the instanceof test already
        // fails for null, so the null check does not change the result.
        if (page != null && page instanceof BookCommentActRankPage) {
            cid = ((BookCommentActRankPage) page).getCid();
        }
        return cid;
    }

}
