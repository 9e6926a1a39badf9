/*
 * Lays out a comic column as one large feature item followed by up to three smaller cover tiles.
 * parseData relies on the superclass call to fill comicColumnInfo, then builds one cover component
 * per item; the card is accepted only with at least four items. attachView binds item 0 to the
 * large slot and item i+1 to small slot i, reusing the components built during parsing. Cover
 * sizes are computed once in the constructor from AppConfig.failCount and the fixed ratios.
 */
package com.qq.reader.module.comic.card;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.statistics.StatManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.component.book.BookBottomTextComponent;
import com.qq.reader.view.component.book.BookCoverComponent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedComicStore1Plus3Card extends FeedComicTabBaseCard<ComicBook> {

    private static final String TAG = "FeedComicStore1Plus3Card";

    /**
     * Small tile size, set by initCoverSize in the constructor before any parsing, since parseData
     * passes these values into each component and cover URL.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * Large cover size; only its height is applied to the view, and both values feed the fallback
     * cover URL.
     */
    private int bigCoverWidth;
    private int bigCoverHeight;
    //海报比例
    private final Double COVER_RATIO = 1.3302752293577982;
    /**
     * Height-to-width ratio for the large cover.
     */
    private final Double BIG_COVER_RATIO = 0.46647230320699706;

    /**
     * The index matches the item index, so entry 0 is built for the large item but never attached;
     * entries are appended on each parse.
     */
    private List<BookCoverComponent> componentList = new ArrayList<>();

    /**
     * Small slot containers in display order; slot i shows item i+1.
     */
    private static final int[] comicItemResIds = new int[]{
            R.id.commic1_container_cl,R.id.commic2_container_cl,R.id.commic3_container_cl
    };

    public FeedComicStore1Plus3Card(BaseNativePage bnp, String scriptId) {
        super(bnp, scriptId);
        initCoverSize();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_store_1_plus_3_card;
    }


    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        super.parseData(jsonObject);
        setColumnId(jsonObject.optString("cid"));
        // Components are built before the count check, so a column with fewer than four items
        // still fills the list even though parsing returns false.
        for (int i = 0; i < comicColumnInfo.getItemCount(); i++) {
            ComicBook comicBook = (ComicBook) comicColumnInfo.getItems().get(i);
            BookCoverComponent comicBanner = new BookCoverComponent(coverWidth, coverHeight, comicBook.getCoverUrl
                    (coverWidth, coverHeight),
                    comicBook.getBookName(), 1);
            comicBanner.setBottomComponent(new BookBottomTextComponent(comicBook.getDesc()));
            componentList.add(comicBanner);
        }
        if (comicColumnInfo.getItemCount() >= 4) {
            return true;
        }
        return false;
    }

    @Override
    ComicColumnInfo<ComicBook> getComicColumnInfo(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), new TypeToken<ComicColumnInfo<ComicBook>>() {
        }.getType());
    }

    @Override
    public void attachView() {
        super.attachView();
        if (comicColumnInfo != null) {
            View cardRootView = getCardRootView();
            initTitleView();
            View container0Rl = ViewHolderUtils.findCachedView(cardRootView, R.id.comic0_container_rl);
            ImageView cover0 = (ImageView) ViewHolderUtils.findCachedView(cardRootView, R.id.comic0_cover_iv);

            // getBookCover is preferred; when it is empty, a URL is derived from the book id at
            // the large size.
            String coverUrl = ((ComicBook) comicColumnInfo.getItems().get(0)).getBookCover();
            if (TextUtils.isEmpty(coverUrl)) {//兼容处理
                coverUrl = DisplayUtils.getComicCoverUrl(((ComicBook) comicColumnInfo.getItems().get(0)).getBookId(), bigCoverWidth,
                        bigCoverHeight);
            }
            // Only the height is forced; the width comes from the layout.
            cover0.getLayoutParams().height = bigCoverHeight;
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(coverUrl,
                    cover0,
                    ImageOptionsProvider.getInstance().getImageLoadingOptions());

            ((TextView) ViewHolderUtils.findCachedView(cardRootView, R.id.comic0_name_tv))
                    .setText(((ComicBook) comicColumnInfo.getItems().get(0)).getBookName());
            ((TextView) ViewHolderUtils.findCachedView(cardRootView, R.id.comic0_intro_tv))
                    .setText(((ComicBook) comicColumnInfo.getItems().get(0)).getDesc());
            // Captured before the listener, so the click uses the id of the item bound at this
            // point.
            String bookId = String.valueOf(((ComicBook) comicColumnInfo.getItems().get(0)).getBookId());
            StatManager.getInstance().bindItemTag(container0Rl, comicColumnInfo.getItems().get(0));
            container0Rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item 0 always opens the detail page, never its qurl.
                    JumpUtil.goComicDetail(getEvnetListener().getFromActivity(),
                            bookId, "1", null);
                    StatProxy.onClick(view);
                }
            });

            for (int i = 0; i < comicItemResIds.length; i++) {
                // Guards against short lists. With itemCount 4, all three slots are bound to items
                // 1 to 3; with 3, slot 2 is skipped and left untouched.
                if (i < (comicColumnInfo.getItemCount() - 1)) {
                    ConstraintLayout container2 = (ConstraintLayout) ViewHolderUtils.findCachedView(cardRootView, comicItemResIds[i]);
                    ComicBook comicBook=(ComicBook) comicColumnInfo.getItems().get(i+1);
                    componentList.get(i+1).attachTo(container2);
                    String bookIdInner = String.valueOf(comicBook.getBookId());
                    StatManager.getInstance().bindItemTag(container2, comicBook);
                    container2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(comicBook.getQurl())) {
                                try {
                                    // onClickBookStat runs only when excuteURL returns normally;
                                    // the detail-page fallbacks report no column stat.
                                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), comicBook.getQurl());
                                    onClickBookStat(comicColumnInfo.getCid());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), bookIdInner, "1", null);
                                }
                            } else {
                                JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), bookIdInner, "1", null);
                            }
                            StatProxy.onClick(view);
                        }
                    });
                }
            }
            cardExposure();
        }
    }


    private void initCoverSize() {
        // Three tiles share the width left after subtracting 32dp and two 8dp gaps. With failCount
        // 1080, dip2px(32f) 96 and dip2px(8f) 24, the width is (1080 - 96 - 48) / 3 = 312, and the
        // height is (int)(312 * 1.3303) = 415.
        coverWidth = (AppConfig.failCount - DisplayUtils.dip2px(32f) - DisplayUtils.dip2px(8f) * 2) / 3;
        coverHeight = (int) (coverWidth * COVER_RATIO);

        bigCoverWidth = AppConfig.failCount - DisplayUtils.dip2px(32f);
        // The large cover spans failCount minus 32dp. With 984, that gives 984 * 0.4665 = 459.01;
        // adding 1 and truncating yields 460.
        bigCoverHeight = (int) ((double) bigCoverWidth * BIG_COVER_RATIO + 1);
    }

}
