/*
 * Parses one audio search result into a CardText that holds the cover link, highlighted title,
 * intro, highlighted anchor name, category badge and a ranking or tag label. An optional
 * overrating CardInfo is exposed through getModel. Unlike the other cards, the anchor name is not
 * shortened and the category stays separate as a badge. position is kept apart from parsing and
 * only changes through setPosition.
 */
package com.qq.reader.module.bookstore.search.card2;

import android.text.TextUtils;

import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.base.BaseBookCard;
import com.qq.reader.module.bookstore.qnative.card.model.CardInfo;
import com.qq.reader.module.bookstore.qnative.card.model.CardText;
import com.qq.reader.module.bookstore.search.SearchHighlighter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBookCard extends BaseBookCard {

    private long adId;
    private CardText bookInfo;
    private CardInfo overrateCard;
    private int position;

    @Override
    public void parse(JSONObject json) {
        JSONArray termArray = json.optJSONArray("terms");
        List<SearchTerm> terms = new ArrayList<SearchTerm>();
        // Malformed term entries are printed and skipped. The remaining terms drive both highlight
        // calls below.
        if(termArray != null){
            for(int i = 0; i < termArray.length(); i++) {
                try {
                    terms.add(new SearchTerm(termArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        json.optString("qurl");
        // 书籍名称
        String title = json.optString("audioName");
        String subtitle = json.optString("intro");
        if(subtitle != null) {
            // Removes all whitespace, including spaces inside the text.
            subtitle = subtitle.replaceAll("\\s", "");
        }
        String shortCategoryName = json.optString("subcate");
        String label = "";
        int rankerModel = json.optInt("rankerModel", -1);
        long rankervalue = json.optLong("rankervalue", 0);
        // Models 20, 21, 7 and 13 append a suffix to the formatted count. Model 3 formats the
        // value as seconds converted to milliseconds, so 60 becomes 60000. Any other model leaves
        // the label empty, and without ranking data the raw "tag" is used.
        if(rankervalue != 0 && rankerModel != -1) {
            String count = CountFormatter.formatCount(rankervalue);
            if(rankerModel == 20) {
                // 播放量
                label = count + "播放";
            } else if(rankerModel == 21) {
                // 集数
                label = count + "集";
            } else if(rankerModel == 7) {
                label = count + "畅销";
            } else if(rankerModel == 3) {
                label = TimeUtils.formatTime(rankervalue * 1000);
            } else if(rankerModel == 13) {
                // 人气值
                label = count + "人气";
            }
        } else {
            label = json.optString("tag");
        }
        String anchorName = json.optString("anchorName");

        String cover = json.optString("cover");
        adId = json.optLong("adid");

        bookInfo = new CardText();
        // link carries the cover URL, which falls back to one derived from adId.
        bookInfo.link = resolveCover(cover, adId);
        bookInfo.title = SearchHighlighter.highlight(title, terms);
        bookInfo.subtitle = subtitle;
        bookInfo.summary = SearchHighlighter.highlight(anchorName, terms);
        bookInfo.badge = shortCategoryName;
        bookInfo.tag = label;

        String overrate = json.optString("overrating");
        // When overrating is empty, overrateCard keeps its earlier value, which is null on a fresh
        // card.
        if(!TextUtils.isEmpty(overrate)) {
            overrateCard = new CardInfo();
            overrateCard.setName(overrate+"的用户搜索该词后阅读本书");
            overrateCard.index = 1;
        }
    }

    /**
     * Returns the given cover unless it is null, "null" or blank. In that case it returns an audio
     * cover URL for adId with the arguments true and 180. Nothing is stored.
     */
    public String resolveCover(String cover, long adId){
        if("null".equals(cover) || cover == null || cover.trim().equalsIgnoreCase("")){
            cover = DisplayUtils.getAudioCoverUrl(adId, true, 180);
        }
        return cover;
    }

    public CardText getBookInfo() {
        return bookInfo;
    }

    /**
     * Returns the overrating card, or null when no non-empty overrating has been parsed.
     */
    @Override
    public CardInfo getModel() {
        return overrateCard;
    }

    /**
     * Defaults to 0 until setPosition is called, because parse never sets it.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
