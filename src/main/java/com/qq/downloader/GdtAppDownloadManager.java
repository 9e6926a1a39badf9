/*
 * Runs app downloads, installs and launches for GdtDownloadAppInfo entries, keyed by download URL
 * and by package name. Public calls build a request from the info, register a
 * NativeDownloadCallback with GDTDownloader, and store the callback and the info in maps.
 * Downloader events reach that callback, which writes into the shared info object and posts status
 * codes to DownloadHandler; the handler passes each code to the GdtAppStatusListener registered
 * for that URL. Queries run on a single-thread executor, and their results return through the
 * static downloadQueryHandler. Install results come back by package name through onInstallSuccess
 * and onInstallError, while resetDownloadManager clears every map and the next getInstance builds
 * a new manager.
 */
package com.qq.downloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qq.downloader.GdtAppDownloadConstants.Code;
import com.qq.downloader.GdtAppDownloadConstants.ReportAction;
import com.qq.downloader.GdtAppDownloadConstants.Status;
import com.qq.downloader.util.GdtAppInstaller;
import com.qq.downloader.util.GdtAppOpenUtils;
import com.qq.downloader.util.GdtAppUtils;
import com.qq.downloader.util.GdtEffectReporter;
import com.qq.e.downloader.GDTDownloader;
import com.qq.e.downloader.a_2;
import com.qq.e.downloader.c_2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GdtAppDownloadManager {

	private static final String TAG = "GdtAppDownloadManager";
	
	/**
	 * Kept from the first getInstance call. After resetDownloadManager it is null, so
	 * startDownload, resumeDownload, pauseDownload and openApp return false at their first check.
	 */
	Context context;
	// key为apk的下载链接
	private Map<String,GdtAppStatusListener> appDownloadCallbacks;
	/**
	 * Keyed by download URL. An entry is added when a download is started or resumed, and removed
	 * on success, on failure, or by cleanDownloadListener.
	 */
	private Map<String,NativeDownloadCallback> downloadCallbacks;
	// key为package name
	private Map<String,GdtDownloadAppInfo> downloadInfos;
	/**
	 * Created in the constructor with no Looper argument, so status callbacks run on the looper of
	 * the thread that first called getInstance.
	 */
	private DownloadHandler downloadHandler;
	/**
	 * One worker thread, so queries run one at a time in the order they were submitted.
	 */
	private ExecutorService queryDownloadInfoExecutor ;
	/**
	 * Holds request.a() values added in onStart and removed on success or failure. startDownload
	 * skips the DOWNLOAD_START report when info.downloadUrl is already in this list.
	 */
	private List<String> downloadingList;
	private static GdtAppDownloadManager instance = null;
	
	/**
	 * Created when the class loads, so it binds to that thread's looper. msg.obj carries the
	 * listener and the bundle carries the info; if either is missing or has the wrong type, the
	 * message is dropped. Only onSuccess is ever called from here, even for a QUERY_ERROR result,
	 * and msg.what is not read.
	 */
	private static  Handler downloadQueryHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int code = msg.what;
			if (msg.obj == null
					|| !(msg.obj instanceof GdtDownloadQueryListener)) {
				return;
			}
			GdtDownloadQueryListener listener = (GdtDownloadQueryListener) msg.obj;

			if (listener == null) {
				return;// 无监听器，则不再回调客户端
			} else {
				
			if (msg.getData() == null || msg.getData().getSerializable("download_info") == null
					|| !(msg.getData().getSerializable("download_info") instanceof GdtDownloadAppInfo)) {
				return;
			} else {
				GdtDownloadAppInfo downloadInfo = (GdtDownloadAppInfo) msg.getData().getSerializable("download_info");
				listener.onSuccess(downloadInfo);
 				}
			}
		};
	};

	

	/**
	 * Reached only through getInstance. It builds the maps, the status handler and the query
	 * executor before any download can be registered.
	 */
	private GdtAppDownloadManager(Context context) {
		this.context = context;
		appDownloadCallbacks =  new HashMap<String, GdtAppStatusListener>();
		downloadHandler = new DownloadHandler();
		downloadCallbacks   =  new HashMap<String,NativeDownloadCallback>();
		downloadInfos =  new HashMap<String, GdtDownloadAppInfo>();
		queryDownloadInfoExecutor = Executors.newSingleThreadExecutor();
		downloadingList = new ArrayList<String>();
		// Makes the same call as setProgressNotificationByRatio, with a step of 0.01.
		GDTDownloader.a(0.01f);
		
	
	}

	/**
	 * 获取GdtAppDownloadManager的单例
	 */
	public static GdtAppDownloadManager getInstance(Context context) {

		// The outer check skips the lock once the manager exists. The inner check stops a thread
		// that waited on the lock from building a second manager. The context passed on later
		// calls is ignored.
		if (instance == null) {
			synchronized (GdtAppDownloadManager.class) {
				if (instance == null) {
					instance = new GdtAppDownloadManager(context);
				}
			}
		}

		return instance;
	}

	
	/**
	 * 设置下载进度通知的步进比例。此设置是全局设置，非下载任务单独设置。
	 * 
	 * @param step
	 *            进度通知步进比例
	 */
	public void setProgressNotificationByRatio(float step) {
		GDTDownloader.a(step);
	}

	/**
	 * 设置下载进度通知的间隔时间。此设置是全局设置，非下载任务单独设置。
	 * 
	 * @param step
	 *            进度通知间隔时间
	 */
	public void setProgressNotificationByTime(long step) {
		// The long argument selects a different GDTDownloader.a overload from the float call in
		// setProgressNotificationByRatio.
		GDTDownloader.a(step);
	}

	/**
	 * 开始下载
	 * @param info 下载信息
	 */
	
	public boolean startDownload(final GdtDownloadAppInfo info) {
		boolean result = false;
		if (context == null || info == null) {
			return result;
		}
		GdtLog.d(TAG, "url =" + info.downloadUrl + "status = " + info.downloadStatus);
		// A fresh request is built from the info on each call. Its id comes from
		// createDownloadRequest.
		c_2 request =  info.createDownloadRequest();
		// Before the new callback is registered, any callback stored under the key request.a() is
		// dropped.
		unregistDownloadListener(request.a());
		GdtLog.d(TAG, "downloadId =" + info.downloadId + "status = "
				+ info.downloadStatus);
		NativeDownloadCallback 	iGdtApkDownloadListener = new NativeDownloadCallback(info);
		GDTDownloader.a(context).a(request, iGdtApkDownloadListener);
		// Stored in both maps: the callback by URL for later removal, and the info by package name
		// so the install broadcast can find it later.
		downloadCallbacks.put(info.downloadUrl, iGdtApkDownloadListener);
		downloadInfos.put(info.packageName,info);
		
		
		// notify the app status
		sendStatusMsg(info, Status.WAITING);

		// 开始下载
		GDTDownloader.a(context).b(request);

		// True once the calls are made. It does not reflect whether the download later succeeds.
		result = true;
		// report the effect action
		if (downloadingList!=null && !downloadingList.contains(info.downloadUrl)){
			GdtEffectReporter.reportEffectAction(info, ReportAction.DOWNLOAD_START);
		}

		return result;
	}

	/**
	 * 恢复下载
	 * @param info 下载信息
	 */
	public boolean resumeDownload(final GdtDownloadAppInfo info) {
		boolean result = false;
		if (context == null || info == null) {
			return result;
		}
		GdtLog.d(TAG, "url =" + info.downloadUrl + "status = "
				+ info.downloadStatus);
		final c_2 request =  info.createDownloadRequest();
		// An existing callback for the URL is reused. Only when none exists is a new one
		// registered and the info recorded. Unlike startDownload, nothing here posts a status or
		// sends an effect report.
		NativeDownloadCallback 	iGdtApkDownloadListener = downloadCallbacks.get(info.downloadUrl);
		if (iGdtApkDownloadListener == null) {
			iGdtApkDownloadListener = new NativeDownloadCallback(info);
			GDTDownloader.a(context).a(request,iGdtApkDownloadListener);
			downloadCallbacks.put(info.downloadUrl,iGdtApkDownloadListener);
			downloadInfos.put(info.packageName, info);
		}
		

		// Uses GDTDownloader's e call, where startDownload uses b.
		GDTDownloader.a(context).e(request );

		result = true;
		return result;
	}

	/**
	 * 暂停下载
	 * @param info 下载信息
	 */
	public boolean pauseDownload(final GdtDownloadAppInfo info) {
		boolean  result = false;
		if (context == null || info==null){
			return result;
		}

		GdtLog.d(TAG, "url =" + info.downloadUrl + "status = "
				+ info.downloadStatus);
		// No status is posted here. PAUSED reaches listeners only through
		// NativeDownloadCallback.onPause.
		GDTDownloader.a(context).c(info.createDownloadRequest());
		result = true;
		return result;
	}

	/**
	 * 开始安装
	 * @param info 下载信息
	 */
	
	public boolean startInstall(final GdtDownloadAppInfo info) {
		// The context field is not checked on this path.
		if (info == null){
			return false;
		}
		GdtLog.d(TAG, "url =" + info.downloadUrl + "status = "
				+ info.downloadStatus);
		// Recorded so that a later onInstallSuccess or onInstallError for this package can find
		// the info and its listener.
		if (!TextUtils.isEmpty(info.packageName)){
			downloadInfos.put(info.packageName,info);
		}
		if (!TextUtils.isEmpty(info.apkFileDir)){
			final String apkFileDir = info.apkFileDir;
			final Context context = this.context;
			installAndReport(info, context, apkFileDir);
			
			GdtLog.d(TAG, "installAndReport");
		} else {
			// With no stored path, the file is looked up first and installation happens later on
			// the query handler's thread. queriedInfo.apkFileDir is set only when the query found
			// an existing file for an app that is not installed; otherwise nothing is installed.
			queryDownloadInfo(info.downloadUrl, info.packageName,
					new GdtDownloadQueryListener() {

						@Override
						public void onSuccess(GdtDownloadAppInfo queriedInfo) {
							if (!TextUtils.isEmpty(queriedInfo.apkFileDir)) {
								installAndReport(info, context, queriedInfo.apkFileDir);
							}
						}

						@Override
						public void onFail(GdtDownloadAppInfo queriedInfo) {
							
						}
					});
		}
		// Returns true even on the query path, where nothing may be installed.
		return true;
	}

	/**
	 * Posts INSTALL_START and sends the report before installing. An exception from the reporter
	 * or the installer is logged and becomes onInstallError, which fires only if the package is in
	 * downloadInfos. That call reaches the listener directly, not through DownloadHandler.
	 */
	final void installAndReport(final GdtDownloadAppInfo info,
			final Context context, final String apkFileDir) {
		sendStatusMsg(info, Status.INSTALL_START);
		try {
			GdtEffectReporter.reportEffectAction(info, ReportAction.INSTALL_START);
			GdtAppInstaller.installApkByPath(context, apkFileDir);
		} catch (Exception e) {
		GdtLog.d(TAG,e.getMessage());
			onInstallError(info.packageName);
		}
	}

	/**
	 * 打开APP
	 * @param info 下载信息
	 */
	public boolean openApp(GdtDownloadAppInfo info) {
		if (context==null || info == null){
			return false;
		}
		
		// With an invokeUrl, OPEN_START is always reported and DIRECT_SUCCESS only when the deep
		// link launch returns true. Without one, the main activity is launched and no report is
		// sent.
		if (!TextUtils.isEmpty(info.invokeUrl)){
			GdtEffectReporter.reportEffectAction(info, ReportAction.OPEN_START);
			if (GdtAppOpenUtils.launchAPPDeepLink(context, info)){
				GdtEffectReporter.reportEffectAction(info, ReportAction.DIRECT_SUCCESS);
			}
		} else {
			GdtAppOpenUtils.launchAPPMain(context, info);
		}
		GdtLog.d(TAG, "url =" + info.downloadUrl + "status = "
				+ info.downloadStatus);
		// Returns false on every path, whether or not the launch worked.
		return false;
	}

	/**
	 * 查询下载结果。
	 * 
	 * @param downloadUrl
	 * @param packageName
	 * @param listener
	 */
	
	public void queryDownloadInfo(final String downloadUrl,
			final String packageName,
			final GdtDownloadQueryListener listener) {

		// Nothing is called back when the URL is empty or the listener is null.
		if (TextUtils.isEmpty(downloadUrl) || listener == null) {
			return;
		}

		GdtLog.d(TAG, "url =" + downloadUrl + "packageName = "
				+ packageName);
		// The query fills a new info object holding only the package and URL, so the caller's own
		// info is never changed.
		final GdtDownloadAppInfo info = new GdtDownloadAppInfo();
		info.packageName = packageName;
		info.downloadUrl = downloadUrl;
		queryDownloadInfoExecutor.execute(new Runnable() {

			@Override
			public void run() {
				c_2 request = info.createDownloadRequest();
				// The JSON fields are read with opt methods, which give 0 or an empty string for a
				// missing key.
				JSONObject result = GDTDownloader.a(context).f(
						request);
				if (result != null) {
					int status = result
							.optInt("status");
					long progress = result.optLong("progress");
					String fileDir = result.optString("file");
					int errorCode = result.optInt("code");
					long total = result.optLong("total");
					String msg = result.optString("message");
					GdtLog.d(TAG, "status =" + status + "progress = " + progress
							+ "fileDir = " + fileDir + "code =" + errorCode
							+ "total = " + total + "msg =" + msg);
					
				
					// Codes 5 and 6 both go through checkCompleted. Any other value, including 0
					// from a missing "status" key, leaves downloadStatus at its default of 0.
					switch (status) {
					case 1:
						info.downloadStatus = Status.INIT;
						break;
					case 2:
						info.downloadStatus = Status.WAITING;
						break;
					case 3:
						info.downloadStatus = Status.DOWNLOADING;
						info.totalSize = total;
						info.downloadedSize = progress;
						// Float division. Progress 512 of total 2048 gives 0.25. Total 0 gives 0.
						info.progress = total > 0 ? (float)progress/total : 0;
						break;
					case 4:
						info.downloadStatus = Status.PAUSED;
						break;
					case 5:
						checkCompleted(info,fileDir);
						break;
					case 6: 
						checkCompleted(info,fileDir);
						break;
					default:
						break;
					}
					
					// Overwritten for every status, not only code 3.
					info.totalSize = total;
					info.errorCode = errorCode;
					info.errorMsg = msg;
					
					// errorCode goes into msg.what, which downloadQueryHandler never reads.
					sendQueryMsg(info, errorCode, listener);
					
				} else {
					GdtLog.d(TAG, "query result is null");
					// A null result is still delivered to the listener's onSuccess, carrying INIT
					// and QUERY_ERROR.
					info.downloadStatus = Status.INIT;
					info.errorCode = Code.QUERY_ERROR;
					info.errorMsg = "query result is null";
					sendQueryMsg(info, Code.QUERY_ERROR, listener);
				}

			}
			
			// The installed check comes first. For example, if the app is installed and the file
			// is also present, the status becomes INSTALLED with no apkFileDir, so startInstall's
			// query path installs nothing. A missing or empty path falls back to INIT.
			private void checkCompleted(GdtDownloadAppInfo info, String fileDir){
				if (GdtAppUtils.isAppInstalled(context, packageName)){
					info.downloadStatus = Status.INSTALLED;
					info.progress = 1;
				} else if (!TextUtils.isEmpty(fileDir) && new File(fileDir).exists()) {
					info.apkFileDir = fileDir;
					info.progress = 1;
					info.downloadStatus = Status.COMPLETED;
				}else {
					info.downloadStatus = Status.INIT;
				}
			}

		});

	}

	/**
	 * msg.obj is already taken by the listener, so the info travels in the Bundle and must be
	 * Serializable.
	 */
	final void sendQueryMsg(Serializable msgContent,int status,GdtDownloadQueryListener listener){
		Message msg = downloadQueryHandler.obtainMessage();
		msg.what = status;
		// The listener itself is queued, so it stays reachable until delivery.
		msg.obj = listener;
		
		Bundle data = new Bundle();
		data.putSerializable("download_info", msgContent);
		msg.setData(data);
		downloadQueryHandler.sendMessage(msg);
	}


	/**
	 * 注册下载或安装监听器
	 */
	public void registerDownloadListener(GdtDownloadAppInfo info,GdtAppStatusListener appstatusListener) {

		// Only one listener is kept per URL, and a second registration replaces the first. A null
		// listener can be stored, and DownloadHandler treats it as absent.
		if (info == null
				|| TextUtils.isEmpty(info.downloadUrl)) {
			return;
		} else {
			appDownloadCallbacks.put(info.downloadUrl,appstatusListener);	
		}

	}

	/**
	 * 注销下载或安装监听器
	 */
	public void cleanDownloadListener(String downloadUrl) {

		// Clears both the status listener and the downloader callback for the URL.
		removeAppStatuslistener(downloadUrl);
		unregistDownloadListener(downloadUrl);

	}

	/**
	 * The key is looked up in downloadCallbacks, whose keys are download URLs. The stored callback
	 * is passed, with a request rebuilt from its own info, to GDTDownloader's b call, and then the
	 * entry is dropped.
	 */
	private void unregistDownloadListener(String downloadId) {

		if (downloadCallbacks.containsKey(downloadId)) {
			GDTDownloader.a(context).b(downloadCallbacks.get(downloadId).downloadAppInfo.createDownloadRequest(), downloadCallbacks.get(downloadId));
			downloadCallbacks.remove(downloadId);
		}
	}

	private void removeAppStatuslistener(GdtAppStatusListener appstatusListener) {
		if (appDownloadCallbacks.containsValue(appstatusListener)) {
			appDownloadCallbacks.remove(appstatusListener);
		}
	}
	
	private void removeAppStatuslistener(String downloadId) {
		if (appDownloadCallbacks.containsKey(downloadId)) {
			appDownloadCallbacks.remove(downloadId);
		}
	}


	/**
	 * 下载回调监听器
	 */
	class NativeDownloadCallback extends a_2 {

		/**
		 * This is the same info object the caller passed in. Progress, status, the apk path and
		 * errors are written into it, and the object itself is what listeners receive.
		 */
		GdtDownloadAppInfo downloadAppInfo;

		GdtEffectReporter.GdtEffectReportInfo effectReportInfo;
		public NativeDownloadCallback(GdtDownloadAppInfo info) {
			super();
			downloadAppInfo = info;
			effectReportInfo = new GdtEffectReporter.GdtEffectReportInfo();
		}

		/**
		 * Each request.a() value is added to downloadingList once. Its presence suppresses further
		 * DOWNLOAD_START reports from startDownload.
		 */
		@Override
		public void onStart(c_2 request) {
			// notify the app status
			sendStatusMsg(downloadAppInfo, Status.START);
			if (request != null && !TextUtils.isEmpty(request.a())&&!downloadingList.contains(request.a())){
				downloadingList.add(request.a());
			}
		}

		@Override
		public void onProgress(c_2 request, long totalLength, long progress) {
				// Same float division as the query: 300 of 1200 gives 0.25, and totalLength 0
				// gives 0.
				downloadAppInfo.progress = totalLength > 0 ? (float)progress/totalLength : 0;
				downloadAppInfo.totalSize = totalLength;
				downloadAppInfo.downloadedSize = progress;
				// downloadStatus is not set here; DownloadHandler sets it to DOWNLOADING on
				// delivery, so this log shows the previous status.
				GdtLog.d(TAG, "status =" + downloadAppInfo.downloadStatus + "progress =" + downloadAppInfo.progress);
			// notify the app status
			sendStatusMsg(downloadAppInfo, Status.DOWNLOADING);

		}

		@Override
		public void onPause(c_2 request) {
			// notify the app status
			sendStatusMsg(downloadAppInfo, Status.PAUSED);
			GdtEffectReporter.reportEffectAction(downloadAppInfo, ReportAction.DOWNLOAD_PAUSE);
		}

		@Override
		public void onResume(c_2 request) {
			// notify the app status
			sendStatusMsg(downloadAppInfo, Status.RESUME);
		}

		/**
		 * COMPLETED is posted and reported before the apk is checked. A listener can therefore get
		 * onDownloadComplete and then onDownloadError for the same info. An exception from the
		 * report or the check counts as an invalid apk.
		 */
		@Override
		public void onSuccess(c_2 request, File file) {
			
			GdtLog.d(TAG, "download success");
			if (file != null) {
				downloadAppInfo.apkFileDir = file.getAbsolutePath();
				boolean isApkValid = false;
				try {
					downloadAppInfo.progress = 1;
					sendStatusMsg(downloadAppInfo, Status.COMPLETED);
					GdtEffectReporter.reportEffectAction(downloadAppInfo,ReportAction.DOWNLOAD_COMPLETE);
					isApkValid = GdtAppUtils
							.checkApk(downloadAppInfo.apkFileDir);
				} catch (Exception e) {
					e.printStackTrace();
					isApkValid = false;
				GdtLog.d(TAG, e.getMessage());
				}
				if (isApkValid) {
					if (downloadAppInfo.isAutoInstall) {
						GdtLog.d(TAG, "startInstall");
						// startInstall finds apkFileDir already set above, so it installs directly
						// and does not run a query.
						startInstall(downloadAppInfo);
					}
				} else {
					downloadAppInfo.errorCode = Code.ERROR_APK_FILE_INVALIDATE;
					downloadAppInfo.errorMsg = "安装包被损坏，请重新下载";
					File deleteFile = new File(downloadAppInfo.apkFileDir);
					// The invalid file is deleted before DOWNLOAD_FAILED is posted, so a later
					// query for this URL does not report it as completed.
					deleteFile.delete();
					sendStatusMsg(downloadAppInfo, Status.DOWNLOAD_FAILED);
					GdtEffectReporter.reportEffectAction(downloadAppInfo,ReportAction.DOWNLOAD_FAIL);
				}
			} 

			// This runs whether or not the file was null. It is the same b call
			// unregistDownloadListener makes, and afterwards the URL entry is dropped, so a later
			// resumeDownload registers a fresh callback.
			GDTDownloader.a(context).b(request, this);
			
			downloadCallbacks.remove(downloadAppInfo.downloadUrl);
			if (request != null && !TextUtils.isEmpty(request.a())&&downloadingList.contains(request.a())){
				downloadingList.remove(request.a());
			}

		}

		@Override
		public void onFailed(c_2 request, int errCode, String errMsg) {
			
			downloadAppInfo.errorCode = errCode;
			downloadAppInfo.errorMsg = errMsg;
			sendStatusMsg(downloadAppInfo, Status.DOWNLOAD_FAILED);
			GdtEffectReporter.reportEffectAction(downloadAppInfo,ReportAction.DOWNLOAD_FAIL);
			GDTDownloader.a(context).b(request, this);
			// After the b call with this callback, GDTDownloader's d call is made with the failed
			// request, and then local tracking for the URL is cleared.
			GDTDownloader.a(context).d(request );
			downloadCallbacks.remove(downloadAppInfo.downloadUrl);
			if (request != null && !TextUtils.isEmpty(request.a())&&downloadingList.contains(request.a())){
				downloadingList.remove(request.a());
			}

		}

	}

	// 只处理app维度对象的状态回调
	class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The listener is looked up at delivery time. A listener registered after the message
			// was posted still receives it, and one removed before delivery does not. The status
			// is written into the info only when a listener exists.
			GdtDownloadAppInfo downloadAppInfo = (GdtDownloadAppInfo) msg.obj;
			if (downloadAppInfo == null) {
				return;
			}
			int status = msg.what;
			String downloadUrl = downloadAppInfo.downloadUrl;
			GdtAppStatusListener appStatusListener = appDownloadCallbacks.get(downloadUrl);
			if (appStatusListener == null) {
				 GdtLog.d(TAG,"appStatusListener is null"+ downloadAppInfo.downloadStatus);
				return;
			}
				
			downloadAppInfo.downloadStatus = status;
			GdtLog.d(TAG, "status = " + downloadAppInfo.downloadStatus);

			switch (status) {
			// WAITING and START both go to onStartDownload.
			case Status.WAITING:
				appStatusListener.onStartDownload(downloadAppInfo);
				break;
			case Status.START:
				appStatusListener.onStartDownload(downloadAppInfo);
				break;
			case Status.DOWNLOADING:
				appStatusListener.onProgressUpdate(downloadAppInfo);
				break;
			case Status.PAUSED:
				appStatusListener.onPauseDownload(downloadAppInfo);
				break;
			case Status.COMPLETED:
				appStatusListener.onDownloadComplete(downloadAppInfo);
				break;
			case Status.DOWNLOAD_FAILED:
				appStatusListener.onDownloadError(downloadAppInfo);
				break;
			case Status.RESUME:
				appStatusListener.onResumeDownload(downloadAppInfo);
				break;
			case Status.INSTALLED:
				appStatusListener.onInstallSuccessed(downloadAppInfo);
				break;
			case Status.INSTALL_FAILED:
				appStatusListener.onInstallError(downloadAppInfo);
				break;
			case Status.OPEN_SUCCESS:
				appStatusListener.onOpenedSuccess(downloadAppInfo);
				break;
			case Status.OPEN_FAILED:
				appStatusListener.onOpenedError(downloadAppInfo);
				break;
			case Status.INSTALL_START:
				appStatusListener.onInstallStart(downloadAppInfo);
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Called from GdtAppInstallReceiver. Only infos stored by startDownload, resumeDownload or
	 * startInstall can match. INSTALL_COMPLETE is reported even when no listener is registered,
	 * and the listener is called directly on the caller's thread.
	 */
	public void onInstallSuccess(String packageName){
		if (TextUtils.isEmpty(packageName)){
			GdtLog.d(TAG,"packageName is null");
			return ;
		}
		GdtLog.d(TAG,"packageName = " + packageName);
		if (downloadInfos.containsKey(packageName)){
			GdtLog.d(TAG,"downloadinfos contains package");
			final GdtDownloadAppInfo downloadAppInfo = downloadInfos.get(packageName);
			if (downloadAppInfo != null && !TextUtils.isEmpty(downloadAppInfo.downloadUrl)){
				GdtLog.d(TAG,"downloadinfos download url not null");
				downloadAppInfo.downloadStatus = Status.INSTALLED;
				GdtEffectReporter.reportEffectAction(downloadAppInfo,ReportAction.INSTALL_COMPLETE);
				GdtAppStatusListener iGdtApkDownloadListener = appDownloadCallbacks.get(downloadAppInfo.downloadUrl);
				if (iGdtApkDownloadListener != null  ){
					GdtLog.d(TAG,"appStatusListener not null");
					iGdtApkDownloadListener.onInstallSuccessed(downloadAppInfo);
				} 
			}
		}
		
	}
	
	
	/**
	 * Uses the same lookup as onInstallSuccess but sends no effect report.
	 */
	public void onInstallError(String packageName){
		if (TextUtils.isEmpty(packageName)){
			return ;
		}
		if (downloadInfos.containsKey(packageName)){
			final GdtDownloadAppInfo downloadAppInfo = downloadInfos.get(packageName);
			if (downloadAppInfo != null && !TextUtils.isEmpty(downloadAppInfo.downloadUrl)){
				downloadAppInfo.downloadStatus = Status.INSTALL_FAILED;
				GdtAppStatusListener iGdtApkDownloadListener = appDownloadCallbacks.get(downloadAppInfo.downloadUrl);
				if (iGdtApkDownloadListener != null ){
					iGdtApkDownloadListener.onInstallError(downloadAppInfo);
				} 
			}
		}
		
	}
	
	/**
	 * The message carries the shared info object itself, so the listener reads field values as
	 * they are at delivery time. For example, several progress messages queued before delivery all
	 * show the latest progress.
	 */
	private void sendStatusMsg(GdtDownloadAppInfo downloadAppInfo,int status){
		Message msg = downloadHandler.obtainMessage();
		msg.what = status;
		msg.obj = downloadAppInfo;
		downloadHandler.sendMessage(msg);
		Log.d(TAG,"send status msg status = " + status);
	}
	
	/**
	 * Each stored callback is passed to GDTDownloader's b call while the context is still set.
	 * After that, the fields are cleared and set to null, and instance is set to null, so the next
	 * getInstance builds a new manager.
	 */
	public void resetDownloadManager(){
		for (Map.Entry<String, NativeDownloadCallback> entry : downloadCallbacks.entrySet()) {
			GDTDownloader.a(context).b(entry.getValue().downloadAppInfo.createDownloadRequest(), entry.getValue());
		}
		this.context = null;
		instance = null;
		this.appDownloadCallbacks.clear();
		this.appDownloadCallbacks = null;
		this.downloadCallbacks.clear();
		this.downloadCallbacks = null;
		this.downloadInfos.clear();
		this.downloadInfos = null;
		this.downloadHandler =null;
		this.queryDownloadInfoExecutor.shutdown();
		this.queryDownloadInfoExecutor = null;
	}
	
}
