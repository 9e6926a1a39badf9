/*
 * Renders one series on the card home page. It shows a title row with a collected count and an
 * optional red dot, and up to four card thumbnails. parseData reads the series fields and turns
 * seriesCards into KapaiItems, keeping only those with a positive id. attachView fills four fixed
 * slots in list order and hides the spare ones. The host flag and the interviewee id come from
 * setters, not from JSON, and must be set before attachView. They decide the count text, the red
 * dot, the corner tags and the ids passed to the series and detail pages.
 */
package com.qq.reader.module.kapai.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.kapai.bean.KapaiItem;
import com.qq.reader.module.kapai.view.KapaiRatingLayout;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 牌子系列卡片
 */
public class KapaiMainSeriesCard extends BaseCard {
    private String TAG = "KapaiMainSeriesCard";
    private String mSeriesName, mIntervieweeId, mSeriesCids;
    /**
     * In the host view both counts show as current/total; for others only the current count is
     * shown.
     */
    private int mCurrentNum, mTotalNum;
    private int mShowRed; // 1 显示红点
    private int mSeriesId;
    /**
     * Starts empty; each parseData call appends to it.
     */
    private List<KapaiItem> mKapaiItems = new ArrayList<>();
    /**
     * Four slot views in display order. Their number fixes how many thumbnails appear, so items
     * after the fourth are not drawn.
     */
    private int kapaiItemIds[] = new int[]
            {
                R.id.kapai_item_0,
                R.id.kapai_item_1,
                R.id.kapai_item_2,
                R.id.kapai_item_3
            };
    // 是否为主态的首页系列卡片
    private boolean mIsHost;
    public KapaiMainSeriesCard(BaseNativePage baseNativePage, String type) {
        super(baseNativePage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.kapai_main_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mCurrentNum = jsonObject.optInt("currentNum");
        mTotalNum = jsonObject.optInt("totalNum");
        mSeriesName = jsonObject.optString("series");
        mShowRed = jsonObject.optInt("showRed");
        mSeriesId = jsonObject.optInt("sid");
        mSeriesCids = jsonObject.optString("seriesCids");
        JSONArray kapaiItems = jsonObject.optJSONArray("seriesCards");
        if (kapaiItems != null && kapaiItems.length() > 0) {
            for (int i = 0; i < kapaiItems.length(); i++) {
                try {
                    KapaiItem item = new KapaiItem();
                    if (item.fromJson(kapaiItems.optJSONObject(i))) {
                        mKapaiItems.add(item);
                    }
                } catch (Exception ignore) {
                    Logger.w(TAG, ignore.getMessage());
                }
            }
        }

        return true;
    }

    @Override
    public void attachView() {
        CustomTypeFaceTextView titleView = (CustomTypeFaceTextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_series_title);
        TextView countView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_series_count);
        titleView.setText(mSeriesName);
        titleView.setDefaultTypeFace();
        // Example: 3 of 10 collected shows "3/10" to the host and "3" to everyone else.
        if (mIsHost) {
            countView.setText(mCurrentNum + "/" + mTotalNum);
        } else {
            countView.setText(String.valueOf(mCurrentNum));
        }
        View redTip = ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_series_redtip);
        // The red dot needs both the host view and showRed equal to 1; in every other case it is
        // removed with GONE.
        if (mIsHost && mShowRed == 1) {
            redTip.setVisibility(View.VISIBLE);
        } else {
            redTip.setVisibility(View.GONE);
        }
        // 绑定点击事件
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_title_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports event_A283 before the jump. The series page gets the id from
                // setIntervieweeId, the sid from JSON and the series name.
                Map<String, String> statParams = new HashMap<>();
                statParams.put("origin", mIsHost ? "1" : "0");
                RDM.stat("event_A283", statParams, ReaderApplication.getApplicationImp());

