/*
 * Draws one audio home card with a large first book and up to three smaller books in a row beneath
 * it. parseData reads the title, subtitle, "more" URL, "more" action and book list, caps the shown
 * count at four and picks the first display set. attachView draws the items chosen by
 * mRefreshIndex, or the first ones, and wires clicks to handleClick and statistics events.
 * Depending on moreType, the title's right part either opens moreUrl or reshuffles the books
 * through refresh.
 */
package com.qq.reader.module.audio.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
import com.qq.reader.module.audio.view.AudioHorizontalItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * audio首页横一加三卡片
 */
public class AudioHorizontal1Plus3Card extends AudioBaseCard {

    private LinearLayout container_ll;
    private UnifyCardTitle title_v;
    /**
     * A value of 1 opens moreUrl, 2 reshuffles the shown books, and 0 or less hides the right
     * text.
     */
    private int moreType;
    /**
     * One large item plus three in the row; fewer books than this leaves the row hidden.
     */
    private static final int DISPLAY_COUNT = 4;
    //大图宽/高
    private static final double BIG_COVER_RATIO = 0.5160349854227405;

    public AudioHorizontal1Plus3Card(BaseNativePage bindPage, String StatId) {
        super(bindPage, StatId);
    }

    @Override
    public void attachView() {
        container_ll = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.container_ll);
        container_ll.setVisibility(View.VISIBLE);
        title_v = ((UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_v));
        initTitleView();

