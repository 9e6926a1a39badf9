/*
 * Tags the second-column page view for statistics with a page name built from the entry bundle's
 * jump page name and a numeric action tag.
 */
package com.qq.reader.module.bookstore.secondpage.fragment;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.statistics.StatTags;

public class NativePageFragmentForSecondColumn extends NativePageFragmentForCanLoadMore {
    @Override
    protected void bindStatPageId(View view) {
        String actionTag = enterBundle.getString("KEY_ACTIONTAG", "");
        String jumpPageName = enterBundle.getString("KEY_JUMP_PAGENAME", "");
        // Both values must be non-empty; otherwise no page tag is set.
        if (!TextUtils.isEmpty(actionTag) && !TextUtils.isEmpty(jumpPageName)) {
            try {
                String pageTag = null;
                // A non-numeric tag throws NumberFormatException, which is caught below, so no tag
                // is set. Numbers other than 1, 2 or 3 pass a null tag to setPageTag. Example:
                // page "rank" with tag "2" gives "rank_girl".
                switch (Integer.parseInt(actionTag)) {
                    case 1:
                        pageTag = jumpPageName + "_boy";
                        break;
                    case 2:
                        pageTag = jumpPageName + "_girl";
                        break;
                    case 3:
                        pageTag = jumpPageName + "_pub";
                        break;
                }
                StatTags.setPageTag(view, pageTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
