/*
 * Builds a grid of up to six entrance tiles from a "topList" JSON array and keeps their red-dot
 * badges and analytics in step. parseData turns each array element into a FindPageEntranceItem and
 * adds it to the card's item list. attachView, which refresh also calls once the root view exists,
 * lays out one or two rows, hides surplus dividers and hands each slot to bindZoneView.
 * bindZoneView loads the tile image, picks the alternate icon while RedDotManager still reports a
 * visible red dot for the item's ad id, and wires the click handler. doStats is shared by binding,
 * which sends exposure events, and clicking, which sends click events.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.model.FindPageEntranceItem;
import com.qq.reader.module.findpage.storage.FindPageCodes;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindPageEntranceCard extends FindPageBaseCard {
    private static final String TAG = FindPageEntranceCard.class.getSimpleName();
    /**
     * Collects, in item order, the ad id of every parsed item whose ad id is non-empty.
     */
    private List<String> mRedAdvList = new ArrayList<String>(); //有提示的广告栏目数据列表
    /**
     * Set once from the constructor; parseData reads it to tell a network-loaded parse from one
     * served from cache.
     */
    private boolean mIsNetWorkData = true; //当前是不是走的网路数据流程（区分带加载和走缓存）

    //发现页入口
    public FindPageEntranceCard(BaseNativePage baseNativePage, String cardId, boolean isNetWorkData) {
        super(baseNativePage, cardId);
        mIsNetWorkData = isNetWorkData;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_entrance_layout;
    }

    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // When "topList" is absent or not an array, optJSONArray gives null and the length() call
        // below throws, so the exception leaves parseData instead of a false return.
        JSONArray jsonArray = json.optJSONArray("topList");
        MonitorLog.d(TAG, "topList=" + jsonArray);
        // Each element becomes an item in array order, which is the order attachView later assigns
        // to slots; items with an empty ad id still join the list and only skip the ad id
        // collection.
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            FindPageEntranceItem entranceItem = new FindPageEntranceItem();
            entranceItem.parseData(jsonArray.optJSONObject(i));
            if (!TextUtils.isEmpty(entranceItem.getAdId())) {
                mRedAdvList.add(entranceItem.getAdId());
            }
            addItem(entranceItem);
        }
        if (mIsNetWorkData) {
        }
        // True when the array has at least one element, so an empty "topList" makes the card
        // report no data.
        return jsonArray.length() > 0;
    }


    @Override
    public void attachView() {
        MonitorLog.d("FindPageEntranceItem", "attachView");
        // Slots are gathered in display order: the three first-row views always, then the three
        // second-row views only when there are more than three items, so a slot's index equals its
        // item's index.
        List<View> itemViews = new ArrayList<View>();
        itemViews.add(ViewHolderUtils.findCachedView(getCardRootView(), R.id.find_homepage_head_item_0));
        itemViews.add(ViewHolderUtils.findCachedView(getCardRootView(), R.id.find_homepage_head_item_1));
        itemViews.add(ViewHolderUtils.findCachedView(getCardRootView(), R.id.find_homepage_head_item_2));

        View headerView2 = ViewHolderUtils.findCachedView(getCardRootView(), R.id.findpage_header_view2);
        // Worked example: with 5 items there are six slots, items 0 to 4 fill the first five, and
        // slot 5 is bound with null and turns invisible; divider_3 is hidden so no divider trails
        // the last tile. With 4 items both divider_2 and divider_3 go. With 6 or more items no
        // divider is hidden, and any item past the sixth is not shown.
        if (getItemList().size() > 3) {
            headerView2.setVisibility(View.VISIBLE);
            itemViews.add(ViewHolderUtils.findCachedView(getCardRootView(), R.id.find_homepage_head_item_4));
            itemViews.add(ViewHolderUtils.findCachedView(getCardRootView(), R.id.find_homepage_head_item_5));
            itemViews.add(ViewHolderUtils.findCachedView(getCardRootView(), R.id.find_homepage_head_item_6));
            if (getItemList().size() == 4) {
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_2).setVisibility(View.GONE);
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_3).setVisibility(View.GONE);
            } else if (getItemList().size() == 5) {
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_3).setVisibility(View.GONE);
            }
        } else {
            // Three or fewer items use only the first row: 1 item hides divider_0 and divider_1, 2
            // items hide divider_1, and 3 items keep both.
            headerView2.setVisibility(View.GONE);
            if (getItemList().size() == 1) {
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_0).setVisibility(View.GONE);
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_1).setVisibility(View.GONE);
            } else if (getItemList().size() == 2) {
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_1).setVisibility(View.GONE);
            }
        }
        // Slots past the item count get null, so bindZoneView makes them INVISIBLE, which keeps
        // their space in the row instead of collapsing it.
        for (int i = 0, count = itemViews.size(); i < count; i++) {
            if (i >= getItemList().size()) {
                bindZoneView(itemViews.get(i), null);
            } else {
                bindZoneView(itemViews.get(i), (FindPageEntranceItem) getItemList().get(i));
            }
        }

    }

    /**
     * A missing view is skipped and a null item hides the tile but keeps its place. Otherwise an
     * exposure stat is sent on every bind, so each refresh counts the tiles again.
     */
    private void bindZoneView(View zoneView, final FindPageEntranceItem item) {
        if (zoneView == null) {
            return;
        }
        if (item == null) {
            zoneView.setVisibility(View.INVISIBLE);
            return;
        }
        zoneView.setVisibility(View.VISIBLE);
        doStats(item.getId(), true);
        final ImageView iconImageView = (ImageView) zoneView.findViewById(R.id.find_homepage_item_icon);
        // The normal image is requested first for every bound item; later branches may request a
        // different URL for the same ImageView. Load failures are only logged and do not stop the
        // binding.
        try {
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(item.getImageUrl(), iconImageView, ImageOptionsProvider.getInstance()
                            .getImageLoadingOptions());
        } catch (Exception e) {
            Logger.e("FindPageEntranceItem", e.getMessage());
        }
        final View redTip = zoneView.findViewById(R.id.find_homepage_item_redtip);
        // Only a null ad id skips the red-dot lookup; an empty ad id is still passed to
        // RedDotManager.
        if (item.getAdId() == null) {
            redTip.setVisibility(View.GONE);
            try {
                ImageLoader.getInstance(getEvnetListener().getFromActivity())
                        .displayImage(item.getImageUrl(), iconImageView, ImageOptionsProvider.getInstance()
                                .getImageLoadingOptions());
            } catch (Exception e) {
                Logger.e("FindPageEntranceItem", e.getMessage());
            }
        } else {
            // The badge and the getIcon() image are shown only while RedDotManager reports a
            // visible red dot for this ad id. Without an alternate icon, the normal image is used
            // even when the badge shows.
            RedDot mRedDot = RedDotManager.getInstance().getVisibleItem(item.getAdId());
            MonitorLog.d("FindPageEntranceItem", "mRedDot=" + mRedDot + "redid=" + item.getAdId());
            if (mRedDot != null) {
                MonitorLog.d("FindPageEntranceItem", "未点击item.getExtInfoExist()=" + item.getEnabled());
                redTip.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getIcon())) {
                    try {
                        ImageLoader.getInstance(getEvnetListener().getFromActivity())
                                .displayImage(item.getIcon(), iconImageView, ImageOptionsProvider.getInstance()
                                        .getImageLoadingOptions());
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceItem", e.getMessage());
                    }
                } else {
                    try {
                        ImageLoader.getInstance(getEvnetListener().getFromActivity())
                                .displayImage(item.getImageUrl(), iconImageView, ImageOptionsProvider.getInstance()
                                        .getImageLoadingOptions());
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceItem", e.getMessage());
                    }
                }
            } else {
                redTip.setVisibility(View.GONE);
                try {
                    ImageLoader.getInstance(getEvnetListener().getFromActivity())
                            .displayImage(item.getImageUrl(), iconImageView, ImageOptionsProvider.getInstance()
                                    .getImageLoadingOptions());
                } catch (Exception e) {
                    Logger.e("FindPageEntranceItem", e.getMessage());
                }
            }
        }
        // Opens the item's URL and sends the click stat only if opening did not throw. Then, for
        // items carrying redDotItem, it marks the still-visible red dot as clicked, stores it
        // through markRedDot and hides the badge.
        zoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.getUrl(), null);
                    doStats(item.getId(), false);
                } catch (Exception e) {
                    Logger.e("FindPageEntranceItem", e.getMessage());
                }
                if (item.redDotItem != null) {
                    RedDot mRedDot = RedDotManager.getInstance().getVisibleItem(item.getAdId());
                    if (mRedDot != null) {//已点击后标记红点并隐藏
                        mRedDot.setClicked(true);
                        RedDotManager.getInstance().markRedDot(mRedDot);
                        redTip.setVisibility(View.GONE);
                        MonitorLog.d("FindPageEntranceItem", "已点击item.getExtInfoExist()=");
                    }
                }
                // Runs whether or not a red dot was cleared, so the tile shows getImageUrl() again
                // after any click and any alternate red-dot icon is replaced.
                try {
                    ImageLoader.getInstance(getEvnetListener().getFromActivity())
                            .displayImage(item.getImageUrl(), iconImageView, ImageOptionsProvider.getInstance()
                                    .getImageLoadingOptions());
                } catch (Exception e) {
                    Logger.e("FindPageEntranceItem", e.getMessage());
                }
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public void refresh() {
        //更新布局
        if (getCardRootView() != null) {
            attachView();
        }
    }


    /**
     * Maps a tile id to an exposure event when isExposure is true and to a click event otherwise.
     * Ids matching none of the FindPageCodes constants send nothing, and neither do the pageCodeF
     * and pageCodeG branches.
     */
    private void doStats(long id, boolean isExposure) {
        if (id == FindPageCodes.pageCodeA) {
            RDM.stat(isExposure?"event_B380":"event_F105", null, ReaderApplication.getApplicationImp());
        } else if (id == FindPageCodes.pageCodeB) {
            RDM.stat(isExposure?"event_B381":"event_C102", null, ReaderApplication.getApplicationImp());
        } else if (id == FindPageCodes.pageCodeC) {
            RDM.stat(isExposure?"event_B382":"event_D209", null, ReaderApplication.getApplicationImp());
        } else if (id == FindPageCodes.pageCodeD) {
            RDM.stat(isExposure?"event_B388":"event_C85", null, ReaderApplication.getApplicationImp());
        } else if (id == FindPageCodes.pageCodeE) {
            RDM.stat(isExposure?"event_B384":"event_C145", null, ReaderApplication.getApplicationImp());
        } else if (id == FindPageCodes.pageCodeF) {
        } else if (id == FindPageCodes.pageCodeG) {
        } else if (id == FindPageCodes.pageCodeH) {
            RDM.stat(isExposure?"event_B406":"event_C301", null, ReaderApplication.getApplicationImp());
        }
    }
}
