/*
 * Holds one push message as plain mutable fields: id, title, body text, link, extra payload,
 * whether it is a notification or pass-through, and the channel it came from. It implements
 * Serializable, so an instance can be written whole through Java serialization; the two enum
 * fields serialize by name.
 */
package com.ixlefen.push.message;

import java.io.Serializable;

public class YWPushMessage implements Serializable {
    private String id;
    private String title;
    private String message;
    private String url;
    private String extra;
    private YWPushMessageType type;
    private YWPushServerType serverType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public YWPushMessageType getType() {
        return type;
    }

    public void setType(YWPushMessageType type) {
        this.type = type;
    }

    public YWPushServerType getServerType() {
        return serverType;
    }

    public void setServerType(YWPushServerType serverType) {
        this.serverType = serverType;
    }

    /**
     * Each string field is quoted, so null prints as 'null' and an empty value as ''; title, body
     * and extra appear in full.
     */
    @Override
    public String toString() {
        return "YWPushMessage{id='" + id + "', title='" + title + "', message='" + message + "', url='" + url
                + "', extra='" + extra + "', type=" + type + ", serverType=" + serverType + "}";
    }
}
