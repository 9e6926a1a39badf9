/*
 * Renders the top of the activity ranking as three fixed slots. parseData keeps at most the first
 * three entries of "activitylist", one for each slot. attachView fills slots that have a book and
 * draws the rest as greyed placeholders. The parallel id arrays tie each slot index to its views.
 * A tap on a filled slot opens the book and sends the same statistics event as the item rows.
 */
package com.qq.reader.module.sns.bookcomment.actrank.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.bookcomment.actrank.page.BookCommentActRankPage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCommentActRankTopCard extends BaseCard {
    /**
     * Replaced on each parseData call; holds zero to three books in rank order.
     */
    private ArrayList<TopBookInfo> topBookInfoList;

    //三本书一页
    private static final int llTopBookLayoutIds[] = {R.id.ll_top_book_layout_1, R.id.ll_top_book_layout_2, R.id.ll_top_book_layout_3};
    /**
     * The id arrays are parallel: index i picks the layout, image, badge, name, count and label
     * views of slot i, so all of them must keep the same length and order.
     */
    private static final int ivTopBookImgIds[] = {R.id.iv_top_book_img_1, R.id.iv_top_book_img_2, R.id.iv_top_book_img_3};
    private static final int llDanViewIds[] = {R.id.view_top_book_dan_1, R.id.view_top_book_dan_2, R.id.view_top_book_dan_3};
    private static final int tvTopBookNameIds[] = {R.id.tv_top_book_name_1, R.id.tv_top_book_name_2, R.id.tv_top_book_name_3};
    private static final int tvTopBookActivityCountIds[] = {R.id.tv_top_book_activity_count_1, R.id.tv_top_book_activity_count_2, R.id.tv_top_book_activity_count_3};
    private static final int tvTopBookActivityTextIds[] = {R.id.tv_top_book_activity_text_1, R.id.tv_top_book_activity_text_2, R.id.tv_top_book_activity_text_3};

    public BookCommentActRankTopCard(BaseNativePage page, String FromCardId) {
        super(page, FromCardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_book_comment_act_rank_top;
    }

    private String getCid() {
        String cid = null;
        BaseNativePage page = getBindPage();
        if (page != null && page instanceof BookCommentActRankPage) {
            cid = ((BookCommentActRankPage) page).getCid();
        }
        return cid;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        boolean result = false;
        // The list is recreated before the check, so a failed parse still leaves an empty list and
        // attachView then draws nothing.
        topBookInfoList = new ArrayList<TopBookInfo>();
        JSONArray itemArray = json.optJSONArray("activitylist");
        if (itemArray != null && itemArray.length() > 0) {
            int bookCount = llTopBookLayoutIds.length;
            // Stops at the number of slots, so a list of ten entries fills only slots 0 to 2; the
            // page builds rows from entry 3 onward.
            for (int i = 0; i < itemArray.length() && i < bookCount; i++) {
                JSONObject jsonObject = itemArray.optJSONObject(i);
                TopBookInfo dbook = new TopBookInfo();
                dbook.parseData(jsonObject);
                topBookInfoList.add(dbook);
            }
            // Reached only when "activitylist" has at least one entry.
            result = true;
        }
        return result;
    }

    @Override
    public void attachView() {
        // With no books the views are left untouched, so the page adds this card only when the
        // list is non-empty.
        if (topBookInfoList != null && topBookInfoList.size() > 0) {
            int bookCount = llTopBookLayoutIds.length;
            // Goes through every slot, not only the filled ones, so leftover slots from an earlier
            // bind are reset.
            for (int i = 0; i < bookCount; i++) {
                LinearLayout llTopBookLayout = (LinearLayout) ViewHolderUtils
                        .findCachedView(this.getCardRootView(), llTopBookLayoutIds[i]);
                ImageView ivTopBookImg = (ImageView) ViewHolderUtils
                        .findCachedView(this.getCardRootView(), ivTopBookImgIds[i]);
                TextView tvTopBookName = (TextView) ViewHolderUtils
                        .findCachedView(this.getCardRootView(), tvTopBookNameIds[i]);
                TextView tvTopBookActivityCount = (TextView) ViewHolderUtils
                        .findCachedView(this.getCardRootView(), tvTopBookActivityCountIds[i]);
                TextView tvTopBookActivityText = (TextView) ViewHolderUtils
                        .findCachedView(this.getCardRootView(), tvTopBookActivityTextIds[i]);
                ImageView view_top_book_dan = (ImageView) ViewHolderUtils
                        .findCachedView(getCardRootView(), llDanViewIds[i]);

                // With two books, slots 0 and 1 take this branch and slot 2 becomes a placeholder.
                if (i < topBookInfoList.size()) {
                    TopBookInfo topBookInfo = topBookInfoList.get(i);
                    llTopBookLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(getBooUrl(topBookInfo), ivTopBookImg,
                            ImageOptionsProvider.getInstance().getImageLoadingOptions());
                    // The colour is set again on every bind because the placeholder branch greys
                    // the same view.
                    tvTopBookName.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c101));
                    tvTopBookName.setText(topBookInfo.title);
                    tvTopBookActivityCount.setVisibility(View.VISIBLE);
                    tvTopBookActivityCount.setText(CountFormatter.format(topBookInfo.rank));
                    tvTopBookActivityText.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(topBookInfo.grandingUrl)) {
                        view_top_book_dan.setVisibility(View.GONE);
                    } else {
                        view_top_book_dan.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(topBookInfo.grandingUrl, view_top_book_dan,
                                ImageOptionsProvider.getInstance().getPlaceholderOptions());
                    }

                    // The listener captures this slot's topBookInfo, so each slot opens its own
                    // book.
                    llTopBookLayout.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // Opens the book, then sends event_Z189 with the page cid as
                            // "actionid", the same event the item rows send.
                            JumpUtil.openBook(BookCommentActRankTopCard.this.getEvnetListener().getFromActivity(), topBookInfo.bid, topBookInfo.title, topBookInfo.ctype, false, 2, new JumpActivityParameter());
                            HashMap<String, String> map = new HashMap<>();
                            map.put("actionid", getCid());
                            RDM.stat("event_Z189", map, ReaderApplication.getApplicationImp());
                        }
                    });
                } else {
                    // Empty slots show a divider-coloured image and name with fixed placeholder
                    // text.
                    ivTopBookImg.setImageResource(R.color.listview_divider);
                    tvTopBookName.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.listview_divider));
                    tvTopBookName.setText("虚位以待");
                    // INVISIBLE, not GONE, keeps the empty slot's layout the same size as a filled
                    // slot.
                    tvTopBookActivityCount.setVisibility(View.INVISIBLE);
                    tvTopBookActivityText.setVisibility(View.INVISIBLE);
                    view_top_book_dan.setVisibility(View.GONE);
                    llTopBookLayout.setOnClickListener(null);
                }
            }
        }
    }

    private String getBooUrl(TopBookInfo topBookInfo) {
        // Same cover rule as the item rows: ctype 9 uses the alternative cover URL.
        return topBookInfo == null ? "" : topBookInfo.ctype == 9 ? DisplayUtils.getAltCoverUrl(topBookInfo.bid) : DisplayUtils.getCoverUrl(topBookInfo.bid);
    }

    /**
     * Parsed fields of one top book; missing keys give empty strings or zeros, and ctype defaults
     * to 0.
     */
    private class TopBookInfo extends CardItem {
        long rank;
        String title;
        long bid;
        String granding;
        String grandingUrl;
        int ctype;

        @Override
        public void parseData(JSONObject json) {
            this.rank = json.optLong("rank");
            this.title = json.optString("title");
            this.bid = json.optLong("bid");
            this.granding = json.optString("granding");
            this.grandingUrl = json.optString("grandingUrl");
            this.ctype = json.optInt("ctype", 0);
        }

    }
}
