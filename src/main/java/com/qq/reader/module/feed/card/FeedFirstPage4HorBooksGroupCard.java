/*
 * Shows four books side by side in fixed containers and rotates to the next four on change.
 * parseData reads the "content" object, appends a BookEntry for each book object, and accepts the
 * card once at least four entries exist. attachView fills the four containers from mShownIndex,
 * wrapping to the start of the list. It picks cover URLs and icons by mBookType, shortens long
 * titles, wires each container to the book detail page, and reports exposure. change moves the
 * start by four and resets it to 0 past the end.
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
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.ChangeableCard;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片和书名、作者等信息横向排列的Card
 */
public class FeedFirstPage4HorBooksGroupCard extends FeedBaseCard implements ChangeableCard {

    /**
     * Start position in mBooks for the first container. It begins at 0 and only change moves it.
     */
    private int mShownIndex;
    /**
     * Selects the cover URL source and the icon and score visibility in attachView. setBookType
     * has to be called before attachView for it to apply.
     */
    private int mBookType = BOOK_TYPE_NORMAL;

    /**
     * Containers filled by the latest attachView, cleared at its start.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * One container id per slot; the array order fixes which container is slot i.
     */
    private int[] bookContainerIds = {R.id.ll_1_include, R.id.ll_2_include, R.id.ll_3_include, R.id.ll_4_include};
    /**
     * Entries drawn in the latest attachView, read by statAlgExpore.
     */
    private List<BookEntry> mShownItems = new ArrayList<>();
    /**
     * parseData appends without clearing, so entries from every parse call remain here.
     */
    private List<BookEntry> mBooks = new ArrayList<BookEntry>();

    public static final int BOOK_TYPE_NORMAL = 0;
    public static final int BOOK_TYPE_AUDIO = 1;
    public static final int BOOK_TYPE_COMIC = 2;

    public FeedFirstPage4HorBooksGroupCard(BaseNativePage bindPage, String s) {
        super(bindPage, s);
    }

    public void setBookType(int type) {
        mBookType = type;
    }

    /**
     * index holds the book's position in the bookList JSON array and is used as the click-stat
     * position. alg defaults to "" so the exposure string stays well-formed when stat_params is
     * missing.
     */
    private class BookEntry {
        String title;
        String author;
        String intro;
        String categoryName;
        String statParams;
        long bookId;
        int free;
        int tagType;
        String alg = "";
        int index;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_firstpage_4_pic_layout;
    }

    @Override
    public void attachView() {
        // Column exposure is reported on every attach, with no visibility check.
        statColumnExposure();
        CardTitle cardTitle = (CardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setCardTitle(0, mTitle, "", null);
        if (views.size() > 0)
            views.clear();

        mShownItems.clear();

        int index = mShownIndex;
        for (int i = 0; i < 4; i++) {
            final BookEntry entry = mBooks.get(index);
            final ViewGroup bookContainer = (ViewGroup) ViewHolderUtils.findCachedView(getCardRootView(), bookContainerIds[i]);
            views.add(bookContainer);

            ImageView imageView = (ImageView) ViewHolderUtils.findCachedView(bookContainer, R.id.iv_cover);
            TextView bookNameView = (TextView) ViewHolderUtils.findCachedView(bookContainer, R.id.tv_bk_name);
            TextView authorView = (TextView) ViewHolderUtils.findCachedView(bookContainer, R.id.tv_bk_des);
            TextView feedBookScoreView = (TextView) ViewHolderUtils.findCachedView(bookContainer, R.id.feed_books_score);
            ImageView bookTypeView = (ImageView) ViewHolderUtils.findCachedView(bookContainer, R.id.type_icon);
            ImageView bookStateView = (ImageView) ViewHolderUtils.findCachedView(bookContainer, R.id.concept_cover_tag);

            switch (mBookType) {
                case BOOK_TYPE_NORMAL:
                    bookTypeView.setVisibility(View.GONE);
                    feedBookScoreView.setVisibility(View.VISIBLE);
                    break;
                case BOOK_TYPE_AUDIO:
                    break;
                case BOOK_TYPE_COMIC:
                    bookTypeView.setVisibility(View.VISIBLE);
                    bookTypeView.setImageResource(R.drawable.comic_book_icon);
                    feedBookScoreView.setVisibility(View.GONE);
                    break;
            }

            if (entry != null) {
                // Exposure uses the slot i, while clicks use entry.index.
                statItemExposure("bid", String.valueOf(entry.bookId), i);
                bookContainer.setVisibility(View.VISIBLE);

                // AUDIO and any other type get an empty cover URL.
                String coverUrl = "";
                if (mBookType == BOOK_TYPE_NORMAL) {
                    coverUrl = DisplayUtils.getBookCoverUrl(entry.bookId);
                } else if (mBookType == BOOK_TYPE_COMIC) {
                    coverUrl = DisplayUtils.getComicCoverUrl(entry.bookId);
                }
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(coverUrl, imageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());

                String bookName = entry.title;
                if (!TextUtils.isEmpty(bookName)) {
                    // Titles longer than six characters keep their first five plus "..."; for
                    // example, a 7-character title becomes 5 characters followed by "...".
                    if (bookName.length() > 6) {
                        bookName = bookName.substring(0, 5) + "...";
                    }
                }
                bookNameView.setText(bookName);
                authorView.setText(entry.author);
                feedBookScoreView.setVisibility(View.GONE);
                // The status icon is limited to what the maskMonthFreeOnly mask allows.
                FeedStatusFlags.applyStatusView(bookStateView, entry.tagType, FeedStatusFlags.maskMonthFreeOnly);
                bookContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        statItemClick("bid", String.valueOf(entry.bookId), entry.index);
                        JumpUtil.goBookDetail(getEvnetListener().getFromActivity(),
                                String.valueOf(entry.bookId), entry.statParams, (Bundle) null, (JumpActivityParameter) null);
                        StatProxy.onClick(view);
                    }
                });
                mShownItems.add(entry);
            } else {
                bookContainer.setVisibility(View.GONE);
            }

