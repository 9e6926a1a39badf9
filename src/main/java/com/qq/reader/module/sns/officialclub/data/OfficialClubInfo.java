/*
 * Holds the header data of an official club, kept in one instance and overwritten by parseData
 * from server JSON.
 */
package com.qq.reader.module.sns.officialclub.data;

import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 作者后援会的CardItem
 */
public class OfficialClubInfo extends CardItem {

    private String icon;// 图标

    private String title;// 书名

    private int commentCount;// 评论数

    private String intro;// 简介

    private String background;// 背景图

    private List<UserNode> topUsers = new ArrayList<UserNode>();

    @Override
    public void parseData(JSONObject json) {
        if (json != null) {
            icon = json.optString("icon");
            // A missing "title" keeps the current value, such as the one set from extras; the
            // other strings become empty when missing, and commentcount becomes 0.
            title = json.optString("title", title);
            commentCount = json.optInt("commentcount");
            intro = json.optString("intro");
            background = json.optString("background");
            // topUsers is cleared and refilled on each parse, one UserNode per array element, so a
            // missing or empty "topuser" leaves it empty.
            topUsers.clear();
            JSONArray jAry = json.optJSONArray("topuser");
            if (jAry != null && jAry.length() > 0) {
                for (int i = 0; i < jAry.length(); i++) {
                    JSONObject jUser = jAry.optJSONObject(i);
                    UserNode node = new UserNode();
                    node.parseData(jUser);
                    topUsers.add(node);
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * Returns the live list, which the next parseData clears.
     */
    public List<UserNode> getTopUsers() {
        return topUsers;
    }
}
