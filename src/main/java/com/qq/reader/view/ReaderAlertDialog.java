/*
 * Alert dialog built on BaseDialog with a title, a message, a custom content area and up to two
 * buttons. The constructor looks up all these views once; the setters then fill them in. Button
 * taps report DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, together with this dialog, to
 * the caller's listener.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

/**
 * 功能：取代系统AlertDialog类，实现两个按钮，一个标题
 *
 */
public class ReaderAlertDialog extends BaseDialog implements DialogInterface {

	private TextView negativeButton, positiveButton, messageView, titleView;
	private View titleDivider;
	private FrameLayout contentContainer;

	public ReaderAlertDialog(Activity context) {
		super();
		// The layout is set up only while the inherited dialog is unset, before the view lookups
		// below.
		if (dialog == null) {
			initDialog(context, null, R.layout.readeralertdialog, 1, true);
		}

		positiveButton = (TextView) this.findViewById(R.id.readeralert_possitive);
		negativeButton = (TextView) this.findViewById(R.id.readeralert_negative);
		messageView = (TextView) this.findViewById(R.id.readeralert_message);
		titleView = (TextView) this.findViewById(R.id.readeralert_title);
		contentContainer = (FrameLayout) this.findViewById(R.id.readeralert_content);
		titleDivider = this.findViewById(R.id.readeralert_title_divider);

	}

	public void setPositiveButton(final int resid, final OnClickListener listener) {
		// The button becomes visible only here, so one whose setter is never called keeps the
		// visibility its layout gives it.
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(resid);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					// The dialog is not closed here; a listener that wants it gone must dismiss it
					// itself.
					listener.onClick(ReaderAlertDialog.this, BUTTON_POSITIVE);
				}
				StatProxy.onClick(v);
			}
		});
	}

	public void setNegativeButton(final int resid, final OnClickListener listener) {
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(resid);
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onClick(ReaderAlertDialog.this, BUTTON_NEGATIVE);
				}
				StatProxy.onClick(v);
			}
		});
	}

	public Window getWindow() {
		return this.dialog.getWindow();
	}

	public void setTitleDividerVisible(boolean visible) {
		titleDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void addContentView(View contentView){
		// Views are appended, so calling this twice leaves both views stacked in the container.
		contentContainer.addView(contentView);
	}
	
	public void setTitleText(int titleId){
		titleView.setText(titleId);
	}
	
	public FrameLayout getContentContainer(){
		return contentContainer;
	}

}
