/*
 * Turns server JSON into RedPacket models: parseList maps each object of an array onto a RedPacket
 * field by field and tags every entry with the caller's source, while parseRedPacket builds a
 * single special entry from a differently shaped object.
 */
package com.qq.reader.module.redpacket.api;

import com.qq.reader.module.redpacket.model.RedPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketParser {
    /**
     * Returns null rather than an empty list when the array is null or has no elements, so callers
     * must check for null; otherwise the list keeps the array's order, with one RedPacket per
     * index.
     */
    public static ArrayList<RedPacket> parseList(JSONArray jsonArray, int source) {
        if (jsonArray != null && jsonArray.length() != 0) {
            ArrayList<RedPacket> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                RedPacket redPacket = new RedPacket();
                redPacket.setBookName(jo.optString("bname"));
                redPacket.setRedPacketId(jo.optLong("rid"));
                redPacket.setNickName(jo.optString("nick"));
                redPacket.setType(jo.optInt("type"));
                redPacket.setMessage(jo.optString("msg"));
                redPacket.setBookId(jo.optLong("bid"));
                redPacket.setName(jo.optString("name"));
                redPacket.setCreateTime(jo.optLong("ct"));
                redPacket.setEndTime(jo.optLong("et"));
                redPacket.setYw(jo.optInt("yw"));
                redPacket.setIcon(jo.optString("icon"));
                redPacket.setCbid(jo.optLong("cbid"));
                // source comes from the caller, not from the JSON, so every entry built in one
                // call shares it.
                redPacket.setSource(source);
                redPacket.setOnline(jo.optInt("online"));
                redPacket.setImage(jo.optString("image"));
                list.add(redPacket);
            }
            return list;
        }
        return null;
    }

    public static RedPacket parseRedPacket(JSONObject svrBack) {

        if (svrBack == null)
            return null;

        RedPacket redpacket = new RedPacket();

        // The id is fixed at Long.MAX_VALUE and yw at 1 rather than read from the JSON, and the
        // keys differ from parseList's (title, publishTime, imageUrl, url).
        redpacket.setRedPacketId(Long.MAX_VALUE);
        redpacket.setMessage(svrBack.optString("title"));
        redpacket.setCreateTime(svrBack.optLong("publishTime"));
        redpacket.setYw(1);
        redpacket.setIcon(svrBack.optString("imageUrl"));
        redpacket.setUrl(svrBack.optString("url"));
        redpacket.setSpecial(true);
        return redpacket;
    }
}
