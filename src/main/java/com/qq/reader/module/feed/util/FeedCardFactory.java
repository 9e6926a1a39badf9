/*
 * Picks a fresh card object from the JSON's uistyle and lets that object parse the same JSON. The
 * caller gets whatever that parse returns. Styles 7 and 8 go to the carousel and info cards, and
 * the other styles go to their numbered style classes.
 */
package com.qq.reader.module.feed.util;

import com.qq.reader.module.feed.model.FeedCardData;
import com.qq.reader.module.feed.model.FeedCardStyle1;
import com.qq.reader.module.feed.model.FeedCardStyle10;
import com.qq.reader.module.feed.model.FeedCardStyle11;
import com.qq.reader.module.feed.model.FeedCardStyle12;
import com.qq.reader.module.feed.model.FeedCardStyle13;
import com.qq.reader.module.feed.model.FeedCardStyle2;
import com.qq.reader.module.feed.model.FeedCardStyle3;
import com.qq.reader.module.feed.model.FeedCardStyle4;
import com.qq.reader.module.feed.model.FeedCardStyle5;
import com.qq.reader.module.feed.model.FeedCardStyle6;
import com.qq.reader.module.feed.model.FeedCarouselCard;
import com.qq.reader.module.feed.model.FeedInfoCard;
import com.qq.reader.module.feed.model.FeedCardStyle9;

import org.json.JSONObject;

/**
 * “作品”卡片工厂
 */
public class FeedCardFactory {

	/**
	 * 创建“作品”卡片
	 */
	public static FeedCardData createCard(JSONObject jSonObject) {
		// The JSON object must be non-null. A uistyle outside 1 to 13 yields null.
		FeedCardData card = null;
		// UI_STYLE
		int uiStyle = jSonObject.optInt("uistyle");

		// optInt gives 0 for a missing or non-numeric uistyle, and 0 falls through to the default
		// branch.
		switch (uiStyle) {
		case 1:
			card = new FeedCardStyle1();
			break;

		case 2:
			card = new FeedCardStyle2();
			break;

		case 3:
			card = new FeedCardStyle3();
			break;

		case 4:
			card = new FeedCardStyle4();
			break;

		case 5:
			card = new FeedCardStyle5();
			break;

		case 6:
			card = new FeedCardStyle6();
			break;

		case 7:
			card = new FeedCarouselCard();
			break;

		case 8:
			card = new FeedInfoCard();
			break;
			
		case 9:
			card = new FeedCardStyle9();
			break;
			
		case 10:
			card = new FeedCardStyle10();
			break;
			
		case 11:
			card = new FeedCardStyle11();
			break;
			
		case 12:
			card = new FeedCardStyle12();
			break;
			
		case 13:
			card = new FeedCardStyle13();
			break;
		default:
			return null;
		}

		// null can also come from here: the carousel and info cards return null when their content
		// is missing. For those two classes the result is a new instance rather than card itself.
		return card.parse(jSonObject);
	}
}
