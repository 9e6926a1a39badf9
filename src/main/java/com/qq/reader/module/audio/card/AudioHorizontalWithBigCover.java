/*
 * Builds an audio card with one large-cover book on top and the remaining picks in a horizontal
 * row beneath it. parseData fills the item list and caps mDispaly at four. attachView picks
 * mDispaly books from mRefreshIndex or from the head of the list, then looks for one with a big
 * cover URL. If none of the picks has one, it borrows a book from outside the picked set, shows it
 * in the top view and drops it from the row. Stats go straight to RDM events keyed by mColumeId or
 * the item origin, and refresh() re-runs initRandomItem before the base refresh.
 */
package com.qq.reader.module.audio.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
import com.qq.reader.module.audio.view.AudioTopBigView;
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

public class AudioHorizontalWithBigCover extends AudioBaseCard {

    private int moreType;

    /**
     * Cap on mDispaly. One of up to four picked books may be moved into the big-cover view.
     */
    private int mDisplayCount = 4;

    private UnifyCardTitle title_v;

    private LinearLayout container_ll;

    /**
     * Position, within the local pick list, of the book shown in the big-cover view, or -1 when no
     * book has a big cover. It is reset at the start of each attachView.
     */
    private int imgItemIndex = -1;

    public AudioHorizontalWithBigCover(BaseNativePage bn, int cardId) {
        super(bn, String.valueOf(cardId));
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_big_cover_card;
    }

