/*
 * Turns a book's format JSON object into two picks: a trial format, which is the first entry of
 * trialFormats found among the keys, and a main format, which is the first entry of
 * supportedFormats found. Each pick is stored with its string value. Keys are matched without
 * regard to case, but the stored format name is the array's spelling. From these picks it derives
 * trialStatus, formatLevel and readFlag, which the boolean helpers read. Parse before using the
 * getters; until then formatLevel is 0, trialStatus 1 and readFlag -1.
 */
package com.qq.reader.module.bookstore.qnative.format;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BookFormatInfo {
    private String format;
    /**
     * -1代表无此格式, 2为cteb, 1为qteb, 0为其他格式
     */
    private int formatLevel;
    private String formatValue;
    private String trialFormat;
    private String trialValue;
    /**
     * -1 表示无试读格式, 1表示有试读格式, 2表示试读
     */
    private int trialStatus = 1;
    private String rawJson;

    /**
     * Array order sets priority: a JSON object holding both "txt" and "CTEB" keys yields format
     * "cteb", because cteb is checked first.
     */
    public static String[] supportedFormats = {"cteb", "qteb", "teb", "txt"};
    public static String[] trialFormats = {"cteb", "trial", "txt"};
    private int readFlag = -1;

    /**
     * Null or empty input changes nothing, and malformed JSON is printed and also leaves every
     * field as it was.
     */
    public void parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                parseJsonObject(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        rawJson = jsonObject.toString();
        // For each candidate in priority order, scans every key; the first candidate with a match
        // wins and ends the outer loop.
        for (int i = 0; i < trialFormats.length; i++) {
            final String expectedFormat = trialFormats[i];
            final Iterator<String> iterator = jsonObject.keys();
            boolean contains = false;
            while (iterator.hasNext()) {
                final String next = iterator.next();
                if (expectedFormat.equalsIgnoreCase(next)) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                trialFormat = expectedFormat;
                // optString looks the key up with the array's spelling, not the spelling found in
                // the JSON.
                trialValue = jsonObject.optString(trialFormat);
                break;
            }
        }
        // A "trial" key gives 2, "cteb" or "txt" gives 1, and no trial key gives -1.
        if (trialFormat != null) {
            if ("trial".equalsIgnoreCase(trialFormat)) {
                trialStatus = 2;
            } else {
                trialStatus = 1;
            }
        } else {
            trialStatus = -1;
        }

        for (int i = 0; i < supportedFormats.length; i++) {
            final String expectedFormat = supportedFormats[i];
            final Iterator<String> iterator = jsonObject.keys();
            boolean contains = false;
            while (iterator.hasNext()) {
                final String next = iterator.next();
                if (expectedFormat.equalsIgnoreCase(next)) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                format = expectedFormat;
                formatValue = jsonObject.optString(format);
                break;
            }
        }
        // Example: the keys {"teb","txt"} pick "teb", so formatLevel becomes 0.
        if (format != null) {
            if ("cteb".equalsIgnoreCase(format)) {
                formatLevel = 2;
            } else if ("qteb".equalsIgnoreCase(format)) {
                formatLevel = 1;
            } else {
                formatLevel = 0;
            }
        } else {
            formatLevel = -1;
        }

        // Only "txt" gives 0 here; if no supported format was found, readFlag keeps its previous
        // value.
        if (format != null) {
            if ("cteb".equalsIgnoreCase(format) || "qteb".equalsIgnoreCase(format) || "trial".equalsIgnoreCase(format) || "teb".equalsIgnoreCase(format)) {
                readFlag = 1;
            } else {
                readFlag = 0;
            }
        }

    }


    /**
     * True for a qteb main format, or whenever the trial pick is the "trial" key.
     */
    public boolean isQtebOrTrial() {
        return formatLevel == 1 || trialStatus == 2;
    }

    public boolean isCteb() {
        return formatLevel == 2;
    }

    /**
     * Also true before any parse, since trialStatus starts at 1.
     */
    @Deprecated
    public boolean hasTrialFormat() {
        //不等于-1说明有试读格式
        return trialStatus != -1;
    }

    public String getTrialFormat() {
        return trialFormat;
    }

    public String getTrialValue() {
        return trialValue;
    }

    public String getFormat() {
        return format;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public String getFormatValue() {
        return formatValue;
    }

    public int getTrialStatus() {
        return trialStatus;
    }

    public int getFormatLevel() {
        return formatLevel;
    }

    public String getRawJson() {
        return rawJson;
    }
}
