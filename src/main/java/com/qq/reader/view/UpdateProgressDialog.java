/*
 * Shows an update dialog containing a NumberProgressBar and an info line, built by
 * BaseDialog.initDialog from the app_update_dialog layout. Setup runs only while mDialog is still
 * null. Cancelling the dialog cancels it if it is showing and then closes its window's panels.
 * setProgress passes values straight to the bar, and show must come after construction.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.qq.reader.R;

public class UpdateProgressDialog extends BaseDialog{
	private String tag = "QRProgressDialog";
	private final Context context;// 上下文
	private final int maxProgress = 10000;
	private final int progressScale = 100;
	private double progress = -1;
	private double targetProgress = 0;
	private NumberProgressBar progressBar;
	private TextView infoText;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public UpdateProgressDialog(Activity context, String info) {
		this.context = context;
		// If mDialog is already set, none of this runs and progressBar and infoText stay null, so
		// setProgress depends on this branch having run.
		if (mDialog == null) {
			targetProgress = 100;
			initDialog(context, null, R.layout.app_update_dialog, 0, false);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					cancelDialog();
				}
			});
			// 定位视图
			progressBar = (NumberProgressBar)mDialog.findViewById(R.id.numberbar);
			progressBar.setFocusable(false);
			infoText = (TextView)mDialog.findViewById(R.id.infotext);
			infoText.setText(info);
		}
	}

	public void setProgress(int progress) {
		this.progressBar.setProgress(progress);
	}

	public void show() {
		mDialog.show();
	}

	private boolean cancelDialog() {
		if (mDialog.isShowing()) {
			mDialog.cancel();
		}
		mDialog.getWindow().closeAllPanels();
		return true;
	}

	/**
	 * As a field initializer, this runs before the constructor body, and the no-argument Handler
	 * binds to the Looper of the constructing thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 800 resets the progress field to 0 while holding the progress bar's
				// lock.
				case 800:
					synchronized (progressBar) {
						if (progress != 0) {
							progress = 0;
						}
					}
					break;
			}
		}
	};
}
