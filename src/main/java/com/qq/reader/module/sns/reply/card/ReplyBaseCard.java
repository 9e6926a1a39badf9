/*
 * Base for reply cards. It parses a ReplyCommentItem with its kols data, exposes the reply id as
 * the card signal and works out how the logged-in user relates to the reply. Subclasses must
 * supply customUserMedal and may replace parseData.
 */
package com.qq.reader.module.sns.reply.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.ReplyCommentItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;

import org.json.JSONObject;

public abstract class ReplyBaseCard extends BaseCommentCard
{
	protected ReplyCommentItem mItem;
	public String mCommentUid;

	protected View.OnTouchListener fixClickSpanOnTouchProblemListener = ReplyTextBuilder.createLinkTouchListener();

	public ReplyBaseCard(BaseNativePage bindPage, String cardId, int ctype)
	{
		super(bindPage, cardId, ctype);
	}

	@Override
	protected boolean parseData(JSONObject obj)
	{
		boolean r = true;
		try
		{
			mItem = new ReplyCommentItem();
			mItem.parseData(obj);
			parseKols(obj);
		}
		catch (Exception e)
		{
			Logger.w(TAG, e.getMessage());
			r = false;
		}
		return r;
	}
	protected int getReplyStatus()
	{

		// The uid comparisons ignore case. Commenter and replier gives 3, commenter only gives 7,
		// replier only gives 2, and neither gives 1.
		String myUid = getLoginUser().getUserId();
		if (myUid.equalsIgnoreCase(mCommentUid))
		{
			if (myUid.equalsIgnoreCase(mItem.user.uid))
			{
				return 3;
			}
			else
			{
				return 7;
			}
		}
		else
		{
			if (myUid.equalsIgnoreCase(mItem.user.uid))
				return 2;
			else
				return 1;
		}
	}

	public boolean isFakeCard()
	{
		// A non-empty id containing client_fake marks a reply still being sent. mItem must be set
		// before this is called.
		return (!TextUtils.isEmpty(mItem.replyId) && mItem.replyId.contains("client_fake"));
	}

	protected abstract void customUserMedal(LinearLayout usermedalContainer);

	public String getReplyid()
	{
		return mItem == null ? null : mItem.replyId;
	}
	@Override
	public String getSignal()
	{
		return getReplyid();
	}
	@Override
	public int getFloorIndex()
	{
		return mItem.getFloorIndex();
	}
}
