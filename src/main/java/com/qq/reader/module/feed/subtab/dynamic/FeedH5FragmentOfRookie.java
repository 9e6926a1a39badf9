/*
 * Feed web tab whose page URL is replaced before loading with a fixed rookie address, plus a
 * "part" query parameter taken from the rookie presenter.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.rookie.presenter.RookiePresenter;

/**
 *   新人主题动态的H5页面
 */
public class FeedH5FragmentOfRookie extends FeedH5Fragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPreLoad() {
        super.onPreLoad();

        // Overwrites whatever URL super.onPreLoad left; for example part 2 gives the fixed URL
        // followed by "?part=2", and part 0 or below adds nothing.
        mUrl = AppConfig3.FEED_ROOKIE_URL;

        if (RookiePresenter.getInstance().getRookiePart() > 0) {
            mUrl = mUrl + "?part=" + RookiePresenter.getInstance().getRookiePart();
        }
    }
}
