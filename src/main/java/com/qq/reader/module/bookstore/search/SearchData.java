package com.qq.reader.module.bookstore.search;

import com.qq.reader.R;

import org.json.JSONObject;

/**
 * A suggestion of the server for what is typed: the word, its kind, the id and qurl of what it
 * names, and its extra lines (a description, a role of a book, a book list's counts).
 */
public class SearchData extends AbsSearchWords {

    public String mId;
    public String mQurl;
    public ExtInfo mExtInfo;

    public static class ExtInfo {
        public String desc;
        public String role;
        public int bookCount;
        public int collectCount;
    }

    public SearchData(String words, int type) {
        super(words, 0);
        mType = type;
    }

    /**
     * Reads {"keyword", "type", "id", "qurl", "ext": {"desc", "role", "bookCount", "collectCount"}}.
     */
    @Override
    public AbsSearchWords parseJson(JSONObject json) {
        mKeyWord = json.optString("keyword");
        mType = json.optInt("type");
        mId = json.optString("id");
        mQurl = json.optString("qurl");
        JSONObject ext = json.optJSONObject("ext");
        if (ext != null) {
            mExtInfo = new ExtInfo();
            mExtInfo.desc = ext.optString("desc");
            mExtInfo.role = ext.optString("role");
            mExtInfo.bookCount = ext.optInt("bookCount");
            mExtInfo.collectCount = ext.optInt("collectCount");
        }
        return this;
    }

    @Override
    public int[] getIconResIds() {
        int badge = mExtInfo != null && mExtInfo.role != null && mExtInfo.role.length() > 0 ? R.drawable.icon_tag_role : 0;
        return new int[]{R.drawable.search_bar_icon, badge};
    }
}
