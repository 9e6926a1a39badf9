/*
 * Manages the reader's screen-off timeout. Below Android M it writes the system SCREEN_OFF_TIMEOUT
 * setting. From M on, it keeps the window awake and posts a delayed message 1245 to the caller's
 * handler instead; the restore methods undo either path.
 */
package com.qq.reader.module.readpage.header;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;

public abstract class ScreenTimeoutHelper
{
	// 1245: delayed screen-off message handled by the owner of the handler
	public static void rescheduleScreenOff(Handler handler) {
		// Only restarts a timer that is already pending; on older versions, or with none queued,
		// it returns. Five configured minutes give 300000 ms, used as both arg1 and the delay.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

		if (!handler.hasMessages(1245)) return;

		handler.removeMessages(1245);
		Message tmp = handler.obtainMessage();
		tmp.what = 1245;
		tmp.arg1 = ThemeConfig.getScreenOffMinutes(ReaderApplication.getApplicationImp()) * 60 * 1000;
		handler.sendMessageDelayed(tmp, tmp.arg1);
	}

	public static void setScreenOffTimeout(int period, Handler handler, Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			try {
				// Writing system settings can throw, for example without write-settings
				// permission; the error is printed and ignored.
				Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, period);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DisplayUtils.setKeepScreenOn(activity.getWindow(), true);
			// Clearing first leaves only the new timer queued.
			handler.removeMessages(1245);
			Message tmp = handler.obtainMessage();
			tmp.what = 1245;
			tmp.arg1 = period;
			handler.sendMessageDelayed(tmp, period);
		}
	}

	public static void cancelScreenOff(Handler handler, Activity activity) {
		handler.removeMessages(1245);
		restoreScreenOffTimeout(handler, activity);
	}

	public static void restoreScreenOffTimeout(Handler handler, Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			try {
				// Puts back the value held in AppConfig.screenOffTimeout.
				Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, AppConfig.screenOffTimeout);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			DisplayUtils.setKeepScreenOn(activity.getWindow(), false);
			handler.removeMessages(1245);
		}
	}
}
