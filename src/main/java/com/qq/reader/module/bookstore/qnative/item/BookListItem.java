/*
 * Holds one book list parsed from JSON and prepares what a tap on it opens: parseData fills the
 * list's fields and a URL bundle that points at a web page, and bindView hands the whole item to
 * its feed view.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.common.utils.NetUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.feed.card.view.FeedHotBooklistView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookListItem extends BaseBindableItem {
	private long id;

	private String image;// 书单的缩略图
	private String title;// 书单的标题或名称
	private String intro;// 书单介绍
	private List<Object> items = new ArrayList<Object>();

	@Override
	public void parseData(JSONObject params) {
		// id is read first because the fallback page address below is built from it.
		id = params.optLong("id");
		title = params.optString("title");
		image = params.optString("image");
		intro = params.optString("intro");
		urlBuilder = new NativeUrlBuilder(null);
		Bundle bd = urlBuilder.getBundle();
		bd.putInt("function_type", 0);
		bd.putString("KEY_JUMP_PAGENAME", "webpage");
		String url = params.optString("url");
		// A valid url from the data is used as is; otherwise the page falls back to a topic path
		// keyed by id, so id 123 gives /topicV2.html?tid=123.
		if(NetUtils.isValidUrl(url)) {
			bd.putString("com.qq.reader.WebContent", url);
		}else {
			bd.putString("com.qq.reader.WebContent", "/topicV2.html?tid=" + id);
		}
		// Statistics are attached last, to the same bundle that already holds the jump keys.
		setStatisic(params,bd);
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void bindView(View view, int position, boolean isForPreLoad) {
		// The cast requires the bound view to be a FeedHotBooklistView; any other view throws
		// ClassCastException.
		final FeedHotBooklistView feedHotBooklistView = (FeedHotBooklistView) view;
		feedHotBooklistView.setBookCollectListItemData(this);
	}

	public String getImage() {
		return image;
	}
	
	public String getIntro(){
		return intro;
	}

}
