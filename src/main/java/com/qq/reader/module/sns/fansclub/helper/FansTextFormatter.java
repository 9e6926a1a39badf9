/*
 * Formats text for fan-club views: numbers padded to two digits and a string with one colored
 * middle part.
 */
package com.qq.reader.module.sns.fansclub.helper;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.qq.reader.R;

import java.util.Locale;

public class FansTextFormatter {

    public static String formatTwoDigits(int count) {
        String formatStr;
        try {
            // Pads to width two with the default locale, for example 7 gives "07", 123 gives "123"
            // and -5 gives "-5".
            formatStr = String.format(Locale.getDefault(), "%02d", count);
        } catch (Exception e) {
            formatStr = count + "";
        }
        return formatStr;
    }

    public static CharSequence buildHighlightedText(Context context, String preStr, String highlightStr, String afterStr) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(preStr);
        ssb.append(highlightStr);
        ssb.append(afterStr);

        // The color covers only highlightStr: with pre "ab" and highlight "123", the span runs
        // from 2 to 5. preStr and highlightStr must be non-null because their lengths are read.
        int start  = preStr.length();
        int end = start + highlightStr.length();

        ssb.setSpan(new ForegroundColorSpan(context.getApplicationContext().getResources().getColor(R.color.text_color_c401)),
                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return ssb;
    }
}
