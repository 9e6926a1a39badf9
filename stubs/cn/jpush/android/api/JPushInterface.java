/*
 * Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface), which no registry
 * serves. It keeps the registration id, alias, tags and quiet hours on the device and answers through
 * the broadcasts the real client sends: REGISTRATION and CONNECTION after init, and each alias or tag
 * result to the app's JPushMessageReceiver. No push server is reached, so no message arrives by itself.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    static final String EXTRA_TAGS = "cn.jpush.android.TAGS";
    static final String OP_ALIAS = "alias";
    static final String OP_TAGS = "tags";

    /** Error codes of the real client for bad arguments. */
    private static final int ERROR_ALIAS_INVALID = 6002;
    private static final int ERROR_TAGS_INVALID = 6003;

    private static final String PREFS = "jpush_standin";
    private static boolean debugMode;
    private static volatile boolean connected;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setChannel(Context context, String channel) {
        prefs(context).edit().putString("channel", channel).apply();
    }

    /**
     * The real client gets its registration id from the JPush server; here a random
     * sixteen-hex-digit id is made on the device, stored in preferences and reused by later calls.
     */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (TextUtils.isEmpty(id)) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            id = sb.toString();
            prefs(context).edit().putString("registration_id", id).apply();
        }
        connected = true;
        log("init, registration id " + id);
        send(context, new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, id));
        send(context, new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, true));
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    /**
     * True once init has run in this process, whether or not any server is reachable, unlike the
     * real client, which reports its actual connection.
     */
    public static boolean getConnectionState(Context context) {
        return connected;
    }

    /**
     * Stored on the device and answered right away by a local broadcast, where the real client
     * sets the alias on the server and answers asynchronously.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        int error = TextUtils.isEmpty(alias) ? ERROR_ALIAS_INVALID : 0;
        if (error == 0) {
            prefs(context).edit().putString("alias", alias).apply();
        }
        sendResult(context, OP_ALIAS, sequence, error, alias, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        String alias = prefs(context).getString("alias", null);
        prefs(context).edit().remove("alias").apply();
        sendResult(context, OP_ALIAS, sequence, 0, alias, null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        int error = tags == null || tags.isEmpty() ? ERROR_TAGS_INVALID : 0;
        if (error == 0) {
            prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        }
        sendResult(context, OP_TAGS, sequence, error, null, tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        int error = tags == null || tags.isEmpty() ? ERROR_TAGS_INVALID : 0;
        if (error == 0) {
            Set<String> kept = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
            kept.removeAll(tags);
            prefs(context).edit().putStringSet("tags", kept).apply();
        }
        sendResult(context, OP_TAGS, sequence, error, null, tags);
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        StringBuilder days = new StringBuilder();
        if (weekDays != null) {
            for (Integer day : weekDays) {
                days.append(day).append(',');
            }
        }
        prefs(context).edit().putString("push_days", days.toString())
                .putInt("push_start_hour", startHour).putInt("push_end_hour", endHour).apply();
    }

    /**
     * Only logged, and only in debug mode, unlike the real client, which reports the opening to
     * its server.
     */
    public static void reportNotificationOpened(Context context, String msgId) {
        log("notification opened: " + msgId);
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        log("notification opened: " + msgId + " from " + whichPushSDK);
    }

    private static void sendResult(Context context, String op, int sequence, int error, String alias, Set<String> tags) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE)
                .putExtra(EXTRA_OPERATION, op)
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_ERROR_CODE, error)
                .putExtra(EXTRA_ALIAS, alias);
        if (tags != null) {
            intent.putExtra(EXTRA_TAGS, tags.toArray(new String[0]));
        }
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d("JPush", message);
        }
    }
}