            // Wraps to the start of the list. For example, with 5 books starting at 3, the slots
            // show books 3, 4, 0 and 1.
            ++index;
            if (index >= mBooks.size()) {
                index = 0;
            }
        }


        CardMoreView morejump = (CardMoreView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.more_view);
        // The "more" view is shown whenever qurl is non-empty.
        if (TextUtils.isEmpty(mQURL)) {
            morejump.setVisibility(View.GONE);
        } else {
            morejump.setVisibility(View.VISIBLE);
            morejump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        statAlgExpore();
    }

    /**
     * Uses the same "bid:1|alg|" comma-joined format as the other feed cards and the same event
     * key.
     */
    private void statAlgExpore() {
        int len = mShownItems.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            BookEntry entry = mShownItems.get(i);
            long bid = entry.bookId;
            String alg = entry.alg;
            if (i == 0) {
                sb.append(bid).append(":")
                        .append(1).append("|").append(alg).append("|");
            } else {
                sb.append(",").append(bid).append(":").append(1).append("|").append(alg).append("|");
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("event_feed_exposure", sb.toString());
        StatisticsManager.getInstance().onEvent("event_feed_exposure", map);
    }

    @Override
    public void change() {
        // Resets to 0 instead of wrapping by modulo. For example, with 10 books the start goes 0,
        // 4, 8, then 12 ≥ 10 gives 0; from 8 the slots show 8, 9, 0 and 1.
        mShownIndex = mShownIndex + 4;
        if (mShownIndex >= mBooks.size()) {
            mShownIndex = 0;
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean hasData = false;
        if (jsonObject != null) {
            try {
                // If "content" is absent, the next line throws on null. The catch below swallows
                // it and the method returns false.
                JSONObject content = jsonObject.optJSONObject("content");
                mTitle = content.optString("title");
                mQURL = content.optString("qurl");
                mCardStatInfo = new ClassStatInfo(content.optString("cid"));

                JSONArray booklarray = content.optJSONArray("bookList");
                if (booklarray != null && booklarray.length() > 0) {
                    for (int i = 0; i < booklarray.length(); i++) {
                        BookEntry entry = new BookEntry();
                        JSONObject bookObject = booklarray.optJSONObject(i);
                        if (bookObject != null) {
                            entry.title = bookObject.optString("title");
                            entry.author = bookObject.optString("author");
                            entry.intro = bookObject.optString("intro");
                            entry.categoryName = bookObject.optString("catel3name");
                            // Without stat_params, alg stays "" and statParams stays null, and
                            // that null is passed to the detail page.
                            JSONObject statObject = bookObject.optJSONObject("stat_params");
                            if (statObject != null) {
                                entry.alg = statObject.optString("alg");
                                entry.statParams = statObject.toString();
                            }
                            entry.bookId = bookObject.optLong("bid");
                            entry.free = bookObject.optInt("free");
                            entry.tagType = FeedStatusFlags.parseFlags(bookObject);
                            // The position counts skipped null entries too, so it always matches
                            // the JSON array position.
                            entry.index = i;
                            mBooks.add(entry);
                        }
                    }
                }

                // At least four entries are needed to fill the four slots, counting entries kept
                // from earlier parses.
                if (mBooks != null && mBooks.size() >= 4) {
                    hasData = true;
                }
            } catch (Exception e) {

            }
        }
        return hasData;
    }
}
