/*
 * Builds a monthly-area bookstore page from a server response. buildUrl picks the audience type
 * from the action tag and requests the feed with it. parseData turns each dataList entry into a
 * card according to its templateType, and addCard fills each card and files it in both the ordered
 * list and the by-type map. After an entrance card, a gift guide card is placed two cards later,
 * and refreshGiftGuideCard later refills, drops or reinserts it at that same spot. Banner
 * scrolling, bottom padding of the last card and exposure reporting all act on cards that are
 * already parsed.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CommonBannerCardT1;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthArea3BookHorizontalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthArea3BookVerticalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaAudioBookCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaBookPackCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaComicBookCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaTopicCard;
import com.qq.reader.module.bookstore.qnative.card.impl.VIPEnjoyZoneCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.feed.card.FeedBottomBlankCard;
import com.qq.reader.module.feed.card.FeedEntranceCard;
import com.qq.reader.module.feed.card.FeedGiftGuideBarCard;
import com.qq.reader.module.feed.card.FeedMultiTabGrid3x2HorBookUnitCard;
import com.qq.reader.module.feed.subtab.monthly.MonthItemFragment;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.module.rookie.data.RookieGiftData;
import com.qq.reader.module.rookie.presenter.RookiePresenter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthPage extends NativePage
{

	public boolean enabled = true;
	/**
	 * Set by buildUrl and left at 0 until a known tag is seen. It chooses both the prefer value in
	 * the URL and which rookie gift item buildGiftJson fetches.
	 */
	private int audienceType;//1,boy;2,girl;3,pub
	private Boolean bannerScrolling = false;
	public final static int PADDING_BOTTOM = DisplayUtils.dp2px(45f);
	private boolean bottomPaddingEnabled = false;
	/**
	 * Kept across parses, so every template 5 entry reuses one VIPEnjoyZoneCard instance and
	 * refills it with new data instead of creating another.
	 */
	private BaseCard vipZoneCard = null;

	public MonthPage(Bundle bundle)
	{
		super(bundle);
	}
	@Override
	public Class getFragmentClass(){
		return MonthItemFragment.class;
	}
	protected void onExtraDataParsed(JSONObject data,
									 JSONObject extraData) {

	}
	@Override
	public void parseData(JSONObject jSONObject)
	{
		super.parseData(jSONObject);
		// Stays -1 until an entrance card is met. After that it counts the cards taken since that
		// entrance card, and when it reaches 2 the gift guide card is added.
		int giftIndex = -1;
		// Only a code of 0 builds cards here; any other code, or a missing one (-1), adds nothing
		// in this method.
		int code = jSONObject.optInt("code", -1);
		if (code == 0)
		{
			JSONObject adInfo = jSONObject.optJSONObject("adInfo");
			if(adInfo!=null){
				JSONObject bannerAd = adInfo.optJSONObject("bannerAd");
				if(bannerAd!=null){
					// A banner from adInfo.bannerAd is the first card added, and its size, corner
					// radius and padding in dp are set before it is filled.
					BaseCard card = new CommonBannerCardT1(this);
					((CommonBannerCardT1)card).setContentHeightDp(119f);
					((CommonBannerCardT1)card).setCornerRadiusDp(8f);
					((CommonBannerCardT1)card).setPaddingDp(16f,12f,16f,12f);
					addCard(card, bannerAd);
				}
			}
			JSONArray dataList = jSONObject.optJSONArray("dataList");
			int vipType = jSONObject.optInt("vipType");
			// When dataList is missing, the length is 0, so only the trailing blank card gets
			// added.
			int length = dataList != null ? dataList.length() : 0;
			for (int i = 0; i < length; ++i)
			{
				try
				{
					// 入口卡片之后的第二张卡片前插入礼包引导卡片
					if (giftIndex == 2) {
						// Trace: the entrance card sets the counter to 0 and its add raises it to
						// 1, and the next card raises it to 2. At the start of the following
						// iteration the gift card goes in, giving entrance, book card, gift card,
						// and the counter becomes 3. It does not equal 2 again unless another
						// entrance card resets it. When fewer than two cards follow the entrance
						// card, the loop ends first and no gift card is added here.
						addGiftGuideCard();
						giftIndex++;
					}

					JSONObject itemObj = dataList.getJSONObject(i);
					int templateType = itemObj.optInt("templateType", -1);
					BaseCard card = null;
					switch (templateType){
						case 1:
							card = new MonthArea3BookVerticalCard(this, audienceType);
							break;
						case 2:
							card = new MonthArea3BookHorizontalCard(this);
							break;
						case 3:
							card = new MonthAreaBookPackCard(this);
							break;
						case 4:
							card = new MonthAreaTopicCard(this);
							break;
						case 5:
								if (vipZoneCard == null)
								{
									card = new VIPEnjoyZoneCard(this, audienceType, vipType);
									vipZoneCard = card;
								}
								else
								{
									card = vipZoneCard;
								}
							break;
						case 6:
							card = new MonthAreaComicBookCard(this);
							break;
						case 7:
							card = new MonthAreaAudioBookCard(this);
							break;
						case 8:
							card = new FeedEntranceCard(this);
							giftIndex = 0;
							break;
						case 9:
							card = new FeedMultiTabGrid3x2HorBookUnitCard(this);
							break;
					}
					// An unknown templateType leaves card null and is not counted. A non-null card
					// is counted even when addCard rejects it because fillData failed.
					if (card != null) {
						addCard(card, itemObj);
						if (giftIndex >= 0)
							giftIndex++;
					}
				} catch (JSONException e) {
					// Only the bad entry is skipped; the loop carries on with the next index.
					e.printStackTrace();
				}
			}
			// A blank card, filled from an empty object, closes the list whenever the code is 0.
			addCard(new FeedBottomBlankCard(this, 50), new JSONObject());
		}
	}

	/**
	 * Any failure while building or filling is printed, and the gift card is then simply left out.
	 */
	private void addGiftGuideCard() {
		try
		{
			FeedGiftGuideBarCard card = new FeedGiftGuideBarCard(this);
			card.setEventListener(getListener());
			addCard(card, buildGiftJson());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the rookie gift item for the current audienceType as {"giftList":[item]}. When
	 * audienceType is not 1 to 3, or no item comes back, no fields are set on the entry, and the
	 * card's fillData decides whether that still shows.
	 */
	private JSONObject buildGiftJson() throws JSONException
	{
		RookieAdvItem rookieAdvItem = null;
		JSONObject jsonObject = null;

		switch(audienceType)
		{
		case 1:
			rookieAdvItem = RookiePresenter.getInstance().getAdvItem(1, false);
			break;
		case 2:
			rookieAdvItem = RookiePresenter.getInstance().getAdvItem(2, false);
			break;
		case 3:
			rookieAdvItem = RookiePresenter.getInstance().getAdvItem(3, false);
			break;
		}

		if (rookieAdvItem != null)
		{
			jsonObject = new JSONObject();
			// putOpt skips null values, so absent fields are omitted. freeEndTime uses put and is
			// written whenever a title exists.
			jsonObject.putOpt("giftId", rookieAdvItem.giftId);
			jsonObject.putOpt("qurl", rookieAdvItem.qurl);

			RookieGiftData.RookieGiftTitle title = rookieAdvItem.giftTitle;
			if (title != null)
			{
				jsonObject.putOpt("title", title.title);
				jsonObject.putOpt("bigTitle", title.bigTitle);
				jsonObject.putOpt("btnTitle", title.btnTitle);
				jsonObject.put("freeEndTime", title.freeEndTime);
			}
		}

		// 构造JSONArray
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(jsonObject);

		JSONObject result = new JSONObject();
		result.putOpt("giftList", jsonArray);
		return result;
	}

	/**
	 * If a gift card exists, it is refilled, and it is removed from both collections when fillData
	 * rejects the new data. Otherwise a new card is built and, once filled, placed two slots after
	 * the first entrance card, matching where parseData puts it.
	 */
	public void refreshGiftGuideCard() {
		try
		{
			BaseCard updatingCard = cardsById.get("FeedGiftGuideBarCard");
			if (updatingCard != null)
			{
				updatingCard.setEventListener(getListener());
				if (!updatingCard.fillData(buildGiftJson()))
				{
					cards.remove(updatingCard);
					cardsById.remove("FeedGiftGuideBarCard");
				}
			}
			else
			{
				updatingCard = new FeedGiftGuideBarCard(this);
				updatingCard.setEventListener(getListener());
				if (updatingCard.fillData(buildGiftJson())) {
					int index = 0;
					int count = cards.size();
					// Finds the first card whose type is FeedEntranceCard. When index ends equal
					// to count, there is no entrance card and the new card is dropped.
					for (; index < count && !"FeedEntranceCard".equals(cards.get(index).getType()); ++index);
					if (index < count) {
						// Example: with the entrance card at 3 of 10 cards, the gift card is
						// inserted at 5. With the entrance card at 8 of 10, position 10 is past
						// the end, so the card is appended.
						index += 2;
						if (index < count)
							cards.add(index, updatingCard);
						else
							cards.add(updatingCard);
						cardsById.put(updatingCard.getType(), updatingCard);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false and stores nothing when card is null or fillData fails. cardsById is keyed by
	 * type, so a later card of the same type replaces the earlier map entry, though both stay in
	 * cards.
	 */
	private boolean addCard(BaseCard card, JSONObject jSONObject){
		if (card != null && card.fillData(jSONObject))
		{
			card.setEventListener(getListener());
			cards.add(card);
			cardsById.put(card.getType(), card);
			return true;
		}
		return false;
	}

	public void onPageSelected(NativePageBase fragment, boolean selected)
	{
	}

	@Override
	public String buildUrl(Bundle bundle) {
		// A missing or unknown tag leaves audienceType at its previous value (0 on the first
		// call). Example: "homepage_girl" gives "?prefer=2".
		String actionTag = bundle.getString("KEY_ACTIONTAG");
		if("homepage_boy".equals(actionTag)){
			audienceType =  1;
		}else if("homepage_girl".equals(actionTag)){
			audienceType =  2;
		}else if("homepage_pub".equals(actionTag)){
			audienceType =  3;
		}
		return ((AppConfig3.AppServerConfig)null).MONTH_AREA_URL + "?prefer=" + audienceType;
	}
	public String getActionTag(){
		return arguments.getString("KEY_ACTIONTAG");
	}
	
	@Override
	public void onRefresh(String msg) {
		super.onRefresh(msg);
		// The tab config is reloaded on every refresh, not only once.
		loadConfigPages();
	}
	

	/**
	 * Parses stored config 9 into a fresh NativePageConfig, marks as selected the item whose
	 * actionTag matches this page's tag, and then replaces pageData. A JSON error leaves pageData
	 * unchanged.
	 */
	private void loadConfigPages()
	{
		// 读取列表页配置
		try {
			JSONObject obj = new JSONObject(
					AppConfigStore.getInstance().readConfig(9));
			NativePageConfig pageConfig = new NativePageConfig();
			pageConfig.parse(obj);

			// 根据列表页类型设置当前选中标签
			if (arguments != null) {
				String actionTag = arguments
						.getString("KEY_ACTIONTAG");
				List<NativePageConfig.NativePageConfigItem> items = pageConfig.getItems();
				for (int index = 0; index < items.size(); ++index) {
					NativePageConfig.NativePageConfigItem item = items.get(index);
					if (item != null)
						item.selected = item.actionTag.equals(actionTag);
				}
			}
			pageData = pageConfig;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setBottomPaddingEnabled(boolean flag)
	{
		bottomPaddingEnabled = flag;
		updateBottomPadding();
	}

	/**
	 * Only touches the last card, and only when it is a MonthAreaBaseCard. It sets PADDING_BOTTOM
	 * (45dp) when enabled and 0 otherwise. This runs when the flag is toggled, not after a parse.
	 */
	private void updateBottomPadding()
	{
		int index = cards.size() - 1;
		if (index >= 0)
		{
			BaseCard card = cards.get(index);
			if (card instanceof MonthAreaBaseCard)
			{
				int padding = 0;
				if (bottomPaddingEnabled)
					padding = PADDING_BOTTOM;
				((MonthAreaBaseCard)card).setPaddingBottom(padding);
			}
		}
	}
	
	@Override
	public boolean isTitleBarVisible(){
		return true;
	}
	
	public void stopBannerScrolling(){
		// The banner is looked up under its type key in cardsById, so when no banner was parsed
		// nothing happens.
		CommonBannerCardT1 bannerCard = (CommonBannerCardT1) cardsById.get("CommonBannerCardT1");
		if(bannerCard!=null)
			bannerCard.stopScrolling();
	}
	
	public void startBannerScrolling(){
		CommonBannerCardT1 bannerCard = (CommonBannerCardT1) cardsById.get("CommonBannerCardT1");
		if(bannerCard!=null)
			bannerCard.startScrolling();
	}
	
	@Override
	public boolean isAutoRefreshable(){
		return true;
	}
	
	public boolean getBannerScrolling(){
		return bannerScrolling;
	}
	
	public void setBannerScrolling(boolean b){
		bannerScrolling = b;
		// The flag is stored and applied to the banner straight away.
		if(bannerScrolling){
			startBannerScrolling();
		}else{
			stopBannerScrolling();
		}
	}

	/**
	 * Reports the page stat, then exposure for cards from paramInt1 to paramInt2 inclusive,
	 * clipped to the list size. Example: (2, 5) with 4 cards reports cards 2 and 3.
	 */
	public void reportCardExposure(int paramInt1, int paramInt2)
	{
		reportStat();
		if (cards != null) {
			int size = cards.size();
			for (int i = paramInt1; i < size && i <= paramInt2; i++) {
				BaseCard card = cards.get(i);
				card.cardExposure();
			}
		}
	}

	public boolean getBottomPaddingEnabled()
	{
		return bottomPaddingEnabled;
	}

	@Override
	public void copyFrom(BaseNativePage nativePage){
		// The VIP card's random position is saved, for subtype 1 only, before super.copyFrom
		// replaces the cards. It is then set on whatever VIP card the copy leaves in cardsById,
		// along with the refresh flag.
		VIPEnjoyZoneCard vipEnjoyZoneCard = ((VIPEnjoyZoneCard) cardsById.get("VIPEnjoyZoneCard"));
		int currentRandomPos = -1;
		if(vipEnjoyZoneCard!=null && vipEnjoyZoneCard .getCurrentSubType() == 1){
			currentRandomPos = vipEnjoyZoneCard.getmLastRandomEndPos();
		}
		super.copyFrom(nativePage);
		if(currentRandomPos >=0){
			vipEnjoyZoneCard = ((VIPEnjoyZoneCard) cardsById.get("VIPEnjoyZoneCard"));
			if(vipEnjoyZoneCard!=null){
				vipEnjoyZoneCard.setRefresh(true);
				vipEnjoyZoneCard.setmLastRandomEndPos(currentRandomPos);
			}
		}
	}

	@Override
	protected StatEvent createStatInfo(Bundle bundle) {
		return new JumpStatInfo(bundle);
	}
}