                JumpUtil.openKapaiSeries(getEvnetListener().getFromActivity(), mIntervieweeId, mSeriesId, mSeriesName, null);
                StatProxy.onClick(v);
            }
        });

        List<Integer> localCards = new ArrayList<>();
        if (mKapaiItems != null && mKapaiItems.size() > 0) {
            for (KapaiItem item : mKapaiItems) {
                localCards.add(item.getCardId());
            }
        }

        // Example: with two items, slots 0 and 1 show them and slots 2 and 3 are handed null. null
        // makes a slot INVISIBLE, which keeps its space in the row, unlike GONE.
        for (int i = 0; i < kapaiItemIds.length; i++) {
            ViewGroup itemGroup = (ViewGroup) ViewHolderUtils.findCachedView(getCardRootView(), kapaiItemIds[i]);
            if (i < mKapaiItems.size()) {
                fillKapaiItemView(itemGroup, mKapaiItems.get(i), i);
            } else {
                fillKapaiItemView(itemGroup, null, i);
            }
        }

    }

    /**
     * For a null item the slot is made INVISIBLE. Otherwise the image, name, frame, tag and stars
     * are set, a click listener is attached and the exposure event event_A284 is reported. Because
     * this runs on every attachView, the exposure event is sent once per shown item each time the
     * card is bound.
     */
    private void fillKapaiItemView(View v, final KapaiItem item, final int position) {
        if (item == null) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
            ImageView kapaiImg = (ImageView) ViewHolderUtils.findCachedView(v, R.id.kapai_img);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(item.getImg(), kapaiImg, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            TextView title = (TextView) ViewHolderUtils.findCachedView(v, R.id.kapai_name);
            title.setText(item.getTitle());
            ImageView kapaiFrame = (ImageView) ViewHolderUtils.findCachedView(v, R.id.kapai_frame);
            // The frame depends on rarity 0 to 3 and on ownership; owned cards use the _gained
            // drawable. Any other rarity leaves the frame image as it already was.
            switch (item.getRarity()) {
                case 0: // B
                    if (item.isOwn()) kapaiFrame.setImageResource(R.drawable.kapai_frame_rarity_b_small_gained);
                    else kapaiFrame.setImageResource(R.drawable.kapai_frame_rarity_b_small);
                    break;
                case 1: // A
                    if (item.isOwn()) kapaiFrame.setImageResource(R.drawable.kapai_frame_rarity_a_small_gained);
                    else kapaiFrame.setImageResource(R.drawable.kapai_frame_rarity_a_small);
                    break;
                case 2: // S
                    if (item.isOwn()) kapaiFrame.setImageResource(R.drawable.kapai_frame_rarity_s_small_gained);
                    else kapaiFrame.setImageResource(R.drawable.kapai_frame_rarity_s_small);
                    break;
                case 3: // SS
                    if (item.isOwn()) kapaiFrame.setImageResource(R.drawable.kapai_frame_rarity_ss_small_gained);
                    else kapaiFrame.setImageResource(R.drawable.kapai_frame_rarity_ss_small);
                    break;
                default:
                    break;
            }
            ImageView kapaiTag = (ImageView) ViewHolderUtils.findCachedView(v, R.id.kapai_tag);
            // Corner tags appear only in the host view. cornerSign 2 shows the upgrade tag, 1
            // shows the new tag, and any other value hides it.
            if (mIsHost) {
                if (item.getCornerSign() == 2) {
                    kapaiTag.setVisibility(View.VISIBLE);
                    kapaiTag.setImageResource(R.drawable.kapai_tag_upgrade);
                } else if (item.getCornerSign() == 1) {
                    kapaiTag.setVisibility(View.VISIBLE);
                    kapaiTag.setImageResource(R.drawable.kapai_tag_new);
                } else {
                    kapaiTag.setVisibility(View.GONE);
                }
            } else {
                kapaiTag.setVisibility(View.GONE);
            }

            KapaiRatingLayout ratingBar = (KapaiRatingLayout) ViewHolderUtils.findCachedView(v, R.id.kapai_ratingbar);
            // Stars are shown only for owned cards; for cards not owned the rating bar is removed
            // with GONE.
            if (item.isOwn()) {
                ratingBar.setStar(item.getStarLevel());
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.GONE);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the slot index 0 to 3. It is passed to the detail page together
                    // with the series ids and this item's image URL.
                    JumpUtil.openKapaiDetail(getEvnetListener().getFromActivity(), mIntervieweeId, item.getCardId(), position, mSeriesCids, item.getImg(), null);

                    Map<String, String> statParams = new HashMap<>();
                    statParams.put("origin", mIsHost ? "1" : "0");
                    statParams.put("cl", String.valueOf(item.getSid()));
                    statParams.put("card_id", String.valueOf(item.getCardId()));
                    // origin3 is the text "true" or "false" from String.valueOf on the boolean,
                    // not "1" or "0".
                    statParams.put("origin3", String.valueOf(item.isOwn()));
                    RDM.stat("event_A285", statParams, ReaderApplication.getApplicationImp());

                    StatProxy.onClick(v);
                }
            });

            // 曝光打点
            Map<String, String> statParams = new HashMap<>();
            // Uses the same parameters as the click event, so exposure and click reports can be
            // matched per card.
            statParams.put("origin", mIsHost ? "1" : "0");
            statParams.put("cl", String.valueOf(item.getSid()));
            statParams.put("card_id", String.valueOf(item.getCardId()));
            statParams.put("origin3", String.valueOf(item.isOwn()));
            RDM.stat("event_A284", statParams, ReaderApplication.getApplicationImp());
        }
    }

    public void setIntervieweeId(String intervieweeId) {
        this.mIntervieweeId = intervieweeId;
    }

    public boolean isHost() {
        return mIsHost;
    }

    public void setHost(boolean host) {
        this.mIsHost = host;
    }
}
