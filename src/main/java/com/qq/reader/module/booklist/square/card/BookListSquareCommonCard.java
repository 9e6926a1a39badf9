/*
 * Turns one book list JSON object into a BookList, shows it in a SingleBookListInfo view, and
 * reports click and exposure statistics. parseData must run first, because it fills mBookList and
 * mStat_Params, which everything later reads. attachView then binds the view and sets a debounced
 * click that opens the book list. For the my-collection type it also sets a long press that opens
 * a delete dialog; the dialog's task notifies the removal listener. The card's type string decides
 * which statistics events clickStatic and exposureStatic send. attachView ends by sending exposure
 * through exposureStatic and cardExposure.
 */
package com.qq.reader.module.booklist.square.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.square.view.DeleteFavoriteDialog;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.BookSheetSquarePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MyCollectionPage;
import com.qq.reader.module.bookstore.qnative.page.impl.BaseListPage;
import com.qq.reader.module.feed.data.impl.FeedCardRemovedListener;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//通用的bookListCard
public class BookListSquareCommonCard extends BaseCard
{
    /**
     * The four fixed type values are compared with getType(). They pick the click events, and they
     * leave these types out of the square exposure event. Only TYPE_MY_COLLECTION turns on
     * long-press deletion.
     */
    public static final String TYPE_HIS_BOOK_LIST="his_book_list";
    public static final String TYPE_AUTHOR_BOOK_LIST="author_book_list";
    public static final String TYPE_INCLUDE_THIS_BOOK="include_this_book";
    public static final String TYPE_MY_COLLECTION="from_my_collection";
    /**
     * Built by parseData. It is null before parsing, which is why cardExposure and both statistics
     * methods check it.
     */
    private BookList mBookList;
    /**
     * Set through setIRemovedListener. It may stay null, and the removal task checks for that
     * before calling it.
     */
    private FeedCardRemovedListener mListener;
    private int mIndex;
    /**
     * The raw "stat_params" string from the data. It is passed to JumpUtil.openBookList and sent
     * in the "classics" square events.
     */
    private String mStat_Params;
    private String kols;

    /**
     * type is the string that getType() later returns, and it drives every type branch in this
     * card.
     */
    public BookListSquareCommonCard(BaseNativePage bindPage, String type)
    {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.qr_book_list_square_common_card;
    }

