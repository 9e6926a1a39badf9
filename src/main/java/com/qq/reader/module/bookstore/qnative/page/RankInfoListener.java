package com.qq.reader.module.bookstore.qnative.page;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

/**
 * Told the rank settings (sorts and favours) of a page that a fragment has just loaded.
 */
public interface RankInfoListener {
    void onRankInfo(BaseFragment fragment, NativePageConfig nativePageConfig);
}
