/*
 * Builds the option list for a book filter screen from a server JSON object plus fixed built-in
 * lists, and tracks which options are selected. parseData clears all state and then appends
 * options and headers in order: boy and girl categories (their order set by the reading
 * preference), then the state and word-count options, then a trailing empty header.
 * parseHeaderInfo then maps list positions to header names. Options and headers live in two
 * parallel flat lists, with each option pointing to its shared SortHeader.
 */
package com.qq.reader.module.bookstore.qnative.model;

import android.util.SparseArray;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAdvSortSelectModel implements Serializable {
    private List<SortOption> mSorts = new ArrayList<>();
    private List<SortHeader> mHeaders = new ArrayList<>();
    private SparseArray<String> mHeadersConfig = new SparseArray<>();

    public static final String TYPE_BOY = "boy";
    public static final String TYPE_GIRL = "girl";
    public static final String TYPE_STATE = "state";
    public static final String TYPE_WORDS = "word";

    public SparseArray<String> getHeadersConfig() {
        return mHeadersConfig;
    }

    public int getCountForHeader(int headerIndex) {
        return mHeaders.get(headerIndex).count;
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public String getHeaderName(int index) {
        return mHeaders.get(index).name;
    }

    public int getSize() {
        return mSorts.size();
    }

    public SortOption get(int index) {
        // Returns null for an index past the end instead of throwing; a negative index still
        // throws.
        return mSorts.size() > index ? mSorts.get(index) : null;
    }

    public int getSelectedCount(SortOption sortOption) {
        int count = 0;

        for (SortOption sort : mSorts) {
            // SortHeader does not override equals, so this matches by reference. All options from
            // one parse call share a single header instance, so this counts the selected options
            // under that header.
            if (sort.selected && sort.header.equals(sortOption.header)) {
                count++;
            }
        }

        return count;
    }

    public void parseData(JSONObject jsonObject, String filter) {
        if (jsonObject != null) {
            mHeaders.clear();
            mSorts.clear();
            mHeadersConfig.clear();

            JSONArray girl = jsonObject.optJSONArray("femaleCate");
            JSONArray boy = jsonObject.optJSONArray("maleCate");
            String pickBoysArray = jsonObject.optString("actionId");

            // When the reading preference equals 2, the girl list is parsed first; header order,
            // and so row order, follows this choice.
            if (((AppConfig.AppConfigPrefs)null).getReadingPreference(ReaderApplication.getApplicationImp()) == 2) {
                parseSorts(girl, TYPE_GIRL, pickBoysArray);
                parseSorts(boy, TYPE_BOY, pickBoysArray);
            } else {
                parseSorts(boy, TYPE_BOY, pickBoysArray);
                parseSorts(girl, TYPE_GIRL, pickBoysArray);
            }
            parseDefaultSort("[{\"id\":0,\"subId\":1,\"tips\":\"连载\"},{\"id\":1,\"subId\":1,\"tips\":\"完结\"}]", TYPE_STATE, filter);
            parseDefaultSort("[{\"id\":11,\"subId\":4,\"tips\":\"20万字以下\"},{\"id\":12,\"subId\":4,\"tips\":\"20-30万字\"},{\"id\":3,\"subId\":4,\"tips\":\"30-50万字\"},{\"id\":24,\"subId\":4,\"tips\":\"50-100万字\"},{\"id\":25,\"subId\":4,\"tips\":\"100-200万字\"},{\"id\":26,\"subId\":4,\"tips\":\"200万字以上\"}]", TYPE_WORDS, filter);

            // This zero-count header gives parseHeaderInfo one more position, just after the
            // word-count options.
            mHeaders.add(new SortHeader("", "", 0));

            parseHeaderInfo();
        }
    }

    private void parseSorts(JSONArray array, String key, String s) {
        if (array != null) {
            // The same comma-separated actionId list is applied to both the boy and girl arrays,
            // so an id present in both arrays is marked in both.
            String[] ids = s.split(",");
            SortHeader header;

            if (key.equals(TYPE_BOY)) {
                header = new SortHeader("男生", TYPE_BOY, array.length());
            } else {
                header = new SortHeader("女生", TYPE_GIRL, array.length());
            }

            for (int i = 0; i < array.length(); ++i) {
                JSONObject jsonObject = array.optJSONObject(i);
                String name = jsonObject.optString("keyword");
                Long id = jsonObject.optLong("id");
                int subid = jsonObject.optInt("subId", -1);
                boolean isSelect = jsonObject.optBoolean("isSelect");

                // An option is selected if the JSON flag says so or if its id matches any actionId
                // token; a match never clears a flag that was already set.
                for (String id2 : ids) {
                    if (id2.equals("" + id)) {
                        isSelect = true;
                    }
                }

                mSorts.add(new SortOption(name, id, subid, isSelect, header));
            }

            mHeaders.add(header);
        }
    }

    private void parseDefaultSort(String json, String key, String filter) {
        try {
            String[] prefs = filter.split(",");
            JSONArray array = new JSONArray(json);
            SortHeader header;

            if (key.equals(TYPE_STATE)) {
                header = new SortHeader("状态", TYPE_STATE, array.length());
            } else {
                header = new SortHeader("字数", TYPE_WORDS, array.length());
            }

            for (int i = 0; i < array.length(); ++i) {
                JSONObject jsonObject = array.optJSONObject(i);
                String name = jsonObject.optString("tips");
                Long id = jsonObject.optLong("id");
                int sub = jsonObject.optInt("subId");
                boolean isSelect = jsonObject.optBoolean("isSelect");

                // The filter is read by position: the token at index subId must equal this
                // option's id. For example, filter "x,0,y,z,26" selects state id 0 (subId 1) and
                // word-count id 26 (subId 4). A filter too short to reach a subId selects nothing
                // for that group.
                if (sub < prefs.length && prefs[sub].equals("" + id)) {
                    isSelect = true;
                }

                mSorts.add(new SortOption(name, id, sub, isSelect, header));
            }

            mHeaders.add(header);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Each header takes one list position ahead of its options.
    private void parseHeaderInfo() {
        int offset = 0;

        // Position 0 holds the first parsed header: boy or girl when the server sent those arrays,
        // otherwise the state header.
        mHeadersConfig.put(0, mHeaders.get(0).name);

        for (int i = 1; i < mHeaders.size(); ++i) {
            // Worked example with 10 boy and 8 girl options: the boy, girl, state, word-count and
            // trailing headers land at offsets 0, 11 (0+10+1), 20, 23 and 30.
            offset += mHeaders.get(i - 1).count + 1;

            mHeadersConfig.put(offset, mHeaders.get(i).name);
        }
    }

    public class SortHeader {

        public String name;
        /**
         * Number of options under this header, which parseHeaderInfo uses to compute row offsets.
         */
        public int count;
        public String key;

        SortHeader(String n, String k, int count) {
            name = n;
            this.count = count;
            key = k;
        }

    }

    public class SortOption {

        public String text;
        public long id;
        public int subId;
        public SortHeader header;
        public boolean selected;

        SortOption(String text, long id, int subId, boolean selected, SortHeader header) {
            this.text = text;
            this.id = id;
            this.selected = selected;
            this.header = header;
            this.subId = subId;
        }

    }
}
