/*
 * Holds a list of comic ads parsed from JSON via Gson field names. Each ad can write its own
 * statistics fields into a ParamMap.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

import java.util.List;

public class ComicAdList {
    @SerializedName("adList")
    private List<ComicAd> adList;

    /**
     * One ad entry. Its id and type feed the statistics keys in write, and its title, action URL
     * and image URL are exposed read-only.
     */
    public static class ComicAd implements StatisticsSource {
        @SerializedName("id")
        private int id;
        @SerializedName("type")
        private int type;
        @SerializedName("title")
        private String title;
        @SerializedName("actionUrl")
        private String actionUrl;
        @SerializedName("imageUrl")
        private String imageUrl;

        public int getId() {
            return this.id;
        }

        public int getType() {
            return this.type;
        }

        public String getTitle() {
            return this.title;
        }

        public String getActionUrl() {
            return this.actionUrl;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        @Override
        public void write(ParamMap paramMap) {
            // Tags the ad with dt "aid", its id under "did" and its type under "cl", all as
            // decimal strings, so id 7 is written as "7".
            paramMap.put("dt", "aid");
            paramMap.put("did", String.valueOf(getId()));
            paramMap.put("cl", String.valueOf(getType()));
        }
    }


    public List<ComicAd> getAdList() {
        return this.adList;
    }

    /**
     * Returns 0 when the JSON had no adList, so callers can count without a null check. getAdList
     * still returns null in that case.
     */
    public int getAdCount() {
        return this.adList == null ? 0 : this.adList.size();
    }
}
