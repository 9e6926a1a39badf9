/*
 * Turns one audio search result from JSON into display data. parse reads the matched terms first
 * and uses them to highlight the title and the anchor/category summary. It builds an ExtendedCard
 * keyed by the audio id and picks a ranking label or tag. It sets cardInfo only when an overrating
 * text is present. Cover resolution depends on adId, so adId must be read before getCover is
 * called.
 */
package com.qq.reader.module.bookstore.search.card2;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.book.BaseBookCard;
import com.qq.reader.module.bookstore.qnative.card.model.CardInfo;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.search.SearchHighlighter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAudioCard extends BaseBookCard {
    private String coverUrl;
    private long adId;
    private String jumpUrl;

    @Override
    public void parse(JSONObject json) {
        JSONArray termArray = json.optJSONArray("terms");
        List<SearchTerm> terms = new ArrayList<SearchTerm>();
        // Terms that fail to parse are printed and skipped, so highlighting uses whichever terms
        // remain.
        if(termArray != null){
            for(int i = 0; i < termArray.length(); i++) {
                try {
                    terms.add(new SearchTerm(termArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        jumpUrl = json.optString("qurl");
        // 标题
        String title = json.optString("audioName");
        // 封面
        coverUrl = json.optString("cover");
        adId = json.optLong("adid");
        String label = "";
        String anchorName = json.optString("anchorName");
        // Names over six characters are cut to five plus an ellipsis. A seven-character name
        // becomes six characters, while a six-character name is kept whole.
        if(anchorName.length() > 6) {
            anchorName = anchorName.substring(0, 5) + '\u2026';
        }
        String subtitle = json.optString("intro");
        if(subtitle != null) {
            // Removes every whitespace character, including inner spaces and line breaks, not just
            // the ends.
            subtitle = subtitle.replaceAll("\\s", "");
        }

        String shortCategoryName = json.optString("subcate");
        // 主播·分类
        String bookSummary = anchorName + '\u00b7' + shortCategoryName;
        String tag = "";
        int rankerModel = json.optInt("rankerModel", -1);
        long rankervalue = json.optLong("rankervalue", 0);
        // A ranking label needs both a non-zero value and a present model. Model 3 treats the
        // value as seconds, so 90 becomes 90000 ms before formatting. Other models leave the label
        // empty.
        if(rankervalue != 0 && rankerModel != -1) {
            tag = CountFormatter.formatCount(rankervalue);
            if(rankerModel == 7) {
                label = tag + "畅销";
            } else if(rankerModel == 3) {
                label = TimeUtils.formatTime(rankervalue * 1000);
            } else if(rankerModel == 13) {
                // 人气值
                label = tag + "人气";
            } else if(rankerModel == 22) {
                label = tag + "话";
            }

        } else {
            // Without ranking data, a non-empty "tag" joins the summary as a third dot-separated
            // part instead of becoming a label.
            tag = json.optString("tag");
            if(!TextUtils.isEmpty(tag)) {
                bookSummary += '\u00b7' + tag;
            }
        }

        bookInfo = new ExtendedCard(String.valueOf(adId));
        // getCover may fill coverUrl from adId, which was already read above.
        bookInfo.coverUrl = getCover();
        bookInfo.setTitle(SearchHighlighter.highlight(title, terms).toString());
        bookInfo.setRemark(subtitle);
        SpannableStringBuilder bookSummaryStr = SearchHighlighter.highlight(bookSummary, terms);
        bookInfo.getTextBuilder().setSummaryText(bookSummaryStr, label);

        String overrate = json.optString("overrating");
        if(!TextUtils.isEmpty(overrate)) {
            // Only created when overrating is non-empty; otherwise cardInfo is cleared here.
            cardInfo = new CardInfo();
            cardInfo.setName(overrate+"的用户搜索该词后阅读本书");
            cardInfo.index = 1;
        } else {
            cardInfo = null;
        }
    }

    /**
     * Treats null, the literal text "null", and blank strings as missing. It then builds an audio
     * cover URL from adId at 68x91 dip and stores it in coverUrl, so later calls return the same
     * URL.
     */
    public String getCover() {
        if("null".equals(coverUrl) || coverUrl == null || coverUrl.trim()
                .equalsIgnoreCase("")){
            coverUrl = DisplayUtils.getAudioCoverUrlWithSize(adId, DisplayUtils.dip2px(68.0F), DisplayUtils.dip2px(91.0F));
        }
        return coverUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
