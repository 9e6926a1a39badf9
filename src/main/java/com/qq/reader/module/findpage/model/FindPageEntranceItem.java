/*
 * Parses one find-page entrance entry. When the entry carries extInfo, it also registers a red dot
 * with the shared RedDotManager. All parsing runs inside one try block, so an exception, including
 * one from a null object, is logged. Fields read before the exception keep their new values, and
 * later ones keep their old values. For a game entrance whose red dot the manager returns, the
 * GAME_REDTIP_SHOW value is also set to 1.
 */
package com.qq.reader.module.findpage.model;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;

import org.json.JSONObject;

public class FindPageEntranceItem extends CardItem {

    private String imageUrl;
    private String url;
    private String icon;
    private String adId;
    private long id;
    private String title;
    private String desc;
    private boolean enabled;
    private int type;
    public RedDot redDotItem;
    private long closeTime;
    private long publishTime;

    @Override
    public void parseData(JSONObject jsonObject) {
        // Logs the raw JSON with the current time for each parse.
        MonitorLog.d("FindPageEntranceItem", "json=" + jsonObject + "time=" + System.currentTimeMillis());
        try {
            imageUrl = jsonObject.optString("imageUrl");
            url = jsonObject.optString("url");
            title = jsonObject.optString("title");

            closeTime = jsonObject.optLong("closeTime");
            publishTime = jsonObject.optLong("publishTime");
            final int isGameEnter = jsonObject.optInt("isGameEnter");
            // if extInfo is present, create redDotItem
            JSONObject extInfo = jsonObject.optJSONObject("extInfo");
            if (extInfo != null) {
                desc = extInfo.optString("desc");
                icon = extInfo.optString("icon");
                adId = extInfo.optString("adId");
                // publishTime and closeTime are multiplied by 1000 for the red dot, so 1700
                // becomes 1700000. The stored fields keep the unscaled values.
                redDotItem = new RedDot(extInfo.optString("adId"), publishTime * 1000, closeTime * 1000, 0, 0, null);
                RedDotManager.getInstance().addRedDot(redDotItem, false);
                // The dot is read back from the manager instead of reusing the new object. So the
                // game flag depends on what the manager holds for this adId after addRedDot.
                RedDot realItem = RedDotManager.getInstance().getRedDot(extInfo.optString("adId"));
                if (isGameEnter == 1 && realItem != null) {
                    AdvItem.setAdvValue(ReaderApplication.getApplicationImp(), "GAME_REDTIP_SHOW", 1);
                }
            }

            // A missing type becomes -1 rather than 0, which keeps it apart from a real type 0.
            type = jsonObject.optInt("type", -1);
            id = jsonObject.optLong("id");
        } catch (Exception e) {
            Logger.e("FindHomeItem", e.getMessage());
        }
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getAdId() {
        return adId;
    }

    public long getId() {
        return id;
    }

}
