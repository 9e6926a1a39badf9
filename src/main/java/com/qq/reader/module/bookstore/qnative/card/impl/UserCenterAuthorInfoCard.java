/*
 * Shows an author's intro, category, word count and fan count: parseData copies four strings from
 * the authorInfo object into fields, and attachView writes them into four labels of
 * qr_card_layout_author_info. parseData must run first, since attachView reads only those fields.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class UserCenterAuthorInfoCard extends BaseCard {
    private String intro;

    private String category;

    private String fans;

    private String words;

    public UserCenterAuthorInfoCard(BaseNativePage bnpage, String dl) {
        super(bnpage, dl);
    }

    @Override
    public void attachView() {
        TextView author = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.author_info);
        TextView write_words = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.write_words_counts);
        TextView category_text = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.main_category);

        TextView fans_count = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.fans_count);
        // 简介
        if (!TextUtils.isEmpty(intro) && !TextUtils.isEmpty(intro.trim())) {
            author.setVisibility(View.VISIBLE);
            author.setText("简介：" + intro);
        } else {
            author.setVisibility(View.GONE);
        }

        // Category is hidden only when null or empty; a whitespace-only value still shows.
        if (!TextUtils.isEmpty(category)) {
            category_text.setVisibility(View.VISIBLE);
            category_text.setText("类型：" + this.category);
        } else {
            category_text.setVisibility(View.GONE);
        }

        // Word and fan rows are always shown; a missing key gives an empty string from optString,
        // and unparsed fields are null, so the label reads "null".
        write_words.setText("累计创作：" + words);
        fans_count.setText("粉丝：" + fans);
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        boolean hasContent = false;
        JSONObject obj = object.optJSONObject("authorInfo");
        // Without authorInfo the fields keep their earlier values and the method returns false.
        if (obj != null) {
            intro = obj.optString("intro");
            category = obj.optString("category");
            fans = obj.optString("fans");
            words = obj.optString("words");
            hasContent = true;
        }
        return hasContent;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_author_info;
    }

}
