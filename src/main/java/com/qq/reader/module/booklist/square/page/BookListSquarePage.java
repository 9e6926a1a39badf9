/*
 * Drives the book list square screen. buildUrl turns the tab tag, the selected filter tags and a
 * sex preference from the Bundle into a request URL, and setJsonData turns the response into
 * cards. The filter model travels in the Bundle under "searchParams"; setJsonData replaces it with
 * one parsed from the response and puts it back into arguments. buildSortParams renders its
 * selected tags both for the URL and for the statistics page id. buildUrl also stores actionTag,
 * which setJsonData and isExpired read to give the "classics" tab a server-driven cache expiry.
 */
package com.qq.reader.module.booklist.square.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.StatInfo;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.booklist.square.card.BookListSquareHeadCard;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;
import com.qq.reader.module.booklist.square.view.NativePageFragmentForBookListSquare;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.BaseListPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListSquarePage extends BaseListPage implements StatSource {

    /**
     * Tab tag from KEY_ACTIONTAG, such as "classics", "most_hot" or "most_new"; set in buildUrl.
     */
    private String actionTag;
    /**
     * Raw searchParams array from the last response, kept so refreshSortSelectModel can rebuild
     * the model from it.
     */
    private JSONArray searchParams;
    private BookListSortSelectModel sortSelectModel;

    @Override
    protected StatEvent createStatInfo(Bundle bundle) {
        // The page id starts empty and stays so for tags other than the three handled below.
        JumpStatInfo info = new JumpStatInfo(bundle);
        info.setPageDid("");
        info.setPageName("pn_booklist");
        String actionTag = bundle.getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(actionTag)) {
            try {
                if ("classics".equals(actionTag)) {
                    info.setPageDid("booklist_recommend");
                } else {
                    // A failed cast or any other exception is caught below, leaving the id as set
                    // so far.
                    BookListSortSelectModel model = (BookListSortSelectModel) bundle.getSerializable("searchParams");
                    String sortParams = buildSortParams(model);
                    if (!TextUtils.isEmpty(sortParams)) {
                        sortParams = sortParams.trim();
                        // Drops the leading separator, e.g. "&boy=12,15" becomes "boy=12,15" and
                        // the id becomes "booklist_hot_boy=12,15"; an empty string gives plain
                        // "booklist_hot".
                        if (sortParams.length() > 0 && sortParams.startsWith("&")) {
                            sortParams = sortParams.substring(1);
                        }
                    }
                    if ("most_hot".equals(actionTag)) {
                        if (sortParams.length() > 0) {
                            info.setPageDid("booklist_hot_" + sortParams);
                        } else {
                            info.setPageDid("booklist_hot");
                        }
                    } else if ("most_new".equals(actionTag)) {
                        if (sortParams.length() > 0) {
                            info.setPageDid("booklist_new_" + sortParams);
                        } else {
                            info.setPageDid("booklist_new");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }


    @Override
    public StatEvent getStatInfo() {
        return statInfo;
    }

    @Override
    public StatSource getParentStat() {
        // Null marks this page as a top-level statistics source with no parent.
        return null;
    }

    @Override
    public JSONObject getJsonData() {
        return json;
    }

    public BookListSquarePage(Bundle param) {
        super(param);
    }

    @Override
    public void reportStat() {
        StatInfo info = new StatInfo();
        // Stamps the display time as now before the page is reported.
        info.setDisplayTime(System.currentTimeMillis());
        StatReporter.report(info, this);
    }

    @Override
    public String buildUrl(Bundle params) {
        NativeUrlBuilder builder = new NativeUrlBuilder(params);
        // Kept in fields because setJsonData, isExpired and the cards built later read them.
        this.actionTag = params.getString("KEY_ACTIONTAG");
        this.sortSelectModel = (BookListSortSelectModel) params.getSerializable("searchParams");
        StringBuilder url = new StringBuilder();
        url.append("?tab=");

        // Any other tag leaves the tab value empty, giving "?tab=".
        if ("classics".equals(actionTag)) {
            url.append("2");
        } else if ("most_hot".equals(actionTag)) {
            url.append("3");
        } else if ("most_new".equals(actionTag)) {
            url.append("1");
        }

        // The rendered params already start with "&", so they are appended directly.
        String sortParamsString = buildSortParams(sortSelectModel);
        if (!TextUtils.isEmpty(sortParamsString) && sortParamsString.length() > 0) {
            url.append(sortParamsString.toString());
        }


        int sexImage = -1;
        //1:男生。2:女生。 3：出版
        String preference = params.getString("key_preference");
        // A non-empty preference always adds usesex=1, even when it matches none of boy, girl or
        // pub; in that case sex falls back to the default. Example: tag most_hot, tag 12 selected
        // in a boy section and preference girl give "?tab=3&boy=12&usesex=1&sex=2".
        if (!TextUtils.isEmpty(preference)) {
            if (BookListSortSelectModel.TYPE_BOY.equals(preference)) {
                sexImage = 1;
            } else if (BookListSortSelectModel.TYPE_GIRL.equals(preference)) {
                sexImage = 2;
            } else if (BookListSortSelectModel.TYPE_PUB.equals(preference)) {
                sexImage = 3;
            }

            url.append("&usesex=1");
        }

        if (sexImage < 0) {
            sexImage = getDefaultSex();
        }
        url.append("&sex=").append(sexImage);

        return builder.build(AppConfig3.BookStoreUrls.BOOK_LIST_SQUARE, url.toString());
    }

    /**
     * Reads the stored reading preference and falls back to the default preference when it is
     * outside 1 to 3.
     */
    protected int getDefaultSex() {
        AppConfig.AppConfigPrefs prefs = null;
        int sex = prefs.getReadingPreference(ReaderApplication.getApplicationImp());
        if (sex <= 0 || sex > 3) {
            sex = prefs.getDefaultPreference(ReaderApplication.getApplicationImp());
        }
        return sex;
    }

    @Override
    protected void loadPage(boolean readCahe) {
        super.loadPage(readCahe);
    }

    @Override
    public void setJsonData(JSONObject jsonData) {
        // Cards are rebuilt from scratch on each call, and the tab list's selected flags are
        // refreshed first.
        cards.clear();
        initTabData();

        JSONObject json = jsonData.optJSONObject("bookSheetSquare");
        if (json != null) {

            version = json.optInt("pagestamp");

            if ("classics".equals(this.actionTag)) {
                // expireTime arrives in seconds and is converted to milliseconds; only the
                // classics tab uses it.
                long expireTime = json.optLong("expireTime", 0) * 1000;
                setExpireTime(expireTime);
            }
            searchParams = json.optJSONArray("searchParams");
            // A new model replaces the one from the Bundle and is written back into arguments
            // under the same key that buildUrl and createStatInfo read.
            if (searchParams != null && searchParams.length() != 0) {
                sortSelectModel = new BookListSortSelectModel();
                sortSelectModel.parseData(searchParams);
                arguments.putSerializable("searchParams", sortSelectModel);
            }

            //添加sheetList模块
            JSONArray sheetListJson = json.optJSONArray("bookSheetList");

            // No cards at all are built when the list is empty or its first entry is not an
            // object.
            if (sheetListJson != null && sheetListJson.length() != 0 && sheetListJson.optJSONObject(0) != null) {
                for (int i = 0; i < sheetListJson.length(); i++) {
                    JSONObject itemJson = sheetListJson.optJSONObject(i);
                    BookListSquareCommonCard bookListSquareCommonCard = new BookListSquareCommonCard(this,
                            this.actionTag);
                    bookListSquareCommonCard.fillData(itemJson);
                    bookListSquareCommonCard.setEventListener(getListener());
                    cards.add(bookListSquareCommonCard);
                }

                //添加头部卡片
                JSONArray adsArray = jsonData.optJSONArray("ads");
                // The ads array is read from the top-level response, not from bookSheetSquare, and
                // its card is inserted at index 0 above the book lists; it is never added when
                // there are no book lists.
                if (adsArray != null && adsArray.length() != 0) {
                    BookListSquareHeadCard bookSheetSquareHeaderCard = new BookListSquareHeadCard(this, BookListSquareHeadCard
                            .class.getSimpleName());
                    bookSheetSquareHeaderCard.fillData(jsonData);
                    bookSheetSquareHeaderCard.setEventListener(getListener());
                    cards.add(0, bookSheetSquareHeaderCard);
                }
            }
        }
    }

    /**
     * 判断精品书单频道Tab缓存是否过期
     */
    @Override
    public boolean isExpired(JSONObject jsonObject) {
        // Any case not handled below counts as expired, including every tab other than classics.
        boolean isExpired = true;
        boolean isclassics = "classics".equals(this.actionTag);
        try {
            if (isclassics) {
                JSONObject bookSheetSquareObj = jsonObject.optJSONObject("bookSheetSquare");
                // A missing bookSheetSquare or bookSheetList throws here and is caught, giving
                // expired.
                JSONArray bookSheetList = bookSheetSquareObj.getJSONArray("bookSheetList");
                if (bookSheetList != null && bookSheetList.length() != 0 && bookSheetList.optJSONObject(0) != null) {
                    long expireTime = bookSheetSquareObj.optLong("expireTime", 0) * 1000;
                    setExpireTime(expireTime);
                    // The expiry time is checked only for a non-empty list whose first entry is an
                    // object.
                    isExpired = isCacheExpired();
                }
            }
        } catch (Exception e) {
            isExpired = true;
        }
        return isExpired;
    }

    @Override
    public void exposeCards(int startIndex, int endIndex) {
        super.exposeCards(startIndex, endIndex);
        // Walks startIndex to endIndex inclusive, clipped to the card count; e.g. start 2 and end
        // 9 with 5 cards exposes cards 2, 3 and 4.
        if (cards != null) {
            int size = cards.size();
            int k = startIndex;
            while (k < size && k <= endIndex) {
                if (cards.get(k) != null) {
                    (cards.get(k)).cardExposure();
                }
                k++;
            }
        }
    }

    /**
     * 加载AppConfig配置的书城Tab列表
     */
    private void initTabData() {
        try {
            // The tab config is loaded only while pageData is null; a parse failure is logged and
            // leaves pageData null, which skips the selection step.
            if (pageData == null) {
                String appConfigJsonString = AppConfigStore.getInstance().getConfig(16);
                JSONObject appConfigJson = new JSONObject(appConfigJsonString);
                pageData = new NativePageConfig();
                pageData.parse(appConfigJson);
            }
        } catch (Exception e) {
            Logger.e("Error",e.getMessage());
        }

        if (arguments != null && pageData != null) {

            String tab = arguments.getString("KEY_ACTIONTAG");

            List<NativePageConfig.NativePageConfigItem> items = pageData.getItems();

            for (int i = 0; i < items.size(); i++) {
                NativePageConfig.NativePageConfigItem itemConfig = items.get(i);
                if (itemConfig != null) {
                    // Marks each tab whose actionTag equals KEY_ACTIONTAG as selected and clears
                    // the rest.
                    itemConfig.selected = itemConfig.actionTag.equals(tab);
                }

            }
        }
    }


    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForBookListSquare.class;
    }

    public BookListSortSelectModel getSortSelectModel() {
        return sortSelectModel;
    }

    /**
     * Re-parses the last searchParams into the existing model, which resets every selection to the
     * server's isSelect values; without stored params or a model, the current model, possibly
     * null, is returned as is.
     */
    public BookListSortSelectModel refreshSortSelectModel() {
        if (searchParams != null && searchParams.length() != 0 && sortSelectModel != null) {
            sortSelectModel.parseData(searchParams);
        }
        return sortSelectModel;
    }

    /**
     * Left empty, so nothing from an older page is merged into this one.
     */
    @Override
    public void mergePage(NativePageBase oldPage, boolean clearOldPage) {
    }

    @Override
    public void copyFrom(BaseNativePage page) {
        super.copyFrom(page);
        // The model, params array and stat info are shared by reference with the source page,
        // which must be a BookListSquarePage or the cast throws.
        this.sortSelectModel = ((BookListSquarePage) page).sortSelectModel;
        this.searchParams = ((BookListSquarePage) page).searchParams;
        this.statInfo = ((BookListSquarePage) page).statInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing extra gives 0, which is forwarded as the string "0".
                long resultBooklistId = data.getLongExtra("key_booklist_id", 0);
                String booklistId = String.valueOf(resultBooklistId);

                final Bundle funParams = new Bundle();
                funParams.putString("key_booklist_id", booklistId);
                getListener().doFunction(funParams);
            }
        }
    }

    /**
     * Groups the ids of selected tags by section type and renders each group as "&type=id1,id2" in
     * the map's iteration order. For example, selected boy tags 12 and 15 plus honor tag 7 give
     * "&boy=12,15" and "&honor=7". When nothing is selected, or only honor tags, "&boy=" is
     * appended as well, so a non-null model always yields a non-empty string; a null model yields
     * "".
     */
    public String buildSortParams(BookListSortSelectModel sortSelectModel) {
        StringBuilder sortParams = new StringBuilder();
        if (sortSelectModel != null) {
            ArrayMap<String, String> typeParamMap = new ArrayMap<String, String>();
            for (int i = 0; i < sortSelectModel.getSize(); i++) {
                BookListSortSelectModel.SortItem sortItem = sortSelectModel.get(i);
                if (sortItem.selected) {
                    String parmaKey = sortItem.header.type;
                    if (typeParamMap.containsKey(parmaKey)) {
                        typeParamMap.put(parmaKey, typeParamMap.get(parmaKey) + "," + sortItem.id);
                    } else {
                        typeParamMap.put(parmaKey, sortItem.id + "");
                    }
                }
            }

            for (String key : typeParamMap.keySet()) {
                sortParams.append("&").append(key).append("=").append(typeParamMap.get(key));
            }
            //如果选项为空，或者只选择了荣誉的标签，自己组建boy=的key
            if (typeParamMap.size() == 0 || (typeParamMap.size() == 1 && typeParamMap.containsKey
                    (BookListSortSelectModel.TYPE_HONOR))) {
                sortParams.append("&").append(BookListSortSelectModel.TYPE_BOY).append("=");
            }
        }
        return sortParams != null && sortParams.length() > 0 ? sortParams.toString() : "";
    }

    @Override
    public void onReportSuccess(boolean isSuccess, long costTime) {
        super.onReportSuccess(isSuccess, costTime);
        // Reports a successful load and its cost time under the same user-action event used for
        // failures below.
        RDM.onUserAction("event_book_list_square", true, costTime, 0L, null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onReportFinallyError(boolean isSuccess, Exception exception, long costTime) {
        super.onReportFinallyError(isSuccess, exception, costTime);
        // The same event, flagged as failed.
        RDM.onUserAction("event_book_list_square", false, costTime, 0L, null, true, false, ReaderApplication.getApplicationImp());
    }
}
