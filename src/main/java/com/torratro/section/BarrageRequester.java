package com.torratro.section;

import com.google.gson.Gson;
import com.torratro.core.BarrageDataService;
import com.torratro.core.ComicDownloadTask;
import com.torratro.core.ComicTaskScheduler;
import com.torratro.downloader.progress.RequestHeaders;
import com.torratro.entity.BarrageBatch;
import com.torratro.entity.ComicBarrageInfo;
import com.torratro.entity.QRQueryDanmuByPage;
import com.torratro.helper.ActivityHelper;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The comic server's section and barrage requests. A barrage query tells the service's observers
 * of its result: EVENT_DANMU_LOADED with the pictures' pages (List of BarrageBatch), or
 * EVENT_DANMU_FAILED with a BarrageQueryFailure.
 */
public class BarrageRequester {
    public static final int EVENT_DANMU_LOADED = 31;
    public static final int EVENT_DANMU_FAILED = 32;

    private final BarrageDataService service;

    public BarrageRequester(BarrageDataService service) {
        this.service = service;
    }

    /**
     * Where a section fetch stands: its code (0 success) and the section it is for.
     */
    public static class FetchState {
        public int code;
        public String comicId;
        public String sectionId;
    }

    /**
     * A barrage query that failed: what it asked for and the error (the server's code, or -1 when
     * it could not be reached).
     */
    public static class BarrageQueryFailure {
        public final List<QRQueryDanmuByPage> requests;
        public final int errorCode;

        public BarrageQueryFailure(List<QRQueryDanmuByPage> requests, int errorCode) {
            this.requests = requests;
            this.errorCode = errorCode;
        }
    }

    /**
     * Asks for a page of barrages for each request; sync runs it on the calling thread, else on the
     * module's threads.
     */
    public void queryDanmuBatch(final List<QRQueryDanmuByPage> requests, boolean sync) {
        ComicDownloadTask task = new ComicDownloadTask() {
            @Override
            public void run() {
                List<BarrageBatch> batches = new ArrayList<BarrageBatch>();
                int errorCode = 0;
                try {
                    for (QRQueryDanmuByPage page : requests) {
                        JSONObject json = get(ActivityHelper.getUrl("danmu") + "comicId=" + page.comicId
                                + "&sectionId=" + page.sectionId + "&picId=" + page.picId + "&num=" + page.num
                                + "&lastDanmuId=" + (page.lastDanmuId == null ? "" : page.lastDanmuId) + "&height=" + page.height);
                        if (json.optInt("code", -1) != 0) {
                            errorCode = json.optInt("code", -1);
                            break;
                        }
                        batches.add(new Gson().fromJson(json.getJSONObject("data").toString(), BarrageBatch.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = -1;
                }
                if (errorCode == 0) {
                    service.notifyObservers(EVENT_DANMU_LOADED, batches);
                } else {
                    service.notifyObservers(EVENT_DANMU_FAILED, new BarrageQueryFailure(requests, errorCode));
                }
            }
        };
        if (sync) {
            task.run();
        } else {
            ComicTaskScheduler.execute(task);
        }
    }

    /**
     * Sends the user's barrage on the picture (index its place in the section); it takes the id the
     * server gives it.
     */
    public void send(final String comicId, final String sectionId, final int index, final String picId,
                     final ComicBarrageInfo info) {
        ComicTaskScheduler.execute(new ComicDownloadTask() {
            @Override
            public void run() {
                try {
                    JSONObject json = get(ActivityHelper.getUrl("danmu/send") + "comicId=" + comicId + "&sectionId="
                            + sectionId + "&picId=" + picId + "&picIndex=" + index + "&uin=" + info.uin + "&color="
                            + URLEncoder.encode(info.frontColor == null ? "" : info.frontColor, "UTF-8")
                            + "&content=" + URLEncoder.encode(info.content, "UTF-8"));
                    if (json.optInt("code", -1) == 0) {
                        info.danmuId = json.optString("danmuId");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static JSONObject get(String url) throws Exception {
        Request.Builder builder = new Request.Builder().get().url(url);
        RequestHeaders.setDefaultHeaders(builder);
        Response response = RequestHeaders.createClient(null).newCall(builder.build()).execute();
        try {
            return new JSONObject(response.body().string());
        } finally {
            response.close();
        }
    }
}
