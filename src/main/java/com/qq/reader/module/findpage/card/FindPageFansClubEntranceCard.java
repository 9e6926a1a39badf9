/*
 * Shows an entrance card with an icon, a title and three fixed fans-club tiles, whose comment
 * counts and links come from a JSON list. parseData keeps the raw "icon" and "title" strings and
 * maps the whole object through Gson into FindPageListData. attachView then binds list positions
 * 0, 1 and 2 to the salon, girl and boy tiles, in that order. Each bound tile reports an exposure
 * through onShowState and, when clicked, goes through onItemClick. Both methods use the entry's
 * bid to pick an "origin" label for the stat.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.model.FindPageListData;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPageFansClubEntranceCard extends FindPageBaseCard {


    /**
     * onShowState and onItemClick turn these bid values into the stat origin labels "0", "1" and
     * "2"; an entry with any other bid still opens its link but sends no stat.
     */
    public static final int FIND_FRIENDS_CLUB_BID = 3;
    public static final int FIND_GIRL_CLUB_BID = 10;
    public static final int FIND_BOY_CLUB_BID = 6;
    private String cardIconUrl;
    private String cardTitle;
    /**
     * Stays null until parseData runs, and attachView does nothing while it is null.
     */
    private FindPageListData mEntranceInfo;

    public FindPageFansClubEntranceCard(BaseNativePage baseNativePage, String cardId, String key) {
        super(baseNativePage, cardId);
        // Stores the key in the inherited mCardDbId field.
        mCardDbId = key;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_head_entrance_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // optString yields an empty string for a missing key, which attachView treats as no icon
        // and as a cue to use the default title.
        cardIconUrl = jsonObject.optString("icon");
        cardTitle = jsonObject.optString("title");
        // Gson reads the same object separately from the two strings above. The card counts as
        // parsed whenever the list is present, even with no entries; an empty list, for example,
        // returns true but binds no tile.
        mEntranceInfo = new Gson().fromJson(jsonObject.toString(), FindPageListData.class);
        if (mEntranceInfo != null && mEntranceInfo.getList() != null) {
            return true;
        }
        return false;
    }


    @Override
    public void attachView() {
        // The root is cast to LinearLayout, so the layout's root must be one; a missing root view
        // or unparsed data leaves the card unbound.
        final LinearLayout zoneView = (LinearLayout) getCardRootView();
        if (mEntranceInfo == null || zoneView == null) {
            return;
        }

        ImageView imageView = (ImageView) zoneView.findViewById(R.id.iv_card_icon);
        TextView cardTitleTv = (TextView) zoneView.findViewById(R.id.tv_card_title);
        // With an empty icon URL no image is requested, so the view keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(cardIconUrl)) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(cardIconUrl, imageView, ImageOptionsProvider.getInstance()
                            .getImageLoadingOptions());
        }
        if (!TextUtils.isEmpty(cardTitle)) {
            cardTitleTv.setText(cardTitle);
        } else {
            cardTitleTv.setText("官方书友圈");
        }

        // Tiles are matched to list positions, not to bids: position 0 always goes to the salon
        // tile, 1 to the girl tile and 2 to the boy tile, so the data order decides which entry
        // lands where.
        final TextView mSalonTextView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.fansclub_salon_count);
        final TextView mFansClubGirlTextView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.fansclub_girl_count);
        final TextView mFansClubBoyTextView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.fansclub_boy_count);
        RelativeLayout mFansclubSalonViewFl = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.fansclub_salon_fl);
        RelativeLayout mFansClubGirlViewFl = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.fansclub_girl_fl);
        RelativeLayout mFansClubBoyViewFl = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.fansclub_boy_fl);
        // Each further tile needs one more entry. With two entries, for example, the boy tile
        // keeps its previous text and listener, and entries past the third are never shown.
        if (mEntranceInfo.getList() != null && !mEntranceInfo.getList().isEmpty()) {
            if (mEntranceInfo.getList().size() >= 1) {
                final FindPageListData.FindPageListEntry entry = mEntranceInfo.getList().get(0);
                mSalonTextView.setText(CountFormatter.formatCount(entry.getCommentCount()) + "评论");
                mFansclubSalonViewFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(entry);
                        StatProxy.onClick(v);
                    }
                });
                // Exposure is reported on every attachView, so binding the card again reports the
                // same entry again.
                onShowState(entry);
            }

            if (mEntranceInfo.getList().size() >= 2) {
                final FindPageListData.FindPageListEntry entry = mEntranceInfo.getList().get(1);
                mFansClubGirlTextView.setText(CountFormatter.formatCount(entry.getCommentCount()) + "评论");
                mFansClubGirlViewFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(entry);
                        StatProxy.onClick(v);
                    }
                });
                onShowState(entry);
            }

            if (mEntranceInfo.getList().size() >= 3) {
                final FindPageListData.FindPageListEntry entry = mEntranceInfo.getList().get(2);
                mFansClubBoyTextView.setText(CountFormatter.formatCount(entry.getCommentCount()) + "评论");
                mFansClubBoyViewFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(entry);
                        StatProxy.onClick(v);

                    }
                });
                onShowState(entry);
            }
        }

        // handlerDivider runs only when the layout contains the divider view.
        View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_divider);
        if (divider != null) {
            handlerDivider(divider);
        }
    }

    /**
     * Sends the click stat only for the three known bids, then opens entry.getQurl() for any bid.
     * An exception from either step is caught and printed, so one thrown by the stat call also
     * skips opening the link.
     */
    private void onItemClick(FindPageListData.FindPageListEntry entry) {
        try {
            if (entry != null) {
                String origin = "";
                switch (entry.getBid()) {
                    case FIND_FRIENDS_CLUB_BID:
                        origin = "0";
                        break;
                    case FIND_GIRL_CLUB_BID:
                        origin = "1";
                        break;
                    case FIND_BOY_CLUB_BID:
                        origin = "2";
                        break;
                }
                if (!TextUtils.isEmpty(origin)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("origin", origin);
                    RDM.stat("event_Z179", map, ReaderApplication.getApplicationImp());
                }
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), entry.getQurl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 书友圈入口曝光统计
     */
    private void onShowState(FindPageListData.FindPageListEntry entry) {
        // Uses the same bid-to-origin mapping as onItemClick but sends the exposure event; a null
        // entry or an unknown bid sends nothing.
        if (entry != null) {
            String origin = "";
            switch (entry.getBid()) {
                case FIND_FRIENDS_CLUB_BID:
                    origin = "0";
                    break;
                case FIND_GIRL_CLUB_BID:
                    origin = "1";
                    break;
                case FIND_BOY_CLUB_BID:
                    origin = "2";
                    break;
            }
            if (!TextUtils.isEmpty(origin)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("origin", origin);
                RDM.stat("event_Z176", map,
                        ReaderApplication.getApplicationImp());
            }
        }
    }
}
