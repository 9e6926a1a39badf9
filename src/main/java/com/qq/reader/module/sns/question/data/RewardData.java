package com.qq.reader.module.sns.question.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reward dialog of an answer shows: how many users rewarded it and some of them, the
 * coin amounts a user can give, and the help page (url).
 */
public class RewardData {

    public int userCount;
    public String url;
    public List<RewardUser> rewardUsers = new ArrayList<RewardUser>();
    public List<RewardItem> coins = new ArrayList<RewardItem>();

    public void parse(JSONObject json) {
        userCount = json.optInt("userCount");
        url = json.optString("url");
        JSONArray users = json.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            RewardUser user = new RewardUser();
            user.avatarUrl = u.optString("avatarUrl");
            user.url = u.optString("url");
            rewardUsers.add(user);
        }
        JSONArray items = json.optJSONArray("coins");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject c = items.optJSONObject(i);
            RewardItem item = new RewardItem();
            item.id = c.optInt("id");
            item.price = c.optInt("price");
            item.imageUrl = c.optString("imageUrl");
            coins.add(item);
        }
    }

    /** a user who rewarded; url (a qurl) opens the user's page */
    public static class RewardUser {
        public String avatarUrl;
        public String url;
    }

    /** an amount that can be given, in book coins */
    public static class RewardItem {
        public int id;
        public int price;
        public String imageUrl;
    }
}
