/*
 * Base for pages whose data is a single JSON object kept whole. Loading clears the cards and
 * stores the object with its text, expiry is judged from expireTime, and caching writes jsonText
 * as UTF-8 bytes. Data comes through a LoadNativePageDataTask bound to the application context.
 */
package com.qq.reader.module.bookstore.qnative.page;

import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public abstract class JsonNativePage extends BaseNativePage {
    @Override
    public void copyFrom(BaseNativePage page) {
        super.copyFrom(page);
        // The page passed in must be a JsonNativePage, or the cast throws; cacheKey is copied here
        // because the base copyFrom leaves it out.
        this.cacheKey = ((JsonNativePage)page).cacheKey;
    }

    @Override
    public boolean isTimeout() {
        // With the default expireTime of 0 a page counts as timed out until setExpireTime is
        // called.
        return getExpireTime() <= System.currentTimeMillis();
    }

    @Override
    public void onDataLoaded(String config){

    }

    @Override
    public String buildContent(List<BaseCard> cards) {
        return "";
    }

    @Override
    public BaseNativeDataTask createDataTask() {
        return new LoadNativePageDataTask(ReaderApplication.getApplicationImp()
                .getApplicationContext(), this);
    }

    @Override
    public void setJsonData(JSONObject object){
        // Both card collections are emptied without destroying the cards; subclasses build new
        // cards after this runs.
        cards.clear();
        cardsById.clear();
        jsonText = object.toString();
        json = object;
    }

    public void setJsonText(String jsonText) {
        this.jsonText = jsonText;
    }

    @Override
    public void serialize(OutputStream out) {
        // A null jsonText writes nothing, and write errors are printed rather than thrown, so the
        // cache may get an empty or partial body.
        if (jsonText != null) {
            try {
                out.write(jsonText.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }
}
