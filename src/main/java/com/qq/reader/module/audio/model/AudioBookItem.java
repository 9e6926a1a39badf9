/*
 * Extends the shared book item with audio-only fields read from the same JSON, offers a cover
 * choice and a click path, and reports itself to statistics by book id. parseData has to run
 * before the getters return anything useful. handleClick tries the qurl first and falls back to
 * openDetail, which passes the stat params along to the audiobook detail page.
 */
package com.qq.reader.module.audio.model;

import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

import org.json.JSONObject;

/**
 * 听书卡片里的一本有声书: 书的信息之外还有播放数, 集数, 原价/折扣价, 角标和统计参数
 */
public class AudioBookItem extends BookItem implements StatisticsSource {

    private long playCount;
    private int episodeCount;
    private String originalPrice;
    private String discountPrice;
    private int statusFlags;
    private String origin;
    private String qurl;
    private JSONObject statParams;
    private String largeCoverUrl;

    @Override
    public void parseData(JSONObject json) {
        // The base fields such as id, title and cover are read first; the keys below are extra
        // ones on the same object. Missing keys leave the numbers at 0, the strings empty and
        // statParams null.
        super.parseData(json);
        playCount = json.optLong("playCount");
        episodeCount = json.optInt("episodeCount");
        originalPrice = json.optString("originalPrice");
        discountPrice = json.optString("discountPrice");
        statusFlags = json.optInt("statusFlags");
        origin = json.optString("origin");
        qurl = json.optString("qurl");
        statParams = json.optJSONObject("stat_params");
        largeCoverUrl = json.optString("largeCover");
    }

    /**
     * The row's cell reports its book by id (AudioVerticalItemView binds it as its stat tag).
     */
    @Override
    public void write(ParamMap paramMap) {
        paramMap.put("dt", "bid");
        paramMap.put("did", String.valueOf(getBookId()));
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    /**
     * The price a list shows for the book, which stands for its discounted price.
     */
    public void setShowPrice(String showPrice) {
        this.discountPrice = showPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public int getStatusFlags() {
        return statusFlags;
    }

    public String getOrigin() {
        return origin;
    }

    public String getQurl() {
        return qurl;
    }

    /** 大图封面, 没有时用普通封面 */
    public String getBigCoverUrl() {
        // An empty or absent large cover falls back to the ordinary cover, so callers get the
        // largest cover the JSON offers.
        return TextUtils.isEmpty(largeCoverUrl) ? getCoverUrl() : largeCoverUrl;
    }

    public JSONObject getStatParams() {
        return statParams;
    }

    /** 点击: 有 qurl 走 qurl, 否则打开有声书详情 */
    public void handleClick(EventListener listener) {
        if (listener == null) {
            return;
        }
        // When the jump throws, control falls through to the detail page instead of doing nothing;
        // an empty qurl goes straight there.
        if (!TextUtils.isEmpty(qurl)) {
            try {
                URLCenter.excuteURL(listener.getFromActivity(), qurl);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        openDetail(listener);
    }

    /** 打开有声书详情 */
    public void openDetail(EventListener listener) {
        if (listener == null) {
            return;
        }
        // The stat params travel as a JSON string, or as null when the JSON had none; the last two
        // arguments are passed as null.
        JumpUtil.goAudioBookDetail(listener.getFromActivity(), String.valueOf(getBookId()),
                statParams != null ? statParams.toString() : null, null, null);
    }
}
