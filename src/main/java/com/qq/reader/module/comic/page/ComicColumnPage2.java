/*
 * Native page for a comic column. It builds its request URL from the bundle and the column
 * endpoint, disables caching and always reports itself timed out. When JSON arrives it reads the
 * page stamp and the column config from data. A non-empty bookList is then wrapped in one list
 * card that is registered by id.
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

public class ComicColumnPage2 extends NativePageBase {
    /**
     * Set from the parsed column config and carried over by copyFrom; it stays null until info has
     * been parsed or copied.
     */
    String infoId = null;
    String infoSubtitle = "";

    public ComicColumnPage2(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new NativeUrlBuilder(bundle).build(AppConfig3.COMIC_COLUMN_URL, "?");
    }

    @Override
    public boolean isTimeout() {
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void setJsonData(JSONObject jsonObject) {
        super.setJsonData(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            this.version = data.optLong("pagestamp");
            JSONObject info = data.optJSONObject("info");
            if (info != null) {
                this.pageData = new NativePageConfig();
                this.pageData.parseData(info);
                this.infoId = this.pageData.getId();
            }
            // This line runs outside the info check, so it needs pageData to be non-null, either
            // from info just parsed or from earlier state.
            this.infoSubtitle = this.pageData.getSubTitle();
            JSONArray bookList = data.optJSONArray("bookList");
            if (bookList != null && bookList.length() != 0) {
                // A single card with id "comiclist" carries the whole book list. It goes into both
                // cards and cardsById so that lookup by id finds it.
                ComicColumnListCard comicColumnListCard = new ComicColumnListCard(this, "comiclist");
                comicColumnListCard.fillData(bookList);
                comicColumnListCard.setEventListener(getListener());
                this.cards.add(comicColumnListCard);
                this.cardsById.put(comicColumnListCard.getCardId(), comicColumnListCard);
            }
        }
    }

    @Override
    public void copyFrom(BaseNativePage baseNativePage) {
        super.copyFrom(baseNativePage);
        // Beyond the base copy, only infoId is carried over from another column page; infoSubtitle
        // is not.
        if (baseNativePage instanceof ComicColumnPage2) {
            this.infoId = ((ComicColumnPage2) baseNativePage).infoId;
            if (this.version == 1) {
            }
        }
    }
}
