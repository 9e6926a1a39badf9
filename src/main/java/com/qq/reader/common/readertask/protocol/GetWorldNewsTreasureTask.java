/*
 * Fetches treasure data for one book and channel, turns the JSON reply into a
 * WorldNewsTreasureData, and reports every outcome through one ResultCallback. The constructor
 * builds the URL from the two arguments and installs an anonymous ReaderTaskCallback as mListener,
 * which the base task calls when the request finishes. On success the callback gets the entity and
 * 0. On a server error it gets an empty string and the server's code. On a connection or parse
 * failure it gets an empty string and -99999.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.debug.ResultCallback;
import com.qq.reader.module.worldnews.treasure.WorldNewsTreasureData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 稀世珍宝数据获取
 * 
 */
public class GetWorldNewsTreasureTask extends ReaderProtocolJSONTask {
    public GetWorldNewsTreasureTask(String bookId, String channel,
            final ResultCallback<WorldNewsTreasureData> callback) {
        // Both values are joined in as given, with no encoding; for bookId 123 and channel 5 the
        // query part reads bid=123&gid=5.
        mUrl = AppConfig3.WORLD_NEWS_TREASURE_URL + "bid=" + bookId + "&gid=" + channel;
        mListener = new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // A null callback is skipped here and in every other branch, so results are then
                // dropped without notice.
                if (callback != null) {
                    callback.onResult("", -99999);
                }
            }

            // Only code 0 produces data, and a missing code also reads as 0 through optInt. Any
            // other code goes to onError. A JSON parse failure is logged and reported the same way
            // as a connection error.
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                    String originContent, long contentLength) {
                try {
                    JSONObject object = new JSONObject(originContent);
                    int errorCode = object.optInt("code");
                    if (errorCode == 0) {
                        // getJSONObject throws when "gift" is absent, which ends in the catch
                        // below; the fields inside use opt reads, so a missing one becomes an
                        // empty string or 0.
                        JSONObject resultObj = object.getJSONObject("gift");
                        WorldNewsTreasureData entity = new WorldNewsTreasureData();
                        entity.setOwnerName(resultObj.optString("fromNick"));
                        entity.setBoostCount(resultObj.optInt("critNum"));
                        entity.setCount(resultObj.optInt("giftCnt"));
                        entity.setBookName(resultObj.optString("limitDes"));
                        entity.setOwnerAvatar(resultObj.optString("fromIcon"));
                        entity.setAuthorIcon(resultObj.optString("authorIcon"));
                        entity.setType(resultObj.optInt("type"));
                        entity.setBookId(resultObj.optLong("bid"));
                        if (callback != null) {
                            callback.onResult(entity, 0);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult("", errorCode);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends parse failures down the same path as network failures, so the caller
                    // sees -99999 for both.
                    onConnectionError(task, e);
                }
            }

        };
    }
}
