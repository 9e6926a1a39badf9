/*
 * Builds a bookstore card that shows up to three audio books in one horizontal row under a unified
 * title. parseData reads the title, subtitle, more link, more type and book array from the server
 * JSON, replaces the item list and caps mDispaly at three. attachView then picks the shown books,
 * either by the positions in mRefreshIndex or from the head of the list, and binds them to the row
 * view. The picked books stay in bookItemList, which showStatics and the item-click listener read
 * later, so exposure and click stats follow the most recent attachView.
 */
package com.qq.reader.module.audio.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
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

public class AudioHorizontal3Card extends AudioBaseCard {

    /**
     * Value of the JSON "more" field, read by initTitleView to choose the title's right-side
     * action: 1 opens moreUrl, 2 calls refresh(), and 0 or a missing field hides the right text
     * and right part.
     */
    private int moreType;

    /**
     * Upper bound for mDispaly: a list of 5 books still shows only 3.
     */
    private int mDisplayCount = 3;

    private UnifyCardTitle title_v;

    private LinearLayout container_ll;

    /**
     * Books bound to the row by the latest attachView. It is a field so that showStatics and the
     * click listener see the same items that were drawn.
     */
    final List<AudioBookItem> bookItemList = new ArrayList<AudioBookItem>();

    public AudioHorizontal3Card(BaseNativePage bn, int cardId) {
        super(bn, String.valueOf(cardId));
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_horizontal3_card;
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        super.analysisStatData(json);
        // Builds the stat info from this card's id after the superclass has handled the JSON.
        mCardStatInfo = new ClassStatInfo(cardId);
    }

