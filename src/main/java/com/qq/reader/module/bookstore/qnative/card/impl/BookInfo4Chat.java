/*
 * Compact book view for chat contexts that inflates its layout into itself and fills the name,
 * "category | author", one stat line, the intro and the cover from a BookItem. The stat line
 * depends on titleLableCode: "updatecol" formats the stat value as an update time, and any other
 * code treats it as a count followed by the item's stat suffix.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class BookInfo4Chat extends HookLinearLayout {
    private ImageView cover = null;
    private TextView name = null;
    private TextView typeAndAuthor = null;
    private TextView popularity = null;
    private TextView introduction = null;

    public BookInfo4Chat(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.localstore_card_bookinfo_forchat, this, true);
        initViews();
    }

    private void initViews() {
        cover = (ImageView) findViewById(R.id.bookinfo_cover);
        name = (TextView) findViewById(R.id.bookinfo_name);
        typeAndAuthor = (TextView) findViewById(R.id.bookinfo_typeandauthor);
        popularity = (TextView) findViewById(R.id.bookinfo_popularity);
        introduction = (TextView) findViewById(R.id.bookinfo_introduction);
    }

    public void setBookInfo(BookItem bookInfo, String titleLableCode) {
        name.setText(bookInfo.getBookName());
        StringBuilder typeandth_sb = new StringBuilder();
        typeandth_sb.append(bookInfo.getCategoryName()).append(" | ")
                .append(bookInfo.getAuthor());
        typeAndAuthor.setText(typeandth_sb.toString());
        // titleLableCode must be non-null, since equals is called on it.
        if (titleLableCode.equals("updatecol")) {
            String updateDate = CountFormatter.formatTime(bookInfo.getStatValue());
            // A null formatted time leaves the line empty; otherwise 更新 (updated) is appended.
            if (updateDate == null)
                updateDate = "";
            else
                updateDate += "更新";
            popularity.setText(updateDate);
        } else {
            String countStr = bookInfo.getStatValue();
            // If the stat value is not a number, or is null, Long.valueOf throws, the exception is
            // printed and the raw string is kept. For example, "abc" followed by the suffix is
            // shown as is.
            try {
                countStr = BookItem
                        .countTransform(Long.valueOf(countStr));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(countStr).append(bookInfo.getStatSuffix());
            popularity.setText(sb.toString());
        }
        introduction.setText(bookInfo.getIntro());

        ImageLoader.getInstance(getContext()).displayImage(bookInfo.getCoverUrl(), cover,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }
}
