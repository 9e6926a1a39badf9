/*
 * Shows the user's collections as one list with no further pages. buildUrl records the action tag
 * and requests either the book-list collection or the myfocus dispatch, and parseData reads that
 * same tag to build either book-list square cards or feed cards. Every card gets this page as its
 * removal listener, and a removal request hands the card id on through the page's listener. The
 * page config is read once, and its selected tab is re-marked on each parse.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMyCollection;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.FeedCardFactory;
import com.qq.reader.module.feed.data.impl.FeedCardRemovedListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionPage extends NativePageBase implements FeedCardRemovedListener
{
	private String actionTag;
	private JSONObject lastJson = null;

	public MyCollectionPage(Bundle bundle)
	{
		super(bundle);
	}

	@Override
	public Class getFragmentClass()
	{
		return NativePageFragmentForMyCollection.class;
	}

	@Override
	public String buildUrl(Bundle bundle)
	{
		// parseData reads this field to choose its branch, so buildUrl must run before parseData.
		actionTag = bundle.getString("KEY_ACTIONTAG");
		NativeUrlBuilder builder = new NativeUrlBuilder(bundle);
		if ("myCollection_bookList".equals(actionTag))
		{
			return builder.build(AppConfig3.MyCollectionUrls.MY_COLLECTION_BOOK_LIST, "?");
		}
		else
		{
			String url = new StringBuffer("listDispatch?").append("action=myfocus").toString();
			return builder.build(AppConfig3.SERVER_URL, url);
		}
	}

	@Override
	public void parseData(JSONObject json)
	{
		// Cards are rebuilt from scratch on every parse.
		cards.clear();
		loadConfigPages();
		try
		{
			this.lastJson = json;
			if("myCollection_bookList".equals(actionTag)){
				JSONObject bookSheetsjsonobj = json.optJSONObject("booksheetInfos");
				if(bookSheetsjsonobj != null){
					JSONArray bookSheets = bookSheetsjsonobj.optJSONArray("bookSheet");
					version = bookSheetsjsonobj.optLong("pagestamp");
					if(bookSheets!=null){
						for(int i=0; i<bookSheets.length(); i++){
							JSONObject item = bookSheets.optJSONObject(i);
							if(item!=null){
								BookListSquareCommonCard msg = new BookListSquareCommonCard(this, "from_my_collection");
								msg.setEventListener(getListener());
								// The fillData result is not checked, so the card is added either
								// way. Its index is the position in bookSheet, which counts null
								// items that were skipped.
								msg.fillData(item);
								msg.setIRemovedListener(this);
								msg.setIndex(i);
								cards.add(msg);
							}
						}
					}
				}
			}else{
				String tag ="FAV";
				MonitorLog.log(tag, json.toString());
				JSONArray infos = json.optJSONArray("infos");
				version = json.optLong("pagestamp");
				// 版本为0且没有数据时不生成卡片
				if(version == 0 && (infos == null || infos.length() ==0)){
					// With pagestamp 0 and no infos, returning here leaves cards empty, since they
					// were cleared above.
					return;
				}
				List<BaseCard> cardList = FeedCardFactory.createCards(this, infos);
				for(int i=0;i < cardList.size(); i++){
					// Each card is treated as a FeedBaseCard, and its index is its position in the
					// factory's list.
					FeedBaseCard card = (FeedBaseCard) cardList.get(i);
					card.setEventListener(getListener());
					card.setIRemovedListener(this);
					card.setShowDivider(true);
					card.isClickEnable = true;
					card.setIndex(i);
					card.setLongClickToRemove();
					cards.add(card);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public boolean hasMoreData()
	{
		return false;
	}

	@Override
	public void onCardRemoved(BaseCard card)
	{

	}

	@Override
	public void onCardRemoveRequested(BaseCard card) {
		if(card == null)
			return;
		// The card id is written under key_data into the shared arguments bundle, replacing any
		// earlier value, and that bundle is what the listener receives.
		arguments.putString("key_data", card.getCardId());
		getListener().doFunction(arguments);
	}

	private void loadConfigPages()
	{
		try
		{
			// Config 17 is read only while pageData is null. Failures are logged, and if pageData
			// is still null the tab selection is skipped.
			if (pageData == null)
			{
				// 读取列表页配置
				JSONObject obj = new JSONObject(
						AppConfigStore.getInstance().readConfig(17));
				pageData = new NativePageConfig();
				pageData.parse(obj);
			}
		}
		catch (Exception e)
		{
			Logger.e("Error", e.getMessage());
		}

		// 根据列表页类型设置当前选中标签
		if (arguments != null && pageData != null)
		{
			String actionTag = arguments.getString("KEY_ACTIONTAG");
			List<NativePageConfig.NativePageConfigItem> items = pageData.getItems();
			for (int index = 0; index < items.size(); ++index)
			{
				NativePageConfig.NativePageConfigItem item = items.get(index);
				if (item != null)
					item.selected = item.actionTag.equals(actionTag);
			}
		}
	}

	/**
	 * Sends event_D281 with the given tag as its type.
	 */
	public void reportStatType(String pTag){
		HashMap<String, String> map = new HashMap<>();
		map.put("type", pTag);
		RDM.stat("event_D281",  map, ReaderApplication.getApplicationImp());
	}

	public void reportEvent(String event, String click) {

		HashMap<String, String> map = new HashMap<>();
		map.put("type", click);

		RDM.stat(event, map, ReaderApplication.getApplicationImp());

	}
}
