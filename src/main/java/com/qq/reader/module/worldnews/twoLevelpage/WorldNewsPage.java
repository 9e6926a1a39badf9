/*
 * Native page for the world news list. setJsonData turns the server's message array into models
 * and WorldMessageCard cards, advances the stored last-news time and schedules a database save.
 * buildUrl asks for news after that stored time. The fragment either merges a loaded page at the
 * head of the card list or replaces all cards from database rows, and a merge may set an activity
 * result carrying the head model.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.qmessage.data.impl.WorldMessageCard;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorldNewsPage extends RebindNativePage {
    public WorldNewsPage(Bundle _enterBundle) {
        super(_enterBundle);
    }

    @Override
    public void applyPage(NativePageBase page, boolean merge) {

    }

    /**
     *
     * @param page 要合并的页
     * @return 返回是否有塞了新的信息进去 true 是 false 否
     */
    public boolean mergeLoadedCards(BaseNativePage page) {
        boolean hasNewCard = false;
        List<BaseCard> pageCards = page.getCards();
        // Three held cards plus two loaded cards give five, with the loaded two first. The method
        // returns true only when the loaded page had cards.
        if(pageCards.size() > 0) {
            cards.addAll(0,pageCards); // 将卡片列表插入到原来列表的头部
            hasNewCard = true;
        }
        if(cards.size() > 0) {
            // The head card must be a WorldMessageCard for this cast. It is the first loaded card
            // when any were added, otherwise the old head.
            WorldNewsModel model = ((WorldMessageCard)cards.get(0)).getData();
            setResultIfNewer(model);
        } else {
            hasNewCard = false;
        }
        return hasNewCard;
    }

    private void setResultIfNewer(WorldNewsModel model) {
        // Sets result code 1019 on the launching activity, with the model as a parcelable extra,
        // only when the model's time is above key_time from the page arguments (0 if absent). It
        // then marks key_have_set_result_code in those arguments.
        if (getListener() != null && getListener().getFromActivity() != null && model != null && arguments != null) {
            long timeKey = arguments.getLong("key_time", 0L);
            if (model.getTime() > timeKey) {
                Intent intent = new Intent();
                intent.putExtra("para_world_news", model);
                getListener().getFromActivity().setResult(1019, intent);
                arguments.putBoolean("key_have_set_result_code", true);
            }
        }
    }

    private ArrayList<WorldNewsModel> messages = new ArrayList<>();


    @Override
    public String buildUrl(Bundle enterBundle) {
        // The stored time is appended to the base URL, so each request starts from the newest time
        // recorded here or in WorldNewsCache.
        long lastTime = AppConfig.WorldNewsConfig.getLastNewsTime();
        return AppConfig3.WORLD_NEWS_URL+lastTime;
    }



    @Override
    public void setJsonData(JSONObject data) {
        JSONArray jsArray = data.optJSONArray("messages");
        // A missing or empty array returns early: no cards, no time update and no save.
        if (jsArray == null || jsArray.length() == 0) {
           // 空数据
            return;
        }
        JSONObject jsObj = null;
        for (int i = 0; i < jsArray.length(); i++) {
            jsObj = jsArray.optJSONObject(i);
            WorldNewsModel model = new WorldNewsModel();
            // Missing keys fall back to 0 for numbers and an empty string for text, as the
            // org.json opt methods do.
            model.setBookId(jsObj.optLong("bid"));
            model.setBillNo(jsObj.optString("billno"));
            model.setBookName(jsObj.optString("bname"));
            model.setCategoryId(jsObj.optString("cid"));
            model.setTime(jsObj.optLong("ctime"));
            model.setMessageId(jsObj.optLong("mid"));
            model.setNickName(jsObj.optString("nick"));
            model.setNum(jsObj.optLong("num"));
            model.setGid(jsObj.optString("gid"));
            messages.add(model);

            WorldMessageCard card = new WorldMessageCard(this,1);
            card.setEventListener(getListener());
            card.setData(model);
            cards.add(card);
        }
        long lastTime = AppConfig.WorldNewsConfig.getLastNewsTime();
        long newestTime = messages.get(0).getTime();
        // Uses the time of the first model in messages and stores it only if larger, so the stored
        // time never moves backwards.
        if (newestTime > lastTime) {
            AppConfig.WorldNewsConfig.setLastNewsTime(newestTime);
        }


        //将数据存入db
        SaveWorldNewsDbTask saveWorldNewsDbTask = new SaveWorldNewsDbTask(messages);
        // The save runs later as a scheduled task, not inside this call.
        TaskScheduler.getInstance().addTask(saveWorldNewsDbTask);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfWorldNews.class;
    }


    public void replaceCards(List<WorldNewsModel> dataList) {
        // Null or empty input keeps the current cards. Otherwise all cards are dropped and one
        // card is built per row in list order. Unlike setJsonData, this neither changes the stored
        // time nor writes to the database.
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        cards.clear();
        for (int i = 0; i < dataList.size(); i++) {
            WorldMessageCard card = new WorldMessageCard(this,1);
            card.setData(dataList.get(i));
            card.setEventListener(getListener());
            cards.add(card);
        }
    }
}
