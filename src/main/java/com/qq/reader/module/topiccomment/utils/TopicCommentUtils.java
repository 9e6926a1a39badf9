/*
 * Helpers for topic comments. They keep a most-recent-first history of up to five topics as a JSON
 * string in AppConfig, wrap topic names in '#', and build the blue colour span and the clickable
 * span used to draw topic tags. Another helper adds a fromorigin parameter to urls.
 * saveTopicHistory reads the stored list through loadTopicHistory, reorders it and writes it back
 * as objects with aggtopicName and id keys.
 */
package com.qq.reader.module.topiccomment.utils;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.module.topiccomment.bean.AggTopicBean;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.StyledClickableSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicCommentUtils {
    public TopicCommentUtils() {
    }

    /**
     * Returns null when the stored string is empty or is not a JSON array, so callers must treat
     * null as no history.
     */
    public static JSONArray loadTopicHistory() {
        String str = AppConfig.AppConfigPrefs.getTopicHistory();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray json = new JSONArray(str);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveTopicHistory(final String aggtopicName, final long tid) {
        // An empty name is ignored, and the stored history is left as it was.
        if (TextUtils.isEmpty(aggtopicName)) {
            return;
        }
        JSONArray tah = loadTopicHistory();
        List<AggTopicBean> tlist = new ArrayList<>();
        if (tah != null && tah.length() > 0) {
            // Only the first five stored entries are read. Entries with an empty name, or with the
            // same name as the new topic, are dropped so that each topic appears once.
            int j = Math.min(tah.length(), 5);
            for (int i = 0; i < j; ++i) {
                JSONObject tjson = tah.optJSONObject(i);
                if (tjson != null) {
                    String name = tjson.optString("aggtopicName");
                    long id = tjson.optLong("id");
                    if (!TextUtils.isEmpty(name) && !name.equals(aggtopicName)) {
                        tlist.add(new AggTopicBean(name, id));
                    }
                }
            }
            // The new topic goes first. For example, history [A,B,C,D,E] saved with C becomes
            // [C,A,B,D,E], and saved with F becomes [F,A,B,C,D] after the cut below.
            tlist.add(0, new AggTopicBean(aggtopicName, tid));
        } else {
            tlist.add(new AggTopicBean(aggtopicName, tid));
        }

        JSONArray jtlist = new JSONArray();
        // When a new topic was added to a full list, this cut to five removes the oldest entry.
        int len = Math.min(tlist.size(), 5);
        for (int i = 0; i < len; ++i) {
            JSONObject j = topicToJson((AggTopicBean) tlist.get(i));
            // An entry that fails to convert is skipped, so fewer than five entries may be
            // written.
            if (j != null) {
                jtlist.put(j);
            }
        }
        try {
            AppConfig.AppConfigPrefs.setTopicHistory(jtlist.toString());
        } catch (Exception e) {
            // A failure while writing is only printed.
            e.printStackTrace();
        }

    }

    public static String normalizeTopicTag(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return "";
        } else {
            // The name is trimmed first, so ' Books ' becomes '#Books#'. A name that is already
            // wrapped, including the single character '#', is returned unchanged.
            String content = topic.trim();

            String result;
            if (content.startsWith("#") && content.endsWith("#")) {
                result = content;
            } else {
                StringBuilder builder = new StringBuilder(content);
                // Each end is checked separately, so '#Books' only gains a trailing '#'.
                if (!content.startsWith("#")) {
                    builder.insert(0, "#");
                }

                if (!content.endsWith("#")) {
                    builder.append("#");
                }

                result = builder.toString();
            }

            return result;
        }
    }

    private static JSONObject topicToJson(AggTopicBean topicBean) {
        JSONObject json = new JSONObject();

        try {
            json.put("aggtopicName", topicBean.getTopicName());
            json.put("id", topicBean.getTopicId());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            // A null result makes saveTopicHistory skip this entry.
            return null;
        }
    }

    public static ForegroundColorSpan createTopicColorSpan() {
        return new ForegroundColorSpan(ContextCompat.getColor(ReaderApplication.getApplicationImp(),
                R.color.topic_comment_name_blue_color));
    }

    public static CharSequence createTopicSpan(final String tagName, final String tagUrl,
                                               final TopicCommentSpans.TopicClickListener listener, final TopicCommentSpans.LinkInterceptor interceptor) {
        // An empty name gives an empty string with no span.
        if (TextUtils.isEmpty(tagName)) {
            return "";
        } else {
            String topic = normalizeTopicTag(tagName);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(topic);
            spannableString.setSpan(new StyledClickableSpan(ReplyTextBuilder.createLinkStyle()) {
                                        @Override
                                        public void onClick(View view) {
                                            // The interceptor is asked with the link's url. An
                                            // intercepted click is only tracked, and the listener
                                            // is not called.
                                            if (interceptor != null && interceptor.shouldIntercept(tagUrl)) {
                                                StatProxy.trackClick(view);
                                            } else {
                                                // setPressed(true) is followed by a redraw. A
                                                // Runnable posted 100 ms later sets the state back
                                                // to false and redraws again, after the listener has
                                                // run.
                                                setPressed(true);
                                                view.postInvalidate();
                                                if (listener != null) {
                                                    listener.onTopicClick(tagName, tagUrl);
                                                }

                                                view.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setPressed(false);
                                                        view.postInvalidate();
                                                    }
                                                }, 100L);
                                            }

                                        }
                                    }, 0, topic.length(), 33);
            // A trailing space outside the span separates the tag from the text that follows, so
            // the result is one character longer than the '#'-wrapped tag.
            spannableString.append(" ");
            return spannableString;
        }
    }

    /**
     * Returns an empty string for an empty url. The parameter is added only when the url has a
     * query and no fromorigin yet: 'a?x=1' with 3 becomes 'a?x=1&fromorigin=3', while 'a' and
     * 'a?fromorigin=1' come back unchanged.
     */
    public static String appendFromOrigin(String url, int fromOrigin) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!url.contains("fromorigin")) {
            if (url.contains("?")) {
                url += ("&" + "fromorigin=" + fromOrigin);
            }
        }
        return url;
    }

}
