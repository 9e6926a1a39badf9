/*
 * Exposes a GameAidl binder so a bound client can read game download progress and state, account
 * tokens, login status, network and device details, and a red-tip flag. Download queries go
 * through the GameDownloadService looked up once when the service is constructed. The other calls
 * read app-wide login, config and utility singletons on each request. The service stops itself
 * when its client unbinds, and onDestroy clears the download service so later download queries
 * answer 0.
 */
package com.qq.reader.common.web.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.download.game.GameDownloadService;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.download.task.DownloadTask;
import com.qq.reader.common.download.task.DownloadTaskManager;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.networkUtil.NetworkInfoHelper;
import com.qq.reader.common.web.aidl.GameAidl;
import com.qq.reader.module.feed.mypreference.ReadingGeneCache;
import com.qq.reader.module.game.GameStateMapper;

public class GameAidlService extends Service {

    private final GameAidl.Stub binder = new GameAidl.Stub() {

        @Override
        public int getDownloadProgress(String url) throws RemoteException {
            // Copies the volatile field once, so a concurrent onDestroy cannot null it between the
            // check and the lookup.
            GameDownloadService service = gameService;
            if (service == null) {
                return 0;
            }
            // Tasks are looked up by url.hashCode() in the download group, so the caller must pass
            // the same URL the download was created with.
            DownloadTask task = service.findTask(service.getDownloadGroup(), url.hashCode());
            // Returns 0 both when the service is gone and when no task matches, so callers cannot
            // tell those cases from a real progress of 0.
            return task == null ? 0 : task.getProgress();
        }

        @Override
        public int getDownloadState(String url) throws RemoteException {
            GameDownloadService service = gameService;
            if (service == null) {
                return 0;
            }
            DownloadTask task = service.findTask(service.getDownloadGroup(), url.hashCode());
            // Task states are translated by GameStateMapper before crossing the process boundary;
            // a missing task also yields 0.
            return task == null ? 0 : GameStateMapper.mapState(task.getState());
        }

        @Override
        public String getSearchHistoryPath() throws RemoteException {
            return CommonConfig.UserConfig.getSearchHistoryDbPath(ReaderApplication.getApplicationImp());
        }

        @Override
        public String getSessionKey() throws RemoteException {
            return getAccountManager().getSessionKey(GameAidlService.this);
        }

        @Override
        public String getUid() throws RemoteException {
            return getAccountManager().getUserId();
        }

        @Override
        public String getOpenId() throws RemoteException {
            return getAccountManager().getOpenId();
        }

        @Override
        public String getAccessToken() throws RemoteException {
            return getAccountManager().getAccessToken();
        }

        @Override
        public String getLoginToken() throws RemoteException {
            return LoginDefine.getYwKey(GameAidlService.this);
        }

        @Override
        public int getAppVersionCode() throws RemoteException {
            return getAccountManager().getAppVersionCode(GameAidlService.this);
        }

        @Override
        public int getLoginStatus() throws RemoteException {
            return getAccountManager().getLoginStatus(GameAidlService.this);
        }

        @Override
        public int getLoginTypeCode() throws RemoteException {
            // Converts the login type to its name and parses that name as an int, so it relies on
            // the name being a decimal string.
            return Integer.parseInt(LoginHelper2.getLoginTypeName(getAccountManager().getLoginType()));
        }

        @Override
        public void setLoginMode(int mode) throws RemoteException {
            getAccountManager().setLoginMode(GameAidlService.this, mode);
        }

        @Override
        public void setLoginState(int state) throws RemoteException {
            getAccountManager().setLoginState(GameAidlService.this, state);
        }

        @Override
        public boolean isLoggedIn() throws RemoteException {
            return LoginManager.isLoggedIn();
        }

        @Override
        public void logout() throws RemoteException {
            LoginManager.logoutWithMessage(null);
        }

        @Override
        public boolean isNetworkConnected() throws RemoteException {
            return DisplayUtils.isNetworkConnected(ReaderApplication.getApplicationImp());
        }

        @Override
        public boolean hasGameRedTip() throws RemoteException {
            MonitorLog.debug("FindPageEntranceItem", "checkH5GameCenterPackageAdv=" + AdvItem.getAdvValue(ReaderApplication.getApplicationImp(), "GAME_REDTIP_SHOW"));
            // Reads the advert value twice, once for the log and once for the result. Only an
            // exact 1 counts as shown, and clearGameRedTip writes 0, so later calls return false.
            return AdvItem.getAdvValue(ReaderApplication.getApplicationImp(), "GAME_REDTIP_SHOW") == 1;
        }

        @Override
        public void clearGameRedTip() throws RemoteException {
            AdvItem.setAdvValue(ReaderApplication.getApplicationImp(), "GAME_REDTIP_SHOW", 0);
        }

        @Override
        public String getReadingGene() throws RemoteException {
            // Returns the cached gene info in its toString form; nothing is fetched here.
            return ReadingGeneCache.getInstance().readCachedGeneInfo().toString();
        }

        @Override
        public String getNetworkInfo() throws RemoteException {
            return NetworkInfoHelper.getNetworkInfo();
        }

        @Override
        public String getDeviceInfo() throws RemoteException {
            // Builds a pipe-separated record of eleven fields in this order: guid, a fixed client
            // tag, failCount, pendingTaskCount, OS release, model, network type name, SDK level,
            // current time in milliseconds, device id and qimei. A reader must split on "|" and
            // keep that order.
            return CommonConfig.DeviceConfig.getGuid(GameAidlService.this) + "|qqreadervip_1.0.0.0888_android|"
                    + AppConfig.failCount + "|"
                    + AppConfig.pendingTaskCount + "|"
                    + Build.VERSION.RELEASE + "|"
                    + Build.MODEL + "|"
                    + DisplayUtils.getNetworkTypeName(ReaderApplication.getApplicationImp()) + "|"
                    + Build.VERSION.SDK_INT + "|"
                    + System.currentTimeMillis() + "|"
                    + DisplayUtils.getDeviceId() + "|"
                    + CommonConfig.DeviceConfig.getQimei(GameAidlService.this.getApplicationContext());
        }
    };

    /**
     * Looked up when the service instance is constructed. It is volatile because remote binder
     * calls run on binder threads while onDestroy runs on the main thread.
     */
    private volatile GameDownloadService gameService = (GameDownloadService) DownloadTaskManager.getByType(1006);


    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service when clients unbind; returning the superclass value (false) means
        // onRebind is not called for a later bind.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        gameService = null;
        super.onDestroy();
    }

    private LoginUser getAccountManager() {
        // Fetched on every call, so each binder method sees the current login state rather than
        // one captured at bind time.
        return LoginManager.getLoginState();
    }

}
