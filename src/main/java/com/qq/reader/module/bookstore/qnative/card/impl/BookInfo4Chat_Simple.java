/*
 * Ranked single-line variant of the chat book view that shows a numbered badge, the book name and
 * one stat line. The caller supplies the badge background resource and number text, and the stat
 * line follows the same rules as BookInfo4Chat: "updatecol" shows an update time, and any other
 * code shows a transformed count plus suffix.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class BookInfo4Chat_Simple extends HookLinearLayout {
    private TextView name = null;
    private TextView bookNo = null;
    private TextView popularity = null;

    public BookInfo4Chat_Simple(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.localstore_card_bookinfo_forchat_simple,
                this, true);
        initViews();
    }

    private void initViews() {
        name = (TextView) findViewById(R.id.bookinfo_name);
        bookNo = (TextView) findViewById(R.id.bookinfo_no);
        popularity = (TextView) findViewById(R.id.bookinfo_popularity);
    }

    /**
     * The badge text is shown exactly as given, so the caller decides the ranking. titleLableCode
     * must be non-null because equals is called on it.
     */
    public void setBookInfo(int resIdofNoBackground, String no,
                            BookItem bookInfo, String titleLableCode) {
        bookNo.setBackgroundResource(resIdofNoBackground);
        bookNo.setText(no);
        name.setText(bookInfo.getBookName());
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
            // A non-numeric or null stat value keeps its raw text after the printed exception, and
            // the suffix is then appended to it.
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
    }

}
