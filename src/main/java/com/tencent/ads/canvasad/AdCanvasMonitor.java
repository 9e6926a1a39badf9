package com.tencent.ads.canvasad;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What a canvas ad's visit measured, sent once as its monitor report (toJsonObject): the ad, how long it
 * stayed and loaded, how far it was scrolled, its orientation and each video's figures.
 */
public class AdCanvasMonitor {
    private String oid;
    private String soid;
    private String adtype;
    private String data;
    private int viewHeight;
    private long loadDuration;
    private int isLandScape;
    private long stayDuration;
    private final List<VideoItem> videoItems = new ArrayList<VideoItem>();
    private final AtomicBoolean isReport = new AtomicBoolean();

    /** A video's figures: its type (0 short, 1 long), the furthest position seen, duration and load time. */
    public static class VideoItem {
        private String videoId;
        private int videoType;
        private int videoMaxViewed;
        private int videoDuration;
        private long videoLoad;

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public void setVideoType(int videoType) {
            this.videoType = videoType;
        }

        public int getVideoMaxViewed() {
            return videoMaxViewed;
        }

        public void setVideoMaxViewed(int videoMaxViewed) {
            this.videoMaxViewed = videoMaxViewed;
        }

        public void setVideoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
        }

        public void setVideoLoad(long videoLoad) {
            this.videoLoad = videoLoad;
        }

        JSONObject toJsonObject() throws Exception {
            return new JSONObject().put("videoId", videoId).put("videoType", videoType)
                    .put("videoMaxViewed", videoMaxViewed).put("videoDuration", videoDuration).put("videoLoad", videoLoad);
        }
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setSoid(String soid) {
        this.soid = soid;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setLoadDuration(long loadDuration) {
        this.loadDuration = loadDuration;
    }

    public void setIsLandScape(int isLandScape) {
        this.isLandScape = isLandScape;
    }

    public void setStayDuration(long stayDuration) {
        this.stayDuration = stayDuration;
    }

    public void addVideoItem(VideoItem item) {
        videoItems.add(item);
    }

    /** Sets whether the report was sent and answers whether it already was. */
    public boolean getAndSetIsReport(boolean report) {
        return isReport.getAndSet(report);
    }

    /** The report; null when it can't be written. */
    public JSONObject toJsonObject() {
        try {
            JSONArray videos = new JSONArray();
            for (VideoItem item : videoItems) {
                videos.put(item.toJsonObject());
            }
            return new JSONObject().put("oid", oid).put("soid", soid).put("adtype", adtype).put("data", data)
                    .put("viewHeight", viewHeight).put("loadDuration", loadDuration).put("isLandScape", isLandScape)
                    .put("stayDuration", stayDuration).put("videos", videos);
        } catch (Exception e) {
            return null;
        }
    }
}
