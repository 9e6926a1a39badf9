/*
 * Renders one entry of a book list detail page as a card, covering a text book, an audio item or a
 * comic, with its cover, tags, rating, collapsible intro and an add-to-shelf button. parseData
 * turns the server JSON into a BookListBook and appends it to the list held by the hosting
 * BookListDetailPage. attachView then binds that object to cached views, installs the click
 * handlers and sends an exposure report. Clicking the card opens a detail screen chosen by book
 * type. The shelf button goes through login first and refreshes its own label from the local mark
 * database. setStat_Params has to run before parseData, or the item id is never written into the
 * report parameters.
 */
package com.qq.reader.module.booklist.detail.card;

import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.widget.ReaderRatingBar;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicDetail;
import com.qq.reader.module.comic.utils.ComicBookshelfHelper;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.RoundTagView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Card for one book row in a book list detail page; all per-item state lives in bookListBook,
 * which parseData fills and the attach methods read.
 */
public class ItemBookCard extends BaseCard {

    /**
     * Created fresh by each parseData call and also appended to the page's bookList, so the card
     * and the page share the same instance.
     */
    private BookListBook bookListBook;

    /**
     * Cast from the event listener's activity in attachView; addBookShelf relies on it, so it
     * stays null until the card has been attached.
     */
    private BookListDetailActivity bookListDetailActivity;

    /**
     * View references filled by attachBookDetail; attachListener and the shelf methods use them,
     * so they must be looked up first.
     */
    TextView tv_title_itembook, tv_author_itembook, tv_desc_itembook,
            tv_time_itembook, tv_tag1_itembook, tv_tag2_itembook,
            tv_tag3_itembook, tv_add_itembook;

    LinearLayout ll_rating_container;

    ImageView iv_triangle_itembook;

    ImageView iv_quote_itembook;
    RelativeLayout rl_desc_item_book;

    /**
     * Built lazily on the first add-to-shelf action and reused for later ones.
     */
    private JSAddToBookShelf jsAddToBookShelf;

    /**
     * True while the intro is collapsed to six lines; both toggle listeners flip it, and
     * updateTextViewLines resets it after each layout.
     */
    private boolean isEllipsed = true;

    /**
     * JSON string sent with the click and exposure reports; parseData adds an "itemid" key to it.
     */
    private String mStat_Params;

    private BookListDetailPage page;
    private BookList bookList;

    /**
     * The page is cast to BookListDetailPage, so this card only works inside that page type;
     * bookList is captured here so parseData can append to the page's shared list.
     */
    public ItemBookCard(BaseNativePage nativePage, String nativeName) {
        super(nativePage, nativeName);
        page = (BookListDetailPage) nativePage;
        bookList = page.bookList;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_booklist_item_book;
    }

