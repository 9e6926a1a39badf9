/*
 * Holds the current account's reading-gene profile. fetchGeneInfo asks the server for it; on
 * success it stores sex and gene type in app preferences, hands a ReadingGeneInfo to the waiting
 * callback and saves the reply to disk. When the request fails, the reply has a nonzero code or
 * the JSON is bad, the last saved copy is loaded instead; the callback is answered from disk if a
 * copy exists and is otherwise left pending. The disk entry's key comes from
 * AppConfigPrefs.getCacheKey, and saveSelectedTags rewrites that same entry with a new tag list.
 * reset drops the in-memory profile and the singleton, so the next getInstance builds a fresh
 * object.
 */
package com.qq.reader.module.feed.mypreference;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.account.AccountBase;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheStore;
import com.qq.reader.common.imageloader.cache.disk.impl.DiskCacheFactory;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryUserReadGeneTask;
import com.qq.reader.cservice.cloud.CloudSyncManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingGeneCache extends AccountBase {
    /**
     * Last profile handed to a callback; set by a successful fetch or by the cache fallback, and
     * cleared by reset.
     */
    private ReadingGeneInfo geneInfo = null;
    /**
     * Opened in the constructor; saveToCache and readFromCache retry openCache while it is still
     * null.
     */
    private DiskCacheStore cache;

    /**
     * Writes the string under the per-account key; a false return from save is only logged and an
     * IOException is only printed, so callers get no signal that the write failed.
     */
    private void saveToCache(String cache) {
        ByteArrayInputStream binaryInputStream = new ByteArrayInputStream(
                cache.getBytes());
        // The key is fetched on every call, so if it changes, later reads and writes go to a
        // different entry.
        String key = AppConfig.AppConfigPrefs.getCacheKey(
                ReaderApplication.getApplicationImp());
        try {
            if (this.cache == null) {
                openCache();
            }
            if (this.cache != null) {
                boolean ok = this.cache.save(key, binaryInputStream, null);
                if (!ok) {
                    Logger.d("ReadingGeneCache",
                            "PerferenceCache save Data Error ");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved entry for the current key as UTF-8 text, or null if the store is
     * unavailable, the entry is absent or reading throws.
     */
    private String readFromCache() {
        String key = AppConfig.AppConfigPrefs.getCacheKey(
                ReaderApplication.getApplicationImp());
        String result = null;
        try {
            if (this.cache == null) {
                openCache();
            }
            if (this.cache != null) {
                File cf = this.cache.get(key);
                if (cf != null && cf.exists()) {
                    FileInputStream inputStream = new FileInputStream(cf);
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    result = org.apache.http.util.EncodingUtils.getString(buffer,
                            "UTF-8");
                    inputStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Any exception here, not only IOException, is caught and leaves this.cache null.
     */
    private void openCache() {
        try {
            // Stored in a selectedTagKey folder under the external cache directory, apart
            // from the gene list cache.
            File file = new File(ReaderApplication.getApplicationImp()
                    .getExternalCacheDir(), com.qq.reader.common.config.AppConfig.selectedTagKey);
            this.cache = DiskCacheFactory.create(
                    ReaderApplication.getApplicationImp(), DiskCacheFactory.createFileNameGenerator(),
                    CACHE_MAX_SIZE, 0, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the saved entry into a new ReadingGeneInfo and, as a side effect, copies its sex
     * field into preferences, storing 0 when the field is missing. Returns null when nothing is
     * saved or the JSON is invalid, and leaves geneInfo and pendingCallback untouched.
     */
    public ReadingGeneInfo readCachedGeneInfo() {
        String ret = readFromCache();
        if (!TextUtils.isEmpty(ret)) {
            try {
                JSONObject reader = new JSONObject(ret);
                int sex = reader.optInt("sex");
                AppConfig.AppConfigPrefs.setSex(
                        ReaderApplication.getApplicationImp(), sex);
                return new ReadingGeneInfo(reader);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fallback for a failed fetch. It parses the saved entry the same way readCachedGeneInfo does,
     * but it also sets geneInfo and delivers it to any waiting callback, then clears that
     * callback. With no saved entry or bad JSON, nothing is called.
     */
    private void applyCachedGeneInfo() {
        String ret = readFromCache();
        if (!TextUtils.isEmpty(ret)) {
            try {
                JSONObject reader = new JSONObject(ret);
                int sex = reader.optInt("sex");
                AppConfig.AppConfigPrefs.setSex(
                        ReaderApplication.getApplicationImp(), sex);
                geneInfo = new ReadingGeneInfo(reader);
                if (pendingCallback != null) {
                    pendingCallback.onGeneInfo(geneInfo);
                    pendingCallback = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only one caller is remembered; a second fetchGeneInfo before the first answers replaces it,
     * and the earlier callback is never called.
     */
    private GeneInfoCallback pendingCallback;

    public void fetchGeneInfo(final GeneInfoCallback callback) {
        pendingCallback = callback;
        QueryUserReadGeneTask task = new QueryUserReadGeneTask(
                new ReaderTaskCallback() {
                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask readerTask, String str, long start) {
                        Logger.d("ccc", "str " + str);
                        try {
                            JSONObject json = new JSONObject(str);
                            // A missing code reads as -1 and takes the cache fallback like any
                            // other nonzero code.
                            int code = json.optInt("code", -1);

                            if (code != 0) {
                                applyCachedGeneInfo();
                            } else {

                                // optInt returns 0 when gtype is missing, so a missing gtype
                                // stores 0; only an explicit -1 leaves the stored gene type
                                // unchanged.
                                int generType = json.optInt("gtype");
                                if (generType != -1) {
                                    AppConfig.AppConfigPrefs.setGeneType(
                                            ReaderApplication
                                                    .getApplicationImp(),
                                            generType);
                                }

                                // Sex is always written on success, and is 0 if the reply lacks
                                // it.
                                int sex = json.optInt("sex");
                                AppConfig.AppConfigPrefs.setSex(
                                        ReaderApplication.getApplicationImp(),
                                        sex);

                                // The callback is served before the reply is saved, so it gets the
                                // data even if the disk write then fails.
                                geneInfo = new ReadingGeneInfo(json);
                                if (pendingCallback != null) {
                                    pendingCallback.onGeneInfo(geneInfo);
                                    pendingCallback = null;
                                }
                                // The whole reply is saved, code included; readCachedGeneInfo
                                // later parses this same JSON shape.
                                saveToCache(str);
                            }
                        } catch (Exception ex) {
                            // Any exception here also falls back to the saved copy, including one
                            // thrown by the callback or by the save.
                            ex.printStackTrace();
                            applyCachedGeneInfo();
                        }
                    }

                    @Override
                    public void onConnectionError(
                            ReaderProtocolTask readerTask, Exception e) {
                        e.printStackTrace();
                        // A network failure also answers from disk when a saved copy exists.
                        applyCachedGeneInfo();
                    }
                });
        TaskScheduler.getInstance().execute(task);
    }

    /**
     * Rebuilds the saved profile's tag list from the given tag ids, pairing each id (as "tag")
     * with the display name found through TagManager.findTag, then writes the whole profile back.
     * It starts from the saved copy, not from geneInfo. Any exception, such as no saved profile or
     * an id TagManager doesn't know, leaves the stored entry unchanged.
     */
    public void saveSelectedTags(ArrayList<String> tags) {
        try {
            ReadingGeneInfo gene = readCachedGeneInfo();

            ArrayList<ReadingGeneInfo.TagEntry> jsonEntry = new ArrayList<ReadingGeneInfo.TagEntry>();
            // A null list gives an empty tag list, so the saved profile ends up with no tags.
            for (int i = 0; tags != null && i < tags.size(); i++) {
                JSONObject tagEntry = new JSONObject();
                tagEntry.put("tag", tags.get(i));
                tagEntry.put("tagName",TagManager.findTag(tags.get(i)).name);
                jsonEntry.add(new ReadingGeneInfo.TagEntry(tagEntry));
            }

            gene.tags = jsonEntry;
            // Requires ReadingGeneInfo.toString to produce JSON that readCachedGeneInfo can parse
            // back.
            saveToCache(gene.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface GeneInfoCallback {
        abstract void onGeneInfo(ReadingGeneInfo geneInfo);
    }

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object.
     */
    private static volatile ReadingGeneCache instance = null;

    /**
     * 10 MB limit, the same as the gene-list store.
     */
    private static final long CACHE_MAX_SIZE = 1024 * 1024 * 10;

    /**
     * Opens the store eagerly; if that fails, the first read or write tries again.
     */
    private ReadingGeneCache() {
        openCache();
    }

    public static ReadingGeneCache getInstance() {
        if (instance == null) {
            synchronized (CloudSyncManager.class) {
                if (instance == null) {
                    instance = new ReadingGeneCache();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the in-memory profile and the singleton, so the next getInstance builds a new object
     * with its own store; the saved disk entry itself stays.
     */
    @Override
    public void reset() {
        synchronized (ReadingGeneInfo.class) {
            geneInfo = null;
            Logger.d("ReadingGeneCache", "onChangeAccount");
            instance = null;
        }
    }

}
