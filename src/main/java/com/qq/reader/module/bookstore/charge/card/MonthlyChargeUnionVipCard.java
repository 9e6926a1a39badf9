/*
 * Shows a horizontally scrolling row of promo tiles inside a titled card. parseData reads the
 * "unionVipAds" array into UnionVipBean objects and refills the shared mVipUnionBeans list in
 * place. attachView binds that same list to a RecyclerView through UnionAdapter; the adapter is
 * created on the first attach, and later attaches only push the list again. Each bound tile loads
 * its image and title and reports an exposure stat. A tap on the tile or on its button jumps to
 * the bean's value and reports a click stat that tells the two apart.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyChargeUnionVipCard extends ChargeBaseCard {
    /**
     * Created on the first attachView and reused afterwards, so later attaches only refresh the
     * data instead of swapping adapters.
     */
    private UnionAdapter mAdapter;

    public MonthlyChargeUnionVipCard(BaseNativePage baseFrameworkPage, String pageName) {
        super(baseFrameworkPage, pageName);
    }

    @Override public int getResLayoutId() {
        return R.layout.charge_vip_union;
    }

    /**
     * beans is read at bind time, so changes to the shared list show up after a notify. The
     * margins and radius are converted to pixels once, when the adapter is built.
     */
    private class UnionAdapter extends RecyclerView.Adapter<UnionViewHolder> {
        List<UnionVipBean> beans;
        Context context;

        /**
         * Spacing is 16dp at the outer edges of the row and 12dp between tiles; the radius rounds
         * only the image's top corners.
         */
        int gapMargin = DisplayUtils.dip2px(12.0F);
        int edgeMargin = DisplayUtils.dip2px(16.0F);
        int cornerRadius = DisplayUtils.dip2px(8.0F);

        public UnionAdapter(Context context, List<UnionVipBean> beans) {
            this.context = context;
            this.beans = beans;
        }

        /**
         * A null list is ignored and the previous one stays. Any non-null list, even the same
         * instance, triggers a full rebind.
         */
        public void setBeans(List<UnionVipBean> beans) {
            if (beans != null) {
                this.beans = beans;
                notifyDataSetChanged();
            }
        }

        @Override
        public UnionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public UnionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view =
                LayoutInflater.from(context)
                    .inflate(R.layout.monthly_union_item_layout, parent, false);
            return new UnionViewHolder(view);
        }

        @Override public void onBindViewHolder(UnionViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * Holders are recycled across positions, so every bind attaches a fresh listener to both
         * views; each listener captures the bean for this position.
         */
        public void bindHolder(final UnionViewHolder holder, final int position) {
            applyMargins(holder.itemView, position);
            final UnionVipBean bean = beans.get(position);
            holder.imageView.setRadius(cornerRadius, cornerRadius, 0, 0);
            ImageLoader.getInstance(context)
                .displayImage(bean.imageUrl, holder.imageView, ImageOptionsProvider.getInstance()
                    .getImageLoadingOptions());
            holder.titleView.setText(bean.title);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    JumpUtil.jump(getEvnetListener().getFromActivity(), bean.value, null);
                    // One listener serves both views. Comparing v separates button taps (event_G9)
                    // from tile taps (event_G11), and the jump runs first in either case.
                    if (v == holder.buttonView) {
                        RDM.stat("event_G9", getStatMap(bean),
                            ReaderApplication.getApplicationImp());
                    } else if (v == holder.itemView) {
                        RDM.stat("event_G11", getStatMap(bean),
                            ReaderApplication.getApplicationImp());
                    }
                    StatProxy.onClick(v);
                }
            };
            holder.buttonView.setOnClickListener(listener);
            holder.itemView.setOnClickListener(listener);

            // The exposure stat fires on every bind, so a tile scrolled back into view is reported
            // again.
            RDM.stat("event_G10", getStatMap(bean),
                ReaderApplication.getApplicationImp());
        }

        @Override public int getItemCount() {
            // Returns 0 when the constructor was given a null list.
            return beans == null ? 0 : beans.size();
        }

        /**
         * Example with three tiles: position 0 gets left 16dp and right 12dp, position 1 gets 0
         * and 12dp, and position 2 gets 0 and 16dp. With a single tile the first branch matches,
         * so it gets 16dp left and 12dp right.
         */
        private void applyMargins(View itemView, int position) {
            // The cast holds because the item was inflated against the RecyclerView parent, whose
            // layout params extend MarginLayoutParams.
            final ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            if (position == 0) {
                lp.leftMargin = edgeMargin;
                lp.rightMargin = gapMargin;
            } else if (position == beans.size() - 1) {
                lp.leftMargin = 0;
                lp.rightMargin = edgeMargin;
            } else {
                lp.leftMargin = 0;
                lp.rightMargin = gapMargin;
            }
            // Setting the params back requests a layout pass, so the new margins take effect on
            // recycled views.
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Looks up the three child views once per inflated item, so binding does not search the view
     * tree.
     */
    public static class UnionViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView imageView;

        private TextView buttonView;

        private TextView titleView;

        public UnionViewHolder(View itemView) {
            super(itemView);
            imageView = (RoundImageView) itemView.findViewById(R.id.union_img);
            titleView = (TextView) itemView.findViewById(R.id.union_title);
            buttonView = (TextView) itemView.findViewById(R.id.union_btn);
        }
    }

    /**
     * Null entries are skipped. Only a non-empty result replaces the stored beans, so a missing or
     * empty array keeps the previous list and returns false.
     */
    @Override protected boolean parseData(JSONObject jsonObject) throws Exception {
        JSONArray array = jsonObject.optJSONArray("unionVipAds");
        boolean result = false;
        if (array != null && array.length() != 0) {
            List<UnionVipBean> beans = new ArrayList<UnionVipBean>();
            for (int i = 0; i < array.length(); i++) {
                UnionVipBean bean = new UnionVipBean();
                if (bean.fillFromJson(array.optJSONObject(i))) {
                    beans.add(bean);
                }
            }
            if (!beans.isEmpty()) {
                // Clearing and refilling the same instance keeps the adapter's reference to it
                // valid; the adapter needs no new list.
                mVipUnionBeans.clear();
                mVipUnionBeans.addAll(beans);
                result = true;
            }
        }

        return result;
    }

    @Override public void attachView() {
        RecyclerView unionList = (RecyclerView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.union_list);
        // A new horizontal layout manager is set on every attach.
        unionList.setLayoutManager(new LinearLayoutManager(getEvnetListener().getFromActivity(),
            LinearLayoutManager.HORIZONTAL, false));

        if (mAdapter == null) {
            mAdapter = new UnionAdapter(getEvnetListener().getFromActivity(), mVipUnionBeans);
            unionList.setAdapter(mAdapter);
        } else {
            mAdapter.setBeans(mVipUnionBeans);
        }
        initTitle();
    }

    /**
     * Sets a fixed title and hides the title's right-hand part.
     */
    protected void initTitle() {
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        cardTitle.setTitle("联合会员");
        cardTitle.setRightPartVisibility(View.GONE);
    }

    /**
     * Shared by parseData and the adapter. Its writes replace the backing array instead of
     * changing it in place.
     */
    private List<UnionVipBean> mVipUnionBeans = new CopyOnWriteArrayList<UnionVipBean>();

    public class UnionVipBean {
        private String imageUrl; // 图片地址

        private String intro; // 简介

        private String adId;

        private String type;

        private String title;

        private String value; //跳转地址

        /**
         * Accepts any non-null object. Keys that are missing become empty strings through
         * optString, so a bean may have a blank image URL, title or jump value.
         */
        boolean fillFromJson(JSONObject json) {
            if (json == null) {
                return false;
            }
            imageUrl = json.optString("imageUrl");
            intro = json.optString("intro");
            adId = json.optString("id");
            type = json.optString("type");
            title = json.optString("title");
            value = json.optString("value");

            return true;
        }
    }

    /**
     * "cl" carries the bean's type and "ad_id" its id; a null bean yields a null map.
     */
    private Map<String, String> getStatMap(UnionVipBean bean) {
        Map<String, String> dataMap = null;
        if (null != bean) {
            dataMap = new HashMap<String, String>();
            dataMap.put("cl", bean.type);
            dataMap.put("ad_id", bean.adId);
        }
        return dataMap;
    }
}
