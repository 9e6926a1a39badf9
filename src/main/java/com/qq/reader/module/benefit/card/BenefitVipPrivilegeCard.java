/*
 * Shows a titled card with a horizontally scrolling list of privilege items, each with an image,
 * title and intro, parsed from "adList". parseData copies each parsed BenefitAdvModel into a
 * PrivilegeItem. attachView then hides the title's right part, sets up the RecyclerView once and
 * refreshes its adapter only when a different list object is bound. Clicking a row opens its jump
 * URL, and nothing here reports statistics.
 */
package com.qq.reader.module.benefit.card;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.benefit.BenefitCardAdapter;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VIP特权卡片，横向列表
 */

public class BenefitVipPrivilegeCard extends BaseCard{
    protected String mTitle;

    private List<PrivilegeItem> mItemList = new ArrayList<>();

    public BenefitVipPrivilegeCard(BaseNativePage baseNativePage, String s) {
        super(baseNativePage, s);
    }

    @Override
    public int getResLayoutId() {
        // Uses the same page layout as BenefitUnionVipCard, while PrivilegeAdapter inflates its
        // own row layout.
        return R.layout.benefit_unionvip_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject)
            throws Exception {
        mTitle = jsonObject.optString("title");

        JSONArray adList = jsonObject.optJSONArray("adList");
        if(adList != null) {
            int length = adList.length();
            BenefitAdvModel item = null;
            PrivilegeItem privilegeItem;
            for(int i=0;i<length;i++) {
                item = new BenefitAdvModel();
                // Ads that fail to parse are skipped. Each kept ad supplies its image, title,
                // intro and jump URL.
                if(item.parse(adList.optJSONObject(i))) {
                    privilegeItem = new PrivilegeItem();
                    privilegeItem.imageUrl = item.getImageUrl();
                    privilegeItem.title = item.getTitle();
                    privilegeItem.intro = item.getIntro();
                    privilegeItem.jumpUrl = item.getJumpUrl();
                    mItemList.add(privilegeItem);
                }
            }
        }

        // Returns true only when at least one item parsed.
        return mItemList.size() > 0;
    }

    @Override
    public void attachView() {
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.layout_card_title);

        cardTitle.setTitle(mTitle);
        // This card never offers a "more" link, whatever the JSON holds.
        cardTitle.setRightPartVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) ViewHolderUtils
                .findCachedView(this.getCardRootView(), R.id.recyclerview);

        PrivilegeAdapter adapter = (PrivilegeAdapter) recyclerView.getAdapter();
        // The adapter, click listener and layout manager are created only on this RecyclerView's
        // first bind, and later binds reuse them.
        if(adapter == null) {
            final PrivilegeAdapter created = new PrivilegeAdapter();
            created.setOnItemClickListener(new BenefitCardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes the list last passed to setItems. A failed jump is only
                    // logged.
                    PrivilegeItem item = (PrivilegeItem) created.getItem(position);

                    try {
                        URLCenter.excuteURL(BenefitVipPrivilegeCard.this.getEvnetListener()
                                .getFromActivity(), item.getJumpUrl());
                    } catch (Exception e) {
                        Logger.i("BenefitVipPrivilegeCard",e.getMessage());
                    }
                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView
                    .getContext());
            // The horizontal layout gives the side-scrolling row, and change animations are turned
            // off so refreshes redraw without animating.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ((SimpleItemAnimator) recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(created);
            adapter = created;
        }

        Object cacheData = recyclerView.getTag();
        // The tag remembers which list the adapter holds. setItems and notifyDataSetChanged run
        // only when a different list object is bound, so rebinding the same card skips them.
        if(cacheData == null || cacheData != mItemList) {
            adapter.setItems(mItemList);
            adapter.notifyDataSetChanged();
            recyclerView.setTag(mItemList);
        }
    }

    private static class PrivilegeViewHolder extends BenefitCardAdapter.CardViewHolder<PrivilegeItem> {
        private ImageView imageView;
        private TextView titleView;
        private TextView introView;

        public PrivilegeViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.union_img);
            titleView = (TextView) itemView.findViewById(R.id.union_title);
            introView = (TextView) itemView.findViewById(R.id.union_intro);
        }

        @Override
        public void bindData(PrivilegeItem item, int position, boolean lastOne) {

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView
                    .getLayoutParams();

            // Recycled holders get their left margin reset on each bind: 0 for the first row and
            // 12dp for every later row. The other margins are kept.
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
            introView.setText(item.intro);
        }
    }

    /**
     * parseData fills its fields directly, and the holder and the click listener read them.
     */
    private static class PrivilegeItem extends BenefitCardAdapter.Item {
        private String imageUrl;
        private String title;
        private String intro;
        private String jumpUrl;

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

    private static class PrivilegeAdapter extends BenefitCardAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Inflating with the parent but without attaching gives the row RecyclerView layout
         * params, which bindData casts and adjusts.
         */
        public CardViewHolder createHolder(ViewGroup parent, int viewType) {
            return new PrivilegeViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.benefit_privilege_item_layout, parent, false));
        }
    }
}
