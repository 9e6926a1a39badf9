/*
 * Holds the ad data and first top-up prompt texts for a chapter pay page, filled by parseResponse
 * from a JSON reply string. parseResponse stores the top-level fields only when the reply's code
 * is 0, then hands the same object to parseAdEntries. parseAdEntries builds at most one ad button
 * and stores it as advItem, which callers can test with hasAdvItem. The adAuthInfo block takes
 * priority over rewardVideoAd, which takes priority over shareAdInfo.
 */
package com.qq.reader.module.readpage.business.paypage.advert;

import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.readpage.business.paypage.PayItemDetail;
import com.qq.reader.module.readpage.business.paypage.PayItemWithOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPageAdInfo {
	
	//正文付费页广告类型
	private int adType;
	private String adQurl;
	private String adDesc;
	private int adId;
	private String firstSaveMsg;//弹窗提示文案
	private String enoughFirstSaveMsg;//弹窗提示文案(余额足够)
	private String firstSaveUrl;//跳转URL
	private String enoughFirstSaveUrl; //跳转URL（余额足够）
	
	//广告块item
	private PayItemDetail advItem;
	
	public PayItemDetail getAdvItem() {
		return advItem;
	}

	public void setAdvItem(PayItemDetail detail) {
		advItem = detail;
	}
	
	public boolean hasAdvItem(){
		return advItem != null;
	}
	
	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getAdQurl() {
		return adQurl;
	}

	public void setAdQurl(String adQurl) {
		this.adQurl = adQurl;
	}

	public String getAdDesc() {
		return adDesc;
	}

	public void setAdDesc(String adDesc) {
		this.adDesc = adDesc;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getFirstSaveMsg() {
		return firstSaveMsg;
	}

	public void setFirstSaveMsg(String firstSaveMsg) {
		this.firstSaveMsg = firstSaveMsg;
	}

	public String getFirstSaveUrl() {
		return firstSaveUrl;
	}

	public void setFirstSaveUrl(String firstSaveUrl) {
		this.firstSaveUrl = firstSaveUrl;
	}

	public String getEnoughFirstSaveMsg() {
		return enoughFirstSaveMsg;
	}

	public void setEnoughFirstSaveMsg(String enoughFirstSaveMsg) {
		this.enoughFirstSaveMsg = enoughFirstSaveMsg;
	}

	public String getEnoughFirstSaveUrl() {
		return enoughFirstSaveUrl;
	}

	public void setEnoughFirstSaveUrl(String enoughFirstSaveUrl) {
		this.enoughFirstSaveUrl = enoughFirstSaveUrl;
	}

	public PayPageAdInfo(){
		
	}
	
	/**
	 * Leaves every field untouched on empty text, unparsable JSON or a nonzero code. When the code
	 * is 0, missing keys still overwrite the fields with 0 or an empty string through optInt and
	 * optString.
	 */
	public void parseResponse(String response){
		if (!TextUtils.isEmpty(response)) {
			JSONObject json = null;
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				//解析Response错误
				e.printStackTrace();
			}
			// The JSONException is only printed, so json stays null here and the method returns
			// silently.
			if (json == null) {
				return;
			}
			int code = json.optInt("code");
			if (code == 0) {
				JSONObject adInfo = json.optJSONObject("adInfo");
				// Without an adInfo object the four ad fields keep their earlier values, while the
				// first-save texts below are still set.
				if (adInfo != null) {
					int type = adInfo.optInt("type");
					String qurl = adInfo.optString("qurl");
					String desc = adInfo.optString("desc");
					int adId = adInfo.optInt("adId");
					setAdType(type);
					setAdQurl(qurl);
					setAdDesc(desc);
					setAdId(adId);
				}
				String firstSaveMsg = json.optString("firstsavemsg");
				String firstSaveUrl = json.optString("firstsaveurl");
				String eenoughFirstSaveMsg = json.optString("enoughfirstsavemsg");
				String eenoughFirstSaveUrl = json.optString("enoughfirstsaveurl");
				setFirstSaveMsg(firstSaveMsg);
				setFirstSaveUrl(firstSaveUrl);
				setEnoughFirstSaveMsg(eenoughFirstSaveMsg);
				setEnoughFirstSaveUrl(eenoughFirstSaveUrl);
				
				// Runs only for code 0, after the prompt texts are stored.
				parseAdEntries(json);
			}
		}
	}
	/**
	 * Tries three branches in fixed order and builds at most one item. If no branch matches, any
	 * advItem set earlier is kept.
	 */
	private void parseAdEntries(JSONObject json){
		JSONObject shareAdInfo = json.optJSONObject("shareAdInfo");
		JSONObject rewardAdInfo = json.optJSONObject("adAuthInfo");
		JSONObject rewardVideoAd = json.optJSONObject("rewardVideoAd");
		
		// showAdBtn must be exactly 1. The label falls back to the app's string resource when
		// adBtnDesc is absent.
		if(rewardAdInfo != null && rewardAdInfo.optInt("showAdBtn",0) == 1){
			PayItemDetail item = new PayItemDetail();
			item.setName(rewardAdInfo.optString("adBtnDesc",ReaderApplication.getApplicationImp().getResources().getString(R.string.online_chapter_pay_adv_btn)));
			item.setType(10011);
			setAdvItem(item);
			
		}else if(rewardVideoAd != null && !TextUtils.isEmpty(rewardVideoAd.optString("title"))){
			PayItemDetail item = new PayItemDetail();
			item.setName(rewardVideoAd.optString("title"));
			item.setType(10012);
			String adId = rewardVideoAd.optString("adId");
			item.setSubtitle(adId);
			String tip = rewardVideoAd.optString("rewardTip");
			item.setTip(tip);
			setAdvItem(item);
			
		}else if(shareAdInfo != null){
			int bsShowShareBtn = shareAdInfo.optInt("showShareBtn");
			String bsShareBtnDesc = shareAdInfo.optString("shareBtnDesc");
			JSONArray jsonArray = shareAdInfo.optJSONArray("shareChannels");
			// An absent or empty shareChannels array builds no item, even when showShareBtn is 1.
			// Each entry is read with optInt, so a non-numeric entry is stored as 0.
			if (jsonArray != null && jsonArray.length() > 0) {
				List<Integer> channels = new ArrayList<Integer>();
				for (int i = 0; i < jsonArray.length(); i++) {
					channels.add(jsonArray.optInt(i));
				}
				// For example, showShareBtn 1 with channels [1,2] yields a type 10010 item whose
				// options are 1 and 2.
				if(bsShowShareBtn == 1){
					PayItemWithOptions item = new PayItemWithOptions();
					
					item.setName(bsShareBtnDesc);
					item.setType(10010);
					item.setPayOptions(channels);
					
					setAdvItem(item);
				}
			}
		}
	}
}
