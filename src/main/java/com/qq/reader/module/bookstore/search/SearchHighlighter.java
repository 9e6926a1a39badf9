/*
 * Returns the text with a foreground colour span over each occurrence of each non-empty term.
 */
package com.qq.reader.module.bookstore.search;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookstore.search.card2.SearchTerm;

import java.util.List;

/**
 * Colours in a text each place where a matched search term stands.
 */
public class SearchHighlighter {

    public static SpannableStringBuilder highlight(String text, List<SearchTerm> terms) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        // Null text yields an empty builder; null terms give the plain text.
        if (TextUtils.isEmpty(text) || terms == null) {
            return ssb;
        }
        int color = ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c206);
        for (SearchTerm term : terms) {
            if (TextUtils.isEmpty(term.term)) {
                continue;
            }
            // Each search starts after the last match, so one term's matches never overlap: 'aa'
            // in 'aaaa' marks 0-2 and 2-4 only; spans of different terms may overlap.
            for (int at = text.indexOf(term.term); at >= 0; at = text.indexOf(term.term, at + term.term.length())) {
                ssb.setSpan(new ForegroundColorSpan(color), at, at + term.term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }
}
