/*
 * Adds a help button to a two-level bookstore page's header and shows a tip in a dimmed popup
 * under it. The tip comes from the current fragment's page when that page is a BookAdvListPage. It
 * is cached once non-empty and otherwise falls back to a string resource.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.booklist.editbooklist.view.DimBackgroundPopup;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForADVStack;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.BookAdvListPage;
import com.qq.reader.statistics.StatProxy;

public class NativeBookStoreADVBookStackActivity extends NativeBookStoreTwoLevelActivity implements View.OnClickListener{

	private ImageButton helpButton;
	
	private String cachedHelpTip;

	/**
	 * Looks the tip up only while the cache is empty, so an empty or null tip from the page means
	 * a new lookup on each call. The cast expects the current fragment to be a
	 * NativePageFragmentForADVStack.
	 */
	public String getHelpTip() {
		if(TextUtils.isEmpty(cachedHelpTip)){
			NativePageFragmentForADVStack fragmnet = (NativePageFragmentForADVStack)getCurrentFragment();
			if(null!=fragmnet){
				BaseNativePage basePage = fragmnet.mHoldPage;
				if(basePage instanceof BookAdvListPage){
					cachedHelpTip = ((BookAdvListPage)basePage).getHelpTip();
				}
			}
		}
		return cachedHelpTip;
	}

	@Override
	protected void initRightButton(Bundle bundle) {
		super.initRightButton(bundle);
		// Reuses the header's right image view as the help button and routes its clicks to onClick
		// below.
		helpButton = (ImageButton)findViewById(R.id.profile_header_right_image);
		helpButton.setImageResource( R.drawable.right_qiestion_imm_black);
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setBackgroundDrawable(null);
		helpButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == helpButton){
			showHelpPopup(v);
		}
        // Every click is reported to statistics, whether or not it opened the popup.
        StatProxy.onClick(v);
	}
	
	private void showHelpPopup(View anchor){
		DimBackgroundPopup helptp = new DimBackgroundPopup(this);
		//set popup view
		View popupView = LayoutInflater.from(this).inflate(R.layout.booklist_edit_popupview_layout, null);
		ImageView imageView = (ImageView)popupView.findViewById(R.id.booklist_arrow);

		//自定义图片位置到右边
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
		// A 12dp right margin places the arrow image near the popup's right edge.
		params.setMargins(0, 0, DisplayUtils.dip2px(12.0F), 0);
		imageView.setLayoutParams(params);

		TextView helpTip = (TextView)popupView.findViewById(R.id.help_tip_intro);
		// getHelpTip is called twice here, but after a non-empty first result the second call
		// returns the cached value.
		if(!TextUtils.isEmpty(getHelpTip())){
			helpTip.setText(getHelpTip());
		}else{
			String tip = ReaderApplication.getApplicationImp().getString(R.string.book_adv_stack_help_tip);
			helpTip.setText(tip);
		}
		// A fresh empty view is given as the dim view, and the dim layer is shown with the
		// anchor's window token before the popup content is set.
		helptp.setDimView(new View(this));
		helptp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		helptp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		helptp.showDim(anchor.getWindowToken());
		helptp.setContentView(popupView);
		helptp.setOutsideTouchable(true);
		helptp.setFocusable(true);
		helptp.setBackgroundDrawable(new BitmapDrawable());
		// Shifts the popup left by half the anchor width plus 185dp. For example, a 48px anchor
		// where dip2px(185) gives 370px yields an x offset of -24 - 370 = -394px.
		helptp.showAsDropDown(anchor,-anchor.getWidth() / 2 - DisplayUtils.dip2px(185.0F), 0);
	}
	
}
