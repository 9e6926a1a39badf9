/*
 * Modal loading dialog with a message and an indeterminate progress bar that the back key cannot
 * close. Its views are found once, when the dialog is built. Setters change the message, the
 * spinner drawable or the key handling.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.R;

/**
 * 
 * 登录等耗时操作提示，也支持自定义提示。
 *
 */
public class LoadingDialog extends BaseDialog{

	private TextView messageText;
	
	private ProgressBar progressBar;
	
	public LoadingDialog(Activity activity){
		super();
		// Views are only looked up when this instance builds the dialog, which is why the message
		// setters check for null.
		if(dialog == null){
			initDialog(activity, null, R.layout.login_loading_dialog, 0, false, false, true);

			getNightModeUtil().applyNightMask(R.id.login_loading_layout);

			messageText = (TextView) dialog.findViewById(R.id.login_loading_msg);
			progressBar = (ProgressBar) dialog.findViewById(R.id.login_loading_progressBar);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    
			    @Override
			    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			        // Returning true consumes BACK, so the user cannot back out of the loading
			        // state; all other keys pass through.
			        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			            return true;
			        }
			        return false;
			    }
			});
		}
	}
	
	public void setMessage(String msg){
		if(messageText != null){
			messageText.setText(msg);
		}
	}
	
	public void setMessageResId(int strResId){
		if(messageText != null){
			messageText.setText(strResId);
		}
	}
	
	public void setProgressDrawable(Drawable progressDrawable){
		if(progressDrawable != null){
			progressBar.setIndeterminateDrawable(progressDrawable);
		}
	}
	
	/**
	 * Replaces the back-blocking listener, since a dialog holds only one key listener; passing
	 * null keeps the default.
	 */
	public void setKeyListener(DialogInterface.OnKeyListener l){
		if(l != null){
			dialog.setOnKeyListener(l);
		}
	}
}
