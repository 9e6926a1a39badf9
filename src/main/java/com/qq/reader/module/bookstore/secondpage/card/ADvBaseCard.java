/*
 * Base for ad cards on second pages. It turns each object of a JSON "list" array into an image
 * item, registers it with the card and keeps its ad model in itemModels for subclasses to bind. It
 * also reads the card's stat position from the data and offers an ad-exposure helper keyed by ad
 * id. AdItemModel carries an ad's id, url, title, name, click type and an optional URL builder,
 * and adds the click type to its stat parameters.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.item.ImageItem2;
import com.qq.reader.statistics.param.ParamMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ADvBaseCard extends SecondPageBaseCard {

    /**
     * Only appended to here, in the order of the JSON list, so index i matches the i-th parsed
     * item.
     */
    protected List<AdItemModel> itemModels = new ArrayList<AdItemModel>();

    public ADvBaseCard(BaseNativePage nativePage, String type) {
        super(nativePage, type);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        boolean hasAvailableChild = false;
        JSONArray jSONArray = jSONObject.optJSONArray("list");
        // A missing list counts as zero entries, so the card reports no data.
        int count = jSONArray == null?0:jSONArray.length();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // getJSONObject throws on a non-object entry, and the exception leaves parseData
                // with the earlier entries already added.
                JSONObject childObject = jSONArray.getJSONObject(i);
                CardItem item = new ImageItem2();
                item.parseData(childObject);
                addItem(item);
                // The cast holds because the item was created as ImageItem2 two lines above.
                itemModels.add(((ImageItem2) item).getItemModel());
            }
            hasAvailableChild = true;
        }

        return hasAvailableChild;

    }



    static public class AdItemModel extends StatCard {
        private long adId;
        private String url;
        private String title;
        private String name;

        /**
         * Written to stats as "cl"; it stays 0 unless set.
         */
        private int clickType = 0;
        NativeUrlBuilder listener = null;

        public AdItemModel(String name, String type) {
            super(name, type);
        }

        public long getAdId() {
            return adId;
        }

        public void setAdId(long adId) {
            this.adId = adId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setListener(NativeUrlBuilder listener) {
            this.listener = listener;
        }

        /**
         * 针对没有url，需要目标页面构造url链接的情况
         *
         * @param listener
         * @return
         */
        public boolean handleClick(EventListener listener) {
            boolean handled = false;
            // Returns true only when a builder was set, and then hands the caller's event listener
            // to it. With no builder the click is not handled.
            if (this.listener != null) {
                handled = true;
                this.listener.doAction(listener);
            }
            return handled;
        }

        public int getClickType() {
            return clickType;
        }

        public void setClickType(int clickType) {
            this.clickType = clickType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void write(ParamMap statItem) {
            super.write(statItem);
            // Parent parameters are written first, so "cl" overwrites any "cl" the parent put.
            statItem.put("cl", String.valueOf(clickType));
        }
    }


    @Override
    protected void analysisStatData(JSONObject dataObj) {
        if (dataObj != null) {
            // Left unchanged when dataObj is null; a missing "position" key gives an empty string.
            mCardStatInfo = new ClassStatInfo(dataObj.optString("position"));
        }
    }


    /**
     * 广告统计
     *
     * @param aid 广告id
     * @param SPt 页面位置
     */
    protected void StatAdvExposure(long aid, final int SPt) {
        // The ad id is sent as its decimal string under the "aid" key.
        statItemExposure("aid", String.valueOf(aid), SPt);
    }
}
