/*
 * Shows a titled card with a horizontally scrolling list of ads parsed from "adList", plus an
 * optional "look more" link from "moreUrl". parseData copies each parsed BenefitAdvModel into a
 * lightweight UnionItem. attachView sets up the title and the RecyclerView, creating the adapter
 * and layout manager only once per view and rebinding items only when the list changes.
 * UnionViewHolder rows set their margins, load the image and report an exposure on each bind. The
 * card-level click listener opens the item's URL and reports the click.
 */
package com.qq.reader.module.benefit.card;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.benefit.BenefitCardAdapter;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联合vip卡片，横向列表，有更多
 */

public class BenefitUnionVipCard extends BaseCard{

    protected String mTitle;
    protected String mMoreQUrl;

    /**
     * Filled only by parseData. The list object itself is stored as the RecyclerView tag, so a
     * later bind can tell whether the view already shows this list.
     */
    private List<UnionItem> mItemList = new ArrayList<>();
    public BenefitUnionVipCard(BaseNativePage baseNativePage, String s) {
        super(baseNativePage, s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.benefit_unionvip_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject)
            throws Exception {
        mTitle = jsonObject.optString("title");
        mMoreQUrl = jsonObject.optString("moreUrl");

        JSONArray adList = jsonObject.optJSONArray("adList");
        if(adList != null) {
            int length = adList.length();
            BenefitAdvModel item = null;
            UnionItem unionItem;
            for(int i=0;i<length;i++) {
                item = new BenefitAdvModel();
                // Ads that fail to parse are skipped. From each kept ad, only the image, title,
                // jump URL, ad id and type are copied.
                if(item.parse(adList.optJSONObject(i))) {
                    unionItem = new UnionItem();
                    unionItem.imageUrl = item.getImageUrl();
                    unionItem.title = item.getTitle();
                    unionItem.jumpUrl = item.getJumpUrl();
                    unionItem.aid = item.getAdId();
                    unionItem.type = item.getType();
                    mItemList.add(unionItem);
                }
            }
        }

        // Returns true only when at least one ad parsed.
        return mItemList.size() > 0;
    }

    @Override
    public void attachView() {
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.layout_card_title);

        cardTitle.setTitle(mTitle);

        // The "more" icon depends only on a non-empty moreUrl, not on the item count. A missing
        // key makes optString return an empty string, which hides it.
        if(!TextUtils.isEmpty(mMoreQUrl)) {
            cardTitle.setRightPartVisibility(View.VISIBLE);
            cardTitle.setRightIconLookMore();
            cardTitle.setRightIconClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    try {
                        URLCenter.excuteURL(BenefitUnionVipCard.this.getEvnetListener()
                                .getFromActivity(), mMoreQUrl);
                    } catch (Exception e) {
                        Logger.i("BenefitUnionVipCard",e.getMessage());
                    }

                    StatProxy.onClick(v);
                }
            });
        } else {
            cardTitle.setRightPartVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView) ViewHolderUtils
                .findCachedView(this.getCardRootView(), R.id.recyclerview);

        UnionAdapter adapter = (UnionAdapter) recyclerView.getAdapter();
        // The adapter, click listener, layout manager and animator setting are created only on
        // this RecyclerView's first bind, and later binds reuse them.
        if(adapter == null) {
            final UnionAdapter created = new UnionAdapter();
            created.setOnItemClickListener(new BenefitCardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes the list last passed to setItems.
                    UnionItem unionItem = (UnionItem) created.getItem(position);

                    try {
                        URLCenter.excuteURL(BenefitUnionVipCard.this.getEvnetListener()
                                .getFromActivity(), unionItem.getJumpUrl());

                        // Runs only if the jump returned without throwing, and reports the ad
                        // type, ad id and row position.
                        StatReporter.reportClicked("pn_welfare", null, String.valueOf(unionItem.type),
                            "jump",
                            "aid",String.valueOf(unionItem.aid),position,null);
                    } catch (Exception e) {
                        Logger.i("BenefitUnionVipCard",e.getMessage());
                    }
                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ((SimpleItemAnimator) recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);
            // Change animations were switched off just above, so notifyDataSetChanged redraws rows
            // without animating them.
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(created);
            adapter = created;
        }

        // The tag holds the list last given to the adapter. A reference comparison skips the
        // refresh when this same list is bound again and resets the items when the view now shows
        // a different list.
        Object cacheData = recyclerView.getTag();
        if(cacheData == null || cacheData != mItemList) {
            adapter.setItems(mItemList);
            adapter.notifyDataSetChanged();
            recyclerView.setTag(mItemList);
        }


    }

    private static class UnionViewHolder extends BenefitCardAdapter.CardViewHolder<UnionItem> {
        private ImageView imageView;
        private TextView titleView;

        public UnionViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.union_img);
            titleView = (TextView) itemView.findViewById(R.id.union_title);
        }

        @Override
        public void bindData(UnionItem item, int position, boolean lastOne) {

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView
                    .getLayoutParams();

            // Holders are recycled, so the left margin is set on every bind: 0 for the first row
            // and 12dp for later rows. Top, right and bottom margins are kept.
            if(position == 0) {
                layoutParams.setMargins(0,layoutParams.topMargin,
                        layoutParams.rightMargin,layoutParams.bottomMargin);
            } else {
                layoutParams.setMargins(DisplayUtils.dp2px(12.0F),layoutParams.topMargin,
                        layoutParams.rightMargin,layoutParams.bottomMargin);
            }

            itemView.setLayoutParams(layoutParams);

            ImageLoader.getInstance(itemView.getContext()).displayImage(item.imageUrl, imageView);
            titleView.setText(item.title);

            //上报曝光
            StatReporter.reportShown("pn_welfare", null, String.valueOf(item.type),
                "jump","aid",String.valueOf(item.aid),position,null);
        }
    }

    /**
     * A plain holder for the fields the row and the click report need. It has no setters and
     * parseData assigns its fields directly.
     */
    private static class UnionItem extends BenefitCardAdapter.Item {
        private String imageUrl;
        private String title;
        private String jumpUrl;
        private int aid;            //广告id
        private int type;

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

    private static class UnionAdapter extends BenefitCardAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // Delegates to createHolder, so every view type gets the same row layout.
            return createHolder(parent, viewType);
        }

        public CardViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the row RecyclerView layout
            // params, which bindData casts and adjusts.
            return new UnionViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.benefit_unionvip_item_layout, parent, false));
        }
    }
}
