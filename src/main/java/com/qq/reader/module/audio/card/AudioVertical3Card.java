/*
 * Builds an audio card that lists up to three books stacked vertically under a unified title.
 * build stores the introtype field. parseData reads the title, subtitle, more link, more type and
 * books; for card type "6" it prefixes each intro with its 1-based position and does not call
 * initRandomItem. attachView takes mDispaly books from mRefreshIndex or from the head of the list,
 * binds them to the vertical view, and wires item and title clicks to RDM stats.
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
import com.qq.reader.module.audio.view.AudioVertical3View;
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

public class AudioVertical3Card extends AudioBaseCard {

    private int moreType;

    private int mIntroType;

    UnifyCardTitle title_v;

    LinearLayout container_rl;

    /**
     * Upper bound for mDispaly, so at most three rows are shown.
     */
    private int mDisplayCount = 3;

    public AudioVertical3Card(BaseNativePage bn, String cardId) {
        super(bn, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_vertical_card;
    }

    @Override
    public void build(JSONObject json) {
        // The base build runs first, then introtype is read from the same JSON.
        super.build(json);
        mIntroType = json.optInt("introtype");
    }

    @Override
    public boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        mPromotionName = json.optString("subtitle");
        mServerTitle = json.optString("title");

        final JSONArray jsonArray = json.optJSONArray("lbookList");

        moreUrl = json.optString("qurl");

        moreType = json.optInt("more");

        if (jsonArray == null) {
            return false;
        }

        final int length = jsonArray.length();

        // Example: 5 books gives mDispaly 3, and 1 book gives 1. It is set before the empty check
        // below.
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
            // For type 6, each intro gets its 1-based position in the server array: a second book
            // whose intro is "abc" becomes "2.abc".
            if (mType.equals(String.valueOf(6))) {
                final String introdution = ((AudioBookItem) item).getIntro();
                ((AudioBookItem) item).setIntro((i + 1) + "." + introdution);
            }
            addItem(item);
            // Only the first non-empty origin is kept in mColumeId.
            if (TextUtils.isEmpty(mColumeId)) {
                mColumeId = item.getOrigin();
            }
        }

        // Type 6 skips initRandomItem, so the numbered intros are not followed by a random pick
        // here.
        if (!mType.equals(String.valueOf(6))) {
            initRandomItem(true);
        }

        return true;
    }

    @Override
    public void attachView() {
        container_rl = (LinearLayout) ViewHolderUtils.findCachedView(
                getCardRootView(),
                R.id.container_rl);
        title_v = (UnifyCardTitle) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.title_v);
        // The title is set up before the item check, so its right action is wired even when the
        // card ends up hidden.
        initTitleView();

        if (getItemList().size() > 0) {
            title_v.setTitle(mShowTitle);
            final List<AudioBookItem> items = new ArrayList<AudioBookItem>();
            // Any non-null mRefreshIndex is used, and its first mDispaly entries pick the books in
            // order.
            if (mRefreshIndex != null) {
                for (int i = 0; i < mDispaly; i++) {
                    items.add((AudioBookItem) getItemList().get(
                            mRefreshIndex[i]));
                }
            } else {
                for (int i = 0; i < mDispaly; i++) {
                    items.add((AudioBookItem) getItemList().get(i));
                }
            }

            if (items.size() > 0) {
                AudioVertical3View view = (AudioVertical3View) ViewHolderUtils
                        .findCachedView(getCardRootView(),
                                R.id.audio_3x1_v);
                view.setVisibility(View.VISIBLE);
                // items holds exactly mDispaly books, so this check passes whenever it is
                // non-empty.
                if (items.size() >= mDispaly) {
                    view.setBookInfo(items, mDispaly, FeedStatusFlags.maskMonthFreeOnly);

                    view.setAudioOnClickListener(items,
                            getEvnetListener());

                    view.setOnItemClickListener(new AudioVertical3View.VerticalItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // position indexes items, the list built by this attach.
                            itemClickStatics((AudioBookItem) items.get(position));
                        }
                    });

                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                container_rl.setVisibility(View.GONE);
            }
        } else {
            container_rl.setVisibility(View.GONE);
            title_v.setVisibility(View.GONE);
        }

        // Reached whether or not the container was hidden.
        cardExposure();
    }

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
            // 1 opens moreUrl and 2 calls refresh(). With 0 or a missing field, only the right
            // text is hidden, and the first listener set above is left in place.
            if (moreType > 0) {
                title_v.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

    @Override
    public void showStatics() {

        // One exposure event per card, keyed by mColumeId, with no per-item entries.
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", mColumeId);
        RDM.stat("event_B308", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Sends event_B309 with the clicked item's origin. A null item sends nothing.
     */
    public void itemClickStatics(AudioBookItem item) {
        if (item != null) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("origin", item.getOrigin());
            RDM.stat("event_B309", params, ReaderApplication.getApplicationImp());
        }
    }

    private void moreClickStatics() {
        // Keyed by mColumeId, which records the title click for the whole column.
        Map<String, String> map = new HashMap<>();
        map.put("origin", mColumeId);
        RDM.stat("event_B310", map, ReaderApplication.getApplicationImp());
    }

}
