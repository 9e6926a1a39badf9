/*
 * Shows a card of discounted audiobooks. parseData fills the item list from a JSON book array, and
 * attachView binds the chosen books into one featured book plus a row of further books.
 * mRefreshIndex holds the chosen item positions and is shared by initRandomItem, attachView and
 * refresh. attachView uses the first mDispaly items instead when that array is missing or its
 * length no longer matches. The more button either opens a URL or reshuffles the books through
 * refresh, and each bind, more click and featured-book click reports an RDM event tagged with the
 * column id.
 */
package com.qq.reader.module.audio.card;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioZone3BookHorView;
import com.qq.reader.module.audio.view.AudioZoneBookHorItemView;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 有声首页--书籍打折列表
 */
public class AudioZoneBookDiscountCard extends BaseCard {
    protected static final String JSON_KEY_TITLE = "title";
    protected static final String JSON_KEY_SUB_TITLE = "subtitle";
    protected static final String JSON_KEY_MORE_ACTION = "more";
    protected static final String JSON_KEY_MORE_QURL = "qurl";
    protected static final String JSON_KEY_BOOK_LIST = "lbookList";
    protected static final String JSON_KEY_CID = "cid";
    /**
     * Caps mDispaly: with 7 books in the JSON 4 are shown, with 3 books all 3 are.
     */
    private static final int DISPLAY_COUNT = 4;

    /**
     * Sent as "origin" with every stat event. It stays "" until an item with a non-empty origin is
     * parsed, and a later parse never overwrites a non-empty value.
     */
    private String mColumeId = "";
    /**
     * Read with optInt, so a missing key gives 0 and hides the more button. 1 opens moreUrl and 2
     * reshuffles the shown books.
     */
    private int moreType;
    private String moreUrl;
    /**
     * Positions into getItemList() of the books on screen. attachView trusts it only while its
     * length equals mDispaly.
     */
    private int[] mRefreshIndex;

    public AudioZoneBookDiscountCard(BaseNativePage bindPage, String style) {
        super(bindPage, style);
    }

