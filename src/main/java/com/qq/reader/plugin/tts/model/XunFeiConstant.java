/*
 * Shared constants for the speech plugin: names for stored speaker settings, file paths, key
 * strings for request and response data, error codes, and the package and class names used to
 * reach the plugin. Besides the RESOURCE_TYPE enum, every member is a static final string, int or
 * int array. XUNFEI_NETWORK_ERROR groups the network-related int codes so that callers can test
 * membership in one place.
 */
package com.qq.reader.plugin.tts.model;

public class XunFeiConstant {

    /**
     * Strings for stored speaker settings: the first two are entry keys and PREFER_NAME is a store
     * name.
     */
    public static final String PREFER_SPEAKER_CURRENT = "current_speaker";
    public static final String PREFER_SPEAKER_LIST = "speaker";
    public static final String PREFER_NAME = "speaker_preference";

    /**
     * Both start with a slash and carry no root, so a caller must prefix a base directory.
     * DOWNLOAD_FOLDER ends with a slash so a file name can be appended directly, and
     * VOICELIST_FILE sits inside that folder.
     */
    public static final String VOICELIST_FILE = "/tts_voices/voicelist";
    public static final String DOWNLOAD_FOLDER = "/tts_voices/";

    /**
     * These lowercase spellings are the enum's own names, so name() and valueOf() work with
     * exactly "assets", "res" and "path".
     */
    public enum RESOURCE_TYPE {
        assets,
        res,
        path;
    }

    /** 结果码 */
    public static final int CODE_VAL_SUCCESS = 0;
    public static final int CODE_VAL_ERROR = 1;
    /**
     * KEY_ID and KEY_SPEAKER_ID both hold "id", and KEY_NAME and KEY_SPEAKER_NAME both hold
     * "name", so either constant of a pair addresses the same field.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_DATA = "data";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    /**
     * Holds "speakerId", which is a different key from KEY_SPEAKER_ID ("id").
     */
    public static final String KEY_SPEAKER_ID222 = "speakerId";
    public static final String KEY_SPEAKER_ID = "id";
    public static final String KEY_SPEAKER_NAME = "name";
    public static final String KEY_SPEAKER_ACCENT = "accent";
    public static final String KEY_SPEAKER_AGE = "age";           //音色年龄
    public static final String KEY_SPEAKER_DESCRIPTION = "description";
    public static final String KEY_SPEAKER_FEATURE = "feature";
    public static final String KEY_SPEAKER_FIELD = "field";       //领域
    public static final String KEY_SPEAKER_LEVEL = "level";       //品质
    public static final String KEY_SPEAKER_IS_VIP = "isVip";      //是否是会员发音人
    public static final String KEY_SPEAKER_LISTEN_PATH = "listenPath";     //试听地址
    public static final String KEY_SPEAKER_LARGE_ICON = "largeIcon";
    public static final String KEY_SPEAKER_SMALL_ICON = "smallIcon";
    public static final String KEY_SPEAKER_NICKNAME = "nickname";
    public static final String KEY_SPEAKER_PRICE = "price";
    public static final String KEY_SPEAKER_TRADE_ID = "tradeId";
    public static final String KEY_SPEAKER_ENGINE_TYPE = "engineType";
    public static final String KEY_SPEAKER_ENGINE_VER = "engineVersion";
    public static final String KEY_SPEAKER_ENABLE = "enable";
    public static final String KEY_SPEAKER_SORT_ID = "sortId";     //音色排序
    public static final String KEY_SPEAKER_RES_PATH = "resPath";   //下载地址
    public static final String KEY_SPEAKER_RES_SEX = "sex";        //性别
    public static final String KEY_SPEAKER_RES_SIZE = "resSize";   //文件大小
    public static final String KEY_SPEAKER_RES_ID = "resId";      //发音人唯一标识，语音发音人id
    public static final String KEY_SPEAKER_VERSION = "version";
    public static final String KEY_SPEAKER_PACK_ID = "packId";
    public static final String KEY_SPEAKER_DOWNLOADS = "downloads";
    public static final String KEY_SPEAKER_UPDATE_TIME = "updateTime";
    public static final String KEY_SPEAKER_IS_RECOMMEND = "isRecommend";
    public static final String KEY_SPEAKER_IS_NEW = "isNew";
    public static final String KEY_SPEAKER_IS_DEFAULT = "isDefault";

