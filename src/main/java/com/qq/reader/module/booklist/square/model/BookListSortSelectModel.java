/*
 * Turns a server JSON array of filter sections into a flat list of selectable tags plus one header
 * per section, for a sectioned picker. parseData rebuilds both lists, and each SortItem points at
 * the Header object of its own section; getSelectedCount relies on that shared instance. Section
 * types arrive as numbers 1 to 6 and are mapped to the TYPE_ strings, which BookListSquarePage
 * uses as URL query keys. The model and its inner classes are Serializable so the whole model can
 * travel in a Bundle.
 */
package com.qq.reader.module.booklist.square.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListSortSelectModel implements Serializable {

    //男生原创
    public static final String TYPE_BOY = "boy";

    //女生原创
    public static final String TYPE_GIRL = "girl";

    //出版
    public static final String TYPE_PUB = "pub";

    //漫画
    public static final String TYPE_COMIC = "comic";

    //有声
    public static final String TYPE_LISTEN = "listen";

    //荣誉
    public static final String TYPE_HONOR = "honor";

    /**
     * Tags of all sections in server order, each section's tags contiguous; get(i) reads from
     * here.
     */
    private List<SortItem> mSorts = new ArrayList<SortItem>();

    /**
     * One entry per section that had a paramList, then a trailing placeholder with count 0, so
     * getHeaderCount is one more than the number of real sections.
     */
    private List<Header> mHeaders = new ArrayList<Header>();

    public int getCountForHeader(int mainPosition) {
        return mHeaders.get(mainPosition).count;
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public String getHeaderName(int sectionIndex) {
        return mHeaders.get(sectionIndex).title;
    }

    public int getSize() {
        return mSorts.size();
    }

    /**
     * Header does not override equals, so this counts selected items holding the very same Header
     * instance, that is, selections in sort's section from the latest parseData.
     */
    public int getSelectedCount(SortItem sort) {
        int count = 0;
        for (SortItem item : mSorts) {
            if (item.selected && item.header.equals(sort.header)) count++;
        }
        return count;
    }

    /**
     * Returns null instead of throwing when index is at or past the end.
     */
    public SortItem get(int index) {
        if (mSorts.size() > index) {
            return mSorts.get(index);
        }
        return null;
    }

    /**
     * A null array keeps the previous data; otherwise both lists are cleared first, so selections
     * the user changed are replaced by the server's isSelect values.
     */
    public void parseData(JSONArray paramsArray) {
        if (paramsArray == null) return;
        mHeaders.clear();
        mSorts.clear();
        for (int i = 0; i < paramsArray.length(); i++) {
            JSONObject obj = paramsArray.optJSONObject(i);
            String title = obj.optString("title");
            int type = obj.optInt("type");
            // Types outside 1 to 6, or a missing type (optInt gives 0), fall back to boy.
            String typeString = TYPE_BOY;
            switch (type) {
                case 1:
                    typeString = TYPE_BOY;
                    break;
                case 2:
                    typeString = TYPE_GIRL;
                    break;
                case 3:
                    typeString = TYPE_PUB;
                    break;
                case 4:
                    typeString = TYPE_COMIC;
                    break;
                case 5:
                    typeString = TYPE_LISTEN;
                    break;
                case 6:
                    typeString = TYPE_HONOR;
                    break;
            }

            JSONArray paramsList = obj.optJSONArray("paramList");
            // A section without a paramList is dropped and gets no header.
            if (paramsList == null) continue;
            // The count comes from the array length, e.g. three params give count 3.
            Header header = new Header(title, typeString, paramsList.length());

            for (int j = 0; j < paramsList.length(); j++) {
                JSONObject param = paramsList.optJSONObject(j);
                String tag = param.optString("name");
                Long id = param.optLong("id");
                boolean isSelect = param.optBoolean("isSelect");
                // A missing id becomes 0 and a missing isSelect becomes false.
                mSorts.add(new SortItem(tag, id, isSelect, header));
            }
            mHeaders.add(header);
        }

        //占位作用的header
        mHeaders.add(new Header("", "", 0));
    }

    public class SortItem implements Serializable {

        public String name;

        public long id;

        //男生原创,女生原创
        public Header header;

        public boolean selected;

        SortItem(String name, long id, boolean selected, Header header) {
            this.name = name;
            this.id = id;
            this.selected = selected;
            this.header = header;
        }
    }

    public class Header implements Serializable {

        //标题名字
        public String title;

        //类型 分类: 男生原创，女生原创 等
        public String type;

        // 标签数量
        public int count;

        Header(String title, String type, int count) {
            this.title = title;
            this.count = count;
            this.type = type;
        }
    }

}
