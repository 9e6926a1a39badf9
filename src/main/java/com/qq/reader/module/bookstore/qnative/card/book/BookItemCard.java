/*
 * Turns one book item JSON object into an ExtendedCard for display. The item_id becomes the origin
 * string and, parsed as a long, the source of the cover URL. The nested ext_info object supplies
 * the title, the intro, a corner mark mapped to a numeric cover tag, and a corType that picks
 * which text-builder call decorates the card.
 */
package com.qq.reader.module.bookstore.qnative.card.book;

import android.text.TextUtils;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;

import org.json.JSONObject;

public class BookItemCard extends BaseBookCard {

    private String item_id;

    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) return;

        item_id = jsonObject.optString("item_id");

        // This is set before ext_info is checked, so the origin is kept even when parse returns
        // without building bookInfo.
        setOrigin(item_id);

        JSONObject json = jsonObject.optJSONObject("ext_info");
        if (json != null) {
            cardInfo = null;
            bookInfo = new ExtendedCard(null);

            // Long.valueOf throws NumberFormatException for an empty or non-numeric item_id, and
            // parse does not catch it.
            bookInfo.coverUrl = DisplayUtils.getCoverUrl(Long.valueOf(item_id));
            bookInfo.setTitle(json.optString("title"));
            bookInfo.setRemark(json.optString("intro"));

            JSONObject statParamsObject = jsonObject.optJSONObject("stat_params");

            // The title field receives the stat_params JSON text, not a display title; the book's
            // visible title goes to bookInfo instead.
            if (statParamsObject != null)
                setTitle(statParamsObject.toString());

            // corner mark codes used by the book view
            String corner = json.optString("cornermark");
            // An empty or unlisted cornermark leaves coverTag unchanged.
            if (!TextUtils.isEmpty(corner)) {
                if (corner.equals("finish")) {
                    bookInfo.coverTag = 13;
                } else if (corner.equals("free")) {
                    bookInfo.coverTag = 10;
                } else if (corner.equals("vip")) {
                    bookInfo.coverTag = 14;
                } else if (corner.equals("discount")) {
                    bookInfo.coverTag = 11;
                }
            }

            String extinfo = json.optString("extinfo");
            int corType = json.optInt("corType");
            String corContent = json.optString("corContent");

            // corType 1 and 4 set a label, 2 sets a badge and 3 sets an icon. Any other value,
            // including the 0 optInt returns when the key is absent, sets plain label text.
            switch (corType) {
                case 1:
                case 4: {
                    bookInfo.getTextBuilder().setLabel(extinfo, corContent);
                }
                break;
                case 2:
                    bookInfo.getTextBuilder().setBadge(extinfo, corContent);
                    break;
                case 3: {
                    // corContent holds two comma-separated values
                    String iconUrl = corContent;
                    String clientId = null;
                    String companyType = null;
                    String[] params = iconUrl.split(",");
                    // For corContent "123,2" this gives clientId "123" and companyType "2"; any
                    // other number of parts leaves both null.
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

}