    @Override
    public boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);

        mServerTitle = json.optString("title");

        mPromotionName = json.optString("subtitle");

        final JSONArray jsonArray = json.optJSONArray("lbookList");

        moreUrl = json.optString("qurl");

        moreType = json.optInt("more");

        if (jsonArray == null) {
            return false;
        }

        final int length = jsonArray.length();

        // Example: 6 books gives mDispaly 4, and 2 books gives 2. It is set before the empty
        // check, so an empty array leaves it at 0.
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
            // Only the first non-empty origin is kept, including one left from an earlier parse.
            if (TextUtils.isEmpty(mColumeId)) {
                mColumeId = item.getOrigin();
            }
        }

        initRandomItem(true);

        return true;
    }

    @Override
    public void refresh() {
        // Unlike parseData, this passes false to initRandomItem, and it does so before the base
        // refresh runs.
        initRandomItem(false);
        super.refresh();
    }

    @Override
    public void attachView() {
        container_ll = (LinearLayout) ViewHolderUtils.findCachedView(
                getCardRootView(),
                R.id.container_ll);
        final AudioTopBigView topView = (AudioTopBigView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.top_audio_v);

        // Shown up front and hidden again below only when no books were picked.
        container_ll.setVisibility(View.VISIBLE);


        title_v = (UnifyCardTitle) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.title_v);
        initTitleView();

        imgItemIndex = -1;
        final List<AudioBookItem> bookItemList = new ArrayList<AudioBookItem>();
        // Refresh positions are used only when their count matches mDispaly.
        if (mRefreshIndex != null && mDispaly == mRefreshIndex.length) {
            for (int i = 0; i < mDispaly; i++) {
                bookItemList.add((AudioBookItem) getItemList().get(
                        mRefreshIndex[i]));
                // Records the first picked book that has a big cover URL.
                if (imgItemIndex < 0 && !TextUtils.isEmpty(bookItemList.get(i).getBigCoverUrl())) {
                    imgItemIndex = i;
                }
            }
            // With no big cover among the picks, unpicked list positions are searched in order.
            // The first hit overwrites slot 0 in both bookItemList and mRefreshIndex, so later
            // attaches keep the swap. Example: picks {5,1,3,0} have no cover and item 2 has one,
            // so mRefreshIndex becomes {2,1,3,0}.
            if (imgItemIndex < 0) {
                for (int i = 0; i < getItemList().size(); i++) {
                    if (!contains(mRefreshIndex, i)) {
                        if (!TextUtils.isEmpty(((AudioBookItem) getItemList().get(i)).getBigCoverUrl())) {
                            imgItemIndex = 0;
                            mRefreshIndex[imgItemIndex] = i;
                            bookItemList.set(imgItemIndex, (AudioBookItem) getItemList().get(i));
                            break;
                        }
                    }
                }
            }
        } else {
            // Without usable refresh positions, the first mDispaly items are picked.
            for (int i = 0; i < mDispaly; i++) {
                bookItemList.add((AudioBookItem) getItemList().get(i));
                if (imgItemIndex < 0 && !TextUtils.isEmpty(bookItemList.get(i).getBigCoverUrl())) {
                    imgItemIndex = i;
                }
            }
            // Here the search starts right after the picks, and only bookItemList is changed, so
            // the swap is redone on each attach.
            if (imgItemIndex < 0) {
                for (int i = mDispaly; i < getItemList().size(); i++) {
                    if (!TextUtils.isEmpty(((AudioBookItem) getItemList().get(i)).getBigCoverUrl())) {
                        imgItemIndex = 0;
                        bookItemList.set(imgItemIndex, (AudioBookItem) getItemList().get(i));
                        break;
                    }
                }
            }
        }

        if (imgItemIndex < 0) {
            imgItemIndex = -1;
        }

        if (bookItemList.size() > 0) {

            // When no book has a big cover, topView gets no new data and no new listener.
            if (imgItemIndex >= 0) {
                final AudioBookItem bookItem = bookItemList.get(imgItemIndex);
                topView.setViewData(bookItem);
                // bookItem is captured, so a click opens the book that was on top when this
                // listener was bound.
                topView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without an event listener, the click neither opens the book nor sends
                        // event_B312.
                        if (getEvnetListener() != null) {
                            bookItem.handleClick(getEvnetListener());
                            HashMap<String, String> map = new HashMap<>();
                            map.put("origin", mColumeId);
                            RDM.stat("event_B312", map, ReaderApplication.getApplicationImp());
                        }
                        StatProxy.onClick(v);
                    }
                });
            }

            AudioHorizontal3View view = (AudioHorizontal3View) ViewHolderUtils
                    .findCachedView(getCardRootView(),
                            R.id.audio_1x3_v);
            view.setVisibility(View.VISIBLE);
            // Before the removal below, bookItemList holds mDispaly books, so this passes for any
            // non-empty pick.
            if (bookItemList.size() >= mDispaly) {
                if (imgItemIndex >= 0) {
                    // Removes the big-cover book so it is not repeated in the row. With four picks
                    // and a cover, the row receives three books.
                    bookItemList.remove(imgItemIndex);
                }
                view.setBookInfo(bookItemList, mDispaly, FeedStatusFlags.maskMonthFreeOnly);

                view.setAudioOnClickListener(bookItemList,
                        getEvnetListener());

                view.setOnItemClickListener(new AudioHorizontal3View.HorizontalItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position refers to the list after the removal, matching the books passed
                        // to the row view.
                        itemClickStatics(bookItemList.get(position));
                    }
                });

            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            container_ll.setVisibility(View.GONE);
        }

        cardExposure();

    }

    @Override
    public void showStatics() {

        // Exposure is a single event for the whole card, keyed by mColumeId, with no per-item
        // entries.
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", mColumeId);
        RDM.stat("event_B308", map, ReaderApplication.getApplicationImp());
    }

    /**
     * First sets a listener that opens moreUrl. With a positive moreType, a second listener that
     * switches on moreType is set; otherwise only the right text is hidden.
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
                        // 1 opens moreUrl and 2 calls this class's refresh(), which re-runs
                        // initRandomItem. Other values only record the stat.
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
            }
        }
    }

    /**
     * Sends event_B309 with the item's origin. A null item sends nothing.
     */
    public void itemClickStatics(AudioBookItem item) {
        if (item != null) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("origin", item.getOrigin());

            RDM.stat("event_B309", params, ReaderApplication.getApplicationImp());
        }
    }

    private void moreClickStatics() {
        // Keyed by mColumeId, the value taken from the first item origin, not by a single item.
        Map<String, String> map = new HashMap<>();
        map.put("origin",mColumeId);
        RDM.stat("event_B310", map, ReaderApplication.getApplicationImp());
    }

}
