/*
 * Each section is handled on the caller's thread. addChapters hands it to download, which fetches
 * its picture list through ComicSectionFetcher and writes each picture with fetchPicture. The
 * listeners then hear onSectionDone. download reads the fetched section as soon as fetchSection
 * returns, so a callback that has not run by then leaves the section failed. Progress comes from a
 * network interceptor that wraps each response body, so the callbacks fire while the body is read.
 */
package com.torratro.downloader;

import com.torratro.core.BarrageDataService;
import com.torratro.downloader.net.listener.ProgressListener;
import com.torratro.downloader.progress.ProgressResponseBody;
import com.torratro.downloader.progress.RequestHeaders;
import com.torratro.downloader.storage.DownloadStorage;
import com.torratro.e.a.callback.SectionCallback;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicResponse;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.manager.AppManager;
import com.torratro.manager.TorraTroManager;
import com.torratro.section.BarrageRequester;
import com.torratro.section.fetch.ComicSectionFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads comic sections for reading without the network, one after another: a section's
 * picture list from the server, then each picture into the section's folder (DownloadStorage), with
 * its progress told; the section is then kept in comic.db with its downloaded pictures (source 1),
 * which the reader reads from the files.
 */
public class ComicDownloader {
    /**
     * Both callbacks run on the thread that called addChapters, because the fetch, the picture
     * calls and their reads all happen there.
     */
    public interface DownloadListener {
        /** progress of the section's picture being downloaded */
        void onProgress(String comicId, String sectionId, int picIndex, long bytesRead, long contentLength);

        void onSectionDone(String comicId, String sectionId, boolean success);
    }

    private static final ComicDownloader instance = new ComicDownloader();
    /**
     * Copy-on-write, so a listener may be added or removed while a download is notifying the
     * others.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public static ComicDownloader getInstance() {
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Downloads the sections on this thread, in the order given (urgent aside).
     */
    public void addChapters(List<ChapterInfo> chapters, boolean urgent) {
        // Every chapter gets exactly one onSectionDone, whether it succeeded or not, and a failed
        // section does not stop the ones after it.
        for (ChapterInfo chapter : chapters) {
            boolean ok = download(chapter.comicId, chapter.sectionId);
            for (DownloadListener l : listeners) {
                l.onSectionDone(chapter.comicId, chapter.sectionId, ok);
            }
        }
    }

    private boolean download(final String comicId, final String sectionId) {
        BarrageDataService service = AppManager.getInstance().getService();
        // A one-slot array lets the anonymous callback hand the section out, since a captured
        // local must be final.
        final ChapterInfo[] fetched = new ChapterInfo[1];
        ComicSectionFetcher.fetchSection(comicId, sectionId, true, service, new SectionCallback() {
            @Override
            public void onSectionLoaded(BarrageRequester.FetchState state, ChapterInfo section, int code, String msg,
                                        boolean first) {
                // Any other answer leaves the slot null, which makes the section fail below.
                if (code == ComicResponse.SUCCESS_CODE && section != null && section.pictures != null) {
                    fetched[0] = section;
                }
            }
        });
        ChapterInfo chapter = fetched[0];
        String dir = DownloadStorage.getSectionDir(service.getAccount(), comicId, sectionId);
        // isDirectory is tried first because mkdirs returns false for a folder that already
        // exists.
        if (chapter == null || dir == null || !(new File(dir).isDirectory() || new File(dir).mkdirs())) {
            return false;
        }
        List<ComicSectionPicInfo> local = new ArrayList<ComicSectionPicInfo>();
        for (ComicSectionPicInfo pic : chapter.pictures) {
            // Named by picture index, so picture 3 becomes 3.pic in the section folder.
            File file = new File(dir, pic.index + ".pic");
            // The first picture that fails ends the section; pictures already written stay on
            // disk, but the chapter is not saved.
            if (!fetchPicture(pic, file)) {
                return false;
            }
            local.add(new ComicSectionPicInfo(file.getPath(), pic.picId, pic.width, pic.height, pic.index, comicId,
                    sectionId, 1));
        }
        chapter.pictures = local;
        chapter.pictureCount = local.size();
        ((TorraTroManager) service.getManager(1)).saveChapter(chapter);
        return true;
    }

    private boolean fetchPicture(final ComicSectionPicInfo pic, File file) {
        final ProgressListener progress = new ProgressListener() {
            @Override
            public void updateProgress(long bytesRead, long contentLength, boolean done) {
                for (DownloadListener l : listeners) {
                    l.onProgress(pic.comicId, pic.sectionId, pic.index, bytesRead, contentLength);
                }
            }
        };
        Request.Builder builder = new Request.Builder().url(pic.picUrl);
        RequestHeaders.setDefaultHeaders(builder);
        Response response = null;
        try {
            // Each picture gets its own client built from createClient's, with a network
            // interceptor that wraps the body so reading it reports progress.
            response = RequestHeaders.createClient(null).newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws java.io.IOException {
                    Response raw = chain.proceed(chain.request());
                    return raw.newBuilder().body(new ProgressResponseBody(raw.body(), progress)).build();
                }
            }).build().newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                return false;
            }
            // bytes() reads the whole body into memory, driving the progress callbacks, before the
            // file is written.
            byte[] data = response.body().bytes();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed on every path, including the return for an unsuccessful status, to release
            // the connection.
            if (response != null) {
                response.close();
            }
        }
    }
}
