/*
 * Renders a user-center card with two areas, one fed by the "101" entry and one by the "102" entry
 * of the "medalInfos" JSON. parseData stores each entry's count, icon URL list and qurl in fields,
 * and attachView later reads those fields to show the counts, lay out three icons per area and
 * wire click handlers. A click opens the area's qurl through URLCenter when the user is logged in.
 * Otherwise it registers a login callback on the host activity, which opens the same qurl once
 * login reports success. The card's display and each click are reported to StatReporter.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.UserCenterFragment;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostUserCenterMedalCard extends BaseCard {
	/**
	 * Filled by parseData from the "101" entry and read by attachView, so parseData has to run
	 * before the view is bound.
	 */
	private int medalCounts;
	private String[] medalIconUrls;

	private String medalQurl;

    /**
     * Counterparts of the medal fields, filled from the "102" entry.
     */
    private int kapaiCounts;
    private String[] kapaiIconUrls;
    private String kapaiQurl;


    public HostUserCenterMedalCard(BaseNativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
	public int getResLayoutId() {
		return R.layout.host_user_center_medal_card_layout;
	}

	/**
	 * Returns true whenever object is non-null, even if every key is missing: absent objects
	 * become empty ones, so counts fall to 0 and qurls to the empty string that optString returns.
	 */
	@Override
	protected boolean parseData(JSONObject object) throws Exception {
		boolean ret =false;
		if(object!=null){
			JSONObject medalInfosJson = object.optJSONObject("medalInfos");
			if (medalInfosJson == null) medalInfosJson = new JSONObject();

			JSONObject medalInfoJson = medalInfosJson.optJSONObject("101");
			if (medalInfoJson == null) medalInfoJson = new JSONObject();
			medalCounts=medalInfoJson.optInt("count");
			JSONArray icons = medalInfoJson.optJSONArray("images");
			medalQurl=medalInfoJson.optString("qurl");
			// The icon array is replaced only when images is non-empty; otherwise it keeps its
			// earlier value, which is null before the first parse that has images.
			if(icons!=null&& icons.length()>0){
				medalIconUrls = new String[icons.length()];
				for(int i=0;i< icons.length();i++){
					// Each entry is cast to String, so a non-string element throws and the
					// exception leaves parseData.
					medalIconUrls[i] = (String) icons.get(i);
				}
			}

            JSONObject kapaiInfoJson = medalInfosJson.optJSONObject("102");
            if (kapaiInfoJson == null) kapaiInfoJson = new JSONObject();
            kapaiCounts =kapaiInfoJson.optInt("count");
            JSONArray kapaiIcons = kapaiInfoJson.optJSONArray("images");
            kapaiQurl=kapaiInfoJson.optString("qurl");
            // Same rule as the medal icons: an absent or empty array leaves kapaiIconUrls
            // unchanged.
            if(kapaiIcons!=null&&kapaiIcons.length()>0){
                kapaiIconUrls = new String[kapaiIcons.length()];
                for(int i=0;i< kapaiIcons.length();i++){
                    kapaiIconUrls[i] = (String) kapaiIcons.get(i);
                }
            }

            ret=true;
		}
		return ret;
	}
	
	private int TASK_TYPE_MEDAL=0;

    private int TASK_TYPE_KAPAI = 1;
	
	/**
	 * Three fixed icon slots per area; the loops in attachView run over these ids, not over the
	 * number of URLs.
	 */
	private int[] medalIds=new int[]{R.id.medal_0,R.id.medal_1,R.id.medal_2};

    private  int[] kapaiIds=new int[]{R.id.iv_user_center_kapai_0,R.id.iv_user_center_kapai_1,R.id.iv_user_center_kapai_2};

	/**
	 * Does nothing without a card root view. The found views are cast and used without null
	 * checks, so the layout must contain every id listed here.
	 */
	@Override
	public void attachView() {
		final View root = getCardRootView();
		if(root!=null){
			View medal = ViewHolderUtils.findCachedView(root, R.id.my_medal_area);
            View kapai = ViewHolderUtils.findCachedView(root,R.id.my_kapai_area);
			TextView medalCountTv=(TextView) ViewHolderUtils.findCachedView(root, R.id.tv_my_medal_count);
            TextView kapaiCountTv=(TextView) ViewHolderUtils.findCachedView(root,R.id.tv_my_card_count);
			
			// A zero or negative count hides the label instead of showing "(0)".
			if(medalCounts>0){
				medalCountTv.setVisibility(View.VISIBLE);
				medalCountTv.setText("("+medalCounts+")");
			}else{
				medalCountTv.setVisibility(View.GONE);
			}

            if(kapaiCounts>0){
                kapaiCountTv.setVisibility(View.VISIBLE);
                kapaiCountTv.setText("("+kapaiCounts+")");
            }else{
                kapaiCountTv.setVisibility(View.GONE);
            }

			for(int i=0;i<medalIds.length;i++){
				ImageView medalIcon = (ImageView) ViewHolderUtils.findCachedView(root, medalIds[i]);
				LinearLayout.LayoutParams medlaLp=(LinearLayout.LayoutParams) medalIcon.getLayoutParams();
				//dpi转像素*3个图标/4个间距
				int medalIconW = (int) (getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.common_dp_40));
				int hPadding = (int) getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.common_left_right_margin);
				// Example: with AppConfig.failCount 1080, hPadding 48 and icon width 120,
				// (1080-144)/2 = 468, minus 360 gives 108, and 108/4 gives a left margin of 27 px;
				// integer division drops remainders at each step.
				int medalLeftMargin = ((AppConfig.failCount-3*hPadding)/2 -medalIconW*3)/4;
				medlaLp.setMargins(medalLeftMargin, 0, 0, 0);
				medalIcon.setLayoutParams(medlaLp);
				// Slots past the end of the URL list, or with an empty URL, get no load call and
				// keep whatever the layout already shows.
				if(medalIconUrls!=null&&i<medalIconUrls.length&&(!TextUtils.isEmpty(medalIconUrls[i]))){
					ImageLoader imgLoader = ImageLoader.getInstance(getEvnetListener().getFromActivity());
					imgLoader.displayImage(medalIconUrls[i], medalIcon, ImageOptionsProvider.getInstance().getDrawableOptions(R.drawable.medal_default));
				}
			}
            for(int i=0;i<kapaiIds.length;i++){
                ImageView kapaiIcon = (ImageView) ViewHolderUtils.findCachedView(root, kapaiIds[i]);
                LinearLayout.LayoutParams kapaiLp=(LinearLayout.LayoutParams) kapaiIcon.getLayoutParams();
                //dpi转像素*3个图标/4个间距
                int kapaiIconW = (int) (getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.common_dp_28));
                int hPadding = (int) getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.common_left_right_margin);
                // Same spacing rule as the medal row, but with the narrower common_dp_28 icon
                // width, so these gaps come out wider.
                int kapaiLeftMargin = ((AppConfig.failCount-3*hPadding)/2 -kapaiIconW*3)/4;
                kapaiLp.setMargins(kapaiLeftMargin, 0, 0, 0);
                kapaiIcon.setLayoutParams(kapaiLp);
                if(kapaiIconUrls!=null&&i<kapaiIconUrls.length&&(!TextUtils.isEmpty(kapaiIconUrls[i]))){
                    ImageLoader imgLoader = ImageLoader.getInstance(getEvnetListener().getFromActivity());
                    // Unlike the medal row, these icons use the generic loading options rather
                    // than the medal_default drawable.
                    imgLoader.displayImage(kapaiIconUrls[i], kapaiIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
                }
                kapaiIcon.invalidate();
            }

			// Logged-in users go straight to the qurl; other users start login, and the jump
			// happens only if login succeeds.
			medal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    if (LoginManager.isLogin()) {
				        toListpage(medalQurl);
				    }else{
				    	loginWithTask(medalQurl);
				    }

                    StatReporter.reportClicked("pn_mine", UserCenterFragment.getUserType(),
                            "我的勋章", null, null, null);
                    StatProxy.onClick(v);
                }
			});
			
			kapai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(LoginManager.isLogin()){
						toListpage(kapaiQurl);
					}else{
						loginWithTask(kapaiQurl);
					}
                    StatReporter.reportClicked("pn_mine",
                            UserCenterFragment.getUserType(), "我的卡牌", null, null, null);
				    StatProxy.onClick(view);
                }
			});
			
			// Only the display of the medal area is reported, once per attachView call.
			StatReporter.reportShown("pn_mine",
					UserCenterFragment.getUserType(), "我的勋章", null, null, null);
		}
		
	}
	
	/**
	 * Reports one of two RDM events, chosen by whether medalCounts is positive, and then opens
	 * qurl in the host activity.
	 */
	private void toListpage(String qurl){
        try {
			if(medalCounts>0){
			    RDM.stat("event_z339", new HashMap<String,String>(), ReaderApplication.getApplicationImp());
			}else{
			    RDM.stat("event_z341", new HashMap<String,String>(), ReaderApplication.getApplicationImp());
			}
			
			// Any exception from the stat or the URL jump is caught and logged, so the click does
			// nothing further.
			URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void goKapai(){
        String url = LoginManager.getLoginUser().getUserId();
        JumpUtil.goKapaiPage(getEvnetListener().getFromActivity(),url,null);
    }

	 /**
	  * Stores the callback in the activity's mLoginNextTask before calling startLogin, so the
	  * activity can run it when login ends. The host activity must be a ReaderBaseActivity or the
	  * cast throws.
	  */
	 private void loginWithTask(final  String qurl){
        LoginCallback2 mCallBack = new LoginCallback2() {
            @Override
            public void onLoginResult(int params) {
                // Only result code 1 leads to the jump; any other code drops the click without
                // feedback.
                switch (params){
                    case 1:
                        toListpage(qurl);
                        break;
                    default:
                        break;
                }
            }
        };

        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).mLoginNextTask = mCallBack;
        ((ReaderBaseActivity)getEvnetListener().getFromActivity()).startLogin();
    }

}