    @Override
    public boolean parseData(JSONObject object) {
        // A null object yields false and leaves both the book and the page list untouched.
        if (object == null) {
            return false;
        }
        bookListBook = new BookListBook();

        long id = object.optLong("id");
        setCategoryType(object.optInt("categoryId"));
        String cover = object.optString("cover");
        int bookType = object.optInt("bookType");
        String title = object.optString("title");
        String author = object.optString("author");
        String intro = object.optString("intro");
        String time = object.optString("timeIntro");
        // A missing score defaults to 0, which later hides the rating bar because it is below 1.0.
        double score = object.optDouble("bookScore", 0);
        // Only type 1 reads "form"; form 0 gets category, word count and finished state, other
        // forms get both category names, and other types only get the V3 category.
        if (bookType == 1) {
            int bookForm = object.optInt("form");
            bookListBook.setForm(bookForm);
            if (bookForm == 0) {
                String category = object.optString("categoryName");
                JSONObject totalWordsIntro = object.optJSONObject("totalWordsIntro");
                // The count and unit strings are joined as they come, e.g. count "35" with unit
                // "万" gives "35万", shown later as "·35万字"; a missing object yields an empty
                // string, which hides that tag.
                String words = totalWordsIntro == null ? "" : totalWordsIntro.optString("count") + totalWordsIntro.optString("unit");
                String trend = object.optString("hotValue");
                int bookStatus = object.optInt("finished");
                bookListBook.setCategoryName(category);
                bookListBook.setTotalWords(words);
                bookListBook.setHotValue(trend);
                bookListBook.setFinished(bookStatus);
            } else {
                String category = object.optString("categoryName");
                String categoryV3 = object.optString("categoryNameV3");
                String trend = object.optString("hotValue");

                bookListBook.setCategoryName(category);
                bookListBook.setCategoryNameV3(categoryV3);
                bookListBook.setHotValue(trend);
            }
        } else {
            String categoryV3 = object.optString("categoryNameV3");
            String trend = object.optString("hotValue");

            bookListBook.setCategoryNameV3(categoryV3);
            bookListBook.setHotValue(trend);
        }

        // The book is added to the page list before its remaining fields are set; because the list
        // holds the same reference, those later setters are still visible through it. Each call
        // appends, so parsing twice adds the book twice.
        bookList.getBooks().add(bookListBook);
        bookListBook.setId(id);
        bookListBook.setScore((float) score);
        bookListBook.setBookType(bookType);

        // For types 1 to 3 the JSON "cover" is replaced by a URL built from the id; any other type
        // keeps the cover string from the JSON.
        switch (bookListBook.getBookType()) {
            case 1:
                cover = DisplayUtils.getBookCoverUrl(id);
                break;
            case 2:
                cover = DisplayUtils.getAudioCoverUrl(id, false, 150);
                break;
            case 3:
                cover = DisplayUtils.getComicCoverUrl(id);
                break;
            default:
                break;
        }

        bookListBook.setCover(cover);
        bookListBook.setTitle(title);
        bookListBook.setAuthor(author);
        bookListBook.setIntro(intro);
        bookListBook.setTimeIntro(time);

        //把书的 id 写入上报参数
        try {
            // The item id is injected only if stat params were set before parsing; on a JSON error
            // the exception is logged and the params stay as they were.
            if (!TextUtils.isEmpty(mStat_Params)) {
                JSONObject json = new JSONObject(mStat_Params);
                json.put("itemid", bookListBook.getId());
                mStat_Params = json.toString();
            }
        } catch (Exception e) {
            Logger.e("ItemBookCard", e.getMessage());
        }

        return true;
    }

