package com.qq.reader.module.bookstore.qnative;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Makes the page that a jump's arguments name: the page name (KEY_JUMP_PAGENAME, or the name of
 * KEY_ACTION) picks the page class, which is built from the arguments.
 */
public class NativePageFactory {

    private static NativePageFactory sInstance;

    private final HashMap<String, String> pages = new HashMap<String, String>();

    private NativePageFactory() {
        String impl = "com.qq.reader.module.bookstore.qnative.page.impl.";
        String second = "com.qq.reader.module.bookstore.secondpage.page.";
        pages.put("rank", impl + "RankPage");
        pages.put("pn_stack_rank_detail", impl + "RankPage");
        pages.put("month", impl + "MonthPage");
        pages.put("myCollection", impl + "MyCollectionPage");
        pages.put("surrounding", impl + "SurroundingPage");
        pages.put("topiclist", impl + "TopicListPage");
        pages.put("discountbooklist", impl + "DiscountBookListPage");
        pages.put("realtimediscount", impl + "RealtimeDiscountPage");
        pages.put("listentopicads", impl + "ListenTopicAdsPage");
        pages.put("booksheetsquare", impl + "BookSheetSquarePage");
        pages.put("communitychosen", impl + "CommunityChosenListPage");
        pages.put("coupondetail", impl + "CouponDetailPage");
        pages.put("obtainwelfare", impl + "ObtainWelfarePage");
        pages.put("worldnewscomment", impl + "WorldNewsCommentPage");
        pages.put("usercenter", impl + "UserCenterPage");
        pages.put("mustread", second + "MustReadPage");
        pages.put("hotauthor", second + "HotAuthorPage");
        pages.put("penguinselect", second + "PenguinSelectPage");
        pages.put("recbooks", second + "RecBooksPage");
        pages.put("column", second + "SecondColumnPage");
        pages.put("topic", second + "TopicPage");
        pages.put("pn_booklist_detail", "com.qq.reader.module.booklist.detail.page.BookListDetailPage");
    }

    public static synchronized NativePageFactory getInstance() {
        if (sInstance == null) {
            sInstance = new NativePageFactory();
        }
        return sInstance;
    }

    /**
     * Returns null when the arguments name no known page or the page can't be built from them.
     */
    public BaseNativePage createPage(Bundle bundle, EventListener listener) {
        if (bundle == null) {
            return null;
        }
        String name = bundle.getString("KEY_JUMP_PAGENAME");
        if (TextUtils.isEmpty(name)) {
            name = NativeUrlBuilder.getPageNameByAction(bundle.getString("KEY_ACTION"));
        }
        String className = name == null ? null : pages.get(name);
        if (className == null) {
            return null;
        }
        try {
            Constructor<?> c = Class.forName(className).getConstructor(Bundle.class);
            BaseNativePage page = (BaseNativePage) c.newInstance(bundle);
            page.setListener(listener);
            return page;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
