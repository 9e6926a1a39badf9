/*
 * Applies a chapter-sync push to locally known online books, then tells the rest of the app which
 * books were named. Entries of the "clear" and "del" arrays are matched by bid to stored online
 * tags. A tag whose last update time is older than the pushed lasttime gets the newer time. Comic
 * books (type 3) also get their update flag set or their listed chapter ids passed on. Every bid
 * seen in either array is gathered into one set, which is sent as a local broadcast at the end.
 */
package com.qq.reader.common.push.pushAction;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.push.PushConstants;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.comic.utils.ComicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterSyncPushAction extends BasePushAction {
    public ChapterSyncPushAction(Context context) {
        super(context);
    }

    @Override
    public void handle(JSONObject obj) {
        // Only notification and pass-through pushes are handled; any other push type leaves the
        // tags untouched and sends no broadcast.
        if ((PushConstants.TYPE_NOTIFICATION.equals(this.pushType) || PushConstants.TYPE_PASS_THROUGH.equals(this.pushType)) && obj != null) {
            new HashMap<>();
            try {
                JSONArray bookIdArr;
                // A set, so a bid that appears in both arrays, or twice in one, is reported once
                // in the broadcast.
                HashSet<String> bids = new HashSet<>();
                JSONArray bookIdArr2 = obj.optJSONArray("clear");
                if (bookIdArr2 != null) {
                    int length = bookIdArr2.length();
                    if (length > 0) {
                        String bid;
                        long lastTime;
                        OnlineTag onlineTag;
                        for (int i = 0; i < length; i++) {
                            JSONObject bookIdJSON = bookIdArr2.getJSONObject(i);
                            bid = bookIdJSON.optString("bid");
                            // The bid is collected before the tag lookup, so books with no stored
                            // tag or an older lasttime are still broadcast.
                            bids.add(bid);
                            lastTime = bookIdJSON.optLong("lasttime", 0);
                            bookIdJSON.optLong("lastcid", 0);
                            onlineTag = OnlineTagDao.getInstance().getOnlineTag(bid);
                            if (onlineTag != null) {
                                // Only a strictly newer push time counts: a stored time of 100
                                // with lasttime 200 becomes 200, while a stored 300 is left as is
                                // and the comic flag is not touched.
                                if (onlineTag.getLastUpdateTime() < lastTime) {
                                    onlineTag.setLastUpdateTime(lastTime);
                                    if (onlineTag.getBookType() == 3) {
                                        ComicUtils.updateFlag(Long.parseLong(bid), true);
                                    }
                                }
                            }
                        }
                    }
                }
                bookIdArr = obj.optJSONArray("del");
                if (bookIdArr != null) {
                    int bookIdCount = bookIdArr.length();
                    if (bookIdCount > 0) {
                        for (int bI = 0; bI < bookIdCount; bI++) {
                            OnlineTag onlineTag;
                            JSONObject bookIdJSON = bookIdArr.getJSONObject(bI);
                            String bid = bookIdJSON.optString("bid");
                            bids.add(bid);
                            long lastTime = bookIdJSON.optLong("lasttime", 0);
                            bookIdJSON.optLong("lastcid", 0);
                            onlineTag = OnlineTagDao.getInstance().getOnlineTag(bid);
                            // The chapter id list is built only for a tag that gets the newer
                            // time; without "cids" the list passed on for a comic is empty.
                            JSONArray chapteridArr = bookIdJSON.optJSONArray("cids");
                            if (onlineTag != null) {
                                if (onlineTag.getLastUpdateTime() < lastTime) {
                                    onlineTag.setLastUpdateTime(lastTime);
                                    List<String> chapteridSet = new ArrayList();
                                    if (chapteridArr != null) {
                                        int cidCount = chapteridArr.length();
                                        if (cidCount > 0) {
                                            for (int ci = 0; ci < cidCount; ci++) {
                                                chapteridSet.add(chapteridArr.getString(ci));
                                            }
                                        }
                                    }
                                    if (onlineTag.getBookType() == 3) {
                                        ComicUtils.updateSections(bid, chapteridSet);
                                    }
                                }
                            }
                        }
                    }
                }
                // An error in either array, such as an element that is not an object or a
                // non-numeric comic bid, jumps to the catch below, so no broadcast is sent for
                // this push.
                if (bids.size() > 0) {
                    Logger.w("ChapterSync", "contentupdate bids : " + bids.toString());
                    Intent intent = new Intent();
                    intent.setAction(AppConfig.correctChapterPushAction);
                    intent.putExtra("bidset", bids);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
