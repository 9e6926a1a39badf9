/*
 * Renders a feed card with a title, eight book slots and an optional "more" link, paging through a
 * book list that can be longer than eight. parseData fills mBooks from the "content.bookList" JSON
 * and reports success only when at least eight books were parsed. attachView then fills the eight
 * slots starting at mShownIndex, wrapping to the start of mBooks, and records the books it drew in
 * mShownItems for the exposure event sent at its end. change advances mShownIndex by a page of
 * eight, so the next attachView shows the following books.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.feed.data.impl.ChangeableCard;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstPage8HorBooksGroupCard extends FeedBaseCard implements ChangeableCard {
    public final static int BOOK_TYPE_NORMAL = 0;
    public final static int BOOK_TYPE_AUDIO = 1;
    public final static int BOOK_TYPE_COMIC = 2;

    /**
     * Slot containers in slot order, cleared and refilled on every attachView.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Index in mBooks of the book drawn in the first slot; only change moves it, keeping it at a
     * multiple of eight and resetting it to 0 once it reaches mBooks.size().
     */
    private int mShownIndex;
    /**
     * Books drawn by the last attachView, in slot order; statAlgExpore reads this list.
     */
    private List<BookItem> mShownItems;
    /**
     * One of the BOOK_TYPE_ constants; it picks the cover URL source and whether the type icon
     * shows.
     */
    private int mBookType =0;
    /**
     * All parsed books in bookList order; attachView reads eight of them per pass.
     */
    private List<BookItem> mBooks;
    /**
     * Slot i of the layout is the container with bookContainerIds[i]; the loop in attachView
     * covers exactly these eight.
     */
    private int[] bookContainerIds = new int[]{R.id.ll_1_include, R.id.ll_2_include, R.id.ll_3_include, R.id.ll_4_include, R.id.ll_5_include, R.id.ll_6_include,
            R.id.ll_7_include, R.id.ll_8_include};

    public FeedFirstPage8HorBooksGroupCard(BaseNativePage bnp, String cardId) {
        super(bnp, cardId);
        mShownItems = new ArrayList<BookItem>();
        mBooks = new ArrayList<BookItem>();
    }

    public void setBookType(int type){
        mBookType = type;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_firstpage_8_pic_layout;
    }

    @Override
    public void attachView() {
        statColumnExposure();
        CardTitle titleLayout = (CardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
        titleLayout.setCardTitle(0, mTitle, "", null);

        if (views.size() > 0) {
            views.clear();
        }
        View vg;
        // The group container is shown only when there are at least eight books.
        if (mBooks.size() >= 8) {
            vg = ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_container_1);
            vg.setVisibility(View.VISIBLE);
        } else {
            vg = ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_container_1);
            vg.setVisibility(View.GONE);
        }
        mShownItems.clear();

        // Example: with 10 books and mShownIndex 8, the slots get books 8, 9, 0, 1, 2, 3, 4, 5
        // because index wraps to 0 after 9. mBooks must not be empty here, since mBooks.get(0)
        // would throw.
        int index = mShownIndex;
        for (int i = 0; i < 8; i++) {
            final BookItem item = mBooks.get(index);
            ViewGroup llContainer = (ViewGroup) ViewHolderUtils.findCachedView(getCardRootView(), bookContainerIds[i]);
            views.add(llContainer);
            ImageView cover = (ImageView) ViewHolderUtils.findCachedView(llContainer, R.id.iv_cover);
            TextView bkName = (TextView) ViewHolderUtils.findCachedView(llContainer, R.id.tv_bk_name);
            TextView bkDesc = (TextView) ViewHolderUtils.findCachedView(llContainer, R.id.tv_bk_des);
            TextView bkScore = (TextView) ViewHolderUtils.findCachedView(llContainer, R.id.feed_books_score);
            ImageView boolTypeIcon = (ImageView) ViewHolderUtils.findCachedView(llContainer, R.id.type_icon);
            ImageView bookTag = (ImageView) ViewHolderUtils.findCachedView(llContainer, R.id.concept_cover_tag);

            // NORMAL hides the type icon and shows the score, COMIC shows the comic icon and hides
            // the score; any other type leaves both views as they were.
            switch (mBookType){
                case BOOK_TYPE_NORMAL:
                    boolTypeIcon.setVisibility(View.GONE);
                    bkScore.setVisibility(View.VISIBLE);
                    break;
                case BOOK_TYPE_COMIC:
                    boolTypeIcon.setVisibility(View.VISIBLE);
                    boolTypeIcon.setImageResource(R.drawable.comic_book_icon);
                    bkScore.setVisibility(View.GONE);
                    break;

            }

            if (item != null) {
                // Exposure is reported with the slot number i, while the click handler reports
                // item.position, the book's index in the original bookList.
                statItemExposure("bid", String.valueOf(item.bookId), i);
                llContainer.setVisibility(View.VISIBLE);


                String bookCoverUrl = "";
                if(mBookType == BOOK_TYPE_NORMAL){
                    bookCoverUrl = DisplayUtils.getCoverUrl(item.bookId);
                }else if(mBookType == BOOK_TYPE_COMIC){
                    bookCoverUrl = DisplayUtils.getComicCoverUrl(item.bookId);
                }

                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(bookCoverUrl, cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
                String title = item.title;
                // Titles longer than six characters are cut to five plus "...": a seven-character
                // title becomes its first five characters followed by "...", while a six-character
                // title is shown whole.
                if (!TextUtils.isEmpty(title) && title.length() > 6) {
                    title = title.substring(0, 5) + "...";
                }
                bkName.setText(title);
                bkDesc.setText(item.author);
                // This runs after the type switch, so every filled slot ends with the score hidden
                // whatever the book type.
                bkScore.setVisibility(View.GONE);
                FeedStatusFlags.applyStatusView(bookTag, item.tagType, FeedStatusFlags.maskWithoutFinish);

                // The listener captures this slot's item; a later attachView that rebinds the slot
                // replaces it with a listener for the new book.
                llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statItemClick("bid", String.valueOf(item.bookId), item.position);
                        JumpUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(item.bookId), item.statParams, (Bundle) null, (JumpActivityParameter) null);
                        StatProxy.onClick(v);
                    }
                });
                mShownItems.add(item);
            } else {
                llContainer.setVisibility(View.GONE);
            }
            index++;
            if (index >= mBooks.size()) {
                index = 0;
            }
        }

        CardMoreView cardMoreView = (CardMoreView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.more_view);
        // The more link appears only when parseData found a non-empty qurl.
        if (TextUtils.isEmpty(mQURL)) {
            cardMoreView.setVisibility(View.GONE);
        } else {
            cardMoreView.setVisibility(View.VISIBLE);
            cardMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from the jump is printed, and StatProxy.onClick still runs
                    // afterwards.
                    try {
                        statItemClick("jump", null, -1);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
        // Sent after the loop, so mShownItems holds exactly the books drawn in this pass.
        statAlgExpore();
    }

    /**
     * Builds one string for all shown books, each as "bid:1|alg|", separated by commas; books 100
     * and 200 with algs "a" and "b" give "100:1|a|,200:1|b|". The string is sent as
     * event_feed_exposure under a key of the same name.
     */
    private void statAlgExpore() {
        int size = mShownItems.size();
        BookItem item;
        long bid;
        String alg;
        StringBuilder status = new StringBuilder();
        for (int i = 0; i < size; i++) {
            item = mShownItems.get(i);
            bid = item.bookId;
            alg = item.alg;
            // Only later entries get a leading comma, so the string has no comma before the first
            // entry or after the last.
            if (i == 0) {
                status.append(bid).append(":").append(1).append("|").append(alg).append("|");
            } else {
                status.append(",").append(bid).append(":").append(1).append("|").append(alg).append("|");
            }
        }

        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("event_feed_exposure", status.toString());
        StatisticsManager.getInstance().statEvent("event_feed_exposure", stringStringHashMap);
    }

    @Override
    public void change() {
        // With 20 books the index goes 0, 8, 16, then 24 is past the end and it resets to 0; the
        // page starting at 16 wraps to show books 16 to 19 and 0 to 3.
        mShownIndex += 8;
        if (mShownIndex >= mBooks.size()) {
            mShownIndex = 0;
        }
    }

    /**
     * Data parsed from one bookList entry; position is that entry's index in the JSON array.
     */
    private class BookItem {
        long bookId;
        String title;
        String intro;
        String author;
        int free;
        String category;
        String alg;
        int tagType;
        String statParams;
        int position;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean success = false;
        if (jsonObject != null) {
            try {
                // If "content" is absent, content is null and the first optString throws; the
                // catch swallows it and the method returns false.
                JSONObject content = jsonObject.optJSONObject("content");
                mTitle = content.optString("title");
                mQURL = content.optString("qurl");
                this.mCardStatInfo = new ClassStatInfo(content.optString("cid"));
                BookItem item;
                JSONArray array = content.optJSONArray("bookList");
                if (array != null && array.length() > 0) {
                    // Entries that are not JSON objects are skipped, but position keeps the raw
                    // array index, so positions can have gaps.
                    for (int i = 0; i < array.length(); i++) {
                        item = new BookItem();
                        JSONObject json = array.optJSONObject(i);
                        if (json != null) {
                            item.title = json.optString("title");
                            item.author = json.optString("author");
                            item.intro = json.optString("intro");
                            item.category = json.optString("catel3name");
                            JSONObject stat = json.optJSONObject("stat_params");
                            if (stat != null) {
                                item.alg = stat.optString("alg");
                                item.statParams = stat.toString();
                            }
                            item.bookId = json.optLong("bid");
                            item.free = json.optInt("free");
                            item.tagType = FeedStatusFlags.parseFlags(json);
                            item.position = i;
                            mBooks.add(item);
                        }
                    }
                }
                // The card succeeds only with eight or more books, matching the eight slots
                // attachView fills.
                if (mBooks == null || mBooks.size() < 8) {
                    return false;
                }
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }
}
