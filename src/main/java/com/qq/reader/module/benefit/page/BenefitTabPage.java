/*
 * Builds the benefit tab from the response at AppConfig3.BENEFIT_TAB_URL. isTimeout always returns
 * true, so the cached copy is always treated as expired. setJsonData first runs the superclass,
 * then reads the user's VIP info into a BenefitItem. It then adds cards in a fixed order: reading
 * time, image ad, free VIP, union VIP, VIP privilege and play. Each of those cards comes from its
 * own JSON section, and the background and font cards get the whole response. A card is added,
 * with the page's listener, only when its fillData returns true. copyFrom carries the VIP info
 * over along with the superclass state.
 */
package com.qq.reader.module.benefit.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.benefit.card.BenefitAdvCard;
import com.qq.reader.module.benefit.card.BenefitFreeVipCard;
import com.qq.reader.module.benefit.card.BenefitReadBgCard;
import com.qq.reader.module.benefit.card.BenefitReadFontCard;
import com.qq.reader.module.benefit.card.BenefitReadTimeCard;
import com.qq.reader.module.benefit.card.BenefitRoyalPlayCard;
import com.qq.reader.module.benefit.card.BenefitUnionVipCard;
import com.qq.reader.module.benefit.card.BenefitVipPrivilegeCard;
import com.qq.reader.module.benefit.fragment.NativeBenefitTabFragment;
import com.qq.reader.module.benefit.model.BenefitItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import org.json.JSONObject;

public class BenefitTabPage extends NativePage {

	/**
	 * This stays null until a response containing "userVipInfo" is parsed, or until it is copied
	 * from another page.
	 */
	private BenefitItem userVipInfo;

	public BenefitTabPage(Bundle bundle) {
		super(bundle);
	}

	@Override
	public String buildUrl(Bundle bundle) {
		return AppConfig3.BENEFIT_TAB_URL;
	}

	@Override
	public Class getFragmentClass() {
		return NativeBenefitTabFragment.class;
	}

	@Override
	public void setJsonData(JSONObject jsonObject) {
		super.setJsonData(jsonObject);
		// When "userVipInfo" is absent, the field keeps its previous value. The selected flag
		// comes from the top-level "isLogin", not from inside "userVipInfo".
		JSONObject userVipJson = jsonObject.optJSONObject("userVipInfo");
		if (userVipJson != null) {
			userVipInfo = new BenefitItem();
			userVipInfo.setItemDesc(userVipJson.optString("name"));
			userVipInfo.setItemName(userVipJson.optString("icon"));
			userVipInfo.setItemType(userVipJson.optInt("type"));
			userVipInfo.setItemTime(userVipJson.optLong("endTime"));
			userVipInfo.setItemUrl(userVipJson.optString("desc"));
			userVipInfo.setItemSelected(jsonObject.optBoolean("isLogin"));
		}
		JSONObject timeJson = jsonObject.optJSONObject("weekExchangeInfo");
		if (timeJson != null) {
			BenefitReadTimeCard timeCard = new BenefitReadTimeCard(this, "BenefitReadTimeCard");
			// Each section that is missing, or whose fillData returns false, adds no card; the
			// cards that pass keep the order of these blocks.
			if (timeCard.fillData(timeJson, isFromCache())) {
				timeCard.setEventListener(getListener());
				cards.add(timeCard);
			}
		}
		JSONObject advJson = jsonObject.optJSONObject("imageAd");
		if (advJson != null) {
			// This card's root id is "ADvCard", not its class name.
			BenefitAdvCard advCard = new BenefitAdvCard(this, "ADvCard");
			if (advCard.fillData(advJson, isFromCache())) {
				advCard.setEventListener(getListener());
				cards.add(advCard);
			}
		}
		JSONObject vipAdJson = jsonObject.optJSONObject("freeVipAd");
		if (vipAdJson != null) {
			BenefitFreeVipCard vipCard = new BenefitFreeVipCard(this, "BenefitFreeVipCard");
			if (vipCard.fillData(vipAdJson, isFromCache())) {
				vipCard.setEventListener(getListener());
				cards.add(vipCard);
			}
		}
		JSONObject vipMoreJson = jsonObject.optJSONObject("vipMoreAd");
		if (vipMoreJson != null) {
			BenefitUnionVipCard vipCard = new BenefitUnionVipCard(this, "BenefitUnionVipCard");
			if (vipCard.fillData(vipMoreJson, isFromCache())) {
				vipCard.setEventListener(getListener());
				cards.add(vipCard);
			}
		}
		JSONObject vipPrivilegeJson = jsonObject.optJSONObject("vipPrivilAd");
		if (vipPrivilegeJson != null) {
			BenefitVipPrivilegeCard vipCard = new BenefitVipPrivilegeCard(this, "BenefitVipPrivilegeCard");
			if (vipCard.fillData(vipPrivilegeJson, isFromCache())) {
				vipCard.setEventListener(getListener());
				cards.add(vipCard);
			}
		}
		JSONObject royalPlayJson = jsonObject.optJSONObject("playAd");
		if (royalPlayJson != null) {
			BenefitRoyalPlayCard royalPlayCard = new BenefitRoyalPlayCard(this, "BenefitRoyalPlayCard");
			if (royalPlayCard.fillData(royalPlayJson, isFromCache())) {
				royalPlayCard.setEventListener(getListener());
				cards.add(royalPlayCard);
			}
		}
		// The background and font cards are always built and fed the whole response; each is added
		// only if fillData finds its data in it.
		BenefitReadBgCard bgCard = new BenefitReadBgCard(this, "BenefitReadBgCard");
		if (bgCard.fillData(jsonObject, isFromCache())) {
			bgCard.setEventListener(getListener());
			cards.add(bgCard);
		}
		BenefitReadFontCard fontCard = new BenefitReadFontCard(this, "BenefitReadFontCard");
		if (fontCard.fillData(jsonObject, isFromCache())) {
			fontCard.setEventListener(getListener());
			cards.add(fontCard);
		}
	}

	protected void parsePageData(JSONObject jsonObject, JSONObject pageJson) {

	}

	@Override
	public void copyFrom(BaseNativePage other) {
		super.copyFrom(other);
		// userVipInfo is carried over too. Other must be a BenefitTabPage, or the cast throws.
		userVipInfo = ((BenefitTabPage) other).userVipInfo;
	}

	/**
	 * Returns null if no response with "userVipInfo" has been parsed or copied in.
	 */
	public BenefitItem getUserVipInfo() {
		return userVipInfo;
	}

	// 始终视为过期，每次都从网络获取
	@Override
	public boolean isTimeout() {
		return true;
	}

}
