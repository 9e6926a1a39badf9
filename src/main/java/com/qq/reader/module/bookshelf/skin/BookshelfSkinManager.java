/*
 * Keeps one process-wide OverlaySkin whose fallback is DefaultSkin and whose overrides come from a
 * JSON string passed to applyConfig. A parsed config is stored in preferences and handed to the
 * skin, while an empty or malformed string clears both and the skin reverts to its defaults.
 * Colours that are missing or unparsable become 0, which OverlaySkin reads as no override. A
 * separate tick counter, driven by resetTicks, tick and isDue, lives on the same singleton but
 * does not touch the skin.
 */
package com.qq.reader.module.bookshelf.skin;

import android.graphics.Color;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfSkinManager {
    private OverlaySkin skin;
    private static volatile BookshelfSkinManager instance;
    private int tickCount;

    private BookshelfSkinManager() {
        skin = new OverlaySkin(new DefaultSkin());
    }

    public static BookshelfSkinManager getInstance() {
        // Double-checked locking. The volatile field makes other threads see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (BookshelfSkinManager.class) {
                if (instance == null) {
                    instance = new BookshelfSkinManager();
                }
            }
        }
        return instance;
    }

    public void resetSkin() {
        // Rebuilds the defaults from resources, and any applied config stays in place.
        skin.setFallback(new DefaultSkin());
    }

    public boolean applyConfig(String configString) {
        // Empty input clears both the stored and the live config and reports false.
        if (TextUtils.isEmpty(configString)) {
            AppConfig.AppConfigPrefs.clearBookshelfSkinConfig();
            skin.setConfig(null);
            return false;
        } else {
            JSONObject jo = null;
            try {
                jo = new JSONObject(configString);
                SkinConfig skinConfig = new SkinConfig();
                // optString gives an empty string for an absent key, which parseColor turns into
                // 0.
                skinConfig.biggestLimitColor = parseColor(jo.optString("biggestLimit"));
                skinConfig.unBiggestLimitColor = parseColor(jo.optString("unBiggestLimit"));
                skinConfig.exchangeColor = parseColor(jo.optString("exchange"));
                skinConfig.unExchangeColor = parseColor(jo.optString("unExchange"));
                skinConfig.clickColor = parseColor(jo.optString("click"));
                skinConfig.normalColor = parseColor(jo.optString("normal"));
                skinConfig.textColor = parseColor(jo.optString("text"));
                skinConfig.topIconColor = parseColor(jo.optString("topIcon"));

                JSONObject headImg = jo.optJSONObject("headImg");
                // An image with no end time gets end time 0, and OverlaySkin then never shows it,
                // since 0 is already past.
                if (headImg != null) {
                    skinConfig.headImgUrl = headImg.optString("imgUrl");
                    String endTime = headImg.optString("endTime");
                    if (!TextUtils.isEmpty(endTime)) {
                        skinConfig.headImgEndTime = DisplayUtils.dateStringToMillis(endTime);
                    } else {
                        skinConfig.headImgEndTime = 0;
                    }
                } else {
                    skinConfig.headImgUrl = "";
                    skinConfig.headImgEndTime = 0;
                }
                // Preferences are written only after the whole object parsed, while a JSON error
                // clears the stored value instead.
                AppConfig.AppConfigPrefs.setBookshelfSkinConfig(configString);
                skin.setConfig(skinConfig);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                AppConfig.AppConfigPrefs.clearBookshelfSkinConfig();
            }
            // Reached only after a JSON error, which drops the live config as well.
            skin.setConfig(null);
            return false;
        }
    }

    /**
     * Returns 0 for an empty string or any value Color.parseColor rejects, such as "#12", and 0 is
     * the no-override marker.
     */
    private int parseColor(String colorStr) {
        int color = 0;
        try {
            if (!TextUtils.isEmpty(colorStr)) {
                color = Color.parseColor(colorStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public Skin getSkin() {
        return skin;
    }

    /**
     * Holds the parsed override values that OverlaySkin reads, where a colour field of 0 means not
     * set.
     */
    class SkinConfig {
        int biggestLimitColor;
        int unBiggestLimitColor;
        int exchangeColor;
        int unExchangeColor;
        int clickColor;
        int normalColor;
        int textColor;
        int topIconColor;
        String headImgUrl;
        long headImgEndTime;
    }

    public void resetTicks() {
        tickCount = 0;
    }

    public void tick() {
        // The increment is unbounded, and isDue only looks at the remainder mod 7, so after a
        // reset counts 0, 7 and 14 are due.
        ++tickCount;
    }

    // true on every seventh tick, starting with the first check after a reset
    public boolean isDue() {
        return tickCount % 7 == 0;
    }
}
