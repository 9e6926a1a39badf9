/*
 * An edit text that keeps topic tags as colored spans and tracks each one in a list that pairs the
 * tag text with an id. addTag inserts a tag at the cursor, and can first replace the capture
 * character that was just typed. loadTags rebuilds spans from JSON records holding key, id and
 * start, and exportTags writes the live spans back in that same form. Selection changes snap the
 * cursor or range onto whole colored spans, and a delete key pressed just after a tag first
 * selects that tag. Every text change drops tags whose text no longer matches.
 */
package com.qq.reader.module.topiccomment.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.RichTextParser;
import com.qq.reader.module.topiccomment.utils.TopicCommentSpans;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.statistics.hook.view.HookEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于检测#tag或"话题"
 * 1.支持用户输入#检测事件
 */
public class TopicCommentEditText extends HookEditText {

    /**
     * Zero means no capture character: notifyCaptureChar and the replacement in addTag both
     * require a nonzero value.
     */
    private char captureChar;
    private CaptureWordListener captureListener;

    public TopicCommentEditText(Context context) {
        super(context);
    }

    public TopicCommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicCommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 添加标签，插入编辑框
     */
    public void addTag(String tag, long id) {
        // Inserts at the cursor and leaves the character before it in place.
        addTag(tag, id, false);
    }

    /**
     * 添加话题TAG，替换输入字符
     */
    public void addTag(String tag, long id, boolean replaceCaptureChar) {
        // A null or empty tag adds nothing and leaves the list untouched.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // The list is created lazily here or in loadTags; until then isTagListEmpty treats null as
        // empty, so the listeners do no tag work.
        if (tagSpans == null) {
            tagSpans = new ArrayList<>();
        }
        String formatTag = TopicCommentUtils.normalizeTopicTag(tag);
        Editable editable = getEditableText();
        TagSpan span = new TagSpan(formatTag, id);
        // 替换字符#
        if (replaceCaptureChar && captureChar != 0) {
            // Deletes the one character before the cursor, e.g. text "ab#" with the cursor at 3
            // removes index 2, leaving "ab" with the cursor at 2.
            int index = this.getSelectionStart() - 1;
            if (index >= 0 && index < editable.length()) {
                editable.delete(index, index + 1);
            }
        }
        tagSpans.add(span);
        SpannableStringBuilder builder = new SpannableStringBuilder(formatTag);
        // The span covers only the tag text, not the trailing space, and EXCLUSIVE_EXCLUSIVE keeps
        // typing at either edge from growing the span.
        builder.setSpan(span.span, 0, formatTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        // The cursor is read after any deletion; with the cursor at the end (index == length) or
        // no selection (-1), the tag is appended instead.
        int index = getSelectionStart();
        if (index >= 0 && index < editable.length()) {
            editable.insert(index, builder);
        } else {
            editable.append(builder);
        }
    }

    /**
     * The text must already be set, since each record is checked against it; new spans are added
     * to the existing list without clearing it.
     */
    public void loadTags(JSONArray topics) {
        if (tagSpans == null) {
            tagSpans = new ArrayList<>();
        }
        SpanJsonHelper.loadSpans(this.getText(), topics, tagSpans);
    }

    /**
     * Returns an empty array when there are no tags, never null.
     */
    public JSONArray exportTags() {
        JSONArray spans = new JSONArray();
        if (hasTags()) {
            SpanJsonHelper.writeSpans(tagSpans.iterator(), getText(), spans);
        }
        return spans;
    }

    public boolean hasTags() {
        return getText() != null && !isTagListEmpty();
    }

    /**
     * The selection this view last set itself, so that the nested onSelectionChanged fired by
     * setSelection returns early instead of recursing.
     */
    private int lastStart, lastEnd;

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (isTagListEmpty()) {
            // 为空，不处理
            return;
        }
        if (selStart == -1 || selEnd == -1 || selStart > selEnd) {
            // 无区间限制, 让系统去判断
            return;
        }
        if (this.lastStart == selStart && this.lastEnd == selEnd) {
            // 避免重复调用，死循环
            return;
        }
        Logger.i("topicText", "selStart: " + selStart + ", selEnd: " + selEnd);
        boolean isRange = selStart < selEnd;
        Editable editable = this.getText();
        // Matches any ForegroundColorSpan touching the range, not only tracked tags; a collapsed
        // cursor also matches spans that start or end exactly at it.
        Object[] spans = editable.getSpans(selStart, selEnd, ForegroundColorSpan.class);
        if (spans == null || spans.length == 0) {
            // 没有特殊之颜色
            return;
        }
        if (isRange) {
            // 选中范围扩展到覆盖所有涉及的Span
            int firstStart = selStart, lastEnd = selEnd;
            for (Object span : spans) {
                // Grows the range to cover every touched span, e.g. span 3..8 with selection 5..10
                // becomes 3..10.
                firstStart = Math.min(firstStart, editable.getSpanStart(span));
                lastEnd = Math.max(lastEnd, editable.getSpanEnd(span));
            }
            this.lastStart = firstStart;
            this.lastEnd = lastEnd;
            setSelection(firstStart, lastEnd);
            Logger.i("topicText", "select, finalStart: " + firstStart + ", finalEnd: " + lastEnd);
        } else {
            // Only the first matched span is used; a cursor already at its start or end is left
            // alone.
            Object span = spans[0];
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if (selStart != start && selStart != end) {
                // 光标吸附到Span较近的一端
                if ((end + start) / 2  >= selStart) {
                    selStart = start;
                } else {
                    selStart = end;
                }
                this.lastStart = selStart;
                this.lastEnd = selStart;
                this.setSelection(selStart);
                Logger.i("topicText", "unSelect, movedIndex: " + selStart);
            }
        }
    }

