/*
 * Parses a recommended-book card from the first element of a data array and builds three results.
 * A CardInfo is named from the top-level title, and an ExtendedCard holds the cover, title and
 * remark. A GuessLikeBookData copies those values and adds the author, link, corner mark and
 * dislike reasons. The item_id ties them together as card id, cover source, origin and bookData
 * key. Without ext_info, no field is changed.
 */
package com.qq.reader.module.bookstore.qnative.card.book;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.model.CardInfo;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.feed.subtab.recommend.model.DislikeReason;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeBookItemView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessLikeCard extends BaseBookCard {


    public FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData;


    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) return;

        JSONArray data = jsonObject.optJSONArray("data");
        if (data == null || data.length() < 1) {
            return;
        }
        JSONObject item = data.optJSONObject(0);
        JSONObject json = item.optJSONObject("ext_info");
        if (json != null) {

            cardInfo = new CardInfo();
            bookInfo = new ExtendedCard(null);

            cardInfo.setName(jsonObject.optString("title"));
            cardInfo.index = 3;

            String item_id = item.optString("item_id");
            bookInfo.setCardId(item_id);
            // Long.valueOf throws NumberFormatException for an empty or non-numeric item_id, which
            // parse does not catch.
            bookInfo.coverUrl = DisplayUtils.getCoverUrl(Long.valueOf(item_id));
            bookInfo.setTitle(json.optString("title"));
            bookInfo.setRemark(json.optString("intro"));

            String corner = json.optString("cornermark");
            bookData = new FeedRecommendGuessLikeBookItemView.GuessLikeBookData(item_id);

            setOrigin(item_id);

            // These copies must follow the bookInfo setters above, because they read the title and
            // remark back from bookInfo.
            bookData.setCardName(bookInfo.getTitle());

            bookData.setSubtitle(bookInfo.getRemark());

            bookData.setTagList(bookInfo.tagList);

            bookData.setAuthorName(json.optString("author"));

            // The qurl value is passed to setAuthor, while the author name goes to setAuthorName.
            bookData.setAuthor(json.optString("qurl"));

            // The raw cornermark string is kept as the description; no cover tag is derived from
            // it here.
            bookData.setDescription(corner);

            JSONObject statParamsObject = item.optJSONObject("stat_params");
            // As in BookItemCard, the title field receives the stat_params JSON text. The intro
            // field below receives ext_info's origin value.
            if (statParamsObject != null)
                setTitle(statParamsObject.toString());

            setIntro(json.optString("origin"));

            JSONArray dislikereason = json.optJSONArray("dislikereason");
            // Reasons keep their array order. setRecommendList is called only when at least one
            // reason exists.
            if (dislikereason != null && dislikereason.length() > 0) {
                ArrayList<DislikeReason> array = new ArrayList<DislikeReason>();
                for (int i = 0; i < dislikereason.length(); i++) {
                    JSONObject obj = dislikereason.optJSONObject(i);
                    final DislikeReason r = new DislikeReason();
                    r.setReasonName(obj.optString("reason_name"));
                    r.setReasonId(obj.optInt("reason_id"));
                    // With null as the fallback, toast stays null rather than an empty string when
                    // the key is absent.
                    r.setToast(obj.optString("toast", null));
                    array.add(r);
                }
                bookData.setRecommendList(array);
            }

            String extinfo = json.optString("extinfo");
            int corType = json.optInt("corType");
            String corContent = json.optString("corContent");

            // Unlike BookItemCard, corType 3 sets a badge and 2 sets an icon. 1 and 4 set a label,
            // and any other value, including the 0 returned for a missing key, sets plain label
            // text.
            switch (corType) {
                case 1:
                case 4: {
                    bookInfo.getTextBuilder().setLabel(extinfo, corContent);
                }
                break;
                case 3:
                    bookInfo.getTextBuilder().setBadge(extinfo, corContent);
                    break;
                case 2: {
                    // corContent holds two comma-separated values
                    String iconUrl = corContent;
                    String clientId = null;
                    String companyType = null;
                    String[] params = iconUrl.split(",");
                    if (params.length == 2) {
                        clientId = params[0];
                        companyType = params[1];
                    }
                    bookInfo.getTextBuilder().setIcon(extinfo, "", clientId, companyType);
                }
                break;
                default:
                    bookInfo.getTextBuilder().setLabelText(extinfo, corContent);
                    break;
            }
        }
    }

    public FeedRecommendGuessLikeBookItemView.GuessLikeBookData getBookData() {
        return bookData;
    }
}
