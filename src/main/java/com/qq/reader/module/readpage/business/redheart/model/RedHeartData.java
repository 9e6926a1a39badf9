/*
 * Reads three values out of a JSON object in parse: a user count from "UCnt", a book count from
 * "bCnt" and a help string, with org.json giving 0 or an empty string for missing keys.
 */
package com.qq.reader.module.readpage.business.redheart.model;

import org.json.JSONObject;

public class RedHeartData {
    private int userCount;
    private int bookCount;

    private String help;

    public void parse(JSONObject json) {
        this.userCount = json.optInt("UCnt");
        this.bookCount = json.optInt("bCnt");
        this.help = json.optString("help");
    }

    public int getUserCount() {
        return userCount;
    }

    public int getBookCount() {
        return bookCount;
    }

    public String getHelp() {
        return help;
    }
}
