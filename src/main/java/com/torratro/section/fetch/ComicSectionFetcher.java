/*
 * Loads one comic section in two stages: first a local copy from the manager unless sync is set,
 * then a remote request over OkHttp that is made every time. The callback can fire twice, once for
 * a complete local chapter and again with the remote outcome, and its last boolean argument is
 * true only on whichever call comes first. One FetchState carries the ids and the latest code
 * through both stages, and it is handed to DetailSectionLoader when the remote comic type is 2.
 * All of this runs on the calling thread, because the HTTP call blocks.
 */
package com.torratro.section.fetch;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torratro.core.BarrageDataService;
import com.torratro.core.UrlBuilder;
import com.torratro.downloader.progress.RequestHeaders;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicResponse;
import com.torratro.manager.TorraTroManager;
import com.torratro.section.BarrageRequester.FetchState;
import com.torratro.e.a.callback.SectionCallback;
import com.torratro.e.a.request.SectionRequest;
import com.torratro.e.a.section.DetailSectionLoader;
import com.torratro.util.DebugLog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ComicSectionFetcher {
    public static void fetchSection(String comicId, String sectionId, boolean sync, BarrageDataService barrage, SectionCallback callback) {
        FetchState fetchState = new FetchState();
        // The state reads as success until a stage overwrites the code.
        fetchState.code = ComicResponse.SUCCESS_CODE;
        fetchState.comicId = comicId;
        fetchState.sectionId = sectionId;
        ComicResponse<ChapterInfo> localResult = loadLocalSection(comicId, sectionId, sync, barrage, fetchState);
        boolean hadCallback = false;
        // Only a chapter with at least one picture counts as a local hit, so a type-2 chapter that
        // loadLocalSection accepts without pictures still gives no callback here.
        if (localResult != null && localResult.data != null && localResult.data.pictures != null && localResult.data.pictures.size() > 0) {
            fetchState.code = localResult.code;
            if (callback != null) {
                callback.onSectionLoaded(fetchState, localResult.data, localResult.code, localResult.msg, true);
                hadCallback = true;
            }
        }
        SectionRequest request = requestRemoteSection(comicId, sectionId, barrage);
        // The remote result overwrites the code even after a local hit, so the state ends up
        // holding the remote outcome.
        fetchState.code = request.type;
        // For example, a server reply with code 0 and data of type 2 takes the parser path, while
        // code 0 with another type delivers the raw comic.
        if (request.type == 0 && request.comic != null) {
            ComicParser parser = null;
            // Only type 2 gets a parser, and other types fall through to the branch that passes
            // request.comic on unparsed.
            switch (request.comic.type) {
                case 2:
                    String url = request.comic.url;
                    String base = request.comic.baseUrl;
                    parser = new DetailSectionLoader(url, base, sync, barrage, fetchState);
                    break;
                default:
                    break;
            }
            if (parser != null) {
                ChapterInfo chapterInfo = parser.parse(request);
                if (chapterInfo != null) {
                    // The message passed here is request.sectionId, which requestRemoteSection
                    // fills with the server's msg rather than an id.
                    if(callback != null) callback.onSectionLoaded(fetchState, chapterInfo, ComicResponse.SUCCESS_CODE, request.sectionId, !hadCallback);
                }else {
                    if(callback != null) callback.onSectionLoaded(fetchState,null, -2, "获取图片列表出错",!hadCallback);
                }
            } else {
                if(callback != null) callback.onSectionLoaded(fetchState, request.comic, request.type, "成功",!hadCallback);
            }
        }else {
            // Covers a non-zero code or a missing comic, and passes sectionId as the error text,
            // which stays at the preset -2 network-error message when the request failed outright.
            if(callback != null) callback.onSectionLoaded(fetchState,null, request.type, request.sectionId,!hadCallback);
        }


    }


    /**
     * With sync true this returns null without querying the manager. Otherwise it accepts a
     * chapter whose picture list size equals pictureCount, or any type-2 chapter. For example, a
     * chapter with pictureCount 20 but 18 pictures is rejected.
     */
    private static ComicResponse<ChapterInfo> loadLocalSection(String comicId, String sectionId, boolean sync, BarrageDataService barrage, FetchState fetchState) {
        ComicResponse<ChapterInfo> result = null;
        if (!sync) {
            result = new ComicResponse<>();
            ChapterInfo info = ((TorraTroManager) barrage.getManager(1)).queryChapter(comicId, sectionId);
            if (info != null && ((info.pictures != null && info.pictures.size() == info.pictureCount) || info.type == 2)) {
                info.fromLocal = true;
                result.data = info;
                result.code = ComicResponse.SUCCESS_CODE;
                result.msg = ComicResponse.SUCCESS_MSG;
                if (DebugLog.isEnabled()) {
                    DebugLog.log("ComicSectionFetcher", DebugLog.LEVEL_DEBUG, "本地获取图片详情信息");
                }
            }else {
                if (info != null && DebugLog.isEnabled()) {
                    DebugLog.log("ComicSectionFetcher", DebugLog.LEVEL_DEBUG, " 获取本地图片数据。 校验失败 ：" + info);
                }
                // Returning null rather than an empty result lets the caller's null check skip the
                // local callback.
                return null;
            }
        }

        return result;
    }

    /**
     * The result starts at -2 with the network-error text, so an exception, a non-200 status or an
     * unparsable body all return that default, and sectionId doubles as the message field.
     */
    private static SectionRequest requestRemoteSection(String comicId, String sectionId, BarrageDataService module) {
        Response response = null;
        SectionRequest result = new SectionRequest();
        result.type = -2;
        result.sectionId = "网络异常";
        OkHttpClient client = RequestHeaders.createClient(null);
        Request.Builder builder = new Request.Builder();
        // The URL uses the first element of the current account's info array.
        String url = UrlBuilder.getSectionUrl(comicId, sectionId, module.getAccountInfo(module.getCurrentAccount())[0]);
        builder.get().url(url);
        RequestHeaders.setDefaultHeaders(builder);
        Call call = client.newCall(builder.build());
        try {
            // execute blocks until the response arrives or an exception is thrown.
            response = call.execute();
            if (response != null && response.code() == 200) {
                Gson gson = new Gson();
                String result1;
                result1 = response.body().string();
                ComicResponse<ChapterInfo> comicResponse = null;
                // The TypeToken keeps the generic argument, so Gson builds ChapterInfo for data
                // instead of a map.
                comicResponse = gson.fromJson(result1, new TypeToken<ComicResponse<ChapterInfo>>() {
                }.getType());
                if (comicResponse != null && comicResponse.data != null) {
                    result.type = comicResponse.code;
                    result.comic = comicResponse.data;
                    result.sectionId = comicResponse.msg;
                } else {
                    if (comicResponse != null) {
                        // A reply with no data but code 0 becomes -2 so that the caller does not
                        // treat it as success. For example, code 0, null data and an empty msg
                        // give -2 with the network-error text.
                        result.type = comicResponse.code == 0 ? -2 : comicResponse.code;
                        result.sectionId = TextUtils.isEmpty(comicResponse.msg) ? "网络异常" : comicResponse.msg;
                    } else {
                        result.type = -2;
                        result.sectionId = "网络异常";
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only printed, and the caller receives the preset failure values.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the connection even when reading or parsing the body
            // throws.
            if (response != null) try {
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
