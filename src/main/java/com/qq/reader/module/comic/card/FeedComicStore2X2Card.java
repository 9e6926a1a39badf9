/*
 * Builds a feed card that shows up to four comics from one column in a grid of square covers.
 * parseData first lets the base class decode the column with Gson, then turns each comic into a
 * ListCard model. attachView later binds those models to the four slot views by index, sizes their
 * covers and attaches click handlers, so parseData must run before attachView. The cover side
 * length is computed once per instance and is shared by the cover URL request and the layout
 * params. The title bar override always makes the right-hand icon visible.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.model.TextItem;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.component.book.BookCoverComponent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedComicStore2X2Card extends FeedComicTabBaseCard<ComicBook> {

    private static final String TAG = "FeedComicStore2X2Card";
    private List<ListCard> horSlotBookModelList;

    /**
     * View ids of the four slots; the array length caps how many comics are converted and bound,
     * so a column with more comics shows only the first four.
     */
    private static final int[] itemIds = new int[]{R.id.comic0_cl, R.id.comic1_cl, R.id.comic2_cl, R.id.comic3_cl};
    private List<BookCoverComponent> componentList = new ArrayList();
    /**
     * Computed in the field initializer, so each card takes the value of AppConfig.failCount at
     * construction; a later change to that value does not resize an existing card.
     */
    private int coverLength = getCoverLength();

    public FeedComicStore2X2Card(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_store_2x2_card;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        this.horSlotBookModelList = new ArrayList();
        // Stops at whichever is smaller, four slots or the comic count; with two comics the list
        // gets two entries, and attachView uses the same bound so the indexes line up.
        for (int i = 0; i < itemIds.length && i < this.comicColumnInfo.getCount(); i++) {
            ComicBook comicBook = (ComicBook) this.comicColumnInfo.getComics().get(i);
            ListCard listCard = new ListCard(String.valueOf(comicBook.getBookId()));
            TextItem textItem = new TextItem(comicBook.getIntro(), 101);
            listCard.title = comicBook.getBookName();
            // A stored cover address wins; otherwise a URL is requested at coverLength by
            // coverLength, the same square size attachView gives the cover view.
            if (!TextUtils.isEmpty(comicBook.getBookCover())) {
                listCard.coverUrl = comicBook.getBookCover();
            } else {
                listCard.coverUrl = comicBook.getCoverUrl(this.coverLength, this.coverLength);
            }
            listCard.coverTag = DisplayUtils.toTagType(comicBook.getCornerMark());
            listCard.item = textItem;
            listCard.level = 1;
            this.horSlotBookModelList.add(listCard);
        }
        // Replaces the column id the base class set from the decoded column with the raw cid
        // string; org.json optString yields an empty string when the key is absent.
        setColumnId(jSONObject.optString(FeedComicTabBaseCard.JSON_KEY_CID));
        // Returns false with fewer than four comics, even though models for those few have already
        // been built.
        if (this.comicColumnInfo.getCount() >= 4) {
            return true;
        }
        return false;
    }

    @Override
    ComicColumnInfo<ComicBook> getComicColumnInfo(JSONObject jSONObject) {
        // The anonymous TypeToken keeps the ComicBook type argument, so Gson builds ComicBook
        // objects in the comics list rather than untyped maps.
        return (ComicColumnInfo) new Gson().fromJson(jSONObject.toString(), new TypeToken<ComicColumnInfo<ComicBook>>() {
        }.getType());
    }

    @Override
    public void attachView() {
        super.attachView();
        View modelCardRootView = getCardRootView();
        // The base attachView already reaches this override through dynamic dispatch when column
        // data exists, so the title is set up twice with the same values.
        initTitleView();
        if (this.comicColumnInfo != null) {
            for (int i = 0; i < itemIds.length && i < this.comicColumnInfo.getCount(); i++) {
                // Entry i of horSlotBookModelList belongs to comic i because parseData filled the
                // list with the same bound.
                FeedHor3BookItemView feedHor3BookItemView = (FeedHor3BookItemView) ViewHolderUtils.findCachedView(modelCardRootView, itemIds[i]);
                feedHor3BookItemView.setViewData(this.horSlotBookModelList.get(i));
                // Width and height both get coverLength, keeping the cover square and matching the
                // pixel size the URL asked for.
                ViewHolderUtils.findCachedView(feedHor3BookItemView, R.id.layout_book_cover_with_tag).getLayoutParams().width = this.coverLength;
                ViewHolderUtils.findCachedView(feedHor3BookItemView, R.id.layout_book_cover_with_tag).getLayoutParams().height = this.coverLength;

                ((TextView) ViewHolderUtils.findCachedView(feedHor3BookItemView, R.id.tv_book_name_one_line)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.text_size_class_4));
                final ComicBook comicBook = (ComicBook) this.comicColumnInfo.getComics().get(i);
                final String bookId = String.valueOf(comicBook.getBookId());
                feedHor3BookItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a qurl the click runs it and records a book click for the column;
                        // if running it throws, the trace is printed and the detail page opens by
                        // book id. Without a qurl the detail page opens directly and no book click
                        // statistic is sent.
                        if (!TextUtils.isEmpty(comicBook.getQurl())) {
                            try {
                                URLCenter.excuteURL(FeedComicStore2X2Card.this.getEvnetListener().getFromActivity(), comicBook.getQurl());
                                FeedComicStore2X2Card.this.onClickBookStat(FeedComicStore2X2Card.this.comicColumnInfo.getColumnId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                JumpUtil.goComicDetail(FeedComicStore2X2Card.this.getEvnetListener().getFromActivity(), bookId, "1", null);
                            }
                        } else {
                            JumpUtil.goComicDetail(FeedComicStore2X2Card.this.getEvnetListener().getFromActivity(), bookId, "1", null);
                        }
                        StatProxy.onClick(view);
                    }
                });
            }
            // Exposure is reported only after every slot is bound, and only when column data
            // exists.
            cardExposure();
        }
    }

    private int getCoverLength() {
        // Subtracts 32dp and 7dp from AppConfig.failCount and halves with integer division; with
        // failCount 1080 and 3 pixels per dp: (1080 - 96 - 21) / 2 = 481.
        return (AppConfig.failCount - DisplayUtils.dpToPx(32.0f) - DisplayUtils.dpToPx(7.0f)) / 2;
    }

    @Override
    public void initTitleView() {
        super.initTitleView();

        final UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_v);
        if (unifyCardTitle != null) {
            unifyCardTitle.setTitle(comicColumnInfo.getTitle());
            // 0 is View.VISIBLE; unlike the base, the icon and its text are set here whatever
            // hasMore or the more URL return.
            unifyCardTitle.setRightIconVisibility(0);
            unifyCardTitle.setTitleLeftIconUrl(comicColumnInfo.getTitleIconUrl());
            unifyCardTitle.setStyle(6);
            unifyCardTitle.setRightText("更多戳这里");
            // Captured at bind time, so the listener keeps this value even if the column info is
            // replaced later.
            final String moreUrl = comicColumnInfo.getMoreUrl();
            unifyCardTitle.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedComicStore2X2Card.this.doMoreClick(moreUrl);
                    StatProxy.onClick(view);
                }
            });
        }
    }
}