    // 删除键紧跟在话题后时，先选中整个话题
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isTagListEmpty()) {
                // 为空，不处理
                return super.onKeyDown(keyCode, event);
            }
            Editable editable = this.getText();
            int sIndex = this.getSelectionStart();
            int eIndex = this.getSelectionEnd();
            Logger.i("topicText", "sIndex: " + sIndex + ", eIndex: " + eIndex);
            if (sIndex > eIndex) {
                // 不处理，让其自动处理
                return super.onKeyDown(keyCode, event);
            }
            // The first tag whose end equals the selection start is selected and the key is
            // consumed, so the first backspace selects the tag and the second deletes it. A
            // selection that already covers the tag starts at its start, not its end, so it falls
            // through to normal deletion.
            for (TagSpan span : tagSpans) {
                int start = editable.getSpanStart(span.span);
                int end = editable.getSpanEnd(span.span);
                Logger.i("topicText", "spanStart: " + start + ", spanEnd: " + end);
                if (end == -1 || end != sIndex || start < 0 || start > end) {
                    continue;
                }
                // 可以选择这个区段
                setSelection(start, end);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (text != null) {
            // The capture check runs before refreshTags, so the listener fires even when the same
            // edit also invalidates tags.
            notifyCaptureChar(text, start, lengthAfter);
            refreshTags(text.toString());
        }
    }

    /**
     * 通知关键字字符
     */
    private void notifyCaptureChar(CharSequence text, int start, int lengthAfter) {
        // Fires only when exactly one character was inserted and it is the capture character;
        // pasting "#abc" gives lengthAfter 4 and does not fire.
        if (captureChar != 0 && captureListener != null && lengthAfter == 1 && start >= 0 && start < text.length() && text.charAt(start) == captureChar) {
           captureListener.onCaptureChar(captureChar);
        }
    }

    /**
     * 编辑状态，刷新Span状态
     */
    private void refreshTags(String text) {
        // Keeps a tag only while its span is attached and covers exactly its stored text. An edit
        // inside a five-character tag that leaves the span four characters long fails the length
        // check, so the span is removed from the text as well as from the list.
        if (TextUtils.isEmpty(text) || isTagListEmpty()) {
            // 为空所以忽略
            return;
        }
        Editable editable = this.getText();
        Iterator<TagSpan> it = tagSpans.iterator();
        while (it.hasNext()) {
            TagSpan span = it.next();
            if (span == null) {
                continue;
            }
            int start = editable.getSpanStart(span.span);
            int end = editable.getSpanEnd(span.span);
            // The span is already detached from the text (for example after setText), so only the
            // list entry needs removing.
            if (start < 0 || end < 0 || start > end) {
                Logger.i("topicText", "refreshSpan count find : " + span.text);
                it.remove();
                continue;
            }

            if (end - start == span.text.length() && TextUtils.equals(span.text, text.substring(start, end))) {
                // 验证文字
                continue;
            }
            // 不一致，中间字符被删除
            editable.removeSpan(span.span);
            it.remove();
        }
    }

    /**
     * The tracked tags in insertion order; refreshTags prunes entries whose spans no longer match
     * the text.
     */
    private List<TagSpan> tagSpans;

    private boolean isTagListEmpty() {
        return tagSpans == null || tagSpans.isEmpty();
    }

    public interface CaptureWordListener {
        void onCaptureChar(char c);
    }

    /**
     * 设置强制字符，多次调用会替换检测字符
     */
    public void setCaptureWordListener(char captureChar, CaptureWordListener listener) {
        // Passing zero as the character turns off both notification and replacement.
        this.captureChar = captureChar;
        this.captureListener = listener;
    }

    /**
     * One exported tag: its text, its id, and its start offset in the plain text.
     */
    public static class SpanRecord {
        String key;
        long id;
        int start;
    }

    public static class SpanJsonHelper {
        /**
         * @param spanArray Json部分
         */
        private static void loadSpans(Editable editable, JSONArray spanArray, List<TagSpan> spans) {
            // Each record must match the text exactly at its offset, e.g. in "read #x# now", key
            // "#x#" with start 5 matches substring(5,8) and gets a span over 5..8; records that do
            // not match are skipped.
            if (editable == null || spanArray == null || spanArray.length() == 0 || spans == null) {
                return;
            }
            String text = editable.toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            for (int i = 0; i < spanArray.length(); i++) {
                JSONObject keyStart = spanArray.optJSONObject(i);
                String key = keyStart.optString("key"); // 选匹配文字
                long id = keyStart.optLong("id");
                int start = keyStart.optInt("start");
                if (TextUtils.isEmpty(key) || start < 0 || start + key.length() > text.length()
                        || !TextUtils.equals(key, text.substring(start, start + key.length()))) {
                    continue;
                }
                TagSpan span = new TagSpan(key, id);
                spans.add(span);
                editable.setSpan(span.span, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private static void writeSpans(Iterator<TagSpan> iterator, Spanned spanText, JSONArray topics) {
            if (iterator == null || spanText == null) {
                return;
            }
            while (iterator.hasNext()) {
                TagSpan span = iterator.next();
                if (span == null) {
                    continue;
                }
                // The start is read from the live text, so it reflects any edits made since the
                // tag was added.
                int start = spanText.getSpanStart(span.span);
                SpanRecord record = new SpanRecord();
                record.key = span.text;
                record.id = span.id;
                record.start = start;
                JSONObject spanJSON = toJsonObject(record);
                if (spanJSON == null) {
                    continue;
                }
                topics.put(spanJSON);
            }
        }

        /**
         *  根据RichTextItem列表获取，纯文本信息和记录文字Start
         * @param topics    如果topics==null, 就不记录
         */
        public static String buildTextWithTags(Iterable<RichTextParser.RichTextItem> textItems, JSONArray topics) {
            // Concatenates the text of type-0 items and records each topic-url item at the builder
            // length before it is appended, e.g. items "hi " then a topic "#t#" give the record
            // start 3 in "hi #t#".
            if (textItems == null) {
                return "";
            }
            boolean needGetTag = topics != null;
            StringBuilder builder = new StringBuilder();
            for (RichTextParser.RichTextItem item : textItems) {
                if (item.type != 0) {
                    // 只处理文本类型
                    continue;
                }
                if (needGetTag && !TextUtils.isEmpty(item.text) && TopicCommentSpans.isTopicUrl(item.url)) {
                    SpanRecord spanItem = new SpanRecord();
                    spanItem.key = TopicCommentUtils.normalizeTopicTag(item.text);
                    spanItem.id = TopicCommentSpans.getTopicId(item.url);
                    spanItem.start = builder.length();
                    JSONObject spanJSON = toJsonObject(spanItem);
                    if (spanJSON != null) {
                        topics.put(spanJSON);
                    }
                }
                builder.append(item.text);
            }
            return builder.toString();
        }

        /**
         * Returns null on JSONException; both callers skip null records.
         */
        private static JSONObject toJsonObject(SpanRecord record) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", record.id);
                json.put("key", record.key);
                json.put("start", record.start);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

    }

    /**
     * Each tag owns its own color span instance, so getSpanStart and removeSpan address exactly
     * that tag.
     */
    private static class TagSpan {
        String text;
        long id;
        ForegroundColorSpan span;

        public TagSpan(String text, long id) {
            this.text = text;
            this.id = id;
            this.span = TopicCommentUtils.createTopicColorSpan();
        }
    }
}
