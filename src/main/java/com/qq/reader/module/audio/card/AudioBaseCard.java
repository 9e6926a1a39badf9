/*
 * Base for the audio home-page cards: it reads the card's "origin" id from JSON, keeps the set of
 * item indexes currently picked for display in mRefreshIndex and reshuffles that set, toggles a
 * divider view, and sends exposure statistics. initRandomItem must run after the item list is
 * filled, and subclasses read mRefreshIndex when binding views. Exposure statistics go through the
 * abstract showStatics, and only when the event listener is a FeedTabAudioFragment whose
 * user-visible hint is set. The bind page must be an AudioPageListener, since the constructor
 * casts it.
 */
package com.qq.reader.module.audio.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.page.AudioPageListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.subtab.audio.FeedTabAudioFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AudioBaseCard extends BaseCard {
    /**
     * Positions in the item list of the items shown now; null until the first pick or after the
     * item count changes.
     */
    public int[] mRefreshIndex;
    public String moreUrl;
    protected String cardId;
    AudioPageListener page;
    public static final String JSON_KEY_AUDIO_TITLE = "title";
    public static final String JSON_KEY_AUDIO_SUB_TITLE = "subtitle";
    public static final String JSON_KEY_AUDIO_MORE_QURL = "qurl";
    public static final String JSON_KEY_AUDIO_MORE_ACTION = "more";
    public static final String JSON_KEY_AUDIO_BOOK_LIST = "lbookList";
    public static final String JSON_KEY_AUDIO_CID = "origin";
    public static final String CID_AUDIO_GUESS_YOU_LIKE = "11192";
    public static final String TITLE_RIGHT_TEXT = "更多";
    public String mColumeId = "";
    /**
     * Item count seen on the last initRandomItem call, used to tell when stored indexes no longer
     * match the list.
     */
    private int mIndexItemCount;


    public AudioBaseCard(BaseNativePage bindPage, String cardType) {
        super(bindPage, cardType);
        page = (AudioPageListener) getBindPage();

    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        cardId = jsonObject.optString(JSON_KEY_AUDIO_CID);
        setColumnId(cardId);
        return true;
    }

    /**
     * Picks which mDispaly items to show; an empty item list leaves the previous choice untouched.
     */
    public void initRandomItem(boolean visit) {

        int moduleCount = getItemList().size();
        if (moduleCount != 0) {

            // A changed item count drops the old picks, since they could point past the end of the
            // new list.
            if (mRefreshIndex != null && mIndexItemCount != moduleCount) {
                mRefreshIndex = null;
            }
            mIndexItemCount = moduleCount;
            if (mRefreshIndex != null) {
                // Collects every position not shown now, so a refresh shows different items; with
                // 6 items and picks {0,1,2,3} this gives [4,5].
                List<Integer> notDispalyIndex = new ArrayList<>();
                for (int i = 0; i < moduleCount; i++) {

                    if (!contains(mRefreshIndex, i)) {
                        notDispalyIndex.add(i);
                    }
                }
                // The random indexes point into notDispalyIndex, not into the item list; passing
                // visit counts only when isExpired() also holds.
                int[] temp = getRandomListIndex(mDispaly, notDispalyIndex.size(), visit && isExpired());
                for (int i = 0; i < temp.length; i++) {
                    // Maps each random position back to an item index; with temp {1,0} and the
                    // list [4,5], entries 0 and 1 become 5 and 4.
                    mRefreshIndex[i] = notDispalyIndex.get(temp[i]);
                }
            } else {
                mRefreshIndex = getRandomListIndex(mDispaly, moduleCount, visit && isExpired());
            }

        }
    }

    /**
     * Linear scan for t in a, so the cost grows with the array length.
     */
    public boolean contains(int[] a, int t) {
        for (int x : a) {
            if (t == x)
                return true;
        }
        return false;
    }

    public void showDivider() {
        View divider_v = ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_v);
        if (divider_v != null)
            divider_v.setVisibility(View.VISIBLE);
    }

    public void hideDivider() {
        View divider_v = ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_v);
        if (divider_v != null)
            divider_v.setVisibility(View.GONE);
    }


    @Override
    public void refresh() {
        attachView();
    }


    /**
     * Unlike the constructor's cast, this returns null when the bind page is missing or of another
     * type.
     */
    AudioPageListener getPage() {
        return getBindPage() != null && getBindPage() instanceof AudioPageListener ? (AudioPageListener) getBindPage() : null;
    }

    @Override
    public void cardExposure() {
        super.cardExposure();
        if (page.getListener() != null && getEvnetListener() instanceof FeedTabAudioFragment){
            FeedTabAudioFragment fragment = (FeedTabAudioFragment) getEvnetListener();
            if (fragment.getUserVisibleHint()){
                showStatics();
            }

        }

    }

    /**
     * Sends the card's own exposure event and is called from cardExposure.
     */
    public abstract void showStatics();

}
