/*
 * Shows a ranking card with an icon, a title, an intro and up to three book covers. parseData
 * reads these from the card JSON and turns each listed book id into a cover URL. attachView fills
 * the cached views, loads the images and makes the whole card open the card's qurl. It must run
 * after parseData, because it only reads the fields parseData sets. An exposure stat is recorded
 * on each attach, and a click stat on each tap.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 深度书评 活跃榜单 card
 * 布局: comment_square_active_rank_card_layout.xml
 */

public class CommentSquareActiveRankCard extends BaseCard {

    private String cardIconUrl;
    private String cardTitle;
    private String qUrl;
    private String intro;
    /**
     * Cleared at the start of each parseData, so parsing again replaces the covers instead of
     * adding to them; it never holds more entries than ivResId has slots.
     */
    private List<String> coverUrlList=new ArrayList<>();

    /**
     * Cover slots in fill order: the first parsed book goes into book_list_book3, the second into
     * book2, the third into book1.
     */
    private int[] ivResId = { R.id.book_list_book3, R.id.book_list_book2,
            R.id.book_list_book1 };

    public CommentSquareActiveRankCard(BaseNativePage bindPage,
                                       String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_active_rank_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        cardIconUrl=object.optString("icon");
        cardTitle=object.optString("title");
        qUrl=object.optString("qurl");
        intro=object.optString("intro");
        JSONArray jsonArrayBooks=object.optJSONArray("list");
        coverUrlList.clear();
        int size=jsonArrayBooks.length();
        JSONObject json;
        // Bounded by both the JSON list and the slot count; a list of five books yields three
        // cover URLs, a list of one yields one.
        for (int i=0; i<size && i<ivResId.length; i++) {
            json = jsonArrayBooks.optJSONObject(i);
            long bookId=json.optLong("bid");
            coverUrlList.add(DisplayUtils.getBookCoverUrl(bookId));
        }
        return true;
    }

    @Override
    public void attachView() {
        ImageView mIconImageView = (ImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.iv_card_icon);
        TextView mTitleTextView = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_card_title);
        TextView mIntroTextView = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.tv_active_rank_intro);
        mTitleTextView.setText(cardTitle);
        mIntroTextView.setText(intro);

        ImageLoader.getInstance(getEvnetListener().getFromActivity()).
                displayImage(cardIconUrl,mIconImageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        // Only as many slots as there are covers are loaded; with fewer than three covers, the
        // remaining image views are not touched here.
        for (int i=0; i<coverUrlList.size() && i<ivResId.length; i++) {
            ImageView mCoverImageView=(ImageView) ViewHolderUtils.findCachedView(
                    getCardRootView(), ivResId[i]);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).
                    displayImage(coverUrlList.get(i),mCoverImageView,ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }

        getCardRootView().setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
              // The click stat is recorded before navigation is tried, so it counts taps whether
              // or not the URL runs.
              RDM.stat("event_Z183", null,ReaderApplication.getApplicationImp());
            // If running qurl throws, the exception is printed and the user is sent to the main
            // page instead; StatProxy.onClick runs after either path.
            try{
               URLCenter.excuteURL(getEvnetListener().getFromActivity(),qUrl);
            }catch (Exception e) {
              e.printStackTrace();
                JumpUtil.goToMainPage(getEvnetListener().getFromActivity(), null);
            }
            StatProxy.onClick(v);

          }
        });
        // Exposure stat, recorded each time the card is bound, not only the first time.
        RDM.stat("event_Z182", null,ReaderApplication.getApplicationImp());
    }

}
