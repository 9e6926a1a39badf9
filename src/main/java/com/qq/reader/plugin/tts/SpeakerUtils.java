package com.qq.reader.plugin.tts;

import android.content.Context;
import android.provider.Settings;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.plugin.tts.model.XunFeiConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The speakers the user has (the voice list file, { info: [ speaker, ... ] }, each speaker as the
 * speaker page describes it, known by its resId), and the device they are bought for.
 */
public class SpeakerUtils {

    private static File voiceList() {
        return new File(com.qq.reader.common.config.AppConfig.rootDir + XunFeiConstant.VOICELIST_FILE);
    }

    private static JSONObject readList() {
        try {
            String text = AppConfig.AppConfigPrefs.readFile(voiceList());
            if (text != null) {
                return new JSONObject(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Adds the speaker (a JSON text) to the list, in place of one with its resId.
     */
    public static void addSpeaker(String param, Context context) {
        try {
            JSONObject speaker = new JSONObject(param);
            removeSpeaker(param, context);
            JSONObject list = readList();
            JSONArray info = list.optJSONArray("info");
            if (info == null) {
                info = new JSONArray();
                list.put("info", info);
            }
            info.put(speaker);
            AppConfig.AppConfigPrefs.writeFile(voiceList().getPath(), list.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the speaker with the param's resId off the list; false when none was on it.
     */
    public static boolean removeSpeaker(String param, Context context) {
        try {
            String resId = new JSONObject(param).optString(XunFeiConstant.KEY_SPEAKER_RES_ID);
            JSONObject list = readList();
            JSONArray info = list.optJSONArray("info");
            JSONArray kept = new JSONArray();
            boolean removed = false;
            for (int i = 0; info != null && i < info.length(); i++) {
                if (resId.equals(info.getJSONObject(i).optString(XunFeiConstant.KEY_SPEAKER_RES_ID))) {
                    removed = true;
                } else {
                    kept.put(info.get(i));
                }
            }
            if (removed) {
                list.put("info", kept);
                AppConfig.AppConfigPrefs.writeFile(voiceList().getPath(), list.toString());
            }
            return removed;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The device a speaker is bought for: its Android id.
     */
    public static String getDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
