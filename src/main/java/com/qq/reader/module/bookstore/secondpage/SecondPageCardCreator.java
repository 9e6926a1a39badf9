/*
 * Turns a numeric card type and its JSON into the cards shown on a native page. Most types map to
 * one card class, which is created with the type number as its id string. That card gets the
 * column's cover badge type and is then filled from the JSON. The result is a one-element list
 * when filling succeeds and null otherwise. Type 20 instead builds a topic section from a "list"
 * array: an optional title card, up to ten long-image items and an optional load-more card.
 * Unknown types yield null.
 */
package com.qq.reader.module.bookstore.secondpage;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.card.ADv2CCard;
import com.qq.reader.module.bookstore.secondpage.card.ADvCard;
import com.qq.reader.module.bookstore.secondpage.card.ADvTextCard;
import com.qq.reader.module.bookstore.secondpage.card.ActiveMultiCard;
import com.qq.reader.module.bookstore.secondpage.card.ActiveTwoVerticalCard;
import com.qq.reader.module.bookstore.secondpage.card.BookThreeItemWithButtonCard;
import com.qq.reader.module.bookstore.secondpage.card.Books1C3RCard;
import com.qq.reader.module.bookstore.secondpage.card.Books3C1RCard;
import com.qq.reader.module.bookstore.secondpage.card.Books3C2RCard;
import com.qq.reader.module.bookstore.secondpage.card.Buy1C3RCard;
import com.qq.reader.module.bookstore.secondpage.card.Buy_Rec3NBookCard;
import com.qq.reader.module.bookstore.secondpage.card.EntranceOneCard;
import com.qq.reader.module.bookstore.secondpage.card.Fast2EntranceCard;
import com.qq.reader.module.bookstore.secondpage.card.LimitFreeBookAppointmentCard;
import com.qq.reader.module.bookstore.secondpage.card.MasterTopicCard;
import com.qq.reader.module.bookstore.secondpage.card.PKReviewCard;
import com.qq.reader.module.bookstore.secondpage.card.PkMutiBooksCard;
import com.qq.reader.module.bookstore.secondpage.card.PkSingleBookCard;
import com.qq.reader.module.bookstore.secondpage.card.SecondPageVIPCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicLeftTitleCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicLoadMoreCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicSingleLongImageCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicViewPage3DCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondPageCardCreator {
	/**
	 * Returns null rather than an empty list when nothing could be filled, so callers must check
	 * for null. columnData is only read once a single card has been built, so type 20 and unknown
	 * types never touch it.
	 */
	public static List<BaseCard> createCards(BaseNativePage page, int cardType, JSONObject jsonObject, BaseColumnData columnData) {
	    List<BaseCard> cards = null;
		BaseCard card;
		// The card id is the type number as a string; for example, type 8 gives "8".
		switch(cardType) {
            case 1:
                card = new ADvCard(page, cardType + "");
                break;

			case 2:
				card = new ADvCard(page, cardType + "", ADvCard.ADType.HEIGHT);
				break;
			
            case 3:
                card = new ADv2CCard(page, cardType + "");
                break;
            
            case 4:
                card = new ADvTextCard(page, cardType + "");
                break;

			case 5:
				card = new EntranceOneCard(page, cardType + "");
				break;
			case 6:
				card = new Fast2EntranceCard(page, cardType + "");
				break;
			case 7:
				card = new MasterTopicCard(page, cardType + "");
				break;

			case 8:
				card = new Books3C1RCard(page, cardType + "");
				break;

            case 9:
                card = new Books3C2RCard(page, cardType + "");
                break;

			case 10:
				card = new Books1C3RCard(page, cardType + "");
				break;

			case 11:
				card = new Buy1C3RCard(page, cardType + "");
				break;

			case 12:
				card = new Buy_Rec3NBookCard(page, cardType + "");
				break;

            case 13:
                card = new ActiveTwoVerticalCard(page, cardType + "");
                break;

            case 14:
                card = new ActiveMultiCard(page, cardType + "");
                break;

			case 15:
				card = new LimitFreeBookAppointmentCard(page, cardType + "");
				break;

			case 16:
				card = new BookThreeItemWithButtonCard(page, cardType + "");
				break;
			case 17:
				card = new PkSingleBookCard(page,cardType+"");
				break;
			case 18:
				card = new PkMutiBooksCard(page,cardType+"");
				break;
			case 19:
				card = new TopicViewPage3DCard(page,cardType+"");
				break;
			case 20:
				// "more" equal to 1 requests a trailing load-more card, and "position" is passed
				// to every item as its column id.
				JSONArray arr = jsonObject.optJSONArray("list");
				int more = jsonObject.optInt("more");
				String columnId = jsonObject.optString("position");
				// A missing or empty list returns null with no title card.
				if(arr != null && arr.length() > 0) {
					cards = new ArrayList<>();
					BaseCard topicTitleCard = createTopicLeftTitleCard(page, "topic_title");
					if(topicTitleCard != null) {
						// The title card is added only if it fills successfully, and a failed
						// title does not stop the items from being built.
						if(topicTitleCard.fillData(jsonObject)) {
							cards.add(topicTitleCard);
						}
					}
					// At most ten items are shown. For example, 14 entries give 10 items and 6
					// entries give 6.
					int length = 10;
					if(arr.length() < length) {
						length = arr.length();
					}

					for(int i = 0; i < length; i++) {
						BaseCard item = new TopicSingleLongImageCard(page, "TopicSingleLongImageCard");
						((TopicSingleLongImageCard) item).setColumnId(columnId);
						try {
							// The stat position is the index in the JSON array, not in the result
							// list. If entry 1 fails, entry 2 still gets position 2, which leaves
							// a gap.
							if(item.fillData(arr.getJSONObject(i))) {
								cards.add(item);
								if(item instanceof TopicSingleLongImageCard) {
									((TopicSingleLongImageCard) item).setStatPos(i);
								}
							}
						} catch(Exception e) {
							// A non-object entry or a failing fill is logged and skipped, and the
							// loop continues with the next index.
							Logger.e("SecondPageCardCreater", e.getMessage());
						}
						// The load-more card follows the last processed index whether or not that
						// item itself filled. For example, with more=1 and 12 entries, it is added
						// after index 9.
						if(i == length -1 && more == 1) {
							BaseCard topicMoreCard = createTopicLoadMoreCard(page, "topicMore");
							if(topicMoreCard != null) {
								if(topicMoreCard.fillData(jsonObject)) {
									cards.add(topicMoreCard);
								}
							}
						}
					}
				}
				// Returns directly, so the topic cards never receive the cover badge type set
				// below.
				return cards;
            case 21:
                // This builds the same card class as type 8 and differs only in the id string
                // "21".
                card = new Books3C1RCard(page, cardType + "");
                break;
			case 22:
				card = new PKReviewCard(page,cardType+"");
				break;
            case 23:
                card = new SecondPageVIPCard(page, cardType + "");
                break;
			default:
				card = null;
				break;

		}

        if (card != null) {
            // The badge type is set before fillData so that filling can already use it.
            card.setBookCoverType(columnData.getBookCoverType());
        }

		// A card whose fill fails is dropped, and null is returned.
		if (card != null && card.fillData(jsonObject)) {
		    cards = new ArrayList<>();
			cards.add(card);
		}

		return cards;
	}

	public static BaseCard createTopicLeftTitleCard(BaseNativePage nativePage, String cardId){
		return new TopicLeftTitleCard(nativePage,cardId);
	}

	public static BaseCard createTopicLoadMoreCard(BaseNativePage nativePage, String cardId){
		return new TopicLoadMoreCard(nativePage, cardId);
	}
}
