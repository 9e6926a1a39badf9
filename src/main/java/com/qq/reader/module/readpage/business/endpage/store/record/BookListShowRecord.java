/*
 * Picks one book list (sheet) per day for a book's end page from server JSON, using the inherited
 * daily record to skip lists already shown. parseFromJson scans bookSheets in order and takes the
 * first whose id passes isNotShown. It copies that sheet's name, intro and up to three cover URLs
 * into fields that the getters expose. getSheetId() is null when no sheet qualified. parseFromJson
 * does not record the pick itself.
 */
package com.qq.reader.module.readpage.business.endpage.store.record;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.business.endpage.store.ShowRecordStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存放推荐书单队列
 */
public class BookListShowRecord extends ShowRecordStore {
    private String moreUrl; // 更多书单跳转链接

    private String sheetId = null;      // 书单id
    private String sheetName;           // 书单名称
    private String sheetIntro;          // 书单简介
    /**
     * Has three fixed slots. A slot is written only for a bid with a positive id, so unfilled
     * slots stay null or keep earlier covers.
     */
    private String[] bookIds = new String[3];        // 书单前三本的封面
    private boolean hasMore = false;            // 是否有多本书单

    public BookListShowRecord(long bookId) {
        super(bookId);
    }

    public void parseFromJson(JSONObject json) {
        // 置空id，避免沿用上次的结果
        sheetId = null;
        // 更多书单的链接
        moreUrl = json.optString("moreQurl");
        JSONArray list = json.optJSONArray("bookSheets");
        // An absent or empty list returns with sheetId null but leaves hasMore, the names and the
        // covers from the previous parse.
        if (null == list || list.length() <= 0) {
            return;
        }

        // Counts every entry in bookSheets, shown or not: two entries give true even if one was
        // already shown.
        hasMore = list.length() > 1;
        for (int i = 0; i < list.length(); i++) {
            JSONObject jsonObject = list.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            // 书单id
            String id = jsonObject.optString("id");
            // 只有可显示的书单才更新
            if (isNotShown(id)) {
                // 书单id
                sheetId = id;
                // 书单名
                sheetName = jsonObject.optString("sheetName");
                // 书单简介
                sheetIntro = jsonObject.optString("sheetIntro");
                // 书单前三本
                JSONArray bookList = jsonObject.optJSONArray("bids");
                // Without bids, the chosen sheet keeps its id, name and intro, but bookIds is left
                // as it was.
                if (null == bookList || bookList.length() <= 0) {
                    break;
                }
                for (int j = 0; j < bookList.length(); j++) {
                    // Caps covers at bookIds.length, so a sheet with five bids fills slots 0 to 2
                    // only.
                    if (j >= bookIds.length) {
                        break;
                    }
                    JSONObject jo = bookList.optJSONObject(j);
                    long bookId = jo.optLong("bid");
                    int type = jo.optInt("type");
                    if (bookId > 0) {
                        bookIds[j] = formatBookCover(bookId, type);
                    }
                }
                // Stops after the first qualifying sheet so later sheets cannot overwrite it.
                break;
            }
        }
    }

    // 数据表名
    @Override
    protected String getTableName() {
        return "booklist_table_name";
    }

    public String getMoreUrl() { return moreUrl; }
    public String getSheetId() { return sheetId; }
    public String getSheetName() { return sheetName; }
    public String getSheetIntro() { return sheetIntro; }
    public String[] getBookIds() { return bookIds; }
    public boolean hasMore() { return hasMore; }

    /**
     * Types 1, 2 and 3 each use a different DisplayUtils.getCoverUrl form, and type 3 passes 59 by
     * 79 dp converted to pixels. Any other type gives an empty string, which still overwrites the
     * slot.
     */
    private String formatBookCover(long bookId, int type) {
        String coverUrl;
        switch (type) {
            case 1:
                coverUrl = DisplayUtils.getCoverUrl(bookId);
                break;
            case 2:
                coverUrl = DisplayUtils.getCoverUrl(bookId, false, 150);
                break;
            case 3:
                coverUrl = DisplayUtils.getCoverUrl(bookId, DisplayUtils.dip2px(59.0F), DisplayUtils.dip2px(79.0F));
                break;
            default:
                coverUrl = "";
            break;
        }
        return coverUrl;
    }
}
