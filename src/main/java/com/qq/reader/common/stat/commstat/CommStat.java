/*
 * Counts events per statId and type pair in a sorted map shared by the whole process, and keeps
 * the counts on disk as one "key=count" line each in statFilePath. The first record call loads the
 * file into the map; every record then increments one count and rewrites the whole file. One lock
 * on COUNTS serialises the load, the increment and the save. report, add and statEvent all forward
 * to record.
 */
package com.qq.reader.common.stat.commstat;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通用计数统计：按（统计项，类别）计次，计数写在 statFilePath，随日志一起上传
 */
public class CommStat {

    /**
     * Public and not final, so it can be reassigned; load and save read it again on each call.
     */
    public static String statFilePath = AppConfig.statDir + "commstat";

    /** 本次运行里已经分享的次数 */
    public static int shareCount;

    /**
     * A TreeMap keeps keys in string order, so the file lists "10_0" before "9_1".
     */
    private static final Map<String, Integer> COUNTS = new TreeMap<String, Integer>();

    /**
     * Set after the first load even when the file is missing or unreadable, so a load is tried
     * only once per process.
     */
    private static boolean loaded;

    public static void record(int statId, int type) {
        // For example, statId 104 and type 2 give the key "104_2".
        String key = statId + "_" + type;
        synchronized (COUNTS) {
            if (!loaded) {
                load();
                loaded = true;
            }
            Integer count = COUNTS.get(key);
            // A key seen for the first time starts at 1.
            COUNTS.put(key, count == null ? 1 : count + 1);
            // Saving inside the lock keeps two writers from interleaving their file contents.
            save();
        }
    }

    public static void report(int statId, int type) {
        record(statId, type);
    }

    public static void add(int statId, int type) {
        record(statId, type);
    }

    public static void statEvent(int statId, int type) {
        record(statId, type);
    }

    private static void load() {
        File file = new File(statFilePath);
        if (!file.exists()) {
            return;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                // The last '=' splits the line, so a key may contain '='; a line with no '=' or
                // with an empty key is skipped.
                int sep = line.lastIndexOf('=');
                if (sep <= 0) {
                    continue;
                }
                try {
                    // The value is trimmed, and a line whose value is not a number is dropped
                    // silently.
                    COUNTS.put(line.substring(0, sep), Integer.valueOf(line.substring(sep + 1).trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (IOException e) {
            Logger.w("CommStat", "load " + statFilePath + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void save() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Integer> entry : COUNTS.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        File file = new File(statFilePath);
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            // Creates the parent folders before the first write.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Opening truncates the file, so afterwards it holds exactly the current map.
            out = new FileOutputStream(file);
            out.write(text.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.w("CommStat", "save " + statFilePath + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
