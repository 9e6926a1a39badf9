package com.qq.reader.module.bookstore.search;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter tabs of a book search or category list: type 1 filters by actionId/actionTag, any
 * other type by named parameters (NewSearchTabView.buildSearchParas). Each Tab is one group of
 * choices shown in the pop-up of its slot of the tab bar (0: sort, 2: filter).
 */
public class SearchTabInfo {

    public int type;
    public List<Tab> tabs = new ArrayList<Tab>();

    /**
     * Reads {"type", "tabs": [{"slot", "title", "type", "multi", "items": [{"id", "name", "value"}]}]}.
     */
    public static SearchTabInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        SearchTabInfo info = new SearchTabInfo();
        info.type = json.optInt("type");
        JSONArray tabs = json.optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject t = tabs.optJSONObject(i);
            Tab tab = new Tab();
            tab.slot = t.optInt("slot");
            tab.title = t.optString("title");
            tab.multi = t.optInt("multi") == 1;
            JSONArray items = t.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject it = items.optJSONObject(j);
                SearchTabItem item = new SearchTabItem();
                item.id = it.optInt("id");
                item.name = it.optString("name");
                item.value = it.optString("value");
                item.type = t.optInt("type");
                tab.items.add(item);
            }
            info.tabs.add(tab);
        }
        return info;
    }

    /**
     * The groups shown in the pop-up of a slot of the tab bar.
     */
    public List<Tab> getTabs(int slot) {
        List<Tab> list = new ArrayList<Tab>();
        for (Tab tab : tabs) {
            if (tab.slot == slot) {
                list.add(tab);
            }
        }
        return list;
    }

    /**
     * One group of choices: its slot, title, whether several may be chosen, and its items.
     */
    public static class Tab {
        public int slot;
        public String title;
        public boolean multi;
        public List<SearchTabItem> items = new ArrayList<SearchTabItem>();
    }

    /**
     * One choice: its id and value go into the request by its type; state is 1 once it is sent.
     */
    public static class SearchTabItem {
        public int id;
        public int type;
        public String name;
        public String value;
        public int state;
    }

    /**
     * The first choice of a third-level filter: in sub-filter selectedSubId the items
     * selectedItemIds are chosen, and with itemShouldInvisible the filter row is not shown.
     */
    public static class SearchActionTagLv3InitialDataModel implements Serializable {
        public int selectedSubId;
        public int[] selectedItemIds;
        public boolean itemShouldInvisible;
    }
}
