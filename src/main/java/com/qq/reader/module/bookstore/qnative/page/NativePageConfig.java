package com.qq.reader.module.bookstore.qnative.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's tab configuration, read from the app config store: one item per tab, with the tab's
 * title and the action tag that selects it.
 */
public class NativePageConfig {

    private final List<NativePageConfigItem> items = new ArrayList<NativePageConfigItem>();
    /** the page's own id and subtitle, from the "info" of its answer (parseData) */
    private String id;
    private String subTitle;
    /** the action id the tabs' pages share */
    private String actionId;
    /** a rank's page: the readers' kind it ranks for (its tab's key) and the sort chosen of its items */
    private String favor;
    private String selectedSort;

    public static class NativePageConfigItem {
        public String title;
        public String name;
        public String key;
        public String tag;
        public String actionTag;
        public String sort;
        public boolean selected;

        void parse(JSONObject json) {
            title = json.optString("title");
            name = json.optString("name", title);
            key = json.optString("key");
            actionTag = json.optString("actionTag");
            tag = json.optString("tag", actionTag);
            sort = json.optString("sort");
        }
    }

    /**
     * Reads the "items" array; each entry becomes one tab.
     */
    public void parse(JSONObject json) {
        items.clear();
        actionId = json.optString("actionId");
        JSONArray array = json.optJSONArray("items");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                NativePageConfigItem item = new NativePageConfigItem();
                item.parse(obj);
                items.add(item);
            }
        }
    }

    /**
     * Reads the page's own info: its id and subtitle.
     */
    public void parseData(JSONObject info) {
        id = info.optString("id");
        subTitle = info.optString("subTitle");
        if (info.has("items")) {
            parse(info);
        }
    }

    public String getId() {
        return id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getActionId() {
        return actionId;
    }

    public List<NativePageConfigItem> getItems() {
        return items;
    }

    /** a rank's sorts (week, month, total ...): its items */
    public List<NativePageConfigItem> getSortItems() {
        return items;
    }

    public String getSelectedSort() {
        return selectedSort;
    }

    public void setSelectedSort(String sort) {
        selectedSort = sort;
    }

    public String getFavorKey() {
        return favor;
    }

    public void setFavor(String favor) {
        this.favor = favor;
    }

    /**
     * Same tabs in the same order, compared by action tag and title.
     */
    public boolean isSame(NativePageConfig other) {
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            NativePageConfigItem a = items.get(i);
            NativePageConfigItem b = other.items.get(i);
            if (!String.valueOf(a.actionTag).equals(String.valueOf(b.actionTag))
                    || !String.valueOf(a.title).equals(String.valueOf(b.title))) {
                return false;
            }
        }
        return true;
    }

    public void copyFrom(NativePageConfig other) {
        items.clear();
        items.addAll(other.items);
        actionId = other.actionId;
    }
}
