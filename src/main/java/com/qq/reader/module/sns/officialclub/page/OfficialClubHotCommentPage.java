/*
 * Variant of the comment page for the club's hot tab: it loads from the comment list endpoint with
 * fixed sort and subtype parameters, uses its own fragment class and builds OffiClubHotTopicCard
 * topic cards. All parsing, failed-card and placeholder handling is inherited from
 * OfficialClubCommentPage.
 */
package com.qq.reader.module.sns.officialclub.page;

import com.qq.reader.appconfig.AppConfig3;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.sns.officialclub.card.OffiClubHotTopicCard;
import com.qq.reader.module.sns.officialclub.fragment.NativeFragmentOfOfficialClubTabHot;

/**
 * @description 后援会最热tab页面
 */
public class OfficialClubHotCommentPage extends OfficialClubCommentPage {

    public OfficialClubHotCommentPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new NativeUrlBuilder(bundle).build(AppConfig3.NATIVE_SERVER_URL, "nativepage/comment/list?sort=2&subtype=0");
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfOfficialClubTabHot.class;
    }
    
    /**
     * Keeps the "signal_commonlist" group, so findCardIndexByGroup and addNewComment locate these
     * cards just as in the parent page.
     */
    @Override
    protected BaseCommentCard createTopicCard() {
        OffiClubHotTopicCard card = new OffiClubHotTopicCard(this, "OffiClubHotTopicCard", ctype);
        card.setGroup("signal_commonlist");
        return card;
    }
    
}
