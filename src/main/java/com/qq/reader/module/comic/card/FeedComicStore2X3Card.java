/*
 * Builds a feed card that shows up to six comics of one column in six slot views with portrait
 * covers. The constructor fixes the cover width and height first, because parseData reads them to
 * request sized cover URLs while converting each comic into a ListCard model. attachView then
 * binds those models to the slots by index, applies the same sizes to each cover layout and wires
 * clicks that try the comic's qurl before opening its detail page. Column decoding is handed to
 * Gson through the base class's abstract hook.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.model.TextItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.component.book.BookCoverComponent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedComicStore2X3Card extends FeedComicTabBaseCard<ComicBook> {

    private static final String TAG = "FeedComicStore2X3Card";
    private List<ListCard> horSlotBookModelList;

    /**
     * Six slot ids; their count caps how many comics are converted and bound, and parseData
     * reports success only with at least this many.
     */
    private static final int[] itemIds = new int[]{R.id.comic0_v, R.id.comic1_v, R.id.comic2_v, R.id.comic3_v, R.id.comic4_v, R.id.comic5_v};
    private int coverHeight;
    private int coverWidth;
    /**
     * initCoverSize multiplies the width by this factor to get the height.
     */
    private final Double coverRatio = 1.33027522935779816513761378049d;
    private List<BookCoverComponent> componentList = new ArrayList();

    public FeedComicStore2X3Card(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
        // Has to run before parseData, which reads coverWidth and coverHeight when building cover
        // URLs.
        initCoverSize();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_store_2x3_card;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        this.horSlotBookModelList = new ArrayList();
        // Same bound as attachView, so model i corresponds to comic i and to slot i.
        for (int i = 0; i < itemIds.length && i < this.comicColumnInfo.getCount(); i++) {
            ComicBook comicBook = (ComicBook) this.comicColumnInfo.getComics().get(i);
            ListCard listCard = new ListCard(String.valueOf(comicBook.getBookId()));
            // Uses the comic's desc as the text line, and always asks for a sized cover URL
            // without looking at the stored book cover.
            TextItem textItem = new TextItem(comicBook.getDesc(), 101);
            listCard.title = comicBook.getBookName();
            listCard.coverUrl = comicBook.getCoverUrl(this.coverWidth, this.coverHeight);
            listCard.coverTag = DisplayUtils.toTagType(comicBook.getCornerMark());
            listCard.item = textItem;
            this.horSlotBookModelList.add(listCard);
        }
        // Overrides the base's column id with the JSON cid string, which is empty when the key is
        // missing.
        setColumnId(jSONObject.optString(FeedComicTabBaseCard.JSON_KEY_CID));
        // False below six comics, after the partial model list has already been built.
        if (this.comicColumnInfo.getCount() >= 6) {
            return true;
        }
        return false;
    }

    @Override
    ComicColumnInfo<ComicBook> getComicColumnInfo(JSONObject jSONObject) {
        // The TypeToken keeps the ComicBook type argument so Gson builds typed comics in the list.
        return (ComicColumnInfo) new Gson().fromJson(jSONObject.toString(), new TypeToken<ComicColumnInfo<ComicBook>>() {
        }.getType());
    }

    @Override
    public void attachView() {
        super.attachView();
        View modelCardRootView = getCardRootView();
        if (this.comicColumnInfo != null) {
            for (int i = 0; i < itemIds.length && i < this.comicColumnInfo.getCount(); i++) {
                FeedHor3BookItemView feedHor3BookItemView = (FeedHor3BookItemView) ViewHolderUtils.findCachedView(modelCardRootView, itemIds[i]);
                feedHor3BookItemView.setViewData(this.horSlotBookModelList.get(i));
                // The same width and height used for the URL request, so the loaded image and its
                // view agree in size.
                feedHor3BookItemView.findViewById(R.id.layout_book_cover_with_tag).getLayoutParams().width = this.coverWidth;
                feedHor3BookItemView.findViewById(R.id.layout_book_cover_with_tag).getLayoutParams().height = this.coverHeight;
                final ComicBook comicBook = (ComicBook) this.comicColumnInfo.getComics().get(i);
                final String bookId = String.valueOf(comicBook.getBookId());
                feedHor3BookItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A present qurl is run and counted as a book click; an exception from it
                        // is printed and the detail page opens by id instead. An empty qurl goes
                        // straight to the detail page with no book click statistic.
                        if (!TextUtils.isEmpty(comicBook.getQurl())) {
                            try {
                                URLCenter.excuteURL(FeedComicStore2X3Card.this.getEvnetListener().getFromActivity(), comicBook.getQurl());
                                FeedComicStore2X3Card.this.onClickBookStat(FeedComicStore2X3Card.this.comicColumnInfo.getColumnId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                JumpUtil.goComicDetail(FeedComicStore2X3Card.this.getEvnetListener().getFromActivity(), bookId, "1", null);
                            }
                        } else {
                            JumpUtil.goComicDetail(FeedComicStore2X3Card.this.getEvnetListener().getFromActivity(), bookId, "1", null);
                        }
                        StatProxy.onClick(view);
                    }
                });
            }
            // Reported once all slots are bound, and only when column data exists.
            cardExposure();
        }
    }

    private void initCoverSize() {
        // Subtracts 32dp and two 8dp gaps from AppConfig.failCount, divides by three and adds one
        // pixel; with failCount 1080 and 3 pixels per dp: (1080 - 96 - 48) / 3 + 1 = 313.
        this.coverWidth = (((AppConfig.failCount - DisplayUtils.dpToPx(32.0f)) - (DisplayUtils.dpToPx(8.0f) * 2)) / 3) + 1;
        // The int cast truncates: 313 times the ratio is about 416.38, giving 416.
        this.coverHeight = (int) (((double) this.coverWidth) * this.coverRatio.doubleValue());
    }
}
