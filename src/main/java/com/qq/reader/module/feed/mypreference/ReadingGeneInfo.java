/*
 * Holds the reading gene json and exposes its "tags" array as an editable list of TagEntry
 * objects. The constructor keeps the json and reads each object entry of "tags" into the list.
 * toString copies the json and swaps in a "tags" array built from the list as it stands, so edits
 * to the list show up only in that output.
 */
package com.qq.reader.module.feed.mypreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 用户的阅读基因(服务器返回并缓存的那段 json): 其中选中的偏好标签单独放在 tags 里,
 * toString 把改过的标签写回, 得到可以再次缓存和解析的 json.
 */
public class ReadingGeneInfo {

    /** 一个偏好标签: 标签 id 和名称 */
    public static class TagEntry {
        public String tag;
        public String tagName;

        public TagEntry(JSONObject json) {
            tag = json.optString("tag");
            tagName = json.optString("tagName");
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("tag", tag).put("tagName", tagName);
        }
    }

    private final JSONObject json;
    public ArrayList<TagEntry> tags = new ArrayList<TagEntry>();

    public ReadingGeneInfo(JSONObject json) {
        // A null json becomes an empty object, so the loop and toString still work; for null, tags
        // stays empty and toString gives {"tags":[]}.
        this.json = json != null ? json : new JSONObject();
        JSONArray array = this.json.optJSONArray("tags");
        // A missing or non-array "tags" gives null from optJSONArray, and the loop does not run.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            // Entries that are not objects are skipped, so toString writes them back without them.
            if (entry != null) {
                tags.add(new TagEntry(entry));
            }
        }
    }

    @Override
    public String toString() {
        try {
            // Working on a copy leaves the held json untouched, so toString can run again and
            // every key other than "tags" comes out as read.
            JSONObject out = new JSONObject(json.toString());
            JSONArray array = new JSONArray();
            for (TagEntry entry : tags) {
                array.put(entry.toJson());
            }
            // The whole "tags" array is replaced, so a tag removed from the list is gone from the
            // output.
            out.put("tags", array);
            return out.toString();
        } catch (JSONException e) {
            // If rebuilding fails, the json is returned as read, without the edits to tags.
            return json.toString();
        }
    }
}