    public static final String KEY_ORDER = "order";
    public static final String KEY_APPID = "appid";
    public static final String KEY_USER = "user";
    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ACCESS_KEY = "accessKey";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_OS = "os";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_OPENUDID = "openudid";
    public static final String KEY_MAC = "mac";
    public static final String KEY_PARAM = "param";
    public static final String KEY_PARAM1 = "param1";
    public static final String KEY_PARAM2 = "param2";
    public static final String KEY_PARAM3 = "param3";
    public static final String KEY_CURRENT_SPEAKER = "currentSpeaker";
    public static final String KEY_SPEAKER = "speaker";
    public static final String KEY_SERVER_ENT = "ent";

    /**
     * Sixteen consecutive codes from 10200 to 10215 with no gaps. The trailing comments name each
     * failure.
     */
    public static final int MSP_ERROR_NET_GENERAL           = 10200;  //一般错误			
    public static final int MSP_ERROR_NET_OPENSOCK          = 10201; // 打开SOCKET错误
    public static final int MSP_ERROR_NET_CONNECTSOCK       = 10202;  //连接错误
    public static final int MSP_ERROR_NET_ACCEPTSOCK        = 10203; // 监听错误
    public static final int MSP_ERROR_NET_SENDSOCK          = 10204; // 发送数据错误
    public static final int MSP_ERROR_NET_RECVSOCK          = 10205; // 接收数据错误
    public static final int MSP_ERROR_NET_INVALIDSOCK       = 10206; // 一的套接口
    public static final int MSP_ERROR_NET_BADADDRESS        = 10207; // 错误的套接口地址错误
    public static final int MSP_ERROR_NET_BINDSEQUENCE      = 10208; // 绑定地址顺序错误
    public static final int MSP_ERROR_NET_NOTOPENSOCK       = 10209; // 没有打开套接口
    public static final int MSP_ERROR_NET_NOTBIND           = 10210; // 没有正确绑定地址
    public static final int MSP_ERROR_NET_NOTLISTEN         = 10211; // 未监听端口
    public static final int MSP_ERROR_NET_CONNECTCLOSE      = 10212; // close连接错误
    public static final int MSP_ERROR_NET_NOTDGRAMSOCK      = 10213; // 不是数据包型的套接字
    public static final int MSP_ERROR_NET_DNS               = 10214; // 域名解析失败
    public static final int MSP_ERROR_NET_INIT              = 10215; //未初始化或被销毁
    
    /**
     * Codes treated as network failures: the sixteen MSP codes in order, then 20001, 20002 and
     * 20003 written as literals. Those three equal ERROR_NO_NETWORK, ERROR_NETWORK_TIMEOUT and
     * ERROR_NET_EXCEPTION below, so changing one of those constants means editing this list too.
     * The values run in ascending order from 10200 to 20003.
     */
    public static final int[] XUNFEI_NETWORK_ERROR = new int[] {
        MSP_ERROR_NET_GENERAL,
        MSP_ERROR_NET_OPENSOCK,
        MSP_ERROR_NET_CONNECTSOCK,
        MSP_ERROR_NET_ACCEPTSOCK,
        MSP_ERROR_NET_SENDSOCK,
        MSP_ERROR_NET_RECVSOCK,
        MSP_ERROR_NET_INVALIDSOCK,
        MSP_ERROR_NET_BADADDRESS,
        MSP_ERROR_NET_BINDSEQUENCE,
        MSP_ERROR_NET_NOTOPENSOCK,
        MSP_ERROR_NET_NOTBIND,
        MSP_ERROR_NET_NOTLISTEN,
        MSP_ERROR_NET_CONNECTCLOSE,
        MSP_ERROR_NET_NOTDGRAMSOCK,
        MSP_ERROR_NET_DNS,
        MSP_ERROR_NET_INIT,
        20001,
        20002,
        20003
    };

