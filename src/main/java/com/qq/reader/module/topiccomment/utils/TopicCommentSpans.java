/*
 * Turns comment text parsed by RichTextParser into a styled CharSequence. Topic links become
 * clickable topic spans, other text is rendered from HTML, and image segments are collected into a
 * list supplied by the caller. LinkInterceptor and TopicClickListener are passed through to
 * TopicCommentUtils.createTopicSpan, which decides on each click whether to notify the listener.
 * isTopicUrl and getTopicId recognise topic links by their scheme prefix and read their tid query
 * value.
 */
package com.qq.reader.module.topiccomment.utils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.RichTextParser;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView.CommentPic;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TopicCommentSpans {

    public static abstract class LinkInterceptor {
        public abstract boolean shouldIntercept(String url);
    }

    public interface SpanFactory {
        CharSequence createSpan(String content, List<CommentPic> picList);
    }

    public interface TopicClickListener {
        void onTopicClick(String topicName, String topicUrl);
    }

    public TopicCommentSpans() {
    }

    /**
     * The shorter overloads pass null for the picture list and the interceptor, so images are not
     * collected and no click is intercepted.
     */
    public static SpannableStringBuilder buildContent(String content, TopicClickListener listener) {
        return buildContent(content, listener, null);
    }

    public static SpannableStringBuilder buildContent(String content, TopicClickListener listener, List<CommentPic> picList) {
        return buildContent(content, listener, picList, null);
    }

    public static SpannableStringBuilder buildContent(String content, TopicClickListener listener, List<CommentPic> picList, LinkInterceptor inter) {
        // Null or empty content returns an empty builder and leaves picList untouched.
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        } else {
            boolean hasimg = picList != null;
            Iterable<RichTextParser.RichTextItem> richlist = RichTextParser.parse(content);
            SpannableStringBuilder spanstr = new SpannableStringBuilder();
            Iterator<RichTextParser.RichTextItem> iterator = richlist.iterator();
            while (iterator.hasNext()) {

                RichTextParser.RichTextItem item = iterator.next();
                // type 0 is a text segment, type 1 an image segment
                switch (item.type) {
                    // Segments of any other type add nothing to the result.
                    default:
                        continue;
                    case 0:
                        if (isTopicUrl(item.url)) {
                            spanstr.append(TopicCommentUtils.createTopicSpan(item.text, item.url, listener, inter));
                            continue;
                        }
                        spanstr.append(Html.fromHtml(item.text));
                        continue;
                    case 1:
                        // picList belongs to the caller and is appended to in segment order. Image
                        // segments add no text to the result, even when no list is given.
                        if (hasimg) {
                            CommentPic pitem = new CommentPic();
                            pitem.setUrl(item.text);
                            picList.add(pitem);
                        }
                }
            }
            return spanstr;
        }

    }

    // A topic link is recognised by its aggtopic native page scheme
    public static boolean isTopicUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("uniteqqgreader://nativepage/aggtopic");
    }

    public static long getTopicId(String url) {
        if (isTopicUrl(url)) {
            final String Tid = "tid";
            Map<String, String> params = URLCenter.getQueryStringMap(url.replace("uniteqqgreader://nativepage/aggtopic?",
                    ""));
            if (params != null) {
                try {
                    // A missing tid makes parseLong throw NumberFormatException, so that case also
                    // returns 0.
                    long topicId = Long.parseLong(params.get(Tid));
                    return topicId;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        // 0 also covers a url that is not a topic link and a null parameter map.
        return 0;
    }
}
