/*
 * Shows a section title card on the reply page. parseData keeps the title field. attachView sets
 * the divider from the constructor flag and fills a UnifyCardTitle with the title and the bound
 * ReplyPage's reply count in brackets. refresh runs attachView again.
 */
package com.qq.reader.module.sns.reply.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.reply.page.ReplyPage;

import org.json.JSONObject;

public class ReplyCommonTitleCard extends BaseCommentCard
{
	private boolean isShowDivider = false;
	private String mTitle = null;
	

	public ReplyCommonTitleCard(BaseNativePage bindPage, String cardId, int ctype)
	{
		super(bindPage, cardId, ctype);
		
	}

	public ReplyCommonTitleCard(BaseNativePage bindPage, String cardId, int ctype, boolean isShowDivider)
	{
		super(bindPage, cardId, ctype);
		this.isShowDivider = isShowDivider;
	}

	@Override
	public int getResLayoutId()
	{
		return R.layout.qr_reply_common_card_title;
	}
	@Override
	protected boolean parseData(JSONObject obj) throws Exception
	{
		// optString yields an empty string when the title key is absent.
		mTitle = obj.optString("title");
		return true;
	}

	@Override
	public void attachView()
	{
		
		View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_divider);
		// The divider is set even when the title view is missing below.
		divider.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
		
		UnifyCardTitle cardTitle = (UnifyCardTitle)ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
		if(null == cardTitle)
		{
			return;
		}
		
		cardTitle.setStyle(7);
		int replyCount = queryReplyCount();
		cardTitle.setTitle(mTitle);
		// For example, 12 replies give the subtitle (12). A count of 0 clears it, so an old count
		// is not left on a reused view.
		if (replyCount > 0)
		{
			cardTitle.setSubTitle("(" + replyCount + ")");
		}
		else
		{
			cardTitle.setSubTitle("");
		}
		cardTitle.setRightPartVisibility(View.GONE);
	}

	
	/**
	 * Returns 0 when the bound page is not a ReplyPage or is null, because the failed cast or the
	 * null access is caught and logged.
	 */
	private int queryReplyCount()
	{
		int replyCount = 0;
		try
		{
			replyCount = ((ReplyPage)getBindPage()).replyCount;
		}
		catch (Exception e)
		{
			Logger.w(TAG, e.getMessage());
		}

		return replyCount;
	}

	@Override
	public void refresh()
	{
		super.refresh();
		attachView();
	}
	
}
