/*
 * Builds a card that lists up to three books under a title row, each with cover, name, and
 * comment, fan and rank counts. parseData uses Gson to turn the JSON "list" array into
 * SimpleBookInfo objects and also keeps the icon and title. attachView then rebuilds the whole
 * root layout from these fields. attachBookItemView fills and wires one inflated row per book,
 * taking each cover URL from getCoverUrlById, which picks a URL builder by book type.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.bookcomment.bean.SimpleBookInfo;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentSquareHotCommentCard extends BaseCard {

    /**
     * Filled by parseData; attachView reads it without a null check, so attachView must only run
     * after a successful parse.
     */
    private List<SimpleBookInfo> bookInfoList;
    private String cardIconUrl;
    private String cardTitle;

    public CommentSquareHotCommentCard(BaseNativePage bindPage, String why) {
        super(bindPage, why);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_hot_comment_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        cardIconUrl = object.optString("icon");
        cardTitle = object.optString("title");
        JSONArray authorListArray = object.optJSONArray("list");
        Gson gson = new Gson();
        bookInfoList = gson.fromJson(authorListArray.toString(), new TypeToken<ArrayList<SimpleBookInfo>>() {
        }.getType());
        // Reports success only for a non-empty list, so a card with no books is rejected.
        return (bookInfoList != null && !bookInfoList.isEmpty());
    }

    @Override
    public void attachView() {
        LinearLayout rootView = (LinearLayout) getCardRootView();
        // Clearing first means a later attachView on the same root rebuilds the layout rather than
        // appending a second title row and item set.
        rootView.removeAllViews();
        View titleItemView = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.book_square_column_title, null);
        rootView.addView(titleItemView);

        // These lookups search the whole root, so they find the icon and title inside the title
        // row just added.
        ImageView ivCardIcon = (ImageView) rootView.findViewById(R.id.iv_card_icon);
        TextView tvCardTitle = (TextView)rootView.findViewById(R.id.tv_card_title);
        if (!TextUtils.isEmpty(cardIconUrl)) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(cardIconUrl, ivCardIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        // A missing or empty title falls back to a fixed default heading.
        if (!TextUtils.isEmpty(cardTitle)) {
            tvCardTitle.setText(cardTitle);
        } else {
            tvCardTitle.setText("书架热评区");
        }

        // The loop index, not the number of rows shown, is capped at 3, so null entries still use
        // up a slot: a list of [a, null, b, c] shows only a and b.
        for (int i = 0; i < bookInfoList.size() && i < 3; ++i) {
            View itemView = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.book_comment_simple_info, null);
            if (null != bookInfoList.get(i)) {
                attachBookItemView(bookInfoList.get(i), itemView);
                rootView.addView(itemView);
            }
        }
        // Closes the card with a full-width divider 8dp tall, converted to pixels.
        rootView.addView(getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.localstore_card_divider, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(8.0F)));

        // Records a statistics event on each attach.
        RDM.stat("event_Z184", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Populates one row view from a book and makes a tap on the row open the book's qurl.
     */
    private void attachBookItemView(SimpleBookInfo bookInfoItem, View v) {
        final SimpleBookInfo bookInfo = bookInfoItem;// 书籍信息

        //每本书的信息展示
        ImageView ivBookCover = (ImageView) v.findViewById(R.id.iv_book_cover);
        ImageView ivTypeIcon = (ImageView) v.findViewById(R.id.comment_book_type_icon);
        TextView tvBookName = (TextView) v.findViewById(R.id.tv_book_name);
        TextView tvBookCommentCnt = (TextView) v.findViewById(R.id.tv_book_comment_tag);
        TextView tvBookCommentNum = (TextView) v.findViewById(R.id.tv_book_comment_num);
        TextView tvBookFansCnt = (TextView) v.findViewById(R.id.tv_book_fans_tag);
        TextView tvBookFansNum = (TextView) v.findViewById(R.id.tv_book_fans_num);
        TextView tvBookRankText = (TextView) v.findViewById(R.id.tv_book_rank_tag);
        TextView tvBookRank = (TextView) v.findViewById(R.id.tv_book_rank_num);

        // 书籍封面
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(getCoverUrlById(bookInfoItem.getBookId(), bookInfoItem.getBookType()),
                ivBookCover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // 书名
        tvBookName.setText(bookInfo.getBookName());

        //书评数
        if (bookInfo.getCommentCount() == -1) {
            // Only a count of exactly -1 hides the number; the tag view stays visible with empty
            // text rather than being hidden, unlike the fan and rank rows.
            tvBookCommentCnt.setText("");
            tvBookCommentNum.setVisibility(View.GONE);
        } else {
            tvBookCommentCnt.setText("书评");
            tvBookCommentNum.setVisibility(View.VISIBLE);
            tvBookCommentNum.setText(CountFormatter.format(bookInfo.getCommentCount()));
        }
        //粉丝数
        if (bookInfo.getFansCount() == -1) {
            // Here the tag and the number are both hidden, again only for exactly -1, while the
            // rank row below hides for any negative value.
            tvBookFansCnt.setVisibility(View.GONE);
            tvBookFansNum.setVisibility(View.GONE);
        } else {
            tvBookFansCnt.setVisibility(View.VISIBLE);
            tvBookFansNum.setVisibility(View.VISIBLE);
            tvBookFansNum.setText(CountFormatter.format(bookInfo.getFansCount()));
        }
        //月票数
        if (bookInfo.getRankNum() < 0) {
            tvBookRankText.setVisibility(View.GONE);
            tvBookRank.setVisibility(View.GONE);
        } else {
            tvBookRankText.setVisibility(View.VISIBLE);
            tvBookRank.setVisibility(View.VISIBLE);
            tvBookRank.setText(CountFormatter.format(bookInfo.getRankNum()));
        }

        // 是否是漫画，显示漫画角标
        if (bookInfo.getBookType() == 3) {
            // Type 3 is the value getCoverUrlById sends to the comic cover builder, so these rows
            // get the comic badge.
            ivTypeIcon.setImageResource(R.drawable.comic_book_icon);
            ivTypeIcon.setVisibility(View.VISIBLE);
        } else {
            ivTypeIcon.setVisibility(View.GONE);
        }

        // 书籍或漫画点击事件
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure to open the URL is only printed, so the two statistics calls below
                // still run.
                try {
                    // 执行URL
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), bookInfo.getQurl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RDM.stat("event_Z185", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * Types 1 and 2 use two different book cover builders (type 2 at size 150), and type 3 uses a
     * comic cover sized 41×54dp converted to pixels. Any other type returns the initial empty
     * string.
     */
    private String getCoverUrlById(long bid, int ctype) {
        String coverUrl = "";
        switch (ctype) {
            case 1:
                coverUrl = DisplayUtils.getBookCoverUrl(bid);
                break;
            case 2:
                coverUrl = DisplayUtils.getCoverUrl(bid, false, 150);
                break;
            case 3:
                coverUrl = DisplayUtils.getComicCoverUrl(bid, DisplayUtils.dip2px(41.0F), DisplayUtils.dip2px(54.0F));
                break;
        }
        return coverUrl;
    }

}
