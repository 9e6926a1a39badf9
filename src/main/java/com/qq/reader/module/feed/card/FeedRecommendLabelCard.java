/*
 * Shows a titled card holding a horizontal strip of recommended labels, built from a JSON block.
 * parseData fills the title and label list from "title" and "data", and takes the card's column id
 * from the first label's origin. attachView then binds that list into a RecyclerView with a
 * spacing decoration and a new adapter, reports exposure and sets the divider. The adapter copies
 * the list when it is built, so parseData has to run before attachView for new data to appear. A
 * tap on a label opens that label's page and sends a click stat.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.recommend.page.RecommendPage;
import com.qq.reader.module.feed.widget.FeedRecommendLabelView;
import com.qq.reader.module.feed.widget.FeedRecommendLabelView.LabelData;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendLabelCard extends FeedBaseCard {
    /**
     * Header text, from "title". optString yields an empty string when the key is absent, so the
     * header is then blank rather than null.
     */
    private String mTitle;
    /**
     * Written by parseData and read by attachView and cardExposure. Each parse clears it first, so
     * parsing again replaces the labels instead of appending to them.
     */
    private ArrayList<LabelData> mRecommendLabelDataList = new ArrayList<LabelData>();
    private SpaceItemDecoration spaceItemDecoration;
    private LinearLayoutManager layoutManager;
    private LabelAdapter mFeedRecommendLabelAdapter;
    /**
     * Found in attachView. handleDivider reads it, so handleDivider must run after that lookup.
     */
    private View divider;

    public FeedRecommendLabelCard(BaseNativePage page, String evnetStatName) {
        super(page, evnetStatName);
        this.mDataState = 1001;
    }

    @Override
    public void attachView() {
        UnifyCardTitle cardtitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        cardtitle.setVisibility(View.VISIBLE);
        cardtitle.setStyle(0);
        cardtitle.setTitle(mTitle);
        cardtitle.setRightPartVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.rv_recommend_label);
        recyclerView.setLayoutManager(new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Removes the decoration at index 0 before adding a new one. When this card adds the only
        // decoration, repeated attaches to a recycled view keep a single 16dp gap instead of
        // stacking them.
        if (recyclerView.getItemDecorationCount() > 0 && recyclerView.getItemDecorationAt(0) != null) {
            recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
        }
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dip2px(16.0F), LinearLayoutManager.HORIZONTAL));
        // The adapter gets a snapshot of the current labels. Later changes to the card's list
        // reach the screen only through a new attachView.
        LabelAdapter labelAdapter = new LabelAdapter(getEvnetListener().getFromActivity(), mRecommendLabelDataList);
        recyclerView.setAdapter(labelAdapter);
        labelAdapter.notifyDataSetChanged();
        // Exposure is reported on every attach, not once per parse.
        cardExposure();
        divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.qr_card_common_divider);
        handleDivider();
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        ChildCountReporter.report(jsonObject.toString());
        mTitle = jsonObject.optString("title");
        if (mRecommendLabelDataList != null) {
            mRecommendLabelDataList.clear();
        }
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        // Array elements that are not JSON objects give a null from optJSONObject, so
        // parseLabelData returns null and they are skipped.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                LabelData labelData = parseLabelData(jsonArray.optJSONObject(i));
                if (labelData != null) {
                    mRecommendLabelDataList.add(labelData);
                }
            }
        }
        // With no labels, mCardStatInfo and the column id keep whatever earlier values they had.
        // The method still returns true, so an empty card is accepted.
        if (mRecommendLabelDataList.size() > 0) {
            String columnId = mRecommendLabelDataList.get(0).getOrigin();
            mCardStatInfo = new ClassStatInfo(columnId);
            setColumnId(columnId);
        }
        return true;
    }

    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        super.analysisStatData(jsonObject);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_recommend_label;
    }

    /**
     * Returns null only for a null object. Otherwise item id and stat params always come from the
     * top level. Name, intro, origin and book ids are read only when "ext_info" exists, and
     * missing strings become empty. Empty bids are dropped, and covers are set only if at least
     * one bid remains: a booklist of [{"bid":"12"},{"bid":""}] gives ["12"].
     */
    private LabelData parseLabelData(JSONObject jsonObject) {
        LabelData labelData = null;
        if (jsonObject != null) {
            labelData = new LabelData(null, null);
            String itemId = jsonObject.optString("item_id");
            labelData.setItemId(itemId);
            JSONObject statParams = jsonObject.optJSONObject("stat_params");
            if (statParams != null) {
                labelData.setStatParams(statParams.toString());
            }
            JSONObject extInfo = jsonObject.optJSONObject("ext_info");
            if (extInfo != null) {
                labelData.setName(extInfo.optString("tagname"));
                labelData.setIntro(extInfo.optString("tagreader"));
                labelData.setOrigin(extInfo.optString("origin"));
                JSONArray jsonArray = extInfo.optJSONArray("booklist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<String> bookList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject book = jsonArray.optJSONObject(i);
                        String bid = book.optString("bid");
                        if (!TextUtils.isEmpty(bid)) {
                            bookList.add(bid);
                        }
                    }
                    if (bookList.size() > 0) {
                        labelData.setBookCovers2(bookList);
                    }
                }
            }
        }
        return labelData;
    }

    /**
     * 上报点击埋点
     */
    private void rdmClick(String statParams) {
        // Sends nothing when statParams is null or empty. The "dis" field carries the current time
        // in milliseconds as a decimal string.
        if (!TextUtils.isEmpty(statParams)) {
            HashMap<String, String> exStat = new HashMap<>();
            exStat.put("pn", "pn_featured_feed");
            exStat.put("pdid", "pn_featured_feed");
            exStat.put("dis",System.currentTimeMillis()+"");
            exStat.put("stat_params", statParams);
            RDM.stat("event_feed_click", exStat, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * 上报曝光埋点
     */
    private void rdmShow(String statParams) {
        // Same fields as rdmClick; only the event name differs.
        if (!TextUtils.isEmpty(statParams)) {
            HashMap<String, String> exStat = new HashMap<>();
            exStat.put("pn", "pn_featured_feed");
            exStat.put("pdid", "pn_featured_feed");
            exStat.put("dis",System.currentTimeMillis()+"");
            exStat.put("stat_params", statParams);
            RDM.stat("event_feed_exposure", exStat, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Adds a fixed gap after every item except the last, on the side set by orientation. With
     * three horizontal items, positions 0 and 1 get the gap as a right offset and position 2 gets
     * none. Any orientation other than HORIZONTAL or VERTICAL adds no offset.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;
        private final int orientation;//HORIZONTAL 0 横向  LinearLayoutManager.HORIZONTAL

        public SpaceItemDecoration(int space,int orientation) {
            this.space = space;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            switch (orientation) {
                case LinearLayoutManager.HORIZONTAL:
                    // Compares the adapter position against the last index, so the trailing edge
                    // of the strip has no extra space.
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.right = space;
                    }
                    break;
                case LinearLayoutManager.VERTICAL:
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = space;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the divider when the card sits at position 1 and shows it at any other position.
     */
    public void handleDivider(){
        if (getPosition() == 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cardExposure() {
        try {
            // Any exception here, including a bind page that is not a RecommendPage, is caught and
            // printed, so exposure is skipped without stopping the caller.
            RecommendPage bindPage = (RecommendPage) getBindPage();
            // Reports only while the page has more data. It sends one exposure stat per label,
            // then one column exposure.
            if (bindPage != null && bindPage.getHasMore()) {
                if (mRecommendLabelDataList.size() > 0) {
                    for (int i = 0; i < mRecommendLabelDataList.size(); i++) {
                        rdmShow(mRecommendLabelDataList.get(i).getStatParams());
                    }
                }
                statColumnExposure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

        /**
         * The adapter's own copy of the labels, taken in the constructor.
         */
        private ArrayList<LabelData> labels;
        private Context context;

        public LabelAdapter(Context context, List<LabelData> labels) {
            this.context = context;
            this.labels = new ArrayList<>();
            this.labels.addAll(labels);
        }

        @Override
        public LabelAdapter.LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder wraps a new FeedRecommendLabelView built with the adapter's context.
            // viewType is not used.
            return new  LabelViewHolder(new FeedRecommendLabelView(context));
        }

        @Override
        public void onBindViewHolder(LabelAdapter.LabelViewHolder holder, int position) {
             final LabelData label = labels.get(position);
             if (label == null) {
                 return;
             }
            View labelViewItem = holder.itemView;
             if (labelViewItem != null) {
                 // Data is bound only to FeedRecommendLabelView items, but the click listener is
                 // set on any item view.
                 if (labelViewItem instanceof FeedRecommendLabelView) {
                     ((FeedRecommendLabelView) labelViewItem).setViewData(label);
                 }
                labelViewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the label page using the captured label's item id and name, then
                        // sends the RDM click stat and the StatProxy click, in that order.
                        JumpUtil.jumpToLabel(getEvnetListener().getFromActivity(), label.getItemId(), label.getName(), null);
                        rdmClick(label.getStatParams());
                        StatProxy.onClick(v);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        class LabelViewHolder extends RecyclerView.ViewHolder {

            public LabelViewHolder(FeedRecommendLabelView itemView) {
                super(itemView);
            }
        }
    }
}
