/*
 * A page lists an author's books so that one can be picked as the linked book. buildUrl stores the
 * previously linked book id and builds the list request from the author id. parseData turns each
 * entry of bookInfos into a card and pre-checks the card matching that stored id, so buildUrl or
 * copyFrom must set it first. selectCard moves the single checked mark between cards, and
 * getResultIntent reports the checked book.
 */
package com.qq.reader.module.sns.question.linkbook;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.question.card.QuestionLinkBookCard;
import com.qq.reader.module.sns.question.fragment.NativePageFragmentforLinkBook;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionLinkBookPage extends NativePageBase
{
	private long pereBookId;
	// -1 while no card is checked
	private int selectedIndex = -1;
	public QuestionLinkBookPage(Bundle paramBundle)
	{
		super(paramBundle);
	}

	/**
	 * At most one card stays checked. Clicking the checked card again does nothing; otherwise the
	 * old card is unchecked before the new one, e.g. 2 then 5 unchecks card 2, checks card 5 and
	 * stores 5. index must be a valid position in cards.
	 */
	public void selectCard(int index) {
		if(this.selectedIndex==index)
		{
			return;
		}else
		{
			if(selectedIndex >= 0)
			{
				((QuestionLinkBookCard)cards.get(selectedIndex)).setCheckBox(false);
			}
			((QuestionLinkBookCard)cards.get(index)).setCheckBox(true);
			selectedIndex = index;
		}
	}

	@Override
	public String buildUrl(Bundle paramBundle)
	{
		// Bundle.getLong yields 0 when the key is absent.
		pereBookId = paramBundle.getLong("URL_BUILD_PERE_BOOK_ID");
		long l = paramBundle.getLong("audio_authorid");
		return AppConfig3.BASE_URL+"manito/bookList?authorId="+l;
	}

	@Override
	public void copyFrom(BaseNativePage paramBaseNativePage)
	{
		super.copyFrom(paramBaseNativePage);
		// Copying the selection too makes the copy give the same result intent.
		this.pereBookId = ((QuestionLinkBookPage)paramBaseNativePage).pereBookId;
		this.selectedIndex = ((QuestionLinkBookPage)paramBaseNativePage).selectedIndex;
	}

	@Override
	public void parseData(JSONObject paramJSONObject)
	{
		JSONArray localJSONArray = paramJSONObject.optJSONArray("bookInfos");
		for (int i = 0; i < localJSONArray.length(); i++)
		{
			BaseCard localBaseCard = new QuestionLinkBookCard(this, "");
			if (localBaseCard == null)
				continue;
			localBaseCard.fillData(localJSONArray.optJSONObject(i));

			localBaseCard.setEventListener(getListener());

			// The card's position is its index in the bookInfos array.
			localBaseCard.setPosition(i);
			// the book that was linked before starts out checked
			if(((QuestionLinkBookCard) localBaseCard).getBookId() == pereBookId)
			{
				((QuestionLinkBookCard)localBaseCard).setPreCheck(true);
				// If several books match pereBookId, the last one wins.
				selectedIndex = i ;
			}

			this.cards.add(localBaseCard);
			this.cardsById.put(localBaseCard.getCardId(), localBaseCard);
		}
	}


	@Override
	public boolean isCacheEnabled() {
		return false;
	}

	@Override
	public boolean isTimeout() {
		return true;
	}

	@Override
	public Class getFragmentClass() {
		return NativePageFragmentforLinkBook.class;
	}

	@Override
	public Intent getResultIntent()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// With no checked card (selectedIndex is -1) there is no result, and the opener's stays.
		if (selectedIndex < 0 || selectedIndex >= cards.size())
		{
			return null;
		}
		QuestionLinkBookCard card = (QuestionLinkBookCard)cards.get(selectedIndex);
		// The caller reads the chosen book's id and name from these extras.
		bundle.putLong("bid",card.getBookid());
		bundle.putString("name",card.getBookName());
		intent.putExtras(bundle);
		return intent;
	}

}
