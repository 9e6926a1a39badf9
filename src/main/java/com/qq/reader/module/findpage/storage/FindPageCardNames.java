/*
 * Holds the simple class names of four card classes as string constants. Each value is read with
 * getSimpleName when the class loads, so renaming a card class changes its constant too.
 */
package com.qq.reader.module.findpage.storage;

import com.qq.reader.module.findpage.card.FindPageADCard;
import com.qq.reader.module.findpage.card.FindPageEntranceCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.findpage.card.FindPageTitleCard;

public class FindPageCardNames
{
	static final public String refreshCardName = FeedRecommendRefreshCard.class.getSimpleName();
	static final public String entranceCardName = FindPageEntranceCard.class.getSimpleName();
	static final public String titleCardName = FindPageTitleCard.class.getSimpleName();
	static final public String adCardName = FindPageADCard.class.getSimpleName();
	
}