    /**
     * Each field is read with an opt call, so a missing key gives 0 or an empty string instead of
     * failing. The method returns true whenever it completes.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {

        mBookList = new BookList();
        // optLong gives 0 when "id" is absent, so the card id becomes "0".
        Long id = jsonObject.optLong("id");
        mBookList.setBookListId(id);
        setCardId("" + id);
        mBookList.setTitle(jsonObject.optString("sheetName"));
        // The intro arrives as HTML and is turned into plain text before it is stored.
        mBookList.setDesc(ReplyTextBuilder.convertHtmlToText(
                jsonObject.optString("sheetIntro")));
        JSONObject creatorObj = jsonObject.optJSONObject("creator");
        if (creatorObj != null) {
            mBookList.setAuthorName(creatorObj.optString("name"));
            mBookList.setAuthorIcon(creatorObj.optString("icon"));
            // haveHonor defaults to 0. SingleBookListInfo shows the honor icon only when it is 1.
            mBookList.setHaveHonor(creatorObj.optInt("haveHonor", 0));
        }

        mBookList.setStoreNum(jsonObject.optString("storeNum"));
        mBookList.setBookListCount(jsonObject.optInt("bookNum", 0));

        JSONArray bidsArray = jsonObject.optJSONArray("bids");
        ArrayList<BookListBook> bids = new ArrayList<BookListBook>();
        // Each "bids" entry becomes a BookListBook holding the book id and the type.
        // SingleBookListInfo uses the type to pick how the cover string is built.
        for (int i = 0; i < bidsArray.length(); i++)
        {
            JSONObject bidObj = bidsArray.optJSONObject(i);
            BookListBook b = new BookListBook();
            b.setBookId(bidObj.optLong("bid"));
            b.setBookType(bidObj.optInt("type"));
            bids.add(b);
        }
        mBookList.setBooks(bids);

        // Honors are stored only when the array is present and non-empty, so getHonors() can stay
        // null. The "origin" value in the statistics depends on this.
        JSONArray honors = jsonObject.optJSONArray("honors");
        if (honors != null && honors.length() > 0)
        {
            List<String> honorsList = new ArrayList<>();
            for (int i = 0; i < honors.length(); i++)
            {
                honorsList.add(ReplyTextBuilder.convertHtmlToText(honors.optJSONObject(i).optString("title")));
            }
            mBookList.setHonors(honorsList);
        }
        mBookList.setRecommendDesc(jsonObject.optString("recommendDesc"));
        JSONObject creator = jsonObject.optJSONObject("creator");
        if (creator != null) {
            kols = creator.optString("kols");
        }
        mStat_Params = jsonObject.optString("stat_params");
        return true;
    }

    @Override
    public void attachView()
    {
        // The cached child view is looked up again on every attach, so the listeners below replace
        // those from earlier bindings.
        SingleBookListInfo singleInfoView = (SingleBookListInfo) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_list_info);
        singleInfoView.setVisibility(View.VISIBLE);
        singleInfoView.setBookListInfo(mBookList);
        singleInfoView.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                // The page opens first and the click is reported after, and both use the same book
                // list id.
                JumpUtil.openBookList(getEvnetListener().getFromActivity(), mBookList.getBookListId(), mStat_Params, null);
                clickStatic();

                statItemClick("jump", "booklist_id", mBookList.getBookListId() + "", -1);
            }
        });
        // Only collection cards can be deleted by long press. Other types get no long-press
        // listener here.
        if (TYPE_MY_COLLECTION.equals(getType()))
        {
            // The delete request is the fixed URL with the book list id as the "bsid" query
            // parameter.
            String url = AppConfig3.BookStoreUrls.DELETE_FAVORITE_BOOKLIST_URL + "?bsid=" + mBookList.getBookListId();
            singleInfoView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {

                    // doRemoveCard() builds a new task on each long press. When that task runs, it
                    // reports this card to mListener.
                    DeleteFavoriteDialog deleteFavoriteDialog = new DeleteFavoriteDialog(getEvnetListener().getFromActivity(), doRemoveCard(), url);
                    deleteFavoriteDialog.show();
                    // Returning true consumes the long press, so no click is delivered on
                    // release.
                    return true;
                }
            });
        }
        View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.localstore_adv_divider);
        // The divider is hidden when the previous card is the banner head card, or when this card
        // is at position 0. Otherwise it is shown, so cards keep a line between them.
        if (BookListSquareHeadCard.class.getSimpleName().equals(getLastCardName()) || getPosition() == 0)
        {
            divider.setVisibility(View.GONE);
        }
        else
        {
            divider.setVisibility(View.VISIBLE);
        }
        exposureStatic();

        cardExposure();
    }

    /**
     * On the square page the item exposure is sent every time. On any other page it is sent only
     * when that page is a BaseListPage that is currently visible to the user.
     */
    @Override
    public void cardExposure() {
        super.cardExposure();
        if (getBindPage() !=null && getBindPage() instanceof BookSheetSquarePage) {
            // 书单广场页直接曝光
            if (mBookList != null) {
                statItemExposure("jump", "booklist_id", mBookList.getBookListId() + "", -1);
            }
        } else {
            // 其他页面只在可见时曝光
            if (isPageVisible() && mBookList != null) {
                statItemExposure("jump", "booklist_id", mBookList.getBookListId() + "", -1);
            }
        }
    }

    /**
     * Returns false when there is no bound page or the page is not a BaseListPage.
     */
    private boolean isPageVisible() {
        return getBindPage() !=null && getBindPage() instanceof BaseListPage && ((BaseListPage)getBindPage()).isVisibleToUser();
    }

