package com.qq.reader.liveshow.utils;

import android.content.Context;
import android.content.Intent;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.liveshow.views.WebActivity;

/**
 * Opens the live rooms that the live show's cards lead to. The live video engine is not part of the
 * build: a room opens as its page of the server in WebActivity.
 */
public class LiveShowUtils {

    /** The answer to entering a room: whether it opened; onCancel when the user gave it up. */
    public interface EnterRoomCallback {
        void onResult(boolean entered);

        void onCancel();
    }

    /** The live show of a user. */
    public static void playLive(Context context, String userId, EnterRoomCallback callback) {
        open(context, "userId=" + userId, callback);
    }

    /** A room by its id; livingStartyn tells whether its show is on (1) or not (0, -1 unknown). */
    public static void enterLiveRoom(Context context, String liveRoomId, int livingStartyn, EnterRoomCallback callback) {
        open(context, "roomId=" + liveRoomId + "&livingStartYn=" + livingStartyn, callback);
    }

    /** The room of a writer. */
    public static void openLiveRoom(Context context, String writerId, EnterRoomCallback callback) {
        open(context, "writerId=" + writerId, callback);
    }

    private static void open(Context context, String query, EnterRoomCallback callback) {
        boolean opened = false;
        try {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", AppConfig3.LIVE_ROOM_URL + query);
            intent.putExtra("title", "");
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            opened = true;
        } catch (Exception e) {
            SxbLog.e("LiveShowUtils", "open live room error: " + e);
        }
        if (callback != null) {
            callback.onResult(opened);
        }
    }
}
