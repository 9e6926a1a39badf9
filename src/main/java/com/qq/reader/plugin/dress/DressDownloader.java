/*
 * Holds a dress item that also carries font colours, a preview image and the local paths of its
 * downloaded files. getJson and parseJson round-trip these extra fields alongside the inherited
 * JSON. download works out the two target files from the dress id and queues only those not
 * already on disk. It then fetches them one after another on an RxJava io scheduler, writing each
 * through a temporary file. The TaskStateListener gets onStart first, then onStateChanged(true)
 * when everything succeeds and false on an error.
 */
package com.qq.reader.plugin.dress;

import android.content.Context;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ordinal.TaskStateListener;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.common.utils.NetUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DressDownloader extends DressItem {

    /**
     * Filled by parseJson from the "source" object.
     */
    public String fontColorBody;
    public String fontColorHeader;
    public String fontColorTitle;
    public String localPath;
    public String previewLocalPath;
    public String preImage;

    public DressDownloader() {
        // Sets the fixed type code 202, overriding the inherited default.
        dressType = 202;
    }

    @Override
    public JSONObject getJson() {
        // Starts from the raw object that the parent's parseJson kept. Before any parse that
        // object is null, and an empty JSONObject comes back.
        JSONObject json = new JSONObject();
        JSONObject superclass = super.getJson();
        JSONObject item = new JSONObject();
        if (superclass != null) {
            try {
                json.put(dressIdKey, superclass.optInt(dressIdKey));
                json.put("localPath", localPath);
                json.put("previewLocalPath", previewLocalPath);
                JSONObject source = superclass.optJSONObject("source");
                if (source != null) {
                    item.put("fontcolorBody", source.optString("fontcolorBody"));
                    item.put("fontcolorHeader", source.optString("fontcolorHeader"));
                    item.put("fontcolorTitle", source.optString("fontcolorTitle"));
                    item.put("preImage", source.optString("preImage"));
                    // Font colours and images are copied from the stored source, not from this
                    // object's fields.
                    item.put("attireImage", source.optString("attireImage"));
                }
                // "source" is written even when the stored object had none, and is then empty.
                json.put("source", item);
            } catch (Exception e) {
                Logger.e("Error", e.getMessage());
            }
        }
        return json;
    }

    @Override
    public void parseJson(JSONObject objItem) {
        super.parseJson(objItem);
        if (objItem != null) {
            localPath = objItem.optString("localPath");
            previewLocalPath = objItem.optString("previewLocalPath");
            JSONObject source = objItem.optJSONObject("source");
            if (source != null) {
                // Replaces the previewImage set by the parent from "previewImage" with the
                // "attireImage" value.
                this.previewImage = source.optString("attireImage");
                fontColorBody = source.optString("fontcolorBody");
                fontColorHeader = source.optString("fontcolorHeader");
                fontColorTitle = source.optString("fontcolorTitle");
                preImage = source.optString("preImage");
            }
        }
    }

    public void download(final Context context, final TaskStateListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        String localDirPath = AppConfig.decorationDir;

        // Example: dress id 12 gives decorationDir + "12.bg" for the material image and
        // decorationDir + "12.p" for the preview.
        String localPath = localDirPath + dressId + ".bg";
        String localPreviewPath = localDirPath + dressId + ".p";
        // The paths are stored on this object before any download starts, so they are set even if
        // the download then fails.
        this.localPath = localPath;
        this.previewLocalPath = localPreviewPath;

        final ArrayList<DownloadEntry> array = new ArrayList<DownloadEntry>();
        File localFile = new File(localPath);
        File localPreviewFile = new File(localPreviewPath);
        // A file already on disk is skipped. If both exist, the list stays empty and success is
        // reported without any network work.
        if (!localFile.exists()) {
            DownloadEntry imgBean = new DownloadEntry();
            imgBean.url = materialImage;
            imgBean.filePath = localPath;
            array.add(imgBean);
        }

        if (!localPreviewFile.exists()) {
            DownloadEntry imgBean = new DownloadEntry();
            imgBean.url = preImage;
            imgBean.filePath = localPreviewPath;
            array.add(imgBean);
        }


        if (array.size() > 0) {
            Observable.create(new Observable.OnSubscribe<ArrayList<DownloadEntry>>() {
                @Override
                public void call(Subscriber<? super ArrayList<DownloadEntry>> subscriber) {

                    boolean isError = false;
                    for (int i = 0; array != null && i < array.size(); i++) {
                        DownloadEntry entry = array.get(i);
                        if (entry != null) {
                            String filePath = entry.filePath;
                            File providerFile = null;
                            String url = entry.url;
                            BufferedOutputStream oStream = null;
                            InputStream iStream = null;
                            File file = null;
                            // Cleared only when the entry is already present or fully downloaded
                            boolean finished = false;
                            try {
                                // A missing path, a missing URL or an invalid URL reports an error
                                // and moves on to the next entry without downloading.
                                if ((filePath == null || filePath.length() == 0 || url == null || url.length() == 0
                                        || !NetUtils.isValidUrl(url)) && subscriber != null) {
                                    subscriber.onError(new Throwable("download url error"));
                                    isError = true;
                                    continue;
                                }

                                providerFile = new File(filePath);
                                File tempFile;
                                // Writes into "<path>.temp" so the final name only ever appears
                                // through the rename below.
                                if (!providerFile.exists()) {
                                    tempFile = new File(filePath + ".temp");
                                    file = tempFile;
                                    // Removes a leftover temp file from an earlier attempt before
                                    // writing a new one.
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    HttpURLConnection connection = HttpHelper.openConnection(
                                            url, null, context);
                                    if (connection == null) {
                                        throw new IOException(
                                                "Connection cannot be established to : "
                                                        + url);
                                    }
                                    // Copies in 20 KB chunks until read returns -1.
                                    byte[] buffer = new byte[1024 * 20];
                                    int n;
                                    iStream = connection.getInputStream();
                                    FileUtils.createFile(file);
                                    oStream = new BufferedOutputStream(
                                            new FileOutputStream(tempFile));
                                    while (iStream != null) {
                                        n = iStream.read(buffer);
                                        if (n == -1) {
                                            break;
                                        }
                                        oStream.write(buffer, 0, n);
                                    }
                                    // Closing flushes the buffered stream before the rename.
                                    // Setting it to null keeps the finally block from closing it
                                    // twice.
                                    oStream.close();
                                    oStream = null;
                                    // File.renameTo returns false on failure, so that case is
                                    // turned into an exception here.
                                    if (!tempFile.renameTo(providerFile)) {
                                        throw new IOException("Cannot rename " + tempFile + " to " + providerFile);
                                    }
                                }
                                // Also reached when the final file already existed, because the
                                // download block is skipped.
                                finished = true;
                            } catch (Exception e) {
                                // On any exception, the final file is deleted if it exists, so a
                                // later call queues it again.
                                if (providerFile != null && providerFile.exists()) {
                                    providerFile.delete();
                                }
                                Logger.e("net", "ReaderDownloadTask get Icon Failed" + e.toString());
                            } finally {
                                if (iStream != null) {
                                    try {
                                        iStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (oStream != null) {
                                    try {
                                        oStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // After a successful rename the temp file no longer exists, so
                                // this only removes leftovers from a failed attempt.
                                if (file != null && file.exists()) {
                                    file.delete();
                                }

                                // Every entry that did not reach finished = true reports an error
                                // to the subscriber.
                                if (!finished && subscriber != null) {
                                    subscriber.onError(new Throwable("download error"));
                                    isError = true;
                                }
                            }
                        } else {
                            // A null entry counts as a failure.
                            if (subscriber != null) {
                                isError = true;
                                subscriber.onError(new Throwable("download url error"));
                            }
                        }
                    }
                    // onCompleted fires only if no entry reported an error.
                    if (!isError && subscriber != null) {
                        subscriber.onCompleted();
                    }

                }


            }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    if (listener != null) {
                        // Reports success to the listener.
                        listener.onStateChanged(true);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if (listener != null) {
                        // Reports failure to the listener.
                        listener.onStateChanged(false);
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleResult((ArrayList<DownloadEntry>) o);
                }

                public void handleResult(ArrayList<DownloadEntry> array) {

                }
            });
        } else {
            if (listener != null) {
                // Both files were already present, so success is reported right after onStart.
                listener.onStateChanged(true);
            }
        }

    }

    /**
     * One pending download: the remote URL and the final local path.
     */
    private class DownloadEntry {
        public String url;
        public String filePath;
    }

}
