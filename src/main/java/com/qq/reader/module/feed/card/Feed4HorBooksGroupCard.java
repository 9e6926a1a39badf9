/*
 * Builds a feed card with a title, an optional subtitle and a row of four book slots, all from a
 * JSON payload. parseData fills the title, the intro and the shared mBooks list. It accepts the
 * payload only when at least four entries carried ext_info. attachView then binds the first four
 * books into fixed slot containers, hides unused slots and reports exposure. mBookType, set
 * through setBookType before binding, decides how covers are resolved, whether the score or the
 * type icon shows, and where a click without a qurl leads.
 */
package com.qq.reader.module.feed.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feed4HorBooksGroupCard extends FeedMultiClickBaseCard {
    /**
     * Compared against the BOOK_TYPE_ constants in attachView and doClickNoQUrl, and defaults to
     * normal reading books.
     */
    private int mBookType = 0;

    /**
     * Only later attachView and click calls see the new type; slots already bound keep their old
     * visibility state until the card is bound again.
     */
    public void setBookType(int _type) {
        mBookType = _type;
    }

    public Feed4HorBooksGroupCard(BaseNativePage baseNativePage, String name) {
        super(baseNativePage, name);
        isClickEnable = true;
        setShowDivider(true);
    }

    public static final int BOOK_TYPE_NORMAL = 0;// 普通阅读
    public static final int BOOK_TYPE_AUDIO = 1;// 听书的book
    public static final int BOOK_TYPE_COMIC = 2;// 漫画信息

    /**
     * One parsed entry of the data array: itemId, algInfo, statParams and index come from the
     * entry itself, the rest from its ext_info object. Instances are also stored as slot view
     * tags, so click handlers can recover the book behind a slot.
     */
    private class BookItem {

        public void prepareTestData() {

        }

        String itemId = "";
        String algInfo = "";

        String title;
        String author;
        String qurl;

        String cover;
        long bid;
        int free;// 免费标识
        String score;// 阅读分值
        String infoId = "";
        String origin = "";
        int statusFlags;
        String cornerMark;
        String statParams;
        /**
         * Position in the raw data array, not in mBooks, so it can skip numbers: if entry 1 lacks
         * ext_info, the kept books carry indices 0, 2, 3 and so on.
         */
        int index;
    }

    private String title;
    private String intro;
    private String bid;
    private String slogan;
    private final String JSON_BID = "bid";
    private final String JSON_BOOKS = "books";
    private final String JSON_SLOGAN = "slogan";

    private final String JSON_BOOK_ID = "bid";
    private final String JSON_BOOK_TITLE = "title";
    private final String JSON_BOOK_AUTHOR = "author";
    private final String JSON_BOOK_ICONURL = "iconUrl";
    private final String JSON_BOOK_SCORE = "score";
    private final String JSON_BOOK_QURL = "Qurl";
    private final String JSON_BOOK_INDEX = "index";
    private int imageHeight;
    /**
     * Rebuilt on every attachView with all four slot containers, hidden ones included, and handed
     * out by getViews.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Slot containers in display order; attachView maps book i to bookContainerIds[i], so the card
     * never shows more than these four books.
     */
    private int[] bookContainerIds = new int[]{
            R.id.ll_1_include, R.id.ll_2_include,
            R.id.ll_3_include, R.id.ll_4_include
    };
    private int eachSpace = 0;

    /**
     * Filled by parseData in array order; attachView reads the first four, while cardExposure
     * reports every entry.
     */
    private List<BookItem> mBooks = new ArrayList<BookItem>();

    private void buildTestData() {
        if (AppConfig2.DEBUG) {
            title = "测试用数据";
            for (int i = 0; i < 3; i++) {
                BookItem b = new BookItem();
                b.prepareTestData();
                mBooks.add(b);
            }
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_four_pic_layout;
    }

    @Override
    public void attachView() {
        // 标题
        FeedTitleView ftv = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.feed_title);
        ftv.setTitleTextSize(18);
        ftv.setTitle(title, "");
        ftv.setTitleTextTypeface(DisplayUtils.getTypeface("99", true));

        // 副标题
        TextView reasonTv = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.feed_reason);
        reasonTv.setText(intro);
        // The subtitle appears only for normal reading books with a non-empty intro; other types
        // hide it even when intro is set.
        reasonTv.setVisibility((mBookType == BOOK_TYPE_NORMAL && !TextUtils.isEmpty(intro)) ? View.VISIBLE : View.GONE);

        ViewGroup container = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.ll_container);

        // Clearing first keeps views at exactly four entries across repeated binds instead of
        // growing with each one.
        if (views.size() > 0) {
            views.clear();
        }
        // Walks four slots whatever the book count; any slot past the end of mBooks gets a null
        // book and is hidden below.
        for (int i = 0; i < 4; i++) {
            BookItem book = null;
            if (mBooks.size() > 0 && mBooks.size() > i) {
                book = mBooks.get(i);
            }
            ViewGroup book_layout = ViewHolderUtils.findCachedView(container,
                    bookContainerIds[i]);
            views.add(book_layout);
            ImageView cover = ViewHolderUtils.findCachedView(book_layout,
                    R.id.iv_cover);
            TextView book_name = ViewHolderUtils.findCachedView(book_layout,
                    R.id.tv_bk_name);
            TextView author_name = ViewHolderUtils.findCachedView(book_layout,
                    R.id.tv_bk_des);
            TextView score_tv = ViewHolderUtils.findCachedView(book_layout,
                    R.id.feed_books_score);
            ImageView type_view = ViewHolderUtils.findCachedView(book_layout,
                    R.id.type_icon);
            ImageView tag_iv = ViewHolderUtils.findCachedView(book_layout,
                    R.id.concept_cover_tag);
            TextView book_tag = ViewHolderUtils.findCachedView(book_layout,
                    R.id.tv_book_tag);
            // The audio type falls to default, leaving type_view and score_tv with whatever
            // visibility the reused view already had.
            switch (mBookType) {
                case BOOK_TYPE_NORMAL:
                    type_view.setVisibility(View.GONE);
                    score_tv.setVisibility(View.VISIBLE);
                    break;
                case BOOK_TYPE_COMIC:
                    type_view.setVisibility(View.VISIBLE);
                    type_view.setImageResource(R.drawable.comic_book_icon);
                    score_tv.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            if (book != null) {
                book_layout.setVisibility(View.VISIBLE);
                String cover_url = "";
                // Normal books derive the cover from itemId through stringToLong, so a non-numeric
                // itemId becomes -1; comics use bid; audio books pass an empty URL.
                if (mBookType == BOOK_TYPE_NORMAL) {
                    cover_url = DisplayUtils.getCoverUrlByItemId(stringToLong(book.itemId));
                } else if (mBookType == BOOK_TYPE_COMIC) {
                    cover_url = DisplayUtils.getCoverUrlByBookId(book.bid);

                }
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(cover_url,
                        cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());

                String name = book.title;
                if (!TextUtils.isEmpty(name)) {
                    // Titles longer than six characters are cut to five plus an ellipsis, so the
                    // seven-character ABCDEFG shows as ABCDE..., while a six-character title stays
                    // whole.
                    if (name.length() > 6) {
                        name = name.substring(0, 5) + "...";
                    }
                }
                book_name.setText(name);
                book_name
                        .setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
                author_name.setText(book.author);
                author_name.setVisibility(
                        TextUtils.isEmpty(book.author) ? View.GONE : View.VISIBLE);
                // 点击跳转
                book_layout.setTag(R.string.obj_tag, book);
                // The BookItem stored under obj_tag is what doClickNoQUrl and doClick read back;
                // the listener forwards the view to StatProxy only after the click is handled.
                book_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        doClickNoQUrl(view);
                        StatProxy.onClick(view);
                    }
                });
                // For a bound book this overrides the switch above: a comic with a non-empty score
                // shows it, and a normal book with an empty score hides it.
                score_tv.setText(book.score);
                score_tv.setVisibility(
                        TextUtils.isEmpty(book.score) ? View.GONE : View.VISIBLE);

                // Corner marks are drawn only for normal books; for other types book_tag keeps its
                // previous state.
                if (mBookType == BOOK_TYPE_NORMAL) {
                    setBookTag(book_tag, book.cornerMark);
                }
            } else {
                book_layout.setVisibility(View.GONE);
            }
        }
        // Exposure is reported on every bind, after all four slots are set up.
        cardExposure();
    }

    /**
     * Routes a slot click: a non-empty qurl goes through doClick for URL dispatch and click stats,
     * while a normal book without one opens the detail page by itemId with its raw stat_params
     * JSON string. Views without a BookItem tag are ignored.
     */
    private void doClickNoQUrl(View view) {
        if (view != null) {
            Object obj = view.getTag(R.string.obj_tag);
            if (obj instanceof BookItem) {
                BookItem book = (BookItem) obj;
                if (!TextUtils.isEmpty(book.qurl)) {
                    doClick(view);
                } else {
                    if (mBookType == BOOK_TYPE_NORMAL) {
                        JumpUtil.goBookDetail(getEvnetListener().getFromActivity(), book.itemId, book.statParams, (Bundle) null, (JumpActivityParameter) null);
                    } else if (mBookType == BOOK_TYPE_COMIC) {
                    } else if (mBookType == BOOK_TYPE_AUDIO) {
                    }
                }
            }
        }
    }

    private int computeSpace() {
        int finalSpace = 0;
        if (eachSpace != 0) {
            finalSpace = eachSpace;
            return finalSpace;
        }
        Resources listResource = ReaderApplication.getApplicationImp()
                .getResources();
        int iconWidth =
                DisplayUtils.dimenToPx(listResource
                        .getDimension(R.dimen.feed_3books_img_width));
        int evenMargin =
                DisplayUtils.dimenToPx(listResource
                        .getDimension(R.dimen.feed_3books_left_right_margin));
        int screenWidth =
                ReaderApplication.getApplicationImp().getResources()
                        .getDisplayMetrics().widthPixels;
        eachSpace = (screenWidth - 2 * evenMargin - 3 * iconWidth) / 4;
        finalSpace = eachSpace;
        return finalSpace;
    }

    @Override
    protected boolean parseData(JSONObject jsonObjData) throws Exception {
        boolean isValid = false;
        if (jsonObjData == null) {
            return false;
        }
        try {
            title = jsonObjData.optString("title");
            intro = jsonObjData.optString("intro");
            JSONArray jsonArray = jsonObjData.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    BookItem book = new BookItem();
                    JSONObject jsonbBook = jsonArray.optJSONObject(i);
                    if (jsonbBook != null) {
                        book.index = i;
                        book.itemId = jsonbBook.optString("item_id");
                        book.algInfo = jsonbBook.optString("alg_info");
                        JSONObject statParams = jsonbBook.optJSONObject("stat_params");
                        // Kept as JSON text, or an empty string when absent, and passed unchanged
                        // to the book detail jump.
                        book.statParams = statParams != null ? statParams.toString() : "";

                        if (jsonbBook.has("ext_info")) {
                            JSONObject extInfo = jsonbBook.optJSONObject("ext_info");
                            book.author = extInfo.optString("author");
                            book.qurl = extInfo.optString("qurl");
                            book.title = extInfo.optString("title");
                            book.cover = extInfo.optString("cover");
                            book.bid = extInfo.optLong("bid");
                            book.free = extInfo.optInt("free");
                            book.score = extInfo.optString("score");
                            book.infoId = extInfo.optString("info_id");
                            book.origin = extInfo.optString("origin");
                            book.statusFlags = FeedStatusFlags.parseFlags(extInfo);
                            book.cornerMark = extInfo.optString("cornermark");
                            mBooks.add(book);
                        }
                    }
                }
            }
            // Four is the number of slots, so a payload that cannot fill every slot is rejected.
            if (mBooks != null && mBooks.size() >= 4) {
                isValid = true;
            }
        } catch (Exception e) {
        }
        return isValid;
    }

    @Override
    protected void doClick(final View view) {
        if (view != null) {
            Object obj = view.getTag(R.string.obj_tag);
            if (obj instanceof BookItem) {
                BookItem book = (BookItem) obj;
                try {
                    JSONObject jsonObjectStat = new JSONObject();
                    jsonObjectStat.put("itemid", mBooks.get(getClickIndex()).itemId);
                    jsonObjectStat.put("alg", mBooks.get(getClickIndex()).algInfo);
                    jsonObjectStat.put("ext_info_id",
                            mBooks.get(getClickIndex()).infoId);
                    jsonObjectStat.put("origin", mBooks.get(getClickIndex()).origin);
                    if (book.qurl != null) {
                        try {
                            URLCenter.excuteURL(
                                    getEvnetListener().getFromActivity(),
                                    StatUtils.appendStatParams(book.qurl, jsonObjectStat));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The slot is shown selected for 100 ms as press feedback, and the posted
                    // runnable clears the state again.
                    view.setSelected(true);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelected(false);
                        }
                    }, 100);
                    statItemClick(JSON_BOOK_ID, book.itemId, book.index);
                } catch (Exception e) {
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private String getStatString(int mClickIndex) {
        StringBuilder sb = new StringBuilder();
        sb.append(mBooks.get(mClickIndex).itemId);
        sb.append("|");
        sb.append(mBooks.get(mClickIndex).algInfo);
        sb.append("|");
        sb.append(mClickIndex);
        String info_id = TextUtils.isEmpty(mBooks.get(mClickIndex).infoId) ? "" : mBooks.get(mClickIndex).infoId;
        sb.append("|").append(info_id);
        return sb.toString();
    }

    /**
     * Holds the four slot containers after the first attachView and is empty before it.
     */
    @Override
    public ArrayList<View> getViews() {
        return views;
    }

    /**
     * Parses str as a long, so "1024" gives 1024. A null, empty or malformed value such as "12a"
     * reports the exception message and returns -1.
     */
    private static long stringToLong(String str) {
        long l = -1;
        try {
            l = Long.parseLong(str);
        } catch (Exception e) {
            ChildCountReporter.report(e.getMessage());
        }
        return l;
    }

    /**
     * Maps the four known corner-mark strings to numeric types for TagDrawer; any other non-empty
     * string keeps type 0, still shows the view and is still passed to TagDrawer.
     */
    private void setBookTag(TextView tv, String tag) {
        // An empty tag hides tv, so it does not keep whatever it showed before.
        if (TextUtils.isEmpty(tag)) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setVisibility(View.VISIBLE);
        int type = 0;
        if (tag.equals("finish")) {
            type = 13;
        } else if (tag.equals("free")) {
            type = 10;
        } else if (tag.equals("vip")) {
            type = 14;
        } else if (tag.equals("discount")) {
            type = 11;
        }

        DisplayUtils.TagDrawer.apply(tv, type);
    }

    @Override
    public void cardExposure() {
        super.cardExposure();
        if (mBooks != null && !mBooks.isEmpty()) {
            for (int i = 0; i < mBooks.size(); i++) {
                statItemExposure(JSON_BOOK_ID, mBooks.get(i).itemId, i);
            }
        }

    }
}
