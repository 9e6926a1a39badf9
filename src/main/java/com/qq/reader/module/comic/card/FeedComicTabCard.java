/*
 * Builds a comic feed card with one featured comic and up to three further comic views. It keeps
 * no model list: attachView reads the decoded column directly, placing comic 0 in the featured
 * area and comics 1 to 3 in the three smaller views. The featured comic always opens its detail
 * page on click, while the smaller ones run their qurl first and fall back to the detail page when
 * it is missing or throws. parseData must have stored the column before attachView runs.
 */
package com.qq.reader.module.comic.card;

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
import com.qq.reader.module.comic.views.ComicSingleBookView;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class FeedComicTabCard extends FeedComicTabBaseCard<ComicBook> {

    private static final String TAG = "FeedComicTabCard";
    /**
     * Ids of the three smaller views; view i shows comic i + 1 because comic 0 fills the featured
     * area.
     */
    private static final int[] comicItemResIds = new int[]{R.id.comic_six_card_10item, R.id.comic_six_card_11item, R.id.comic_six_card_12item};

    public FeedComicTabCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_one_plus_three_card_layout;
    }


    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        // Asks for four comics: one featured plus three smaller ones.
        if (comicColumnInfo.getCount() >= 4) {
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

        if (comicColumnInfo != null) {

            View modelCardRootView = getCardRootView();
            View comicBookLayout = ViewHolderUtils.findCachedView(modelCardRootView, R.id.rl_first_comic_book);
            ImageView mComicCoverIv = (ImageView) ViewHolderUtils.findCachedView(modelCardRootView, R.id.iv_first_comic_cover);
            // A stored cover address is used when present; otherwise a URL is built from the book
            // id, AppConfig.failCount and the cover view's layout height.
            String url = ((ComicBook) comicColumnInfo.getComics().get(0)).getBookCover();
            if (TextUtils.isEmpty(url)) {
                url = DisplayUtils.getCoverUrl(((ComicBook) comicColumnInfo.getComics().get(0)).getBookId(), AppConfig.failCount, mComicCoverIv.getLayoutParams().height);
            }
            // Handed to the shared image loader for the activity from the event listener, with its
            // default loading options.
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(url, mComicCoverIv, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            ((TextView) ViewHolderUtils.findCachedView(modelCardRootView, R.id.tv_first_comic_title)).setText(((ComicBook) comicColumnInfo.getComics().get(0)).getBookName());
            ((TextView) ViewHolderUtils.findCachedView(modelCardRootView, R.id.tv_first_comic_desc)).setText(((ComicBook) comicColumnInfo.getComics().get(0)).getDesc());
            final String firstBookId = String.valueOf(((ComicBook) comicColumnInfo.getComics().get(0)).getBookId());
            // This click skips the qurl and the book click statistic and always opens the detail
            // page.
            comicBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtil.goComicDetail(FeedComicTabCard.this.getEvnetListener().getFromActivity(), firstBookId, "1", null);
                    StatProxy.onClick(view);
                }
            });
            // Bounded by count - 1 because index 0 is already used; with count 3 the loop binds
            // comics 1 and 2 and leaves the third view untouched.
            for (int i = 0; i < comicItemResIds.length && i < comicColumnInfo.getCount() - 1; i++) {
                final ComicSingleBookView bookView = (ComicSingleBookView) ViewHolderUtils.findCachedView(modelCardRootView, comicItemResIds[i]);
                final ComicBook comicBook = (ComicBook) comicColumnInfo.getComics().get(i + 1);
                bookView.setAllData(comicBook);
                // Passes the stored cover and a URL computed from the comic at 93 by 124 dp.
                bookView.setCover(comicBook.getBookCover(), comicBook.getCoverUrl(DisplayUtils.dpToPx(93.0f), DisplayUtils.dpToPx(124.0f)));
                final String bookId = String.valueOf(comicBook.getBookId());
                bookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A present qurl is run and counted as a book click; if it throws, the
                        // trace is printed and the detail page opens by id. An empty qurl opens
                        // the detail page directly, with no book click statistic.
                        if (!TextUtils.isEmpty(comicBook.getQurl())) {
                            try {
                                URLCenter.excuteURL(FeedComicTabCard.this.getEvnetListener().getFromActivity(), comicBook.getQurl());
                                FeedComicTabCard.this.onClickBookStat(FeedComicTabCard.this.comicColumnInfo.getColumnId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                JumpUtil.goComicDetail(FeedComicTabCard.this.getEvnetListener().getFromActivity(), bookId, "1", null);
                            }
                        } else {
                            JumpUtil.goComicDetail(FeedComicTabCard.this.getEvnetListener().getFromActivity(), bookId, "1", null);
                        }
                        // Runs on every branch, after navigation.
                        StatProxy.onClick(view);
                    }
                });
            }
        }
    }
}
