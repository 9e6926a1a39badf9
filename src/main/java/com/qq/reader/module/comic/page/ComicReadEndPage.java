/*
 * Builds the end-of-reading page for one comic, requested by comic id. setJsonData reads "code":
 * on 0 it turns each "data" entry into a card chosen by its "module" value, and otherwise it keeps
 * the server message. statusCode and errorMessage are public and carried over by copyFrom. The
 * head module also sends a status stat event.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicDetailClassifyHotCard;
import com.qq.reader.module.comic.card.ComicReadEndPageHeadCard;
import com.qq.reader.module.comic.card.ComicReadEndSingleBookCard;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicReadEndPage extends NativePageBase{

    /**
     * optInt gives 0 when "code" is missing, so a response without it takes the card-building
     * path.
     */
    public int statusCode;
    public String errorMessage;

    public ComicReadEndPage(Bundle bundle) {
        super(bundle);

    }

    protected void handleJsonError(JSONObject json, JSONObject mJsonError) {


    }

    @Override
    public void setJsonData(JSONObject mJsonObject) {
        super.setJsonData(mJsonObject);

        statusCode = mJsonObject.optInt("code");


        if (statusCode == 0) {
            JSONArray array = mJsonObject.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    BaseCard card = null;
                    int moduleCode = obj.optInt("module");
                    // Ids come from the array position, so they are unique within a page. For
                    // example, the third entry gets "comic_module_2".
                    String cardId = "comic_module_" + i;

                    switch (moduleCode) {
                        case 1:
                            card = new ComicReadEndPageHeadCard(this, cardId);
                            // The stat is sent while the card is chosen, before fillData, so it
                            // fires even if the head card later rejects its data.
                            reportStatus(obj);
                            break;

                        case 2:
                            card = new ComicReadEndSingleBookCard(this, cardId);
                            break;
                        case 3:
                            // The flag is true for every entry but the last. In a four-entry
                            // array, index 3 gets false. Modules 3 and 4 build the same card.
                            card = new ComicDetailClassifyHotCard(this, cardId, i != array.length() - 1);
                            break;
                        case 4:
                            card = new ComicDetailClassifyHotCard(this, cardId, i != array.length() - 1);
                            break;
                        default:
                            card = null;
                    }


                    if (card != null) {
                        // Only cards that accept their JSON are listed and registered under their
                        // position id.
                        if (card.fillData(obj)) {// 设定数据
                            card.setEventListener(getListener());
                            cards.add(card);
                            cardsById.put(cardId, card);
                        }
                    }
                }
            }
        } else {
            // On a non-zero code no cards are built; only the message is kept.
            errorMessage = mJsonObject.optString("message");
        }
    }

    private void reportStatus(JSONObject mjsonData) {
        HashMap args;
        // Reads the status from the nested "data" object; entries without one are not reported.
        JSONObject data = mjsonData.optJSONObject("data");
        if (data == null) {
            return;
        }
        // This local holds the entry's "status", defaulting to 0, and is sent as the "origin"
        // value; the statusCode field is not touched.
        int statusCode = data.optInt("status");
        args = new HashMap();
        args.put("origin", statusCode + "");
        RDM.stat("event_Z100", args, ReaderApplication.getApplicationImp());
    }

    @Override
    public void copyFrom(BaseNativePage sPage) {
        super.copyFrom(sPage);
        // Status fields are copied only from a loaded ComicReadEndPage. Any other source leaves them unchanged.
        if (sPage instanceof ComicReadEndPage) {
            statusCode = ((ComicReadEndPage) sPage).statusCode;
            errorMessage = ((ComicReadEndPage) sPage).errorMessage;
        }
    }

    @Override
    public String buildUrl(Bundle bundle) {
        String paramStr = "?";
        String comicId = bundle.getString("KEY_COMIC_ID");
        paramStr += "comicId=" + comicId;
        // Produces the read-end URL followed by "?comicId=" and the bundle's KEY_COMIC_ID, for
        // example "?comicId=123".
        return AppConfig3.COMIC_READ_END_URL + paramStr;
    }

    @Override
    public boolean isTimeout() {
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

}
