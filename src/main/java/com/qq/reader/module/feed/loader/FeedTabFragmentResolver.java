/*
 * Picks the fragment class a FeedTabInfo should open and puts a "key_data" Bundle of page-name
 * strings into its args map, changing the info in place. Four fixed tab ids map to
 * FeedRecommendFragment or MonthItemFragment. Other tabs branch on page type and, for page type 7,
 * on tab type. Everything else falls back to FeedH5Fragment, which gets the tab URL.
 */
package com.qq.reader.module.feed.loader;

import android.os.Bundle;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.subtab.dynamic.FeedDynamicRecommendFragment;
import com.qq.reader.module.feed.subtab.dynamic.FeedH5Fragment;
import com.qq.reader.module.feed.subtab.dynamic.NativeFragmentOfFeedDynamic;
import com.qq.reader.module.feed.subtab.monthly.MonthItemFragment;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;

import java.util.HashMap;

public class FeedTabFragmentResolver {
    /**
     * The info must be non-null and getArgs() must return a map, because both are used without
     * checks. Example: id "100003" selects MonthItemFragment with page id and action tag
     * "homepage_girl".
     */
    public  static boolean assignFragment(FeedTabInfo info){
        String id = info.getId();
        Bundle data;
        if("100001".equals(id)){
            data = new Bundle();
            data.putString("KEY_JUMP_PAGENAME","pn_featured_feed");
            data.putString("KEY_JUMP_PAGEDID", "pn_featured_feed");
            // Writing "key_data" replaces whatever Bundle the args map already held under that
            // key.
            info.getArgs().put("key_data",data);
            info.setCls(FeedRecommendFragment.class);
        }else if("100002".equals(id)){
            data = new Bundle();
            data.putString("KEY_JUMP_PAGENAME","pn_homepage");
            data.putString("KEY_JUMP_PAGEDID","homepage_boy");
            data.putString("KEY_ACTIONTAG", "homepage_boy");
            info.getArgs().put("key_data",data);
            info.setCls(MonthItemFragment.class);
        }else if("100003".equals(id)){
            data = new Bundle();
            data.putString("KEY_JUMP_PAGENAME","pn_homepage");
            data.putString("KEY_JUMP_PAGEDID","homepage_girl");
            data.putString("KEY_ACTIONTAG","homepage_girl");
            info.getArgs().put("key_data",data);
            info.setCls(MonthItemFragment.class);
        }else if("100004".equals(id)){
            data = new Bundle();
            data.putString("KEY_JUMP_PAGENAME","pn_homepage");
            data.putString("KEY_JUMP_PAGEDID","homepage_pub");
            data.putString("KEY_ACTIONTAG", "homepage_pub");
            info.getArgs().put("key_data",data);
            info.setCls(MonthItemFragment.class);
        }else{
            // The fixed ids are checked first, so a tab with one of those ids never reaches this
            // page-type logic.
            int pageType = info.getPageType();
            // Page type 3 and the final else set up exactly the same H5 fragment.
            if(pageType == 3){
                String url = info.getUrl();
                HashMap<String, Object> args = info.getArgs();
                Bundle bundleData = new Bundle();
                bundleData.putString("KEY_JUMP_PAGENAME", "pn_feed_active_h5");
                args.put("key_data", bundleData);
                // The URL goes straight into args under AppConfig.bookUrlKey, not into the Bundle.
                args.put(AppConfig.bookUrlKey, url);
                info.setCls(FeedH5Fragment.class);
            }else if(pageType == 7){
                // Tab type 2 uses the tab id as the page id and passes the URL and both ad picture
                // URLs; any other tab type uses the title as the page id.
                if(info.getTabType()==2){
                    //推荐
                    data = new Bundle();
                    String url = info.getUrl();
                    data.putString("KEY_JUMP_PAGENAME","pn_featured_feed_flow");
                    data.putString("KEY_JUMP_PAGEDID",info.getId());
                    data.putString("KEY_JUMP_PAGE_URL",url);
                    data.putString("KEY_JUMP_TAB_ADPICURL", info.getAdPicUrl());
                    data.putString("KEY_JUMP_TAB_ADPICQURL", info.getAdPicQUrl());
                    info.getArgs().put("key_data", data);
                    info.setCls(FeedDynamicRecommendFragment.class);
                }else{
                    //动态
                    String url = info.getUrl();
                    HashMap<String, Object> args = info.getArgs();
                    Bundle bundleData = new Bundle();
                    bundleData.putString("KEY_JUMP_PAGENAME", "pn_featured");
                    bundleData.putString("KEY_JUMP_PAGEDID", info.getTitle());
                    bundleData.putString("KEY_JUMP_PAGE_URL", url);
                    args.put("key_data", bundleData);
                    info.setCls(NativeFragmentOfFeedDynamic.class);
                }
            }else{
                String url = info.getUrl();
                HashMap<String, Object> args = info.getArgs();
                Bundle bundleData = new Bundle();
                bundleData.putString("KEY_JUMP_PAGENAME", "pn_feed_active_h5");
                args.put("key_data", bundleData);
                args.put(AppConfig.bookUrlKey, url);
                info.setCls(FeedH5Fragment.class);
            }

        }
        // Checks the cls field directly and, if it is still null, applies the same H5 setup as the
        // default branch.
        if(info.cls==null){
            String url = info.getUrl();
            HashMap<String, Object> args = info.getArgs();
            Bundle bundleData = new Bundle();
            bundleData.putString("KEY_JUMP_PAGENAME", "pn_feed_active_h5");
            args.put("key_data", bundleData);
            args.put(AppConfig.bookUrlKey, url);
            info.setCls(FeedH5Fragment.class);
        }
        // The result is true on every path, so callers cannot tell from it which branch ran.
        return true;
    }
}
