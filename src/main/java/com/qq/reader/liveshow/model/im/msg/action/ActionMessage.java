/*
 * IM message carrying a command, its action parameter and the sender's profile; toString gives a
 * debug line, and toJson builds the outgoing payload with the profile nested as a JSON string.
 */
package com.qq.reader.liveshow.model.im.msg.action;

import com.qq.reader.liveshow.model.im.msg.BaseImMessage;
import com.qq.reader.liveshow.model.im.message.SenderProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionMessage extends BaseImMessage {
    private String action;
    /**
     * Starts as an empty profile so toJson can read it before any setSenderProfile call.
     */
    private SenderProfile senderProfile = new SenderProfile();



    public String getAction() {
        return action;
    }

    public void setAction(String params) {
        this.action = params;
    }

    public SenderProfile getSenderProfile() {
        return senderProfile;
    }

    public void setSenderProfile(SenderProfile senderProfile) {
        this.senderProfile = senderProfile;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Labels the command as action and the action field as params.
        sb.append("action = ").append(getCommand()).append("   ");
        sb.append("params = ").append(getAction());
        return sb.toString();
    }

    public String toJson() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("userAction", getCommand());
        data.put("actionParam", getAction());
        JSONObject params = new JSONObject();
        params.put("UserId", getSenderProfile().getId());
        params.put("NickName", getSenderProfile().getNickName());
        params.put("HeadIcon", getSenderProfile().getAvatar());
        params.put("AuthorId", getSenderProfile().getAuthorId());
        params.put("UserLevel", getSenderProfile().getPermissionsLevel());
        params.put("VipLevel", getSenderProfile().getVipLevel());
        // The profile is stored as its string form, not a nested object, so receivers must parse
        // userProfile a second time.
        data.put("userProfile", params.toString());
        return data.toString();
    }
}
