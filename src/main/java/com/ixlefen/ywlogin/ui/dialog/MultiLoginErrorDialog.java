/*
 * Wraps an inflated error layout in a relative layout with two clickable text views. Each of them
 * closes the surrounding DialogBuilder when one was supplied, and every click is also passed to
 * StatProxy.onClick.
 */
package com.ixlefen.ywlogin.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.ixlefen.ywlogin.ui.R;

public class MultiLoginErrorDialog extends HookRelativeLayout implements
		View.OnClickListener {

	private Context mContext;
	private DialogBuilder dialogBuilder;
	
	public MultiLoginErrorDialog(Context context,DialogBuilder dialogBuilder) {
		super(context);
		mContext = context;
		this.dialogBuilder = dialogBuilder;
		init();
	}

	private void init(){
		View wrapper = LayoutInflater.from(mContext).inflate(R.layout.ywlogin_multi_loginerror_view, null);
		this.addView(wrapper);

		wrapper.findViewById(R.id.mSearchPwdTextView).setOnClickListener(this);
		wrapper.findViewById(R.id.mCancelTextView).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Both handled ids end by dismissing dialogBuilder. A null builder leaves the dialog open,
		// but the click still reaches StatProxy.
		if(v.getId() == R.id.mSearchPwdTextView){
			goToSearchPasswordActivity();
		}else if(v.getId() == R.id.mCancelTextView){
			if(dialogBuilder != null){
				dialogBuilder.dismiss();
			}
			
		}
		
		StatProxy.onClick(v);
	}
	
	private void goToSearchPasswordActivity(){
		
		if(dialogBuilder != null){
			dialogBuilder.dismiss();
		}
	}

}
