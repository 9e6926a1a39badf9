package com.qq.reader.module.sns.question.data;

import org.json.JSONObject;

/**
 * An author who answers questions: id, name, avatar and a line that invites a question.
 */
public class AuthorData {

    // AudioData's parcel writes and reads these
    long authorId;
    String name;
    String iconUrl;
    String intro;

    public void parseData(JSONObject json) {
        authorId = json.optLong("authorId");
        name = json.optString("name");
        iconUrl = json.optString("iconUrl");
        intro = json.optString("intro");
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
