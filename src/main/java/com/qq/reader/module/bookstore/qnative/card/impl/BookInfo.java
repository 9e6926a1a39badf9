/*
 * Custom LinearLayout that inflates a book-summary layout into itself and fills it from a
 * BookItem. setBookInfo always sets the name, the intro, the "category | author" line and the
 * cover image. It then uses the item's extra-info type to show a rating row through
 * showRatingInfo, a text row through showTextInfo, or neither; the two rows are never visible
 * together. buildCountText supplies the optional popularity line, and a null result from it hides
 * that line.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class BookInfo extends HookLinearLayout {

    private ImageView cover = null;
    private TextView name = null;
    private TextView typeAndAuthor = null;
    private TextView introduction = null;
    private RatingBar ratingBar = null;
    private TextView ratingText = null;
    private TextView popularity = null;
    private View ratingLayout = null;
    private View textInfoLayout = null;
    private TextView text1 = null;
    private TextView text2 = null;

    /**
     * Inflating with attachToRoot true makes this view the layout's parent, so initViews can find
     * the children directly right after.
     */
    public BookInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.localstore_card_bookinfo, this, true);
        initViews();
    }

    private void initViews() {
        cover = (ImageView) findViewById(R.id.bookinfo_cover);
        name = (TextView) findViewById(R.id.bookinfo_name);
        typeAndAuthor = (TextView) findViewById(R.id.bookinfo_typeandauthor);
        introduction = (TextView) findViewById(R.id.bookinfo_introduction);
        ratingBar = (RatingBar) findViewById(R.id.bookinfo_ratingbar);
        ratingText = (TextView) findViewById(R.id.bookinfo_ratingbar_text);
        popularity = (TextView) findViewById(R.id.bookinfo_popularity);
        ratingLayout = findViewById(R.id.bookinfo_ratinglayout);
        textInfoLayout = findViewById(R.id.bookinfo_textinfolayout);
        text1 = (TextView) findViewById(R.id.bookinfo_text1);
        text2 = (TextView) findViewById(R.id.bookinfo_text2);
    }

    public void setBookInfo(BookItem bookItem) {
        name.setText(bookItem.getBookName());
        introduction.setText(bookItem.getIntro());
        StringBuilder typeandth_sb = new StringBuilder();
        typeandth_sb.append(bookItem.getCategoryName()).append(" | ").append(bookItem.getAuthor());
        typeAndAuthor.setText(typeandth_sb.toString());
        ImageLoader.getInstance(getContext()).displayImage(bookItem.getCoverUrl(), cover,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // Type "mark" shows rating plus count, "lastChapter" shows chapter progress plus count,
        // and "updateDate" shows the update line without a count. Any other type, or an empty one,
        // hides both rows.
        if (!(TextUtils.isEmpty(bookItem.getExtraInfoType()))) {
            if (bookItem.getExtraInfoType().equals("mark")) {
                showRatingInfo(bookItem.getExtraInfoValue(), buildCountText(bookItem));
            } else if (bookItem.getExtraInfoType().equals("lastChapter")) {
                StringBuilder tvSb = new StringBuilder();
                // Finish state 0 reads as still serializing (连载至N章, up to chapter N); any other
                // value reads as finished (完结共N章, N chapters in total). For example, extra value
                // 120 with state 0 gives 连载至120章.
                if (bookItem.getFinishState() == 0) {
                    tvSb.append("连载至");
                } else {
                    tvSb.append("完结共");
                }
                tvSb.append(bookItem.getExtraInfoValue());
                tvSb.append("章");
                showTextInfo(tvSb.toString(), buildCountText(bookItem));
            } else if (bookItem.getExtraInfoType().equals("updateDate")) {
                StringBuilder updateDateSb = new StringBuilder();
                // When formatTime returns null, the text row still shows, but with empty text.
                // Otherwise it reads as the formatted time, then 更新： (updated), then the latest
                // chapter.
                String updateDate = CountFormatter.formatTime(bookItem.getExtraInfoValue());
                if (updateDate == null)
                    updateDateSb.append("");
                else
                    updateDateSb.append(updateDate).append("更新：")
                            .append(bookItem.getLatestChapter());
                // Passing null as the second text hides text2.
                showTextInfo(updateDateSb.toString(), null);
            } else {
                ratingLayout.setVisibility(View.GONE);
                textInfoLayout.setVisibility(View.GONE);
            }
        } else {
            ratingLayout.setVisibility(View.GONE);
            textInfoLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the count string as a long. An empty, null, unparsable or zero count returns null, so
     * the caller hides the popularity view. Otherwise the countTransform result gets a suffix
     * chosen by count type: "favor" adds 人收藏 (people bookmarked) and "follow" adds 人追更 (people
     * following).
     */
    private String buildCountText(BookItem localBook) {
        StringBuilder countInfo = new StringBuilder();
        String tmp = localBook.getCountValue();
        long count = 0;
        if (tmp != null && tmp.length() > 0) {
            try {
                count = Long.valueOf(tmp);
                tmp = BookItem.countTransform(count);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Reset here because count is assigned before countTransform runs, so an exception
                // thrown by countTransform would otherwise leave a nonzero count.
                count = 0;
            }
        }

        if (count == 0) {
            return null;
        } else {
            if (localBook.getCountType().equals("favor")) {
                countInfo.append(tmp).append("人收藏");
            } else if (localBook.getCountType().equals("follow")) {
                countInfo.append(tmp).append("人追更");
            }

            return countInfo.toString();
        }
    }

    /**
     * A rating that fails to parse or equals zero hides both the stars and the score text. For
     * example, "8.5" sets the bar to 8.5 and shows 8.5分, the raw string followed by the score
     * unit.
     */
    private void showRatingInfo(String rating, String count) {
        ratingLayout.setVisibility(View.VISIBLE);
        textInfoLayout.setVisibility(View.GONE);
        float ratingStar = 0.0f;

        try {
            ratingStar = Float.valueOf(rating);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (ratingStar == 0.0f) {
            ratingBar.setVisibility(View.GONE);
            ratingText.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            ratingText.setVisibility(View.VISIBLE);
            ratingBar.setRating(ratingStar);
            ratingText.setText(rating + "分");
        }

        if (count == null) {
            popularity.setVisibility(View.GONE);
        } else {
            popularity.setVisibility(View.VISIBLE);
            popularity.setText(count);
        }
    }

    /**
     * Shows the text row in place of the rating row; a null second text hides text2.
     */
    private void showTextInfo(String text1Str, String text2Str) {
        ratingLayout.setVisibility(View.GONE);
        textInfoLayout.setVisibility(View.VISIBLE);

        text1.setText(text1Str);

        if (text2Str == null) {
            text2.setVisibility(View.GONE);
        } else {
            text2.setVisibility(View.VISIBLE);

            text2.setText(text2Str);
        }
    }
}
