/*
 * Wraps a ParagraphComment in a JSONObject that carries data_from_cache set to true. The comment
 * itself is kept in a Java field, not in the JSON, and is read back through getComment.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于加载本地缓存的段批
 */
public class CachedParagraphComment extends JSONObject {

    private ParagraphComment comment;

    public CachedParagraphComment(ParagraphComment comment) {
        try {
            this.put("data_from_cache", true);
            this.comment = comment;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ParagraphComment getComment() {
        return comment;
    }
}
