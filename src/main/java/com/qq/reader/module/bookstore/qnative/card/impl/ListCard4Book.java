/*
 * Builds a single-book list card whose look and statistics depend on the bound page's argument
 * Bundle. The constructor reads a ranking flag and a local-store title, and getBookCoverType turns
 * include or exclude arguments into cover flags for each new ListBookItem. Each ListBookItem
 * parses prices and a reason line. On bind it can prefix a rank, reports exposure, shows the
 * reason as an inline title and, on a CategoryPage's first row, shows an editor recommendation.
 * Book stats clear the shared mCardStatInfo class name first, because the recommendation sets it
 * to its category name.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.bookview.EditorRecommendBookView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.CardExtra;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.item.SingleBookCardItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.CategoryPage;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ListCard4Book extends ListCardCommon {
    /**
     * When true, bindView prefixes each book title with its 1-based position in the list.
     */
    private boolean mBookNameNeedShowRanking = false;
    /**
     * Only compared against one fixed title to decide whether extra feed exposure and click events
     * are sent; it stays empty when the argument is absent.
     */
    private String mSpacialCardTitle = "";

    /**
     * Arguments are read once here, so later Bundle changes do not reach these fields; a null page
     * or Bundle keeps the defaults.
     */
    public ListCard4Book(BaseNativePage mBindPage, String mCardStatKey) {
        super(mBindPage, mCardStatKey);
        if (mBindPage != null && mBindPage.getArguments() != null) {
            mBookNameNeedShowRanking = mBindPage.getArguments().getBoolean("BOOK_INFO_NAME_SHOW_RANKING", false);
            if (mBindPage.getArguments().containsKey("LOCAL_STORE_IN_TITLE")) {
                mSpacialCardTitle = mBindPage.getArguments().getString("LOCAL_STORE_IN_TITLE", "");
            }
        }
    }

    @Override
    public CardItem createListItem() {
        ListBookItem item = new ListBookItem();
        item.setBookCoverType(getBookCoverType());
        return item;
    }

    /**
     * Recomputes mBookCoverType from the page arguments on every call. An include type replaces
     * the value outright, exclude types are stripped from the current value, and with neither key
     * the stored value is returned unchanged.
     */
    @Override
    public int getBookCoverType() {
        BaseNativePage page = getBindPage();
        if (page != null) {
            Bundle bundle = page.getArguments();
            if (bundle != null) {
                // The include key wins, and the exclude key is only read when it is absent.
                if (bundle.containsKey("BOOK_INFO_COVER_FLAG_INCLUDE_TYPE")) {
                    mBookCoverType = bundle.getInt("BOOK_INFO_COVER_FLAG_INCLUDE_TYPE");
                } else if (bundle.containsKey("BOOK_INFO_COVER_FLAG_EXCLUDE_TYPE")) {
                    String excludeTypeStr = bundle.getString("BOOK_INFO_COVER_FLAG_EXCLUDE_TYPE", "");
                    // Parses a comma-separated list: "2,,abc,8" removes types 2 and 8 and skips
                    // the empty and non-digit parts; "-1" is skipped too, since '-' is not a
                    // digit.
                    for (String itemType : excludeTypeStr.split(",")) {
                        if (!TextUtils.isEmpty(itemType) && TextUtils.isDigitsOnly(itemType)) {
                            int type = Integer.parseInt(itemType);
                            mBookCoverType = FeedStatusFlags.removeFlag(mBookCoverType, type);
                        }
                    }
                }
            }
        }
        return mBookCoverType;
    }

    @Override
    public int getCardItemLayoutId() {
        return R.layout.qr_card_layout_listcard_item;
    }

    /**
     * Parent stat parsing runs first, then the stat info is replaced with one that has an empty
     * class name.
     */
    @Override
    protected void analysisStatData(JSONObject json) {
        super.analysisStatData(json);
        mCardStatInfo = new ClassStatInfo("");
    }

    /**
     * Non-static inner item, so it can read the card's page arguments, title fields and stat
     * helpers.
     */
    public class ListBookItem extends SingleBookCardItem {
        private boolean enabled = false;
        private String reason;
        Map<String, String> extraParams = new HashMap<>();

        @Override
        public void parseData(JSONObject json) {
            super.parseData(json);
            // Prices are kept as raw strings; optString gives an empty string when a key is
            // missing.
            this.data.setOriginalPrice(json.optString("originalPrice"));
            this.data.setDiscountPrice(json.optString("discountPrice"));
            reason = json.optString("reason");
            extraParams.put("alg", mAlg);
            extraParams.put("bid", "" + getBookId());
        }

        public ListBookItem() {
        }

        /**
         * An explicit category type in the arguments wins. Otherwise the new-third-page flag gives
         * 4 for style 1 and 1 for other styles, so the flag with style 2 returns 1, and a Bundle
         * without the flag returns -1. Only a missing page or Bundle falls back to the parent
         * default.
         */
        @Override
        protected int getDefaultType() {
            BaseNativePage page = ListCard4Book.this.getBindPage();
            if (page != null) {
                Bundle bundle = page.getArguments();
                if (bundle != null) {
                    if (bundle.containsKey("BOOK_INFO_CATEGORY_MORE_CATE_TYPE")) {
                        return bundle.getInt("BOOK_INFO_CATEGORY_MORE_CATE_TYPE");
                    }
                    if (bundle.getBoolean("BOOK_INFO_CATEGORY_NEW_THIRD_PAGE_FLAG", false)) {
                        if (getStyle() == 1) {
                            return 4;
                        }
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
            return super.getDefaultType();
        }

        /**
         * Clears the shared class name, which bindEditorRecommend may have set to a category name,
         * before the book-id exposure stat.
         */
        private void reportExposure(int pos) {
            ListCard4Book.this.mCardStatInfo.setClassName("");
            ListCard4Book.this.statItemExposure("bid", String.valueOf(data.getBookId()), pos);
            // Under the fixed special title, an extra feed exposure event carries the third-page
            // name, the book's origin, the current time in milliseconds and the book's stat params
            // as JSON text.
            if (ListCard4Book.this.mSpacialCardTitle.equals("书友还读过")) {
                String jsonStr = this.data.getStatParams().toString();
                Map<String, String> map = new HashMap<>();
                map.put("pn", "pn_thirdpage");
                map.put("pdid", String.valueOf(data.getOrigin()));
                map.put("dis", System.currentTimeMillis() + "");
                map.put("stat_params", jsonStr);
                RDM.stat("event_feed_exposure", map, ReaderApplication.getApplicationImp());
            }
        }

        /**
         * Parent click handling runs first, then the click is recorded the same way reportExposure
         * records exposure, with a feed click event under the special title.
         */
        @Override
        public void onItemClick(ListCardCommon card, View view, int pos, EventListener eventListener) {
            super.onItemClick(card, view, pos, eventListener);
            ListCard4Book.this.mCardStatInfo.setClassName("");
            ListCard4Book.this.statItemClick("bid", String.valueOf(data.getBookId()), pos);
            if (ListCard4Book.this.mSpacialCardTitle.equals("书友还读过")) {
                String jsonStr = this.data.getStatParams().toString();
                Map<String, String> map = new HashMap<>();
                map.put("pn", "pn_thirdpage");
                map.put("pdid", String.valueOf(data.getOrigin()));
                map.put("dis", System.currentTimeMillis() + "");
                map.put("stat_params", jsonStr);
                RDM.stat("event_feed_click", map, ReaderApplication.getApplicationImp());
            }
        }

        /**
         * The rank prefix must be written before the parent binds the display info. Exposure is
         * reported on every bind, so rebinding a row reports it again.
         */
        @Override
        public void bindView(View view, int pos, boolean isPlaying) {
            if (ListCard4Book.this.mBookNameNeedShowRanking) {
                if (data != null && !(data.getDisplayInfo() == null)) {
                    // Position 0 gives "1." followed by the book title.
                    data.getDisplayInfo().title = (pos + 1) + "." + data.getTitle();
                }
            }
            super.bindView(view, pos, isPlaying);
            reportExposure(pos);
            // The row's cached card_title view shows the recommendation reason in style 3 with no
            // right-hand part, and it is hidden when the reason is empty.
            final UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(view, R.id.card_title);
            unifyCardTitle.setStyle(3);
            unifyCardTitle.setRightPartVisibility(View.GONE);
            if (!TextUtils.isEmpty(reason)) {
                unifyCardTitle.setVisibility(View.VISIBLE);
                unifyCardTitle.setTitle(reason);
            } else {
                unifyCardTitle.setVisibility(View.GONE);
            }
            bindEditorRecommend(view, pos);
        }

        /**
         * Acts only on a CategoryPage and leaves the stub untouched elsewhere. Row 0 shows the
         * editor recommendation when getCategoryInfo returns data, and any other row hides the
         * stub.
         */
        private void bindEditorRecommend(View view, int position) {
            BaseNativePage page = ListCard4Book.this.getBindPage();
            if (page instanceof CategoryPage) {
                View stub = ViewHolderUtils.findCachedView(view, R.id.stub_editor_recommend);
                if (position == 0) {
                    final CardExtra extra = ((CategoryPage) page).getCategoryInfo();
                    if (extra != null) {
                        stub.setVisibility(View.VISIBLE);
                        EditorRecommendBookView editorRecommendBookView = (EditorRecommendBookView) ViewHolderUtils.findCachedView(view, R.id.editor_recommend_view);
                        editorRecommendBookView.setData(extra);
                        editorRecommendBookView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Exceptions from the stats or from opening extra.qurl are caught,
                                // so StatProxy.onClick below still runs.
                                try {
                                    RDM.stat("event_F322", null, ReaderApplication.getApplicationImp().getApplicationContext());
                                    // The category's class name is set before the topic click stat
                                    // and stays set until a book item clears it.
                                    ListCard4Book.this.mCardStatInfo.setClassName(extra.className);
                                    ListCard4Book.this.statItemClick("topicid", extra.topicId, -1);
                                    URLCenter.excuteURL(ListCard4Book.this.getEvnetListener().getFromActivity(), extra.qurl, null);
                                } catch (Exception e) {
                                }
                                StatProxy.onClick(v);
                            }
                        });
                        // The recommendation's exposure is reported with position -1 rather than a
                        // row index.
                        ListCard4Book.this.mCardStatInfo.setClassName(extra.className);
                        ListCard4Book.this.statItemExposure("topicid", extra.topicId, -1);
                        return;
                    }
                    stub.setVisibility(View.GONE);
                    return;
                }
                stub.setVisibility(View.GONE);
            }
        }
    }
}
