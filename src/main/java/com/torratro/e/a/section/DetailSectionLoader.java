/*
 * Loads a chapter's picture list from the SDK for server-type requests and fills it into the
 * request's chapter through SectionPicBinder. parse yields null for other types, unusable
 * responses or thrown calls. fetchFirstPicUrl makes the same SDK call but returns only the first
 * entry's a() value.
 */
package com.torratro.e.a.section;

import com.torratro.core.BarrageDataService;
import com.torratro.e.a.request.SectionRequest;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicResponse;
import com.torratro.section.BarrageRequester;
import com.torratro.util.DebugLog;

public class DetailSectionLoader extends BaseSectionLoader {
    private static final String TAG = DetailSectionLoader.class.getSimpleName();

    public DetailSectionLoader(String comicId, String sectionId, boolean forceRequest, BarrageDataService netClient, BarrageRequester.FetchState listener) {
        super(comicId, sectionId, forceRequest, netClient, listener);
    }

    @Override
    public ChapterInfo parse(SectionRequest request) {
        log("querySectionDetail , comicId = " + comicId + " , sectionId = " + sectionId + " isForceRequest = " + forceRequest);

        // Only server-type requests reach the SDK; any other type falls through to the final null.
        if (request.type == ComicResponse.TYPE_SERVER) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, DebugLog.DEBUG, " 开始拉取服务器的图片信息。。。");
            }

            try {
                com.qq.ac.sdk.c.b_2 picRsp = new com.qq.ac.sdk.api.b_2().a(request.comic.sdkSectionId, request.comic.sdkComicId);
                // The binder runs only when the response's b() is 2 and its a() list holds at
                // least one entry; otherwise control reaches the null below.
                if (picRsp != null && picRsp.b() == 2 && picRsp.a() != null && !picRsp.a().isEmpty()) {
                    return new SectionPicBinder().combine(picRsp, request.comic);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A thrown call returns null, the same as an unusable response.
                return null;
            }
        }

        return null;
    }

    /**
     * Static, so it needs no loader instance; it passes the section id first, then the comic id,
     * in the same order parse uses.
     */
    public static String fetchFirstPicUrl(final String sid, final String cid) {
        try {
            com.qq.ac.sdk.c.b_2 rsp = new com.qq.ac.sdk.api.b_2().a(sid, cid);
            if (rsp != null && rsp.b() == 2 && rsp.a() != null && rsp.a().size() != 0) {
                return ((com.qq.ac.sdk.c.a_2) rsp.a().get(0)).a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty string covers both a thrown call and an unusable response.
        return "";
    }
}
