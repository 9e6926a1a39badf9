/*
 * Book comment card variant that reads adinfo.id before the base parsing. It reports that id as
 * the stat recommendation id and uses "1" as the stat comment type.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class FindPageRecommentBookCommentCard extends FindPageBookCommentCard {

    private String id;

    @Override
    protected String getStatCommentType() {
        return "1";
    }

    public FindPageRecommentBookCommentCard(BaseNativePage baseNativePage, String type, int i, int j, String host, int updatePoint, String aditem_update, int position) {
        super(baseNativePage, type, i, j, host, updatePoint, aditem_update, position);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) {
        if (jSONObject == null) {
            return false;
        }
        JSONObject optJSONObject = jSONObject.optJSONObject("adinfo");
        if (optJSONObject != null) {
            this.id = optJSONObject.optString("id");
        }
        return super.parseData(jSONObject);
    }

    @Override
    protected String getStatRecommendId() {
        // Returns an empty string when adinfo or its id was absent.
        return !TextUtils.isEmpty(this.id) ? this.id : "";
    }
}
