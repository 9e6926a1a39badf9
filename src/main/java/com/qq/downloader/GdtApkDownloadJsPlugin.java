/*
 * Bridges JSON requests to the download manager singleton and reports results back through a
 * caller-supplied callback under the request's callbackName. handleJsRequest parses an envelope of
 * namespace, method, callbackName and params, turns params into a GdtDownloadAppInfo, registers a
 * status listener for that info and then dispatches the method to the matching manager call. Every
 * listener event and query result is turned into one reply shape by createDownloadCallbackJson and
 * createCallbackParamsJson: a ret code, a msg and a data object. The Context passed to the
 * constructor is used for every manager and network lookup.
 */
package com.qq.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.qq.downloader.GdtAppDownloadConstants.DownloadJsonparams;
import com.qq.downloader.GdtAppDownloadConstants.JsCallbackParmas;
import com.qq.downloader.util.GdtNetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtApkDownloadJsPlugin {

    private static final String TAG = "GdtApkDownloadJsPlugin";

    /**
     * Kept for the object's lifetime and passed to the manager singleton and the network lookup on
     * every request.
     */
    private Context context;

    public GdtApkDownloadJsPlugin(Context context) {
        this.context = context;
    }

    /**
     * Builds the reply for a download event: ret 0 with msg from errorMsg, or ret -1 with an empty
     * msg and empty data when the info is null. For example, an info with status 4 and progress 50
     * gives {msg, ret:0, data:{downloadId, downloadUrl, status:4, progress:50, errorCode}}.
     */
    final JSONObject createDownloadCallbackJson(GdtDownloadAppInfo downloadInfo) {
        int ret;
        String msg;
        JSONObject data = new JSONObject();
        if (downloadInfo == null) {
            ret = -1;
            msg = "";
            return createCallbackParamsJson(data, ret, msg);
        } else {
            ret = 0;
            msg = downloadInfo.errorMsg;
        }
        try {
            GdtLog.d(TAG, "status =" + downloadInfo.downloadStatus + "progress =" + downloadInfo.progress);
            data.put(JsCallbackParmas.DOWNLOAD_ID, downloadInfo.downloadId);
            data.put(JsCallbackParmas.DOWNLOAD_URL, downloadInfo.downloadUrl);
            data.put(JsCallbackParmas.STATUS, downloadInfo.downloadStatus);
            data.put(JsCallbackParmas.PROGRESS, downloadInfo.progress);
            data.put(JsCallbackParmas.ERROR_CODE, downloadInfo.errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
            // Fields put before the failure stay in data, so a ret -1 reply can still carry a
            // partly filled object.
            ret = -1;
        }
        return createCallbackParamsJson(data, ret, msg);
    }

    private JSONObject createCallbackParamsJson(JSONObject data, int ret, String msg) {
        JSONObject callbackJson = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so a null errorMsg leaves msg
            // out of the reply entirely.
            callbackJson.put(JsCallbackParmas.MSG, msg);
            callbackJson.put(JsCallbackParmas.RET, ret);
            callbackJson.put(JsCallbackParmas.DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callbackJson;
    }

    /**
     * js callback入口
     */
    public void handleJsRequest(String params, final GdtJsCallback gdtJsCallback) {
        // Malformed JSON ends the call without invoking the callback, so the caller gets no reply
        // rather than an error reply.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String namespace = jsonObject.optString(DownloadJsonparams.NAMESPACE);
        String method = jsonObject.optString(DownloadJsonparams.METHOD);
        final String callbackName = jsonObject.optString(DownloadJsonparams.CALLBACK);

        JSONObject paramsJson = jsonObject.optJSONObject(DownloadJsonparams.PARAMS);
        // A missing or non-object params entry becomes an empty object, so every field in the
        // conversion falls back to its opt default instead of failing.
        final JSONObject downloadParams = paramsJson != null ? paramsJson : new JSONObject();
        // Conversion runs before the namespace and method checks, so it also happens for requests
        // that are then ignored.
        final GdtDownloadAppInfo gdtDownloadAppInfo = convertJsonToDownloadInfo(downloadParams);

        // Requests with no namespace or method end here without a reply; a namespace other than
        // the download one also gets no reply, because the block below is skipped.
        if (TextUtils.isEmpty(namespace) || TextUtils.isEmpty(method)) {
            return;
        }
        GdtLog.d(TAG, "method =" + callbackName + "downloadParams = " + downloadParams.toString());
        if (namespace.equals(GdtAppDownloadConstants.JsPluginRouter.NAMESPACE_DOWNLOAD)) {
            // A listener is registered for every request in the download namespace before the
            // method is examined, including network checks, queries and unrecognised methods; all
            // of its events reply to the same callbackName.
            GdtAppDownloadManager.getInstance(context).registerDownloadListener(gdtDownloadAppInfo, new GdtAppStatusListener() {
                @Override
                public void onStartDownload(GdtDownloadAppInfo downloadInfo) {
                    // Start and resume events overwrite the info's status with 2 before replying,
                    // so the caller sees that value rather than the one the manager set.
                    downloadInfo.downloadStatus = 2;
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));
                }

                @Override
                public void onResumeDownload(GdtDownloadAppInfo downloadInfo) {
                    downloadInfo.downloadStatus = 2;
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));
                }

                @Override
                public void onPauseDownload(GdtDownloadAppInfo downloadInfo) {
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));
                }

                @Override
                public void onCancelDownload(GdtDownloadAppInfo downloadInfo) {
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));
                }

                @Override
                public void onDownloadComplete(GdtDownloadAppInfo downloadInfo) {
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));
                }

                @Override
                public void onDownloadError(GdtDownloadAppInfo downloadInfo) {
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));
                }

                @Override
                public void onProgressUpdate(GdtDownloadAppInfo downloadInfo) {
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));
                }

                // Install start and install error send no reply; among install events, only
                // onInstallSuccessed reaches the caller.
                @Override
                public void onInstallStart(GdtDownloadAppInfo downloadInfo) {

                }

                @Override
                public void onInstallSuccessed(GdtDownloadAppInfo downloadInfo) {
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));
                }

                @Override
                public void onInstallError(GdtDownloadAppInfo downloadInfo) {

                }

                @Override
                public void onOpenedSuccess(GdtDownloadAppInfo downloadInfo) {
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));

                }

                @Override
                public void onOpenedError(GdtDownloadAppInfo downloadInfo) {
                    gdtJsCallback.callback(callbackName,
                            createDownloadCallbackJson(downloadInfo));

                }
            });

            // checkSdkExist has an empty branch, so its only effect is the listener registered
            // above and no reply is sent; a method matching none of these names is ignored the
            // same way.
            if (method.equals(GdtAppDownloadConstants.JsPluginRouter.METHOD_CHECK_SDK_EXIST)) {
            } else if (method.equals(GdtAppDownloadConstants.JsPluginRouter.METHOD_START_DOWNLOAD)) {
                GdtAppDownloadManager.getInstance(context).startDownload(gdtDownloadAppInfo);
            } else if (method.equals(GdtAppDownloadConstants.JsPluginRouter.METHOD_PAUSE_DOWNLOAD)) {
                GdtAppDownloadManager.getInstance(context).pauseDownload(gdtDownloadAppInfo);
            } else if (method.equals(GdtAppDownloadConstants.JsPluginRouter.METHOD_INSTALL_APP)) {
                GdtAppDownloadManager.getInstance(context).startInstall(gdtDownloadAppInfo);
            } else if (method.equals(GdtAppDownloadConstants.JsPluginRouter.METHOD_RESUME_DOWNLOAD)) {
                GdtAppDownloadManager.getInstance(context).resumeDownload(gdtDownloadAppInfo);
            } else if (method.equals(GdtAppDownloadConstants.JsPluginRouter.METHOD_OPEN_APP)) {
                GdtAppDownloadManager.getInstance(context).openApp(gdtDownloadAppInfo);
            } else if (method.equals(GdtAppDownloadConstants.JsPluginRouter.METHOD_GET_NETWORK_STATUS)) {
                // The network type is answered at once, with ret 0 and an empty msg, and not
                // through the listener.
                JSONObject data = new JSONObject();
                try {
                    data.put(JsCallbackParmas.NETWORK_TYPE, GdtNetUtils.getNetworkType(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                gdtJsCallback.callback(callbackName, createCallbackParamsJson(data, 0, ""));
            } else if (method.equals(GdtAppDownloadConstants.JsPluginRouter.METHOD_QUERY_DOWNLOAD_STATUS)) {
                // The query looks up the download by URL and package name only. Success and
                // failure both reply through createDownloadCallbackJson, which gives ret -1 if the
                // manager passes a null info.
                GdtAppDownloadManager.getInstance(context).queryDownloadInfo(gdtDownloadAppInfo.downloadUrl, gdtDownloadAppInfo.packageName, new GdtDownloadQueryListener() {
                    @Override
                    public void onSuccess(GdtDownloadAppInfo downloadInfo) {
                        gdtJsCallback.callback(callbackName,
                                createDownloadCallbackJson(downloadInfo));
                    }

                    @Override
                    public void onFail(GdtDownloadAppInfo downloadInfo) {
                        gdtJsCallback.callback(callbackName,
                                createDownloadCallbackJson(downloadInfo));
                    }

                });
            }
        }

    }

    /**
     * Copies the request fields into a new GdtDownloadAppInfo. Absent keys take org.json's opt
     * defaults: an empty string for text fields, false for isAutoInstall and 0 for versionCode.
     */
    private GdtDownloadAppInfo convertJsonToDownloadInfo(JSONObject downloadParams) {
        GdtDownloadAppInfo gdtDownloadAppInfo = new GdtDownloadAppInfo();
        String downloadUrl = downloadParams.optString(DownloadJsonparams.DOWNLOAD_URL);
        String appName = downloadParams.optString(DownloadJsonparams.APP_NAME);
        boolean isAutoInstall = downloadParams.optBoolean(DownloadJsonparams.IS_AUTO_INSTALL);
        String downloadId = downloadParams.optString(DownloadJsonparams.DOWNLOAD_ID);
        String effectUrl = downloadParams.optString(DownloadJsonparams.EFFECT_URL);
        long version = downloadParams.optLong(DownloadJsonparams.VERSION_CODE);
        String invokeUrl = downloadParams.optString(DownloadJsonparams.INVOKE_URL);
        String logoUrl = downloadParams.optString(DownloadJsonparams.LOGO_URL);
        // isShowNotification is read as a string, so a JSON true arrives as the text "true" and
        // not as a boolean.
        String isShowNotification = downloadParams.optString(DownloadJsonparams.IS_SHOW_NOTIFICATION);
        String packageName = downloadParams.optString(DownloadJsonparams.PACKAGE_NAME);

        gdtDownloadAppInfo.downloadUrl = downloadUrl;
        gdtDownloadAppInfo.appName = appName;
        gdtDownloadAppInfo.isAutoInstall = isAutoInstall;
        gdtDownloadAppInfo.downloadId = downloadId;
        gdtDownloadAppInfo.effectUrl = effectUrl;
        gdtDownloadAppInfo.versionCode = version;
        gdtDownloadAppInfo.invokeUrl = invokeUrl;
        gdtDownloadAppInfo.logoUrl = logoUrl;
        gdtDownloadAppInfo.isShowNotification = isShowNotification;
        gdtDownloadAppInfo.packageName = packageName;
        return gdtDownloadAppInfo;

    }
}