    /**
     * The IO task runs its base work first and only then notifies the listener with this card
     * instance.
     */
    private ReaderTask doRemoveCard()
    {
        return new ReaderIOTask()
        {
            @Override
            public void run()
            {
                super.run();
                if (mListener != null)
                    mListener.onCardRemoved(BookListSquareCommonCard.this);
            }
        };

    }

    public void setIRemovedListener(FeedCardRemovedListener mListener)
    {
        this.mListener = mListener;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public void setIndex(int mIndex)
    {
        this.mIndex = mIndex;
    }

    /**
     * 点击统计上报
     */
    private void clickStatic() {
        // Each fixed type sends one event. The collection type casts the bound page to
        // MyCollectionPage, so that type must only be used on that page.
        if (TYPE_MY_COLLECTION.equals(getType())) {
            ((MyCollectionPage) getBindPage()).reportStatType("0");
        } else if (TYPE_HIS_BOOK_LIST.equals(getType())) {
            RDM.stat("event_D287", null, ReaderApplication.getApplicationImp());
        } else if (TYPE_AUTHOR_BOOK_LIST.equals(getType())) {
            RDM.stat("event_D292", null, ReaderApplication.getApplicationImp());
        } else if (TYPE_INCLUDE_THIS_BOOK.equals(getType())) {
            RDM.stat("event_D297", null, ReaderApplication.getApplicationImp());
        } else {
            // Square types are coded "classics" as "0", "most_new" as "1" and "most_hot" as "2".
            // Any other type leaves from empty, so event D252 is skipped.
            String from = "";
            if ("classics".equals(getType())) {
                from = "0";
                Map<String, String> map = new HashMap<>();
                map.put("event_booklistsquare_click", mStat_Params);
                StatisticsManager.getInstance().reportEvent("event_booklistsquare_click", map, 114, false);
            } else if ("most_new".equals(getType())) {
                from = "1";
            } else if ("most_hot".equals(getType())) {
                from = "2";
            }
            // origin is "1" when the list has at least one honor, and "2" otherwise. For example,
            // "most_hot" with two honors sends origin "1", type "2" and the list id.
            String origin = (mBookList != null && mBookList.getHonors() != null
                    && mBookList.getHonors().size() > 0) ? "1" : "2";
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("origin", origin);
            if (!TextUtils.isEmpty(from) && mBookList != null) {
                map.put("type", from);
                map.put("id", mBookList.getBookListId() + "");
                RDM.stat("event_D252", map, ReaderApplication.getApplicationImp());
            }
        }
    }

    /**
     * 曝光统计上报
     */
    private void exposureStatic() {
        // The four fixed types send no exposure here. The remaining types use the same from and
        // origin coding as clickStatic, with event D333.
        if (!TYPE_MY_COLLECTION.equals(getType())
                && !TYPE_HIS_BOOK_LIST.equals(getType())
                && !TYPE_AUTHOR_BOOK_LIST.equals(getType())
                && !TYPE_INCLUDE_THIS_BOOK.equals(getType())) {
            String from = "";
            if ("classics".equals(getType())) {
                from = "0";
                Map<String, String> map = new HashMap<>();
                map.put("event_booklistsquare_exposure", mStat_Params);
                // Only "classics" also sends the raw stat params through StatisticsManager.
                StatisticsManager.getInstance().reportEvent("event_booklistsquare_exposure", map, 114, false);
            } else if ("most_new".equals(this.getType())) {
                from = "1";
            } else if ("most_hot".equals(this.getType())) {
                from = "2";
            }
            String origin = (
                    mBookList != null && mBookList.getHonors() != null
                            && mBookList.getHonors().size() > 0) ? "1" : "2";
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("origin", origin);
            if (!TextUtils.isEmpty(from) && mBookList != null) {
                map.put("type", from);
                map.put("id", mBookList.getBookListId() + "");
                RDM.stat("event_D333", map, ReaderApplication.getApplicationImp());
            }
        }
    }

    /**
     * After the base parsing, the card's stat info is replaced with a ClassStatInfo built from an
     * empty string.
     */
    @Override
    protected void analysisStatData(JSONObject data) {
        super.analysisStatData(data);
        mCardStatInfo = new ClassStatInfo("");
    }


}
