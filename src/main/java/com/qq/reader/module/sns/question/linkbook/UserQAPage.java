/*
 * Builds the request for one user's question list and turns the reply into cards. buildUrl puts
 * the uid and list type from the bundle into the query. parseData runs the base parse first and
 * then adds one FamousAuthorSayNormalCard for each "qaList" entry that the card accepts. Each
 * added card gets the page's event listener. getFragmentClass names the fragment that shows the
 * list and loads more pages at its end.
 */
package com.qq.reader.module.sns.question.linkbook;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.question.card.FamousAuthorSayNormalCard;
import com.qq.reader.module.sns.question.fragment.NativePageFragmentforQA;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's questions ("user_qa_page"): those asked (URL_BUILD_PERE_QA_TYPE "0") or heard ("1"),
 * each with its answer to play.
 */
public class UserQAPage extends RebindNativePage {

    public UserQAPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // A missing uid becomes "" and a missing type becomes "0". For example, uid "42" with type
        // "1" gives "nativepage/aqa/user?uid=42&type=1", which NativeUrlBuilder joins with
        // AppConfig3.SERVER_URL.
        return new NativeUrlBuilder(bundle).build(AppConfig3.SERVER_URL, "nativepage/aqa/user?uid="
                + bundle.getString("URL_BUILD_PERE_UID", "") + "&type=" + bundle.getString("URL_BUILD_PERE_QA_TYPE", "0"));
    }

    /**
     * Nothing is carried over from the other page, whether copy is true or false.
     */
    @Override
    public void applyPage(NativePageBase page, boolean copy) {
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONArray qaList = json.optJSONArray("qaList");
        // A missing or empty "qaList" adds no cards.
        for (int i = 0; qaList != null && i < qaList.length(); i++) {
            BaseCard card = new FamousAuthorSayNormalCard(this, "FamousAuthorSayNormalCard");
            // An entry is dropped when fillData returns false. Only accepted cards get the
            // listener and join cards, in the reply's order.
            if (card.fillData(qaList.optJSONObject(i))) {
                card.setEventListener(getEventListener());
                cards.add(card);
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentforQA.class;
    }
}
