package com.qq.reader.common.emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.qq.reader.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoticons of a text: a code "[emot=default,N/]" stands for emoticon N of the default set. In
 * a view it is drawn as an image the height of the text; in plain text (danmaku, nicks) it is left
 * out; in a length it counts as one character.
 */
public class EmotionParser {

    private static final Pattern EMOTION = Pattern.compile("\\[emot=default,([^/\\]]{1,3})/\\]");

    /**
     * The text without its emoticon codes.
     */
    public static String parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return EMOTION.matcher(text).replaceAll("");
    }

    public static SpannableString parse(Context context, CharSequence text, float textSize) {
        return parse(context, text, textSize, 1f, 0);
    }

    /**
     * The text with each emoticon code drawn as an image of scale times the text size, offset
     * pixels below the line's centre. Spans the text already has are kept.
     */
    public static SpannableString parse(Context context, CharSequence text, float textSize, float scale, int offset) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        if (context == null) {
            return result;
        }
        int size = (int) (textSize * scale);
        Matcher m = EMOTION.matcher(result);
        while (m.find()) {
            Drawable drawable = context.getResources().getDrawable(TextEmoticon.picture(m.group(1))).mutate();
            drawable.setBounds(0, offset, size, size + offset);
            result.setSpan(new EmotionSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Puts an emoticon's code at the cursor of editText (in place of the selection) and draws the
     * codes of the text as their images.
     */
    public static void insertEmoticon(Context context, EditText editText, Emoticon emoticon) {
        if (!(emoticon instanceof TextEmoticon)) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        String code = ((TextEmoticon) emoticon).text;
        text.replace(start, end, code);
        Matcher m = EMOTION.matcher(text);
        int size = (int) editText.getTextSize();
        while (m.find()) {
            if (text.getSpans(m.start(), m.end(), EmotionSpan.class).length == 0) {
                Drawable drawable = context.getResources().getDrawable(TextEmoticon.picture(m.group(1))).mutate();
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new EmotionSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        editText.setSelection(start + code.length());
    }

    /**
     * The length the user sees: each emoticon counts as one character.
     */
    public static int getTextLength(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Matcher m = EMOTION.matcher(text);
        int length = text.length();
        while (m.find()) {
            length -= m.end() - m.start() - 1;
        }
        return length;
    }

    /**
     * Whether the text holds more than emoticons and blanks.
     */
    public static boolean hasText(CharSequence text) {
        return !TextUtils.isEmpty(text) && parse(text.toString()).trim().length() > 0;
    }

    /**
     * An image in a line of text, centred on the line.
     */
    public static class EmotionSpan extends ImageSpan {

        public EmotionSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Rect bounds = getDrawable().getBounds();
            if (fm != null) {
                Paint.FontMetricsInt line = paint.getFontMetricsInt();
                int centre = (line.descent + line.ascent) / 2;
                int half = bounds.height() / 2;
                fm.ascent = Math.min(line.ascent, centre - half);
                fm.descent = Math.max(line.descent, centre + half);
                fm.top = Math.min(line.top, fm.ascent);
                fm.bottom = Math.max(line.bottom, fm.descent);
            }
            return bounds.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt line = paint.getFontMetricsInt();
            int centre = y + (line.descent + line.ascent) / 2;
            canvas.save();
            canvas.translate(x, centre - drawable.getBounds().height() / 2);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
