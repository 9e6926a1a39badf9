/*
 * Turns the cached gene-list JSON into tag items split by sex code 1, 2 or 3, and builds a display
 * list ordered by the gender type stored in app preferences. A static table, allTags, is rebuilt
 * by reloadTags and used by findTag and getTagUrl to look up a tag by its id string. Each instance
 * fills its own male, female and both lists from the cache when it is built, marks items as
 * selected by id, and reports per-type counts and selected ids. When no gene list is cached, both
 * the static and the instance loads start a server request and return with empty lists.
 */
package com.qq.reader.module.feed.mypreference;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagManager {

    /**
     * Items in display order; getTag and getCount work on positions in this list.
     */
    public List<TagItem> displayList = new ArrayList<TagItem>();
    /**
     * Filled by loadFromCache and reused whenever the display list is rebuilt.
     */
    public List<TagItem> maleTags = new ArrayList<TagItem>(),
            femaleTags = new ArrayList<TagItem>(),
            bothTags = new ArrayList<TagItem>();

    /**
     * One tag; its id is matched against selected ids and, as a decimal string, against findTag
     * lookups.
     */
    public static class TagItem {
        public String name;
        public long id;
        public String url;
        public boolean selected = false;
        public int sex;

        TagItem(String name, long id, int sex, String url) {
            this.name = name; 
            this.id = id; 
            this.sex = sex;  
            this.url = url;
        }

        public String getIdString() {
            return String.valueOf(id);
        }
    }

    /**
     * Gender type the display list was last built for, read from preferences in
     * rebuildDisplayList.
     */
    private int genderType;
    /**
     * Maps each sex code to how many items of that group are in displayList, keyed in the order
     * the groups were added.
     */
    public LinkedHashMap<Integer, Integer> countByType = new LinkedHashMap<Integer, Integer>();
    /**
     * When true and the gender type is 1 or 2, the opposite-sex tags are left out of both
     * displayList and countByType.
     */
    private boolean skipOthers;
    private static boolean initialized = false;

    public LinkedHashMap<Integer, Integer> getCountByType() {
        return countByType;
    }

    public TagManager(Context context,
                      List<Long> selectedIds, boolean skipOthers) {
        this.skipOthers = skipOthers;
        // A new instance starts with an empty displayList, so construction goes through
        // loadFromCache.
        if (displayList == null || displayList.size() == 0) {
            loadFromCache();
        } else {
            int tmpGenderType = AppConfig.AppConfigPrefs.getGenderType(
                    ReaderApplication.getApplicationImp());
            if (genderType != tmpGenderType) {
                rebuildDisplayList();
            }
        }
        // Selection is applied after the list is built; with no cached gene list the list is empty
        // and nothing is marked.
        updateSelection(selectedIds);
    }

    /**
     * Null until reloadTags finds a cached list; holds the male tags, then female, then both.
     */
    public static List<TagItem> allTags = null;

    /**
     * Appends to the given lists rather than clearing them. Entries with a sex other than 1, 2 or
     * 3 are dropped, and a parse failure keeps whatever was appended before it.
     */
    public static void parseTags(List<TagItem> maleTags,
                                 List<TagItem> femaleTags, List<TagItem> bothTags, String cache) {
        try {
            JSONObject json = new JSONObject(cache);
            JSONArray array = json.optJSONArray("tags");
            for (int i = 0; i < array.length(); i++) {
                JSONObject tmp = array.optJSONObject(i);
                if (tmp != null) {
                    String name = tmp.optString("name");
                    long id = tmp.optLong("id");
                    int sex = tmp.optInt("sex");
                    String url = tmp.optString("url");
                    TagItem item = new TagItem(name, id, sex, url);
                    if (sex == 1) {
                        maleTags.add(item);
                    } else if (sex == 2) {
                        femaleTags.add(item);
                    } else if (sex == 3) {
                        bothTags.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses into local lists, then replaces allTags with their concatenation. With no cache it
     * starts a request without a callback; if that request writes a new list, GeneListManager
     * calls reloadTags again to fill the table.
     */
    public static void reloadTags() {
        try {
            String cache = GeneListManager.getInstance()
                    .getCachedContent();
            if (cache == null) {
                GeneListManager.getInstance().requestGeneList(
                        null);

            } else {
                List<TagItem> maleTags = new ArrayList<TagItem>();
                List<TagItem> femaleTags = new ArrayList<TagItem>();
                List<TagItem> bothTags = new ArrayList<TagItem>();
                parseTags(maleTags, femaleTags, bothTags, cache);
                allTags = new ArrayList<TagItem>();
                allTags.addAll(maleTags);
                allTags.addAll(femaleTags);
                allTags.addAll(bothTags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Compares tag with each item's decimal id; for example "42" finds the item with id 42.
     * Returns null when the id is unknown, and also when allTags is still null after the reload
     * attempt, because the loop's exception is caught.
     */
    public static TagItem findTag(String tag) {
        if (allTags == null || allTags.size() == 0) {
            reloadTags();
        }

        try {
            for (int i = 0; i < allTags.size(); i++) {
                TagItem item = allTags.get(i);
                if (item.getIdString().equals(tag)) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTagUrl(String tag) {
        if (allTags == null || allTags.size() == 0) {
            reloadTags();
        }
        TagItem item = findTag(tag);
        return item != null ? item.url : null;
    }

    /**
     * Sets every displayed item's selected flag from the id list, so items not in the list are
     * cleared; a null list clears all of them.
     */
    public void updateSelection(List<Long> selectedIds) {
        for (int i = 0; displayList != null && i < displayList.size(); i++) {
            boolean selected = isSelected(selectedIds, displayList.get(i).id);
            displayList.get(i).selected = selected;
        }
    }

    /**
     * id is a position in displayList, not a tag id.
     */
    public TagItem getTag(int id) {
        return displayList.get(id);
    }

    public int getCount() {
        return displayList.size();
    }

    private boolean isSelected(List<Long> ids, long id) {
        if (ids != null) {
            return ids.contains(id);
        } else {
            return false;
        }
    }

    /**
     * Returns the id strings of selected items, not their names, in display order; these are the
     * values saveSelectedTags looks up through findTag.
     */
    public ArrayList<String> collectSelectedNames() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; displayList != null && i < displayList.size(); i++) {
            if (displayList.get(i).selected) {
                result.add(displayList.get(i).getIdString());
            }
        }
        return result;
    }

    public ArrayList<String> getSelectedNames() {
        return collectSelectedNames();
    }

    public int countSelected() {
        int result = 0;
        for (int i = 0; displayList != null && i < displayList.size(); i++) {
            if (displayList.get(i).selected) {
                result++;
            }
        }
        return result;
    }

    /**
     * Fills this instance's three lists from the cached gene list and builds the display list.
     * With no cache it only starts a request; the reply refreshes the static table but not this
     * instance's displayList.
     */
    private void loadFromCache() {
        try {
            String cache = GeneListManager.getInstance()
                    .getCachedContent();
            if (cache == null) {
                GeneListManager.getInstance().requestGeneList(
                        null);
            } else {
                parseTags(maleTags, femaleTags, bothTags, cache);
                rebuildDisplayList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders the groups by gender type: for 1, male, both, female; for 2, female, both, male;
     * otherwise both, male, female. For example, type 1 with 4 male, 2 both and 5 female tags and
     * skipOthers set gives 6 items and counts {1:4, 3:2}.
     */
    private void rebuildDisplayList() {

        genderType = AppConfig.AppConfigPrefs.getGenderType(
                ReaderApplication.getApplicationImp());

        countByType.clear();
        // A new list object rather than a cleared one, so a caller holding the previous list keeps
        // its old contents.
        displayList = new ArrayList<TagItem>();
        if (genderType == 1) {
            countByType.put(1, maleTags.size());
            countByType.put(3, bothTags.size());
            if (!skipOthers) {
                countByType.put(2, femaleTags.size());
            }
            displayList.addAll(maleTags);
            displayList.addAll(bothTags);
            if (!skipOthers) {
                displayList.addAll(femaleTags);
            }

        } else if (genderType == 2) {
            countByType.put(2, femaleTags.size());
            countByType.put(3, bothTags.size());
            if (!skipOthers) {
                countByType.put(1, maleTags.size());
            }
            displayList.addAll(femaleTags);
            displayList.addAll(bothTags);
            if (!skipOthers) {
                displayList.addAll(maleTags);
            }

        } else {
            countByType.put(3, bothTags.size());
            countByType.put(1, maleTags.size());
            countByType.put(2, femaleTags.size());
            displayList.addAll(bothTags);
            displayList.addAll(maleTags);
            displayList.addAll(femaleTags);
        }
    }

}
