/*
 * Loads a comic column page. The request URL is built from the launch bundle. The response's
 * "data" object supplies the page stamp, the page config and a bookList array, and the whole array
 * becomes one ComicColumnListCard. The page reports itself as uncacheable and timed out.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicColumnListCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicColumnPage extends NativePageBase {

    private String pageId;
    private String columnId;

    public ComicColumnPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        NativeUrlBuilder localUrlBuilder = new NativeUrlBuilder(bundle);
        // Defaults to an empty string when the bundle has no columnId.
        columnId = bundle.getString("columnId", "");
        return localUrlBuilder.buildUrl(AppConfig3.COMIC_COLUMN_URL, "?");
    }

    @Override
    public void setJsonData(JSONObject mJsonObject) {
        super.setJsonData(mJsonObject);
        JSONObject mJson = mJsonObject.optJSONObject("data");
        if (mJson != null) {
            // optLong yields 0 when "pagestamp" is missing.
            version = mJson.optLong("pagestamp");
            JSONObject info = mJson.optJSONObject("info");
            if (info != null) {
                // The page config is replaced only when an "info" object is present.
                pageData = new NativePageConfig();
                pageData.parse(info);
            }
            pageId = pageData.getPageId();

            JSONArray list = mJson.optJSONArray("bookList");
            // A single card under the fixed name "comiclist" holds every book. The array is passed
            // as is, even when bookList is absent.
            ComicColumnListCard listCard = new ComicColumnListCard(this, "comiclist");
            listCard.fillData(list);//设定数据
            listCard.setEventListener(getListener());
            cards.add(listCard);
            // Registered by its card id so the page can look the card up later.
            cardsById.put(listCard.getCardId(), listCard);
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        return true;
    }

    @Override
    public void copyFrom(BaseNativePage sPage) {
        super.copyFrom(sPage);
    }

}
