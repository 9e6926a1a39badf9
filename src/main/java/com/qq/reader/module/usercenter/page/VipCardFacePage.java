/*
 * Lists the VIP card faces a user can choose from. `setJsonData` lets `ListPage` handle the base
 * data, then builds one `VipCardFaceCard` per "cardList" entry. For a logged-in user whose login
 * state passes `checkVipCard`, it also builds an extra card from the user's card state.
 * `defaultUsing` records whether any listed face is in use; when none is, the extra card is marked
 * as in use. Both `isTimeout` and `isExpired` return true, so stored data is never treated as
 * fresh.
 */
package com.qq.reader.module.usercenter.page;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.page.impl.ListPage;
import com.qq.reader.module.usercenter.cards.VipCardFaceCard;
import com.qq.reader.module.usercenter.fragment.NativeCommonFragmentOfVipCardFace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCardFacePage extends ListPage {
	private VipCardFaceCard vipCard;
	/**
	 * Rebuilt by `loadCards` on each `setJsonData` call.
	 */
	List<VipCardFaceCard> faceCards = new ArrayList<VipCardFaceCard>();

	/**
	 * Stays true until `loadCards` sees an entry with isUsing 1. `buildStateJson` reads it, so
	 * `loadCards` must run first.
	 */
	private boolean defaultUsing = true;

	public VipCardFacePage(Bundle bundle) {
		super(bundle);
	}

	@Override
	public String buildUrl(Bundle bundle) {
		String url = AppConfig3.VipServerUrl.vipCardUrl;
		return url;
	}

	@Override
	public boolean isTimeout() {
		return true;
	}

	@Override
	public boolean isExpired(JSONObject json) {
		return true;
	}

	@Override
	public Class getFragmentClass() {
		return NativeCommonFragmentOfVipCardFace.class;
	}

	/** The page's fragment has its own title bar. */
	@Override
	public boolean isTitleBarVisible() {
		return false;
	}

	@Override
	public void setJsonData(JSONObject json) {
		super.setJsonData(json);
		// Reset for each response, so a flag or card from an earlier response does not carry over.
		defaultUsing = true;
		vipCard = null;
		if (LoginManager.isLoggedIn() && LoginManager.getLoginState().checkVipCard(ReaderApplication.getApplicationImp())) {
			vipCard = new VipCardFaceCard(this, "VipCardFaceCard");
		}
		// `json` is used without a null check here.
		JSONArray cardList = json.optJSONArray("cardList");
		loadCards(cardList);
		// The extra card is added before the listed faces, so it comes first on the page.
		if (vipCard != null) {
			vipCard.fillData(buildStateJson(LoginManager.getLoginState().getCardState(ReaderApplication.getApplicationImp())));
			vipCard.setEventListener(getListener());
			this.cards.add(vipCard);
			this.cardsById.put("VipCardFaceCard", vipCard);
		}
		for (VipCardFaceCard card : faceCards) {
			this.cards.add(card);
			this.cardsById.put("VipCardFaceCard", card);
		}
	}

	private void loadCards(JSONArray cardList) {
		faceCards.clear();
		try {
			if (cardList != null) {
				// A JSONException on any entry ends the loop. Cards built before it are kept.
				for (int i = 0; i < cardList.length(); i++) {
					JSONObject jsonObject = cardList.getJSONObject(i);
					VipCardFaceCard card = new VipCardFaceCard(this, "VipCardFaceCard");
					card.fillData(jsonObject);
					card.setEventListener(getListener());
					faceCards.add(card);

					if (jsonObject.optInt("isUsing") == 1) {
						defaultUsing = false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JSONObject buildStateJson(int state) {
		JSONObject json = new JSONObject();
		try {
			json.put("state", state);
			json.put("owned", 1);
			// Example: if the entries' isUsing values are 0 and 0, the extra card gets isUsing 1.
			// If any entry has 1, the extra card gets no isUsing key.
			if (defaultUsing) {
				json.put("isUsing", 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Left empty; the cards are built in `setJsonData` instead.
	 */
	@Override
	protected void bindJsonData(JSONObject data, JSONObject cardConfig) {

	}
}