    @Override
    public void attachView() {
        // attachCover runs first because it sets the qurl, and attachBookDetail must run before
        // attachListener, which dereferences the views attachBookDetail looks up.
        bookListDetailActivity = (BookListDetailActivity) getEvnetListener()
                .getFromActivity();
        attachCover();
        attachBookDetail();
        attachListener();

        View divider = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.divider);
        // The divider is hidden when the previous card is a BookSizerCard or an AuthorInfoCard,
        // and shown in every other case.
        divider.setVisibility((getLastCardName().equals(BookSizerCard.class
                .getSimpleName()) || getLastCardName().equals(AuthorInfoCard.class.getSimpleName())) ? View.GONE : View.VISIBLE);
        // Exposure is reported on every attachView call, so binding the card again reports it
        // again.
        exposureStatic();
    }

    /**
     * 点击上报
     */
    private void clickStatic() {
        // Sent only from the type 1 branch of the card click; comic and audio clicks skip this
        // report.
        Map<String, String> map = new HashMap<String, String>();
        map.put("event_booklistdetailbook_click", mStat_Params);
        StatisticsManager.getInstance().report("event_booklistdetailbook_click", map, 114, false);
    }

    /**
     * 曝光上报
     */
    private void exposureStatic() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("event_booklistdetailbook_exposure", mStat_Params);
        StatisticsManager.getInstance().report("event_booklistdetailbook_exposure", map, 114, false);
        // Also feeds the base card's item exposure with the book id under the "bid" key.
        statItemExposure("jump", "bid", "" + Long.toString(bookListBook.getId()), -1);
    }

    private void attachCover() {
        QRImageView cover = (QRImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.iv_book_cover);
        TextView tag = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.tv_book_tag);
        RoundTagView tag_media = (RoundTagView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.iv_sound_itembook);
        setImage(cover, bookListBook.getCover(), null);
        String URL_BOOK_DETAIL = "uniteqqgreader://nativepage/book/detail?bid=";
        String URL_COMIC_DETAIL = "uniteqqgreader://nativepage/comic/detail?cid=";
        String URL_COMIC_LISTEN = "uniteqqgreader://nativepage/client/listenpage?mediaId=";
        // Type 1 uses the text tag, shown for form 0 only when finished equals 1; types 2 and 3
        // hide it and show the round media tag with a listen or comic icon. Each branch also
        // stores a type-specific jump URL ending in the id.
        switch (bookListBook.getBookType()) {
            case 1:
                tag_media.setVisibility(View.GONE);

                if (bookListBook.getForm() == 0) {
                    if (bookListBook.getFinished() == 1) {
                        tag.setVisibility(View.VISIBLE);
                        DisplayUtils.TagDrawer.apply(tag, 13);
                    } else {
                        tag.setVisibility(View.GONE);
                    }
                }
                bookListBook.setQurl(URL_BOOK_DETAIL + bookListBook.getId());
                break;
            case 2:
                tag.setVisibility(View.GONE);

                tag_media.setVisibility(View.VISIBLE);
                tag_media.setImageResId(R.drawable.ic_commn_ting_tag);
                bookListBook.setQurl(URL_COMIC_LISTEN + bookListBook.getId());
                break;
            case 3:
                tag.setVisibility(View.GONE);

                tag_media.setVisibility(View.VISIBLE);
                tag_media.setImageResId(R.drawable.ic_common_comic_tag);
                bookListBook.setQurl(URL_COMIC_DETAIL + bookListBook.getId());
                break;
            default:
                break;
        }
    }

    private void attachBookDetail() {
        tv_title_itembook = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_title_itembook);
        tv_author_itembook = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_author_itembook);
        tv_desc_itembook = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_desc_itembook);
        iv_triangle_itembook = (ImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.iv_triangle_itembook);
        tv_time_itembook = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_time_itembook);
        iv_quote_itembook = (ImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.iv_quote_itembook);
        tv_tag1_itembook = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_tag1_itembook);
        tv_tag2_itembook = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_tag2_itembook);
        tv_tag3_itembook = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_tag3_itembook);
        tv_add_itembook = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_add_itembook);
        rl_desc_item_book = (RelativeLayout) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.rl_desc_item_book);
        ll_rating_container = (LinearLayout) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.rating_container);

        // Scores below 1.0, including the default 0, hide the whole rating container; otherwise
        // the bar gets the score and the text array from resources.
        if (bookListBook.getScore() < 1.0f) {
            ll_rating_container.setVisibility(View.GONE);
        } else {
            ll_rating_container.setVisibility(View.VISIBLE);
            ReaderRatingBar ratingBar = (ReaderRatingBar) ViewHolderUtils.findCachedView(
                    getCardRootView(), R.id.booklist_ratingbar);
            String[] rateText = ReaderApplication.getApplicationImp().getResources().getStringArray(R.array.rating_score_intro);
            ratingBar.setRatingText((TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                    R.id.booklist_ratingbar_text), rateText);
            ratingBar.setRating(bookListBook.getScore());
        }
        tv_title_itembook.setText(bookListBook.getTitle());
        tv_author_itembook.setText(bookListBook.getAuthor());
        // An empty intro hides the description block and gives the card 14dp of bottom padding; a
        // non-empty intro gets 12dp, is trimmed and parsed for emotions, and then has its line
        // count checked.
        if (TextUtils.isEmpty(bookListBook.getIntro())) {
            rl_desc_item_book.setVisibility(View.GONE);
            getCardRootView().setPadding(0, 0, 0, DensityUtil.dip2px(getEvnetListener()
                    .getFromActivity(), 14f));
        } else {
            rl_desc_item_book.setVisibility(View.VISIBLE);
            iv_quote_itembook.setVisibility(View.VISIBLE);
            tv_desc_itembook.setText(EmotionParser.parse(getEvnetListener()
                    .getFromActivity(), bookListBook.getIntro().trim(), tv_desc_itembook.getTextSize()));
            updateTextViewLines(tv_desc_itembook);
            getCardRootView().setPadding(0, 0, 0, DensityUtil.dip2px(getEvnetListener()
                    .getFromActivity(), 12f));
        }
        tv_time_itembook.setText(bookListBook.getTimeIntro());
        // Type 1 form 0 shows the category plus "·<words>字", other type 1 forms show the category
        // plus "·<V3 category>", and other types show only the V3 category in the first tag. Empty
        // values hide their tag.
        if (bookListBook.getBookType() == 1) {
            tv_tag2_itembook.setVisibility(View.VISIBLE);
            if (bookListBook.getForm() == 0) {
                if (!TextUtils.isEmpty(bookListBook.getCategoryName())) {
                    tv_tag1_itembook.setVisibility(View.VISIBLE);
                    tv_tag1_itembook.setText(bookListBook.getCategoryName());
                } else {
                    tv_tag1_itembook.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bookListBook.getTotalWords())) {
                    tv_tag2_itembook.setVisibility(View.VISIBLE);
                    tv_tag2_itembook.setText("·" + bookListBook.getTotalWords() + "字");
                } else {
                    tv_tag2_itembook.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(bookListBook.getCategoryName())) {
                    tv_tag1_itembook.setVisibility(View.VISIBLE);
                    tv_tag1_itembook.setText(bookListBook.getCategoryName());
                } else {
                    tv_tag1_itembook.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bookListBook.getCategoryNameV3())) {
                    tv_tag2_itembook.setVisibility(View.VISIBLE);
                    tv_tag2_itembook.setText("·" + bookListBook.getCategoryNameV3());
                } else {
                    tv_tag2_itembook.setVisibility(View.GONE);
                }
            }

        } else {
            tv_tag2_itembook.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bookListBook.getCategoryNameV3())) {
                tv_tag1_itembook.setVisibility(View.VISIBLE);
                tv_tag1_itembook.setText(bookListBook.getCategoryNameV3());
            } else {
                tv_tag1_itembook.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(bookListBook.getHotValue())) {
            // Values below 100 hide the tag, values up to 9999 are shown as they are, e.g. 850
            // gives "·850读过", and larger values use integer division, e.g. 25000 / 10000 = 2 gives
            // "·2万读过"; type 2 uses "播放" in place of "读过".
            int amount_trend = Integer.parseInt(bookListBook.getHotValue());
            if (amount_trend < 100) {
                tv_tag3_itembook.setVisibility(View.GONE);
            } else {
                tv_tag3_itembook.setVisibility(View.VISIBLE);
                if (amount_trend >= 100 && amount_trend < 10000) {
                    if (bookListBook.getBookType() == 2) {
                        tv_tag3_itembook.setText("·" + amount_trend + "播放");
                    } else {
                        tv_tag3_itembook.setText("·" + amount_trend + "读过");
                    }
                } else if (amount_trend >= 10000) {
                    if (bookListBook.getBookType() == 2) {
                        tv_tag3_itembook.setText("·" + amount_trend / 10000 + "万播放");
                    } else {
                        tv_tag3_itembook.setText("·" + amount_trend / 10000 + "万读过");
                    }
                }
            }

        } else {
            tv_tag3_itembook.setVisibility(View.GONE);
        }

        // The shelf button state is derived from the local mark database every time the card is
        // bound.
        updateOnBookShelfTextView(bookListBook.getId());
    }

    private void attachListener() {
        // The arrow and the description text run the same toggle: expanded removes the line limit
        // and shows the close arrow, collapsed restores six lines, matching the threshold in
        // updateTextViewLines.
        iv_triangle_itembook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEllipsed) {
                    isEllipsed = false;
                    tv_desc_itembook.setMaxLines(Integer.MAX_VALUE);
                    iv_triangle_itembook
                            .setImageResource(R.drawable.btn_close_arrow_gray);
                } else {
                    isEllipsed = true;
                    tv_desc_itembook.setMaxLines(6);
                    iv_triangle_itembook
                            .setImageResource(R.drawable.btn_open_arrow_gray);
                }
                StatProxy.onClick(v);
            }
        });
        tv_desc_itembook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEllipsed) {
                    isEllipsed = false;
                    tv_desc_itembook.setMaxLines(Integer.MAX_VALUE);
                    iv_triangle_itembook
                            .setImageResource(R.drawable.btn_close_arrow_gray);
                } else {
                    isEllipsed = true;
                    tv_desc_itembook.setMaxLines(6);
                    iv_triangle_itembook
                            .setImageResource(R.drawable.btn_open_arrow_gray);
                }
                StatProxy.onClick(v);
            }
        });

        // The card click opens a detail screen by type and reports resType 0, 1 or 2 under
        // event_D268; a type outside 1 to 3 opens nothing but still reports 0.
        getCardRootView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int resType = 0;
                switch (bookListBook.getBookType()) {
                    case 1:
                        resType = 0;
                        clickStatic();
                        JumpUtil.goBookDetail(getEvnetListener().getFromActivity(),
                                String.valueOf(bookListBook.getId()), (String) null, (Bundle) null,
                                (JumpActivityParameter) null);
                        break;
                    case 3:
                        resType = 1;
                        JumpUtil.goComicDetail(getEvnetListener().getFromActivity(),
                                String.valueOf(bookListBook.getId()), null, null);
                        break;
                    case 2:
                        resType = 2;
                        // A failure to run the audio detail URL is printed and swallowed, so the
                        // stats below are still sent.
                        String mUrl = "uniteqqgreader://nativepage/book/audiodetail?mediaId=" + String.valueOf(bookListBook.getId());
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), mUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", String.valueOf(resType));
                RDM.stat("event_D268", map, getEvnetListener()
                        .getFromActivity());

                statItemClick("jump", "bid", "" + Long.toString(bookListBook.getId()), -1);

                StatProxy.onClick(v);
            }
        });

        // Once the book is on the shelf, updateOnBookShelfTextView makes this button
        // non-clickable, which stops repeated adds.
        tv_add_itembook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkLoginAndOperation();
                StatProxy.onClick(v);
            }
        });
    }

    private void updateTextViewLines(final TextView textView) {
        // Posting defers the check until after the view is laid out; if the layout is still null
        // when the runnable runs, the toggle state and arrow stay unchanged.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // Collapsing applies when there are more than 6 lines, or exactly 6 with
                        // an ellipsis on the sixth line (index 5). For example, 8 lines show the
                        // arrow with isEllipsed true, and 4 lines hide it.
                        if (lines > 6 || (lines == 6 && layout.getEllipsisCount(5) > 0)) {
                            isEllipsed = true;
                            iv_triangle_itembook.setVisibility(View.VISIBLE);
                        } else {
                            isEllipsed = false;
                            iv_triangle_itembook.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void checkLoginAndOperation() {
        // Nothing happens unless the hosting activity is a BookListDetailActivity, because login
        // is routed through that activity.
        if (getEvnetListener().getFromActivity() instanceof BookListDetailActivity) {
            BookListDetailActivity activity = (BookListDetailActivity) getEvnetListener().getFromActivity();
            if (!LoginManager.isLoggedIn()) {
                // The book is added after login only when the result code is 1; any other code
                // leaves the shelf unchanged.
                activity.setLoginNextTask(new LoginCallback2() {
                    @Override
                    public void onLoginResult(int from) {
                        switch (from) {
                            case 1:
                                addBookShelf();
                        }
                    }
                });
                activity.startLogin();
            } else {
                addBookShelf();
            }
        }
    }

    private void addBookShelf() {
        if (jsAddToBookShelf == null) {
            jsAddToBookShelf = new JSAddToBookShelf(bookListDetailActivity);
        }
        // Types 1 and 2 add through asynchronous callbacks that report and refresh on success or
        // show a toast on failure. Type 3 builds a ComicDetail with discount 0, adds it directly,
        // and then reports and refreshes at once.
        switch (bookListBook.getBookType()) {
            case 1:
                jsAddToBookShelf.addByIdWithCallBack(
                        String.valueOf(bookListBook.getId()), "1", new JSAddToBookShelf.AddShelfCallback() {
                            @Override
                            public void onSuccess() {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("bid", Long.toString(bookListBook.getId()));
                                RDM.stat("event_D267", map, getEvnetListener()
                                        .getFromActivity());

                                updateOnBookShelfTextView(bookListBook.getId());
                            }

                            @Override
                            public void onFailed() {
                                // Failure only shows a toast; the button keeps its "加入书架" state,
                                // so the user can retry.
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(), R.string.author_edit_fenda_server_error,
                                        0).show();
                            }
                        });
                break;
            case 3:
                ComicDetail comicDetail = new ComicDetail();
                comicDetail.setCid(String.valueOf(bookListBook.getId()));
                comicDetail.setCoverUrl(bookListBook.getCover());
                comicDetail.setAuthor(bookListBook.getAuthor());
                comicDetail.setCatName(bookListBook.getCategoryNameV3());
                comicDetail.setTitle(bookListBook.getTitle());

                ComicDetail.DiscountInfo discountInfo = new ComicDetail.DiscountInfo();
                discountInfo.setDiscount(0);
                comicDetail.setDisInfo(discountInfo);
                ComicBookshelfHelper.addComicToBookshelf(bookListDetailActivity, comicDetail);
                Map<String, String> map = new HashMap<>();
                map.put("bid", Long.toString(bookListBook.getId()));
                RDM.stat("event_D267", map, getEvnetListener()
                        .getFromActivity());

                updateOnBookShelfTextView(bookListBook.getId());
                break;
            case 2:
                jsAddToBookShelf.addAudioBookByIdWithCallBack(
                        String.valueOf(bookListBook.getId()), new JSAddToBookShelf.AddShelfCallback() {
                            @Override
                            public void onSuccess() {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("bid", Long.toString(bookListBook.getId()));
                                RDM.stat("event_D267", map, getEvnetListener()
                                        .getFromActivity());

                                updateOnBookShelfTextView(bookListBook.getId());
                            }

                            @Override
                            public void onFailed() {
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(), R.string.author_edit_fenda_server_error,
                                        0).show();
                            }
                        });
                break;
        }

        // This report is sent on every call, whatever the type, and before the asynchronous
        // callbacks finish.
        statItemExposure("加书架", "bid", String.valueOf(bookListBook.getId()), -1);
    }

    private void updateOnBookShelfTextView(long bookId) {
        // An id of 0 always counts as not on the shelf; otherwise the book is on the shelf when a
        // mark exists for its id as a string.
        boolean isInShelf = bookId != 0 && MarkDbHandler.getInstance().getMark(String.valueOf(bookId)) != null;
        if (!isInShelf) {
            tv_add_itembook.setText("加入书架");
            tv_add_itembook.setBackgroundResource(R.drawable.bg_add_bookshelf);
            // Clickability follows shelf state: the button is enabled only while the book is not
            // yet on the shelf.
            tv_add_itembook.setClickable(true);
        } else {
            tv_add_itembook.setText("已在书架");
            tv_add_itembook.setBackgroundResource(R.drawable.bggray_add_bookshelf);
            tv_add_itembook.setClickable(false);
        }
    }

    /**
     * Sets the inherited data state to 1001; setInvalidData resets it to DATA_STATE_NONE.
     */
    public void setDataReady() {
        mDataState = 1001;
    }

    public void setInvalidData() {
        mDataState = DATA_STATE_NONE;
    }

    public String getStat_Params() {
        return mStat_Params;
    }

    /**
     * Must be called before parseData for the book id to be merged into these parameters.
     */
    public void setStat_Params(String mStat_Params) {
        this.mStat_Params = mStat_Params;
    }
}