    private void showStatics() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", mColumeId);
        RDM.stat("event_B308", map, ReaderApplication.getApplicationImp());
    }

    private void moreClickStatics() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", mColumeId);
        RDM.stat("event_B310", map, ReaderApplication.getApplicationImp());
    }

    @Override
    public void attachView() {
        LinearLayout content_layout = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.content_layout);
        content_layout.setVisibility(View.VISIBLE);

        CardTitle title = (CardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_layout);
        title.setVisibility(View.VISIBLE);
        title.setCardTitle(37, mShowTitle, mPromotionName, null);

        CardMoreView moreView = (CardMoreView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.more_layout);
        if (moreType > 0) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (moreType) {
                        case 1://查看更多
                            try {
                                // A failing URL is caught here, so the click still reaches the
                                // stat calls below.
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2://换一换
                            refresh();
                            break;
                    }

                    moreClickStatics();
                    StatProxy.onClick(v);
                }
            });
            moreView.setText(moreType == 1 ? "查看更多" : "换一换");
        } else {
            moreView.setVisibility(View.GONE);
        }

        List<AudioBookItem> list = new ArrayList<>();
        // The length check stops a stale array from indexing wrongly after a reparse changed
        // mDispaly. For example, an old 4-entry array with new 3-book data falls back to items
        // 0..2.
        if (mRefreshIndex != null && mDispaly == mRefreshIndex.length) {
            for (int i = 0; i < mDispaly; i++) {
                list.add((AudioBookItem) getItemList().get(mRefreshIndex[i]));
            }
        } else {
            for (int i = 0; i < mDispaly; i++) {
                list.add((AudioBookItem) getItemList().get(i));
            }
        }

        if (list.size() > 0) {
            final AudioBookItem book = list.get(0);
            AudioZoneBookHorItemView cover = (AudioZoneBookHorItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book0_cover);
            TextView book0_title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book0_title);
            TextView book0_intro = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book0_intro);
            TextView book0_price = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book0_price);
            TextView book0_discount = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book0_discount);

            cover.setBookInfo(book, true);

            if (!TextUtils.isEmpty(book.getTitle())) {
                book0_title.setText(book.getTitle());
                book0_title.setVisibility(View.VISIBLE);
            } else {
                book0_title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(book.getIntro())) {
                book0_intro.setText(book.getIntro());
                book0_intro.setVisibility(View.VISIBLE);
            } else {
                book0_intro.setVisibility(View.GONE);
            }

            String originalPrice = book.getOriginalPrice();
            SpannableString sp = new SpannableString(originalPrice);
            // The strikethrough covers the whole original price, and the discounted price is shown
            // plainly beside it.
            sp.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            book0_price.setText(sp);
            book0_discount.setText(book.getDiscountPrice());

            ViewHolderUtils.findCachedView(getCardRootView(), R.id.book0_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an event listener the detail page cannot open, so the click only
                    // records StatProxy.
                    if (getEvnetListener() != null) {
                        book.openDetail(getEvnetListener());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("origin", mColumeId);
                        RDM.stat("event_B312", map, ReaderApplication.getApplicationImp());
                    }
                    StatProxy.onClick(v);
                }
            });

            AudioZone3BookHorView book_layout = (AudioZone3BookHorView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book_layout);
            book_layout.setVisibility(View.VISIBLE);
            // With 4 books, the first is featured and the remaining 3 fill the row. With 1 to 3
            // books the row is hidden and only the featured book shows.
            if (list.size() >= 4) {
                list.remove(0);
                book_layout.setBookInfo(list, mDispaly);
                book_layout.setBookOnClickListener(list, getEvnetListener());
            } else {
                book_layout.setVisibility(View.GONE);
            }
        } else {
            // The list is empty only when mDispaly is 0, which parseData does not produce from a
            // non-empty array.
            content_layout.setVisibility(View.GONE);
        }

        // This runs on every bind, including each reshuffle through refresh, so B308 counts
        // displays rather than parses.
        showStatics();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_book_discount_card;
    }

    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        mServerTitle = jsonObject.optString(JSON_KEY_TITLE);
        mPromotionName = jsonObject.optString(JSON_KEY_SUB_TITLE);
        JSONArray bookArray = jsonObject.optJSONArray(JSON_KEY_BOOK_LIST);
        // moreType and moreUrl are taken before the book array is checked, so they change even
        // when parsing then fails.
        moreType = jsonObject.optInt(JSON_KEY_MORE_ACTION);
        moreUrl = jsonObject.optString(JSON_KEY_MORE_QURL);

        if (bookArray != null) {
            int dataSize = bookArray.length();
            // mDispaly is the smaller of the array length and DISPLAY_COUNT.
            mDispaly = (dataSize > DISPLAY_COUNT) ? DISPLAY_COUNT : dataSize;
            // Old items are cleared only when the new array has books. An empty array returns
            // false and leaves the previous items in place.
            if (dataSize > 0) {
                if (getItemList() != null) {
                    getItemList().clear();
                }
            } else {
                return false;
            }
            for (int i = 0; i < dataSize; i++) {
                JSONObject itemJson = bookArray.getJSONObject(i);
                CardItem cardItem = new AudioBookItem();
                cardItem.parseData(itemJson);
                addItem(cardItem);
                if (TextUtils.isEmpty(mColumeId)) {
                    // The column id comes from the first item with a non-empty origin; later items
                    // are ignored.
                    mColumeId = cardItem.getOrigin();
                }
            }

            // Picks the initial indices with recommendation allowed. A matching mRefreshIndex left
            // from earlier data makes this take the exclusion branch.
            initRandomItem(true);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refresh() {
        // Passing false means the reshuffle never takes the isExpired-dependent path, and
        // attachView then rebinds the new indices.
        initRandomItem(false);
        attachView();
    }

    private void initRandomItem(boolean isAllowRecomand) {
        int cardSize = getItemList().size();
        if (cardSize == 0) {
            return;
        }

        // Exclusion branch: it draws only from items not currently shown. For example, 6 items
        // with {0,1,2,3} shown give candidates [4,5]. The drawn positions are relative to this
        // candidate list and are mapped back, so position 1 becomes item 5.
        if (mRefreshIndex != null && mRefreshIndex.length == mDispaly) {
            List<Integer> originalIndex = new ArrayList<Integer>();
            for (int i = 0; i < cardSize; i++) {
                if (!contains(mRefreshIndex, i)) {
                    originalIndex.add(Integer.valueOf(i));
                }
            }

            int[] tmpRandomIndex = getRandomListIndex(mDispaly, originalIndex.size(), isAllowRecomand && isExpired());
            // The loop writes only as many slots as were drawn. Any later slots keep their
            // previous indices.
            for (int i = 0; i < tmpRandomIndex.length; i++) {
                mRefreshIndex[i] = originalIndex.get(tmpRandomIndex[i]);
            }
        } else {
            // On the first parse, or after mDispaly changed, it draws directly over all cardSize
            // positions and replaces the array.
            mRefreshIndex = getRandomListIndex(mDispaly, cardSize, isAllowRecomand && isExpired());
        }
    }

    /**
     * Linear scan, which is enough because the array holds at most DISPLAY_COUNT entries.
     */
    private boolean contains(int[] array, int target) {
        boolean isContain = false;
        for (int item : array) {
            if (target == item) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }
}
