/*
 * Parses one series of cards: its title text, its id and the card array. Each array element
 * becomes a KapaiItem that takes on the series name, the seriesCids and the host flag.
 * setSeriesCids and setHost must be called before fromJson, because fromJson copies their current
 * values into each new item. Setting them afterwards does not reach items already built.
 */
package com.qq.reader.module.kapai.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 牌子集bean
 */
public class KapaiSeriesInfo {
    private String subSeries;
    private int sid;
    private ArrayList<KapaiItem> cards;

    private String seriesCids;
    private boolean isHost;
    private String intervieweeId;
    private String seriesTitle;
    public ArrayList<KapaiItem> getCards() {
        return cards;
    }

    public String getSubSeries() {
        return subSeries;
    }

    public void setSubSeries(String subSeries) {
        this.subSeries = subSeries;
    }
    public void setSeriesCids(String seriesCids) {
        this.seriesCids = seriesCids;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    public void setIntervieweeId(String intervieweeId) {
        this.intervieweeId = intervieweeId;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }


    /**
     * Keeps only items that their own fromJson accepts, that is, items with a positive id. It
     * returns true only when at least one card was kept. When the array is missing or empty, cards
     * stays null, so getCards can return null. Example: three entries with ids 5, 0 and 7 keep two
     * items and return true.
     */
    public boolean fromJson(JSONObject json) {
        subSeries = json.optString("subSeries");
        sid = json.optInt("sid");
        JSONArray seriesCards = json.optJSONArray("seriesCards");
        if(seriesCards != null && seriesCards.length() > 0) {
            cards = new ArrayList<>();
            for(int i = 0; i < seriesCards.length(); i++) {
                KapaiItem bean = new KapaiItem();
                bean.setSeriesCids(seriesCids);
                // subSeries was assigned at the top of this method, so each item gets the value
                // from this JSON rather than from an earlier setter call.
                bean.setSeries(subSeries);
                bean.setHost(isHost);
                if(bean.fromJson(seriesCards.optJSONObject(i))) {
                    cards.add(bean);
                }
            }
        }
        return cards != null && cards.size() > 0;
    }

    public int getSid() {
        return sid;
    }
}