    @Override
    public boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);

        // optString gives an empty string rather than null when a key is absent, so these fields
        // are never null after parsing.
        mServerTitle = json.optString("title");

        mPromotionName = json.optString("subtitle");

        final JSONArray jsonArray = json.optJSONArray("lbookList");

        moreUrl = json.optString("qurl");

        moreType = json.optInt("more");

        // A missing book list rejects the card, but the title and more fields above are already
        // stored.
        if (jsonArray == null) {
            return false;
        }

        final int length = jsonArray.length();

        // Set before the empty check, so an empty array leaves mDispaly at 0 even though parsing
        // returns false. Example: 2 books gives 2, and 7 books gives 3.
        mDispaly = length > mDisplayCount ? mDisplayCount : length;

        if (length <= 0) {
            return false;
        }

        // Clearing first makes a repeated parse replace the items instead of appending to them.
        if (getItemList() != null) {
            getItemList().clear();
        }

        for (int i = 0; i < length; i++) {
            final JSONObject obj = jsonArray.getJSONObject(i);
            CardItem item = new AudioBookItem();
            item.parseData(obj);
            addItem(item);
            // Filled only while still empty, so the first non-empty origin wins, including one
            // kept from an earlier parse.
            if (TextUtils.isEmpty(mColumeId)) {
                mColumeId = item.getOrigin();
            }
        }

        initRandomItem(true);

        return true;
    }

    @Override
    public void attachView() {
        container_ll = (LinearLayout) ViewHolderUtils.findCachedView(
                getCardRootView(),
                R.id.container_ll);
        title_v = (UnifyCardTitle) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.title_v);

        if (getItemList().size() > 0) {
            container_ll.setVisibility(View.VISIBLE);

            initTitleView();

            bookItemList.clear();
            // The refresh positions are used only when their count equals mDispaly; otherwise the
            // first mDispaly items are shown. Example: mDispaly 3 and mRefreshIndex {4,0,2} shows
            // items 4, 0 and 2 in that order.
            if (mRefreshIndex != null && mDispaly == mRefreshIndex.length) {
                for (int i = 0; i < mDispaly; i++) {
                    bookItemList.add((AudioBookItem) getItemList().get(
                            mRefreshIndex[i]));
                }
            } else {
                for (int i = 0; i < mDispaly; i++) {
                    bookItemList.add((AudioBookItem) getItemList().get(i));
                }
            }

            if (bookItemList.size() > 0) {
                AudioHorizontal3View view = (AudioHorizontal3View) ViewHolderUtils
                        .findCachedView(getCardRootView(),
                                R.id.audio_1x3_v);
                view.setVisibility(View.VISIBLE);
                // bookItemList holds exactly mDispaly entries at this point, so this check passes
                // whenever it is non-empty.
                if (bookItemList.size() >= mDispaly) {
                    view.setBookInfo(bookItemList, mDispaly,
                            FeedStatusFlags.maskMonthFreeOnly);

                    view.setAudioOnClickListener(bookItemList,
                            getEvnetListener());

                    // position indexes bookItemList, which is the same order passed to
                    // setBookInfo.
                    view.setOnItemClickListener(new AudioHorizontal3View.HorizontalItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                            itemClickStatics((AudioBookItem) bookItemList.get(position),
                                    position);
                        }
                    });

                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                container_ll.setVisibility(View.GONE);
            }
        } else {
            container_ll.setVisibility(View.GONE);
            title_v.setVisibility(View.GONE);
        }

        // Reached on every path, including when the container has been hidden.
        cardExposure();

    }

    @Override
    public void showStatics() {

        statColumnExposure();
        // Reports at most three items. An empty bookItemList reports only the column exposure.
        for (int i = 0; i < Math.min(bookItemList.size(), 3); i++) {
            // Only for card id 11192, each shown item also sends a feed exposure event that
            // carries the item's stat params and the current time in milliseconds.
            if (TextUtils.equals(cardId, "11192")) {
                String md5 = bookItemList.get(i).getStatParams().toString();
                HashMap<String, String> map = new HashMap<>();
                map.put("pn", "pn_featured_audio");
                map.put("pdid", "pn_featured_audio");
                map.put("dis", System.currentTimeMillis() + "");
                map.put("stat_params", md5);
                RDM.stat("event_feed_exposure", map, ReaderApplication.getApplicationImp());
            }
            // The loop index is sent as the position, matching the index that itemClickStatics
            // reports for clicks.
            statItemExposure("jump", "bid", String.valueOf(bookItemList.get(i).getBookId()), i);
        }

    }

    /**
     * First sets a right-icon listener that opens moreUrl. With a positive moreType, a second
     * listener that switches on moreType is set; otherwise the right text and right part are
     * hidden.
     */
    public void initTitleView() {

        if (null != title_v) {
            title_v.setTitle(mShowTitle);
            title_v.setRightText("更多");
            title_v.setRightPartVisibility(View.VISIBLE);
            title_v.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        URLCenter.excuteURL(getEvnetListener()
                                .getFromActivity(), moreUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
            if (moreType > 0) {
                title_v.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values other than 1 and 2 do nothing here, but the more-click stat is
                        // still recorded.
                        switch (moreType) {
                            case 1:
                                try {
                                    URLCenter.excuteURL(getEvnetListener()
                                            .getFromActivity(), moreUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                // Type 2 stays on this card and calls refresh() instead of
                                // navigating.
                                refresh();
                                break;
                            default:
                        }
                        moreClickStatics();
                        StatProxy.onClick(v);
                    }
                });
            } else {
                title_v.setRightTextVisibility(View.GONE);
                title_v.setRightPartVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the book id together with its origin and alg. A null item sends nothing.
     */
    public void itemClickStatics(AudioBookItem item, int index) {
        if (item != null) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("origin", item.getOrigin());
            params.put("alg", item.getAlg());

            statItemClick("jump", "bid", String.valueOf(item.getBookId()), index, params);
        }
    }

    private void moreClickStatics() {
        // The index -1 and the null type and id mark a title click rather than a book click.
        statItemClick("更多", null, null, -1);
    }


}
