/*
 * Shows the details of one voucher. parseData turns the card's JSON into a VoucherInfo, and
 * attachView fills the views from it. Voucher types 1 and 2 set the background color of the type
 * label, and the usage scope is built as colored HTML. The help text expands and collapses through
 * a flag that the card keeps, and the use button runs the voucher's URL and then logs an event.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.charge.voucher.model.VoucherInfo;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class CouponDetailItemCard extends BaseCard {
	private VoucherInfo item;
	/**
	 * Holds whether the help text is expanded. It lives on the card, so each attachView restores
	 * the arrow and the visibility from it.
	 */
	private boolean isDetailInfoShow = false ;
	public CouponDetailItemCard(BaseNativePage bnp, String str) {
		super(bnp, str);
	}
	
	@Override
	public int getResLayoutId() {
		return R.layout.coupon_item_detail_layout;
	}

	@Override
	protected boolean parseData(JSONObject data) throws Exception {
		item = new VoucherInfo() ;
		// Always reports success; any exception from parseJson goes up to the caller through the
		// throws clause.
		item.parseJson(data) ;
		return true;
	}

	@Override
	public void attachView() {
		FrameLayout left_class_container = ViewHolderUtils.findCachedView(getCardRootView(), R.id.left_class_container);
		// Types other than 1 and 2 leave the container's background as it is.
		if(item.getType() == 1){
			left_class_container.setBackgroundColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.coupon_type_discount_bg));
		}else if(item.getType() == 2){
			left_class_container.setBackgroundColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.coupon_type_one_price_bg));
		}
		TextView tv_left_class = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_left_class);
		tv_left_class.setText(item.getTypeStr());
		
		//可用
		TextView tv_voucher_available = ViewHolderUtils.findCachedView(getCardRootView(), R.id.voucher_available);
		tv_voucher_available.setText(item.getTitle());
		//限制使用范围
		TextView voucher_limit = ViewHolderUtils.findCachedView(getCardRootView(), R.id.voucher_limit);
		StringBuilder textAll = new StringBuilder();
		if (item.getScope() != 1 && item.getScope() != 8) {// 1、8 以外的，才加“限”
			String text_1 = "<font color=\"#666666\">限</font>";
			textAll.append(text_1);
		}
		// The scope text is shown in blue, followed by a gray suffix; for scopes 1 and 8 no gray
		// prefix is put before it.
		String text_2 = "<font color=\"#3399ff\"> " + item.getScopeStr() + "</font> <font color=\"#666666\">使用</font>";
		textAll.append(text_2);
		voucher_limit.setText(Html.fromHtml(textAll.toString()));
		
		// 时间
		TextView txt_timeline = ViewHolderUtils.findCachedView(getCardRootView(), R.id.txt_timeline);
		txt_timeline.setText(item.getStartTime() + "至" + item.getEndTime());
		// 更多/详细帮助
		final ImageView iv_arrow_detail_info = ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_arrow_detail_info);
		final TextView tv_detail_info = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_detail_info);
		tv_detail_info.setText(item.getHelpInfo());
		// Restores the expanded or collapsed state before the listener is attached, so rebinding
		// does not reset what the user chose.
		if(isDetailInfoShow){
			iv_arrow_detail_info.setImageResource(R.drawable.arrow_gray_up);
			tv_detail_info.setVisibility(View.VISIBLE);
		}else{
			iv_arrow_detail_info.setImageResource(R.drawable.arrow_gray_down);
			tv_detail_info.setVisibility(View.GONE);
		}
		ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_detail_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view state and the flag change together, so later attachView calls show the
				// same state.
				if(isDetailInfoShow){
					tv_detail_info.setVisibility(View.GONE);
					iv_arrow_detail_info.setImageResource(R.drawable.arrow_gray_down);
					isDetailInfoShow = false ;
				}else{
					tv_detail_info.setVisibility(View.VISIBLE);
					iv_arrow_detail_info.setImageResource(R.drawable.arrow_gray_up);
					isDetailInfoShow = true;
				}
				StatProxy.onClick(v);
			}
		});
		//使用，跳转url
		ViewHolderUtils.findCachedView(getCardRootView(), R.id.btn_use).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failure to run the URL is printed and swallowed, and the event and click stats
				// below are still recorded.
				try {
					URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
				RDM.stat("event_Z691",null, ReaderApplication.getApplicationImp());
				StatProxy.onClick(v);
			}
		});
	}
}