    /**
     * A range separate from the MSP codes. All three also appear as literals at the end of
     * XUNFEI_NETWORK_ERROR.
     */
    public static final int ERROR_NO_NETWORK     = 20001;   // 本地网络问题
    public static final int ERROR_NETWORK_TIMEOUT= 20002;   // 网络错误
    public static final int ERROR_NET_EXCEPTION  = 20003;   // 网络异常

    /**
     * Engine mode strings, cloud or local.
     */
    public static final String XUNFEI_TTS_CLOUD = "cloud";
    public static final String XUNFEI_TTS_LOCAL = "local";
    public static final String XUNFEI_TTS_APPID = "YOUR_XUNFEI_APPID";

    /** 默认发音人 */
    public static final String TTS_DEFAULT_VOICE = "xiaohou";
    /**
     * Each voice has a .zip and a .jet name sharing one base. The xiaohou pair uses the same base
     * as TTS_DEFAULT_VOICE, so renaming the default voice means changing all three strings.
     */
    public static final String TTS_VOICE_COMMON = "common.zip";
    public static final String TTS_VOICE_COMMON_JET = "common.jet";
    public static final String TTS_VOICE_XIAOFENG = "xiaohou.zip";
    public static final String TTS_VOICE_XIAOFENG_JET = "xiaohou.jet";
    /**
     * Error codes held as decimal strings from "700" to "705", in a range apart from the int codes
     * above. As strings, they compare with equals, not with ==.
     */
    public static final String TTS_ERROR_INIT = "700";
    public static final String TTS_ERROR_COPY_RES = "701";
    public static final String TTS_ERROR_LOAD_APK = "702";
    public static final String TTS_ERROR_ENGINE = "703";
    public static final String TTS_ERROR_EXPIRED = "704";   // 发音人版本过期
    public static final String TTS_ERROR_NETWORK = "705";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String NEXT_TEXT = "next_text";

    /**
     * KEY_RES_PATH and KEY_RES_SIZE hold the same strings as KEY_SPEAKER_RES_PATH and
     * KEY_SPEAKER_RES_SIZE, so both names address one field.
     */
    public static final String KEY_RES_PATH = "resPath";
    public static final String KEY_RES_SIZE = "resSize";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_REQUEST_FOCUS = "request_audio_focus";
    public static final String VOICE_NAME = "voice_name";
    public static final String TEST_UID = "test_uid1";
    public static final String TEST_TOKEN = "test_token";

    /** 讯飞插件 通信相关常量 begin */
    public static final String XUNFEI_PLUGIN_PACKAGE_NAME = "com.qq.reader.xunfeiplugin";
    /**
     * Fully qualified class names inside the plugin package named above, kept as strings. Renaming
     * a class in the plugin means changing the matching string here.
     */
    public static final String XUNFEI_PLUGIN_PROXY_CLASS = "com.qq.reader.xunfeiplugin.XunfeiDelegate";
    public static final String XUNFEI_PLUGIN_PROXY_DOWNLOADER_CLASS = "com.qq.reader.xunfeiplugin.SpeakDownloaderDelegate";
    /**
     * Names a class of the iFlytek speech library, not a class of the plugin package.
     */
    public static final String XUNFEI_PLUGIN_SPEECHUTILITY = "com.iflytek.cloud.SpeechUtility";

    /**
     * Each tag string equals its constant name in lower case, which keeps the two easy to match
     * when adding a new tag.
     */
    public static final String TAG_BACK             = "tag_back";
    public static final String TAG_PUT_DATA         = "tag_put_data";
    public static final String TAG_GET_DATA         = "tag_get_data";
    public static final String TAG_GET_USER         = "tag_get_user";
    public static final String TAG_DOWNLOAD         = "tag_download";
    public static final String TAG_FREE_TRIAL       = "tag_free_trial";
    public static final String TAG_PAY              = "tag_pay";
    public static final String TAG_PAUSE_DOWNLOAD   = "tag_pause_download";
    public static final String TAG_RESUME_DOWNLOAD  = "tag_resume_download";
    public static final String TAG_REMOVE           = "tag_remove";
    public static final String TAG_RELOAD           = "tag_reload";

    /** 讯飞插件 通信相关常量 end */

}
