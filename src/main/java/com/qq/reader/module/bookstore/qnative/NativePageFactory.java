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

    /**
     * The page names that the app's jumps and pages use, each with its page class.
     */
    private NativePageFactory() {
        String p = "com.qq.reader.module.";
        // NativeBookStoreStackFragment, for each rank tab
        pages.put("pn_stack_rank_detail", p + "bookstore.qnative.page.impl.RankPage");
        // NativePageFragmentForLeftTab, for the page of the rank chosen on its left
        // JumpUtil.goToCategory: a category's books, filtered in NativeBookStoreADVBookStackActivity
        pages.put("pn_thirdpage_classify", p + "bookstore.qnative.page.impl.BookAdvListPage");
        pages.put("medalhall", p + "bookstore.qnative.page.impl.MedalListPage");
        pages.put("pn_stack_tab", p + "bookstore.qnative.page.impl.StackTabPage");
        // the "booklist" qurl of BookListHandler: the books a coupon can be used on
        pages.put("page_name_appointed_book_list", p + "bookstore.qnative.page.impl.BookListPage");
        // the page name MonthAreaSecondTopicCard reports for its topic list
        pages.put("page_name_month_area_second_topic", p + "bookstore.qnative.page.impl.TopicListPage");
        // ParagraphCommentPopupWindow
        pages.put("page_name_section_comment", p + "readpage.business.paragraphcomment.page.ParagraphCommentPage");
        // NewBookCommentSquareActivity's feed tab
        pages.put("bookCommentSquare", p + "sns.bookcomment.feed.CommentSquareFeedPage");
        // CommentSquareActivityRankActivity
        pages.put("bookCommentSquareActRank", p + "sns.bookcomment.actrank.page.BookCommentActRankPage");
        // NativeMyBookListActivity
        pages.put("MyBookListPage", p + "booklist.mybooklist.page.BookListPage");
        // RewardRecordPage, by the action tag of its reward log
        pages.put("rewardRecord", p + "sns.invitefriends.RewardRecordPage");
        // the page names the pages give their own statistics
        // JumpUtil.goToColumn: a column of the chosen books (its columnData names it)
        pages.put("pn_secondpage_column", p + "bookstore.secondpage.page.SecondColumnPage");
        // a column's whole list of books (JumpUtil.goToColumn's other columns, the feed cards' "more";
        // ListCard4Book reports this name)
        pages.put("pn_thirdpage", p + "bookstore.qnative.page.impl.BookListPage");
        pages.put("pn_secondpage_booklist", p + "bookstore.qnative.page.impl.BookSheetSquarePage");
        // the store's second pages of must-read books, a hot author, the penguin picks and the books
        // recommended for a shelf's books ("bids") (the start command's way in: nothing in the tree opens them)
        pages.put("pn_secondpage_mustread", p + "bookstore.secondpage.page.MustReadPage");
        pages.put("pn_secondpage_hotauthor", p + "bookstore.secondpage.page.HotAuthorPage");
        pages.put("pn_secondpage_penguin", p + "bookstore.secondpage.page.PenguinSelectPage");
        pages.put("pn_secondpage_recbooks", p + "bookstore.secondpage.page.RecBooksPage");
        // the store's topics, whose whole list a column's topic block leads to
        pages.put("pn_secondpage_topic", p + "bookstore.secondpage.page.TopicPage");
        pages.put("pn_mine", p + "bookstore.qnative.page.impl.UserCenterPage");
        pages.put("pn_booklist_detail", p + "booklist.detail.page.BookListDetailPage");
        pages.put("pn_booklist", p + "booklist.square.page.BookListSquarePage");
        pages.put("pn_label", p + "feed.subtab.recommend.page.TagGatherPage");
        // the pages that JumpUtil opens by these names
        pages.put("topicdetail", p + "topiccomment.page.TopicDetailPage");
        pages.put("topicintrolist", p + "topiccomment.page.TopicIntroListPage");
        pages.put("fanstask", p + "sns.fansclub.page.FansTaskPage");
        pages.put("fansgiftdetail", p + "sns.fansclub.page.FansGiftDetailPage");
        pages.put("fansgiftlist", p + "sns.fansclub.page.FansGiftListPage");
        // FansRankActivity's tabs
        pages.put("page_fans_rank", p + "sns.fansclub.page.FansRankPage");
        pages.put("fansrecord", p + "sns.fansclub.page.FansRecordPage");
        pages.put("fanslist", p + "sns.fansclub.page.FansTabPage");
        pages.put("hotchaptercomment", p + "sns.reply.page.HotChapterCommentPage");
        // a chapter's comments by floor (the start command's way in: nothing in the tree opens it)
        pages.put("chaptercomment", p + "sns.reply.page.ChapterCommentPage");
        // the replies of a book PK (JumpUtil.goToReplyList)
        pages.put("pkcomment", p + "sns.reply.page.PKCommentPage");
        pages.put("famousauthorsay", p + "sns.question.linkbook.FamousAuthorSayPage");
        pages.put("kapaimain", p + "kapai.page.KapaiMainPage");
        pages.put("kapaiseries", p + "kapai.page.KapaiSeriesPage");
        pages.put("kapaidetail", p + "kapai.page.KapaiDetailPage");
        // this book's cards (the start command's way in: nothing in the tree opens it)
        pages.put("thisbookkapai", p + "kapai.page.ThisBookKapaiPage");
        // JumpUtil.goBookDetail and the store's book rows (SingleBookCardItem): a book's detail
        pages.put("pn_bookdetailpage", p + "bookstore.qnative.page.impl.StoreListPage");
        pages.put("surrounding", p + "bookstore.qnative.page.impl.SurroundingPage");
        pages.put("hisbooklist", p + "booklist.a.HisBookListPage");
        // the lists an author made (_id: the author; the start command's way in: nothing in the tree opens it)
        pages.put("authorbooklist", p + "booklist.a.AuthorBookListPage");
        pages.put("booklisttopic", p + "booklist.detail.page.BookListTopicPage");
        pages.put("mycollection", p + "bookstore.qnative.page.impl.MyCollectionPage");
        // the tabs of the fans club and the official club (JumpUtil.createBookCommentIntent, goOfficialClub)
        pages.put("fansfeed", p + "sns.fansclub.page.FansFeedPage");
        pages.put("fanshot", p + "sns.fansclub.page.FansHotPage");
        pages.put("officialclubfeed", p + "sns.officialclub.page.OfficialClubCommentPage");
        pages.put("officialclubhot", p + "sns.officialclub.page.OfficialClubHotCommentPage");
        // the question lists, the topic picker and the books an author links to a question
        pages.put("famousauthorsaylist", p + "sns.question.linkbook.FamousAuthorSayListPage");
        pages.put("questionlinkbook", p + "sns.question.linkbook.QuestionLinkBookPage");
        pages.put("topicselect", p + "topiccomment.page.TopicSelectPage");
        // QaAndListenActivity's tabs: the questions a user asked or heard
        pages.put("user_qa_page", p + "sns.question.linkbook.UserQAPage");
        // a club comment with its replies (JumpUtil.openCommentDetail; the club and find page cards name it)
        pages.put("bookclubreply", p + "bookstore.qnative.page.impl.WorldNewsCommentPage");
        // the comic pages that JumpUtil opens
        pages.put("comicreadend", p + "comic.page.ComicReadEndPage");
        pages.put("comiccoupon", p + "comic.page.ComicCouponPage");
        // the comic tab of the feed, and the comic column and topic lists its columns link to
        pages.put("pn_featured_comic", p + "comic.page.ComicFeedPage");
        pages.put("comiccolumn", p + "comic.page.ComicColumnPage2");
        pages.put("comictopic", p + "comic.page.ComicTopicPage");
        // the result tabs of the search screen, and the direct page of a role that a suggestion names
        pages.put("search", p + "bookstore.qnative.page.impl.SearchResultPage");
        pages.put("searchroledirect", p + "bookstore.search.page.SearchRoleDirectPage");
        // the feed tab's channels, as FeedTabFragmentResolver names them, and the boy/girl/publish pages
        pages.put("pn_featured_feed", p + "feed.subtab.recommend.page.RecommendPage");
        pages.put("pn_homepage", p + "bookstore.qnative.page.impl.MonthPage");
        pages.put("pn_featured_feed_flow", p + "feed.subtab.dynamic.DynamicRecommendPage");
        pages.put("pn_featured", p + "feed.subtab.dynamic.DynamicFeedTab");
        pages.put("pn_feed_boy", p + "feed.subtab.bgp.MaleFeedTab");
        pages.put("pn_feed_girl", p + "feed.subtab.bgp.FemaleFeedTab");
        pages.put("pn_feed_publish", p + "feed.subtab.bgp.PublishFeedTab");
        // the audio tab of the feed (AudioPageListener, shown in FeedTabAudioFragment), by the page name its cards report
        pages.put("pn_featured_audio", p + "audio.page.AudioPageListener");
        // the audio zone's "more" lists, of an audio category (KEY_ACTIONID) and of a list (the start command's way
        // in: nothing in the tree names them; an audio card's "more" opens the qurl its answer gives)
        pages.put("audiozonemore", p + "audio.page.AudioZoneMorePage");
        pages.put("audiozonemorebook", p + "audio.page.AudioZoneMoreBookPage");
        // the listen topic page's ads, the ad keys in URL_BUILD_PERE_ADVS (the start command's way in: nothing in the tree
        // opens it)
        pages.put("listentopicads", p + "bookstore.qnative.page.impl.ListenTopicAdsPage");
        // JumpUtil.openVoucherPage: the reader's vouchers
        pages.put("coupondetail", p + "bookstore.qnative.page.impl.CouponDetailPage");
        // JumpUtil.jumpToFocus: whom a user follows and who follows the user (UserFollowListActivity)
        pages.put("page_follow_list", p + "usercenter.page.FollowListPage");
        // the benefit tab (MainActivity), and JumpUtil.openBenefitGridPage, openBenefitAdvList: a benefit card's whole list
        pages.put("pn_welfare", p + "benefit.page.BenefitTabPage");
        pages.put("benefitfreevipgrid", p + "benefit.page.BenefitFreeVipGridPage");
        pages.put("benefitroyalplaygrid", p + "benefit.page.BenefitRoyalPlayGridPage");
        // the VIP card faces (VipCardFacePage in NativeCommonFragmentOfVipCardFace; the start command's way in:
        // nothing in the tree opens it)
        pages.put("vipcardface", p + "usercenter.page.VipCardFacePage");
        // the find page's discovery stream (FindPageFragment)
        pages.put("Find_HomePage", p + "findpage.page.FindPageNativePage");
        // the discount books and the books free for a while, whose list the opener hands over (key_data)
        // (the start command's way in: nothing in the tree opens them)
        pages.put("discountbooklist", p + "bookstore.qnative.page.impl.DiscountBookListPage");
        pages.put("realtimediscount", p + "bookstore.qnative.page.impl.RealtimeDiscountPage");
        // the community's chosen posts (the start command's way in: nothing in the tree opens it)
        pages.put("communitychosen", p + "bookstore.qnative.page.impl.CommunityChosenListPage");
        // JumpUtil.openWorldNewsPage: the world message list (NativeFragmentOfWorldNews)
        pages.put("worldnews", p + "worldnews.twoLevelpage.WorldNewsPage");
        // the message centre (MessageActivity, from the user centre's message row)
        pages.put("message", p + "qmessage.MessagePage");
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
