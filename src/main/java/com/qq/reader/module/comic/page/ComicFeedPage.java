package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;

/**
 * The comic tab of the feed (page pn_featured_comic): the comic store's columns.
 */
public class ComicFeedPage extends ComicPage {

    public ComicFeedPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new NativeUrlBuilder(bundle).build(AppConfig3.ComicConfig.COMIC_STORE_URL, "?");
    }

    /**
     * The list shows rows first..last (the tab's header row is row 0): the cards in them report
     * their exposure.
     */
    public void onExposure(int first, int last) {
        for (int i = Math.max(first - 1, 0); i < cards.size() && i <= last - 1; i++) {
            cards.get(i).cardExposure();
        }
    }
}
