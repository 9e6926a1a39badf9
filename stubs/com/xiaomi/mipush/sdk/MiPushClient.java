/*
 * Stand-in for the Xiaomi push client (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves.
 * It keeps the accounts, aliases and topics set on this device; unset and unsubscribe remove them, and
 * unregisterPush clears all.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps each list as a string set in private SharedPreferences and edits it only on this device,
 * ignoring every category argument, unlike Xiaomi's client, which sends unset, unsubscribe and
 * unregister requests to its push service.
 */
public class MiPushClient {
    private static final String PREFS = "mipush_standin";

    public static List<String> getAllUserAccount(Context context) {
        return get(context, "accounts");
    }

    public static List<String> getAllAlias(Context context) {
        return get(context, "aliases");
    }

    public static List<String> getAllTopic(Context context) {
        return get(context, "topics");
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        remove(context, "accounts", account);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        remove(context, "aliases", alias);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        remove(context, "topics", topic);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static List<String> get(Context context, String key) {
        return new ArrayList<>(prefs(context).getStringSet(key, new HashSet<String>()));
    }

    private static void remove(Context context, String key, String value) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
        values.remove(value);
        prefs(context).edit().putStringSet(key, values).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
