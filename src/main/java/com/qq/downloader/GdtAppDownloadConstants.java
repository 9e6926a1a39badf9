/*
 * Groups the constants shared by the download bridge: JSON keys for incoming requests and outgoing
 * replies, the namespace and method names it dispatches on, download status numbers, result codes
 * and report action codes. Request keys are in DownloadJsonparams, reply keys in JsCallbackParmas
 * and route names in JsPluginRouter. Changing one of these strings changes the wire format, which
 * both the bridge and its caller must agree on.
 */
package com.qq.downloader;

import com.qq.e.downloader.DownloadConstants;

public class GdtAppDownloadConstants {

    public static class BundleParams{
        public static final String DOWNLOAD_INFO="download_info";

    }
    /**
     * Extends DownloadConstants.BaseCode, so these two codes share one namespace with the
     * inherited codes and must not collide with them.
     */
    public static class Code extends DownloadConstants.BaseCode {
        public static final int ERROR_APK_FILE_INVALIDATE = 1002;
        public static final int QUERY_ERROR = 1001;
    }

    /**
     * Report actions are held as numeric strings rather than ints, so they are compared and sent
     * as text.
     */
    public static class ReportAction {
        public static final String DIRECT_SUCCESS = "246";
        public static final String INSTALLED = "247";
        public static final String UN_INSTALL = "248";
        public static final String UNABLE_GET_INSTALL_FION = "249";
        public static final String OPEN_START = "245";

        public static final String DOWNLOAD_START = "258";
        public static final String DOWNLOAD_COMPLETE = "259";
        public static final String INSTALL_COMPLETE = "260";
        public static final String DOWNLOAD_PAUSE = "261";
        public static final String DOWNLOAD_FAIL = "262";
        public static final String INSTALL_START = "263";
    }

    /**
     * MSG, RET and DATA are the top-level reply keys written by createCallbackParamsJson; the keys
     * after them go inside the data object.
     */
    public static class JsCallbackParmas {
        public static final String MSG = "msg";
        public static final String RET = "ret";
        public static final String DATA = "data";


        public static final String STATUS = "status";
        public static final String ERROR_CODE = "errorCode";
        public static final String PROGRESS = "progress";
        /**
         * downloadUrl and downloadId are spelled the same as the request keys, so a caller can
         * match a reply to its request by either value.
         */
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String DOWNLOAD_ID = "downloadId";
        public static final String NETWORK_TYPE = "networkType";

    }


    /**
     * Status numbers run from 1 to 13 with no gaps; the bridge writes 2, the WAITING value, on
     * start and resume events.
     */
    public static class Status{
        public static final int INIT = 1;//初始化
        public static final int WAITING = 2;//等待
        public static final int START = 3;//开始下载
        public static final int DOWNLOADING = 4;//正在下载
        public static final int PAUSED = 5;//暂停下载
        public static final int COMPLETED = 6;//下载完成
        public static final int DOWNLOAD_FAILED = 7;//下载失败
        public static final int RESUME = 8;//恢复下载
        public static final int INSTALLED = 9;//已安装
        public static final int INSTALL_FAILED = 10;//安装失败
        public static final int OPEN_SUCCESS = 11;//打开成功
        public static final int OPEN_FAILED = 12;//打开失败
        public static final int INSTALL_START = 13;//开始安装

    }

    /**
     * handleJsRequest compares the request's namespace and method with these values using equals,
     * so matching is exact and case-sensitive.
     */
    public static class JsPluginRouter{
        public static final String NAMESPACE_DOWNLOAD = "doDownload";//doDownload
        public static final String METHOD_START_DOWNLOAD = "startDownload";//startDownload
        public static final String METHOD_PAUSE_DOWNLOAD = "pauseDownload";//pauseDownload
        public static final String METHOD_RESUME_DOWNLOAD= "resumeDownload";//resumeDownload
        public static final String METHOD_INSTALL_APP= "installApp";//installApp
        public static final String METHOD_OPEN_APP= "openApp";//openApp
        public static final String METHOD_GET_NETWORK_STATUS= "getNetworkStatus";//getNetworkStatus
        public static final String METHOD_CHECK_SDK_EXIST= "checkSdkExist";//checkSdkExist
        public static final String METHOD_QUERY_DOWNLOAD_STATUS= "queryDownloadInfo";//queryDownloadInfo

    }
    /**
     * The first four keys form the request envelope; the others are read from its params object by
     * convertJsonToDownloadInfo.
     */
    public static class DownloadJsonparams {
        public static final String NAMESPACE = "namespace";
        public static final String METHOD = "method";
        public static final String CALLBACK = "callbackName";
        public static final String PARAMS = "params";

        /**
         * Missing keys are not an error: each is read with an opt call and falls back to that
         * call's default.
         */
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String VERSION_CODE = "versionCode";
        public static final String APP_NAME = "appName";
        public static final String IS_AUTO_INSTALL = "isAutoInstall";
        public static final String DOWNLOAD_ID = "downloadId";
        public static final String EFFECT_URL = "effectUrl";
        public static final String INVOKE_URL = "invokeUrl";
        public static final String LOGO_URL = "logoUrl";
        public static final String IS_SHOW_NOTIFICATION = "isShowNotification";
        public static final String PACKAGE_NAME = "packageName";

    }

    public static class JsCallbackEvent {
        public static final String KEY_EVENT = "event";
        public static final String TANGRAM_TRIGGER_DOCUMENT_EVENT = "TangramTriggerDocumentEvent";
        public static final String ON_PAGE_VISIBLE = "onPageVisible";
        public static final String ON_PAGE_INVISIBLE = "onPageInvisible";

    }

}