        final List<AudioBookItem> items = new ArrayList<>();
        // Uses the random picks only when there are exactly mDispaly of them; otherwise it shows
        // the first mDispaly items in list order.
        if (mRefreshIndex != null && mDispaly == mRefreshIndex.length) {
            for (int i = 0; i < mDispaly; i++) {
                items.add((AudioBookItem) getItemList().get(mRefreshIndex[i]));
            }
        } else {
            for (int i = 0; i < mDispaly; i++) {
                items.add((AudioBookItem) getItemList().get(i));
            }
        }
        if (items.size() > 0) {
            final AudioBookItem book = items.get(0);
            AudioHorizontalItemView book1 = ((AudioHorizontalItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book0_v));
            // The large cover is forced to a 109dp square whatever the layout file sets.
            book1.getCover_iv().getLayoutParams().height = DisplayUtils.dip2px(109.0F);
            book1.getCover_iv().getLayoutParams().width = DisplayUtils.dip2px(109.0F);
            book1.setBookInfo(book, FeedStatusFlags.maskMonthFreeOnly);
            book1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an event listener the tap opens nothing and sends no B312 event, but
                    // StatProxy still records the click.
                    if (getEvnetListener() != null) {
                        book.handleClick(getEvnetListener());
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("origin",mColumeId);
                        RDM.stat("event_B312",dataMap,ReaderApplication.getApplicationImp());
                    }
                    StatProxy.onClick(v);
                }
            });
            final AudioHorizontal3View bookLayout = (AudioHorizontal3View) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book_layout);
            bookLayout.setVisibility(View.VISIBLE);
            // With 3 books, mDispaly is 3, so only the large book shows and the row is set to
            // GONE.
            if (items.size() >= DISPLAY_COUNT) {
                // Drops the large book so the row gets the other three, and onItemClick positions
                // index into this shortened list.
                items.remove(0);
                bookLayout.setBookInfo(items, mDispaly, FeedStatusFlags.maskMonthFreeOnly);
                bookLayout.setAudioOnClickListener(items, getEvnetListener());
                bookLayout.setOnItemClickListener(new AudioHorizontal3View.HorizontalItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        itemClickStatics(items.get(position));
                    }
                });
            } else {
                bookLayout.setVisibility(View.GONE);
            }

        } else {
            // With no items at all, the whole container is hidden.
            container_ll.setVisibility(View.GONE);
        }
        // Exposure is reported again on every bind, including after a reshuffle.
        cardExposure();

    }

    @Override
    public int getResLayoutId() {

        return R.layout.audio_1plus3_card;
    }

    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        super.parseData(jsonObject);
        mServerTitle = jsonObject.optString(JSON_KEY_AUDIO_TITLE);
        mPromotionName = jsonObject.optString(JSON_KEY_AUDIO_SUB_TITLE);
        JSONArray data = jsonObject.optJSONArray(JSON_KEY_AUDIO_BOOK_LIST);
        moreUrl = jsonObject.optString(JSON_KEY_AUDIO_MORE_QURL);
        moreType = jsonObject.optInt(JSON_KEY_AUDIO_MORE_ACTION);
        // A missing book list rejects the card before any item is parsed.
        if (data == null)
            return false;

        int bookCount = data.length();
        // Caps the count at DISPLAY_COUNT; for example, 7 books give 4 and 2 books give 2.
        mDispaly = bookCount > DISPLAY_COUNT ? DISPLAY_COUNT : bookCount;

        // An empty array also rejects the card, leaving mDispaly at 0.
        if (bookCount <= 0) {
            return false;
        }
        // Clearing first keeps a second parse from appending duplicate items.
        if (getItemList() != null)
            getItemList().clear();
        for (int i = 0; i < bookCount; i++) {
            JSONObject subCardJson = data.getJSONObject(i);

            CardItem itemData = new AudioBookItem();
            ((AudioBookItem) itemData).parseData(subCardJson);
            addItem(itemData);

            // The column id comes from the first item whose origin is non-empty, and only while it
            // is still empty.
            if (TextUtils.isEmpty(mColumeId)) {
                mColumeId = ((AudioBookItem) itemData).getOrigin();
            }
        }
        // Makes the first random pick right after the items exist, with visit set to true.
        initRandomItem(true);
        return true;
    }

    @Override
    public void refresh() {

        // Reshuffles with visit false before redrawing, unlike the base refresh, which only
        // redraws.
        initRandomItem(false);
        attachView();
    }

    public void initTitleView() {
        if (title_v != null) {
            title_v.setTitle(mShowTitle);
            title_v.setRightText(TITLE_RIGHT_TEXT);
            title_v.setRightPartVisibility(View.VISIBLE);
            // The default right-side action opens moreUrl; any exception is printed and the click
            // is still recorded.
            title_v.setRightIconClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        URLCenter.excuteURL(
                                getEvnetListener().getFromActivity(), moreUrl);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
            // A positive moreType replaces the default listener with one that acts by type and
            // also sends the B310 event.
            if (moreType > 0) {
                title_v.setRightIconClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Types other than 1 and 2 run no action but still send the statistics
                        // events.
                        switch (moreType) {
                            case 1:

                                try {
                                    URLCenter.excuteURL(
                                            getEvnetListener().getFromActivity(),
                                            moreUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:

                                // Reshuffles in place, bringing in books not shown before.
                                refresh();
                                break;
                        }
                        moreClickStatics();
                        StatProxy.onClick(v);
                    }
                });

            } else {
                // The right part stays visible with the default listener still attached; only its
                // text is hidden.
                title_v.setRightTextVisibility(View.GONE);

            }
        }
    }

    @Override
    public void showStatics() {
        // Exposure event B308, tagged with the column id.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("origin",mColumeId);
        RDM.stat("event_B308",dataMap,ReaderApplication.getApplicationImp());
    }
    private void moreClickStatics() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("origin",mColumeId);
        RDM.stat("event_B310",dataMap,ReaderApplication.getApplicationImp());
    }

    /**
     * Uses the clicked item's own origin rather than the column id, and a null item sends nothing.
     */
    public void itemClickStatics(AudioBookItem item) {
        if (item != null) {
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("origin",item.getOrigin());
            RDM.stat("event_B309",dataMap,ReaderApplication.getApplicationImp());
        }
    }
}
