/*
 * Builds styled, tappable text for replies and notes in a comment thread, plus two helpers that
 * turn HTML into plain text. The builders append an optional badge, user names joined by "回复", a
 * ": " separator and then the content, all into one SpannableStringBuilder. A name whose ReplyInfo
 * has a link becomes a clickable span that opens that link. Titles set between book-title brackets
 * in the content become spans that run a search or a supplied OnLinkClickListener. The
 * Activity-based builders pass the result through EmotionParser with the text size, and
 * createLinkTouchListener lets a TextView deliver taps to these spans.
 */
package com.qq.reader.module.sns.reply.format;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.item.ReplyCommentItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CenteredImageSpan;
import com.qq.reader.view.StyledClickableSpan;

public class ReplyTextBuilder {

    public static class ReplyInfo {
        /**
         * Text shown for this user. When link is non-empty the whole text becomes the clickable
         * range in createUserSpan; otherwise it is only coloured.
         */
        public String content;

        /**
         * Decides how the builders render this user: a null or empty link gives plain coloured
         * text, and anything else gives a clickable span that opens this value through
         * JumpUtil.openUrl.
         */
        public String link;

        /**
         * createUserSpan passes this to OnUserClickListener as its band argument. The click
         * handlers here open the link (a qurl or a page) the same way either way.
         */
        public boolean godReply;

        public ReplyInfo() {
        }

        public ReplyInfo(String content, String link, boolean godReply) {
            super();
            this.content = content;
            this.link = link;
            this.godReply = godReply;
        }

    }

    /**
     * Called by the span from createUserSpan with the ReplyInfo's link and godReply flag, at the
     * moment the name is tapped.
     */
    public interface OnUserClickListener {
        /**
         * band tells whether the nick is a bound one; the handlers in this class open the link the same way.
         */
        void onUserClick(String userLink, boolean band);
    }

    /**
     * Same as buildQuotedReplyText with quotationBeforeNoSpaces false, so a reply with neither
     * user yields just the content, with no prefix.
     */
    public static CharSequence buildReplyText(final Activity activity,
            String replyContent, ReplyInfo replyTo, ReplyInfo replyFrom,
            float textSize) {
        return buildQuotedReplyText(activity, replyContent, replyTo, replyFrom,
                textSize, false);
    }

    public static CharSequence buildQuotedReplyText(final Activity activity,
            String replyContent, ReplyInfo replyTo, ReplyInfo replyFrom,
            float textSize, boolean quotationBeforeNoSpaces) {
        // Both styles are built fresh on each call, so the colours come from the current
        // resources.
        TextStyle userStyle = createUserNameStyle();
        TextStyle contentStyle = createContentStyle();

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // @ replyTo content
        if (replyTo != null) {
            // With a link, the name becomes a tappable span; without one, the name is only
            // coloured with the user style's normal colour and cannot be tapped.
            if (!android.text.TextUtils.isEmpty(replyTo.link)) {
                sb.append(createUserSpan(replyTo, userStyle,
                        new OnUserClickListener() {
                            @Override
                            public void onUserClick(String replyToUserLink,
                                    boolean bandNick) {
                                // A tap with an empty link does nothing; both branches open the
                                // link with the captured activity.
                                if (!android.text.TextUtils
                                        .isEmpty(replyToUserLink)) {
                                    if (bandNick) {
                                        JumpUtil.openUrl(activity,
                                                replyToUserLink, null);
                                    } else {
                                        JumpUtil.openUrl(activity,
                                                replyToUserLink, null);
                                    }
                                }
                            }
                        }));

            } else {
                sb.append(colorize(replyTo.content,
                        userStyle.getNormalColor()));
            }

        }

        // 回复
        if (replyFrom != null) {
            // The connector comes before the replyFrom name, so with both users the text reads
            // "replyTo回复replyFrom".
            sb.append("回复");
            if (!android.text.TextUtils.isEmpty(replyFrom.link)) {
                sb.append(createUserSpan(replyFrom, userStyle,
                        new OnUserClickListener() {
                            @Override
                            public void onUserClick(String replyFromUserLink,
                                    boolean band) {
                                if (!android.text.TextUtils
                                        .isEmpty(replyFromUserLink)) {
                                    if (band) {
                                        JumpUtil.openUrl(activity,
                                                replyFromUserLink, null);
                                    } else {
                                        JumpUtil.openUrl(activity,
                                                replyFromUserLink, null);
                                    }
                                }
                            }
                        }));

            } else {
                sb.append(colorize(replyFrom.content,
                        userStyle.getNormalColor()));
            }
        }

        // @ replyTo content:
        if (sb.length() > 0) {
            sb.append(": ");
        } else {
            if (quotationBeforeNoSpaces)
                sb.append("原文：");
        }

        // replyContent
        sb.append(createBookTitleSpans(replyContent, contentStyle,
                new OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String bookName) {
                        JumpUtil.openSearch(activity,bookName);
                    }
                }));
        // Emotion parsing runs last, over the whole built text, so names and content are both
        // handled with the given text size.
        return EmotionParser.parse(activity,sb,textSize);
    }

    /**
     * Variant without replyTo. When hotNote is true it prepends the badge from
     * createGodReplyBadge, then "回复name: " if replyFrom is present, then the content with
     * clickable titles.
     */
    public static CharSequence buildReplyTextWithBadge(final Activity activity, boolean hotNote,
                                              String replyContent,  ReplyInfo replyFrom, float
                                                       textSize) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (hotNote) {
            SpannableString sp = createGodReplyBadge();
            sb.append(sp);
        }
        if (replyFrom != null) {
            sb.append("回复");
            if (!android.text.TextUtils.isEmpty(replyFrom.link)) {
                // A new user-name style is created for the span here, and another for the coloured
                // fallback below.
                sb.append(createUserSpan(replyFrom, createUserNameStyle(), new OnUserClickListener
                        () {
                    @Override
                    public void onUserClick(String userLink, boolean band) {
                        if (!android.text.TextUtils.isEmpty(userLink)) {
                            if (band) {
                                JumpUtil.openUrl(activity,userLink, null);
                            } else {
                                JumpUtil.openUrl(activity,userLink, null);
                            }
                        }
                    }
                }));
            } else {
                sb.append(colorize(replyFrom.content, createUserNameStyle().getNormalColor()));
            }
            // Unlike buildQuotedReplyText, the separator is tied to replyFrom being present,
            // because no other name can come before it.
            sb.append(": ");
        }
        TextStyle contentStyle = createContentStyle();
        sb.append(createBookTitleSpans(replyContent, contentStyle, new OnLinkClickListener() {
            @Override
            public void onLinkClick(String bookName) {
                JumpUtil.openSearch(activity,bookName);
            }
        }));
        return EmotionParser.parse(activity, sb, textSize);
    }

    /**
     * Prepends the hot-note icon, then the god-reply badge, in that order when both flags are set,
     * followed by the same "回复name: content" layout as buildReplyTextWithBadge.
     */
    public static CharSequence buildReplyTextWithBadges(final Activity activity, boolean hotNote, boolean godNote,
                                                       String replyContent,  ReplyInfo replyFrom, float
                                                               textSize) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (hotNote) {
            SpannableString sp = createHotNoteBadge();
            sb.append(sp);
        }
        if (godNote) {
            SpannableString sp = createGodReplyBadge();
            sb.append(sp);
        }
        if (replyFrom != null) {
            sb.append("回复");
            if (!TextUtils.isEmpty(replyFrom.link)) {
                sb.append(createUserSpan(replyFrom, createUserNameStyle(), new OnUserClickListener
                        () {
                    @Override
                    public void onUserClick(String userLink, boolean band) {
                        if (!android.text.TextUtils.isEmpty(userLink)) {
                            if (band) {
                                JumpUtil.openUrl(activity, userLink, null);
                            } else {
                                JumpUtil.openUrl(activity, userLink, null);
                            }
                        }
                    }
                }));
            } else {
                sb.append(colorize(replyFrom.content, createUserNameStyle().getNormalColor()));
            }
            sb.append(": ");
        }
        TextStyle contentStyle = createContentStyle();
        sb.append(createBookTitleSpans(replyContent, contentStyle, new OnLinkClickListener() {
            @Override
            public void onLinkClick(String bookName) {
                JumpUtil.openSearch(activity, bookName);
            }
        }));
        return EmotionParser.parse(activity, sb, textSize);
    }

    /**
     * 为书名号括起的书名添加可点击跨度
     */
    public static SpannableString createBookTitleSpans(String text, TextStyle style,
            final OnLinkClickListener linkListener) {
        // Spans are added to a copy of text, and the same object is returned on every path.
        SpannableString ss = new SpannableString(text);
        // Scans left to right. Each match covers an open bracket through the next close bracket
        // after it, and the search then resumes after that close, so matches never overlap.
        // Example: for "看《三体》和《活着》" the spans cover indices 1–4 (title "三体") and 6–9 (title "活着"),
        // and then no open bracket is left, so the method returns.
        int openIndex = TextUtils.indexOf(ss, "《");
        if (openIndex >= 0) {
            int closeIndex = TextUtils.indexOf(ss, "》", openIndex);
            int count = 0;
            // The loop stops when an open bracket has no close bracket after it, so that unmatched
            // tail stays plain text. The count caps the work at 100 spans.
            for (; openIndex >= 0 && closeIndex >= 0 && count < 100;
                    closeIndex = TextUtils.indexOf(ss, "》", openIndex), count++) {
                // The title is captured per iteration, so each span reports its own text and not
                // the last one found.
                final String bookTitle = ss.subSequence(openIndex + 1,
                        closeIndex).toString();
                StyledClickableSpan clickSpan = new StyledClickableSpan(style) {
                    @Override
                    public void onClick(final View widget) {
                        // Marks the span pressed and asks for a redraw, runs the listener, then
                        // clears the pressed state 100 ms later with a second redraw. A null
                        // listener still gets the press feedback and the click tracking.
                        setPressed(true);
                        widget.postInvalidate();
                        if (linkListener != null) {
                            linkListener.onLinkClick(bookTitle);
                        }
                        widget.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setPressed(false);
                                widget.postInvalidate();
                            }
                        }, 100);
                        StatProxy.trackClick(widget);
                    }
                };
                // 初始为未按下状态
                clickSpan.setPressed(false);
                // The end is closeIndex + 1 because span ends are exclusive, so both brackets are
                // part of the clickable range.
                ss.setSpan(clickSpan, openIndex, closeIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                closeIndex++;
                // Searching from just past the closing bracket keeps a bracket that was already
                // used from starting a new match.
                openIndex = TextUtils.indexOf(ss, "《", closeIndex);
                if (openIndex < 0) {
                    return ss;
                }
            }
            return ss;
        }
        return ss;
    }

    public static SpannableString createGodReplyBadge() {
        // The badge text is coloured over its full length with text_color_c401, taken from the
        // application context.
        String badgeText = "[神回复]";
        SpannableString sp = new SpannableString(badgeText);
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(
                ContextCompat.getColor(ReaderApplication
                                .getApplicationImp(),
                        R.color
                                .text_color_c401));
        sp.setSpan(fcsRed, 0, badgeText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public static SpannableString createHotNoteBadge() {
        // Index 0 is drawn as an image by the span, and the two trailing spaces stay as a gap
        // before the next text. The night-mode flag is read when the badge is built, so text that
        // already exists keeps the icon it got then.
        SpannableString sp = new SpannableString("1  ");
        boolean nightMode = AppConfig.ThemeConfig.nightMode;
        if (nightMode) {
            sp.setSpan(new CenteredImageSpan(ReaderApplication.getApplicationImp(),
                            R.drawable.win_hot_note_icon_night), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sp.setSpan(new CenteredImageSpan(ReaderApplication.getApplicationImp(),
                            R.drawable.win_hot_note_icon), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * 创建用户名字的文本跨度
     */
    public static SpannableString createUserSpan(final ReplyInfo replyInfo,
            TextStyle style, final OnUserClickListener listener) {
        SpannableString spannableString;
        if (replyInfo == null) {
            // A null ReplyInfo gives an empty, unstyled string, so appending it adds nothing.
            spannableString = new SpannableString("");
        } else {
            spannableString = new SpannableString(replyInfo.content);
            StyledClickableSpan cs = new StyledClickableSpan(style) {
                @Override
                public void onClick(final View widget) {
                    setPressed(true);
                    widget.postInvalidate();
                    if (listener != null) {
                        // The link and flag are read from replyInfo at tap time, not when the span
                        // is built.
                        listener.onUserClick(replyInfo.link, replyInfo.godReply);
                    }
                    widget.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                            widget.postInvalidate();
                        }
                    }, 100);
                    // 实现书友点击上报
                    StatProxy.trackClick(widget);
                }
            };
            // 初始为未按下状态
            cs.setPressed(false);
            // The span covers the whole content, so every character of the name responds to a tap.
            spannableString.setSpan(cs, 0, replyInfo.content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public interface OnLinkClickListener {
        void onLinkClick(String bookName);
    }

    /**
     * Returns an empty string for a null note or empty content. With quoteType 1 it builds
     * "回复quotedUserName: content". Any other quoteType gives the content alone, with clickable
     * titles in the quote style.
     */
    public static CharSequence buildNoteText(ReplyCommentItem csNote,
            OnLinkClickListener linkListener) {
        CharSequence noteString;
        if (csNote != null && !TextUtils.isEmpty(csNote.content)) {
            if (csNote.quoteType == 1) {
                // 引用
                TextStyle noteStyle = createMainTextStyle();
                TextStyle quoteStyle = createQuoteStyle();
                noteString = buildQuotedPair(csNote.quotedUserName, noteStyle,
                        csNote.content, quoteStyle, linkListener);
            } else {
                // 非引用
                TextStyle quoteTextStyle = createQuoteStyle();
                noteString = buildStyledText(csNote.content,
                        quoteTextStyle, linkListener);
            }
        } else {
            noteString = "";
        }
        return noteString;
    }

    /**
     * Returns an empty string for a null item or empty content. With a replied nick it builds
     * "nick回复repliedNick: content", and otherwise "nick: content". The nick comes from
     * item.getUser(), so the item must carry a user.
     */
    public static CharSequence buildReplyItemText(ReplyItem item,
            OnLinkClickListener linkListener) {
        CharSequence replyString;
        if (item != null && !TextUtils.isEmpty(item.getContent())) {
            if (!TextUtils.isEmpty(item.getRepliedNick())) {
                // 引用
                TextStyle noteStyle = createMainTextStyle();
                TextStyle replyStyle = createQuoteStyle();
                replyString = buildDoubleQuotedReply(item.getUser().nickName,
                        item.getRepliedNick(), noteStyle, item.getContent(), replyStyle,
                        linkListener);
            } else {
                // 非引用
                TextStyle noteStyle = createMainTextStyle();
                TextStyle replyStyle = createQuoteStyle();
                replyString = buildReplyPair(item.getUser().nickName,
                        noteStyle, item.getContent(), replyStyle, linkListener);
            }
        } else {
            replyString = "";
        }
        return replyString;
    }

    /**
     * Wraps the titled content in a builder so callers get a mutable CharSequence. Empty or null
     * text gives an empty string.
     */
    public static CharSequence buildStyledText(String text, TextStyle noteStyle,
            OnLinkClickListener linkListener) {
        CharSequence noteString;
        if (TextUtils.isEmpty(text)) {
            noteString = "";
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            CharSequence bookName = applyBookTitleSpansWithStyle(
                    text, noteStyle.getNormalColor(),
                    noteStyle.getPressedColor(),
                    noteStyle.getLeftPadding(), noteStyle.getTopPadding(),
                    noteStyle.isUnderlined(), linkListener);
            builder.append(bookName);
            noteString = builder;
        }
        return noteString;
    }

    /**
     * Builds "username: content". Only the normal colour of userStyle is used for the name, and
     * the name is not clickable.
     */
    public static CharSequence buildReplyPair(String username, TextStyle userStyle,
            String content, TextStyle contentStyle,
            OnLinkClickListener listener) {
        CharSequence noteString;
        // An empty content drops the whole pair, name included.
        if (TextUtils.isEmpty(content)) {
            noteString = "";
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(colorize(username, userStyle.getNormalColor()));
            builder.append(": ");

            CharSequence bookName = applyBookTitleSpansWithStyle(
                    content, contentStyle.getNormalColor(),
                    contentStyle.getPressedColor(),
                    contentStyle.getLeftPadding(),
                    contentStyle.getTopPadding(),
                    contentStyle.isUnderlined(), listener);
            builder.append(bookName);
            noteString = builder;
        }
        return noteString;
    }

    /**
     * Builds "回复username: content", with the same plain coloured name and titled content as
     * buildReplyPair.
     */
    public static CharSequence buildQuotedPair(String username, TextStyle userStyle,
            String content, TextStyle contentStyle,
            OnLinkClickListener listener) {
        CharSequence noteString;
        if (TextUtils.isEmpty(content)) {
            noteString = "";
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("回复");
            builder.append(colorize(username, userStyle.getNormalColor()));
            builder.append(": ");

            CharSequence bookName = applyBookTitleSpansWithStyle(
                    content, contentStyle.getNormalColor(),
                    contentStyle.getPressedColor(),
                    contentStyle.getLeftPadding(),
                    contentStyle.getTopPadding(),
                    contentStyle.isUnderlined(), listener);
            builder.append(bookName);
            noteString = builder;
        }
        return noteString;
    }

    /**
     * Builds "user1回复user2: content". Both names use userStyle's normal colour and neither name
     * can be tapped.
     */
    public static CharSequence buildDoubleQuotedReply(String user1, String user2
            , TextStyle userStyle, String content
            , TextStyle contentStyle,
                                  OnLinkClickListener listener) {
        CharSequence noteString;
        if (TextUtils.isEmpty(content)) {
            noteString = "";
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(colorize(user1, userStyle.getNormalColor()));
            builder.append("回复");
            builder.append(colorize(user2, userStyle.getNormalColor()));
            builder.append(": ");

            CharSequence bookName = applyBookTitleSpansWithStyle(
                    content, contentStyle.getNormalColor(),
                    contentStyle.getPressedColor(),
                    contentStyle.getLeftPadding(),
                    contentStyle.getTopPadding(),
                    contentStyle.isUnderlined(), listener);
            builder.append(bookName);
            noteString = builder;
        }
        return noteString;
    }

    public static TextStyle createUserNameStyle() {
        Resources res = ReaderApplication.getApplicationImp()
                .getResources();
        final int normalColor = res.getColor(R.color.text_color_c201);
        // The pressed colours are fixed ARGB literals, while the normal colours come from
        // resources. The leading byte is alpha, so 0xFF is opaque.
        final int pressedColor = 0xFFC6AC9F;
        return new TextStyle(normalColor, pressedColor, 0, 0, false);
    }

    public static TextStyle createContentStyle() {
        Resources res = ReaderApplication.getApplicationImp()
                .getResources();
        final int normalColor = res.getColor(R.color.text_color_c301);
        final int pressedColor = 0xFF93C6F9;
        return new TextStyle(normalColor, pressedColor, 0, 0, false);
    }

    public static TextStyle createQuoteStyle() {
        Resources res = ReaderApplication.getApplicationImp()
                .getResources();
        final int normalColor = res.getColor(R.color.text_color_c301);
        // Alpha 0x80 makes this pressed colour about half transparent.
        final int pressedColor = 0x803399FF;
        return new TextStyle(normalColor, pressedColor, 0, 0, false);
    }

    public static TextStyle createLinkStyle() {
        Resources resources = ReaderApplication.getApplicationImp()
                .getResources();
        final int normalColor = resources
                .getColor(R.color.topic_comment_name_blue_color);
        final int pressedColor = ReaderApplication.getApplicationImp().getResources().getColor(
                R.color.topic_comment_name_blue_pressed_color);
        // Both colours come from resources. Like the other factories, it sets zero padding and no
        // underline.
        return new TextStyle(normalColor, pressedColor, 0, 0, false);
    }

    public static TextStyle createMainTextStyle() {
        Resources resources = ReaderApplication.getApplicationImp()
                .getResources();
        final int normalColor = resources
                .getColor(R.color.text_color_c103);
        // Zero is fully transparent. The callers in this class only read this style's normal
        // colour.
        final int pressedColor = 0x0;
        return new TextStyle(normalColor, pressedColor, 0, 0, false);
    }
    /**
     * Immutable set of the colours, padding and underline flag passed to StyledClickableSpan or
     * read by the builders.
     */
    public static class TextStyle {
        private int normalColor;

        private int pressedColor;

        private int leftPadding;

        private int topPadding;

        private boolean underlined;

        public TextStyle(int normalColor, int pressedColor, int leftPadding,
                int topPadding, boolean underlined) {
            super();
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
            this.leftPadding = leftPadding;
            this.topPadding = topPadding;
            this.underlined = underlined;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public int getPressedColor() {
            return pressedColor;
        }

        public int getLeftPadding() {
            return leftPadding;
        }

        public int getTopPadding() {
            return topPadding;
        }

        public boolean isUnderlined() {
            return underlined;
        }
    }

    /**
     * Attach this to a TextView whose text holds ClickableSpans. It returns true only for a down
     * or up event that lands on a span, and it fires the click only on up.
     */
    public static View.OnTouchListener createLinkTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // The cast assumes the view is a TextView. Any other view type throws
                    // ClassCastException, which the catch below does not handle.
                    CharSequence text = ((TextView) v).getText();
                    Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                    TextView widget = (TextView) v;

                    int action = event.getAction();

                    // Other actions, such as move or cancel, are not consumed and fall through to
                    // return false.
                    if (action == android.view.MotionEvent.ACTION_UP
                            || action == android.view.MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Turns view coordinates into text-layout coordinates: padding is removed
                        // and scroll added. Example: a touch at x=50 with 16 px left padding and
                        // scrollX 0 becomes x=34.
                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();

                        x += widget.getScrollX();
                        y += widget.getScrollY();

                        // getLayout can be null before the view is laid out; the
                        // NullPointerException that follows is caught below.
                        Layout layout = widget.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);

                        // Only spans at the touched character offset count. When several overlap
                        // there, the first one returned is clicked.
                        ClickableSpan[] link = stext.getSpans(off, off,
                                ClickableSpan.class);

                        if (link.length != 0) {
                            if (action == android.view.MotionEvent.ACTION_UP) {
                                link[0].onClick(widget);
                            }
                            // Consuming the down event on a span is what lets the same listener
                            // receive the matching up.
                            return true;
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Logger.e("ReplyUtil", e.getMessage());
                }
                // Returning false lets the TextView handle the event itself.
                return false;
            }
        };
    }

    /**
     * Like createBookTitleSpans, but the span colours, padding and underline come from separate
     * values, and the search resumes one character after each open bracket rather than after its
     * close bracket. Example: "《a《b》》" gives a span over 0–4 (title "a《b") and a second over 2–4
     * (title "b"), so spans can overlap.
     */
    private static CharSequence applyBookTitleSpansWithStyle(
            CharSequence source, final int normalColor,
            final int pressedColor, final int leftPadding, final int topPadding,
            final boolean underlined, final OnLinkClickListener linkListener) {

        SpannableString ss = new SpannableString(source);
        int pos = 0;
        int count = 0;
        final int maxCount = 100;
        // The loop ends when no open character remains, when one has no matching close, when an
        // exception occurs, or after 100 passes. The count rises on every pass, including the
        // final pass that finds nothing.
        while (pos > -1 && count < maxCount) {
            pos = TextUtils.indexOf(ss, (char) 0x300A, pos);
            if (pos >= 0) {
                try {
                    int closeIndex = TextUtils.indexOf(ss, (char) 0x300B, pos);
                    // The close character is searched from the open position, so it is found only
                    // after the open one. A value above zero therefore means a match.
                    if (closeIndex > 0) {

                        final String bookTitle = ss.subSequence(pos + 1,
                                closeIndex).toString();
                        StyledClickableSpan clickSpan = new StyledClickableSpan(
                                normalColor, pressedColor, leftPadding,
                                topPadding, underlined) {
                            @Override
                            public void onClick(final View widget) {
                                setPressed(true);
                                widget.postInvalidate();
                                if (linkListener != null) {
                                    linkListener.onLinkClick(bookTitle);
                                }
                                widget.postDelayed(new Runnable() {
                                    public void run() {
                                        setPressed(false);
                                        widget.postInvalidate();
                                    }
                                }, 100);
                                StatProxy.trackClick(widget);
                            }
                        };
                        // 初始为未按下状态
                        clickSpan.setPressed(false);
                        // The range includes both brackets, because span ends are exclusive.
                        ss.setSpan(clickSpan, pos, closeIndex + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Moving one step past the open bracket keeps the next search from finding
                        // the same bracket again.
                        pos++;
                    } else {
                        // An open bracket with no close ends the scan, so later brackets are left
                        // plain.
                        pos = -1;
                    }
                } catch (Exception e) {
                    pos = -1;
                }
            }
            count++;
        }
        return ss;
    }

    /**
     * Applies one colour span over the whole source, whose length it reads. The result carries the
     * source text with only this one span added.
     */
    private static SpannableString colorize(CharSequence source, int color) {
        SpannableString ss = new SpannableString(source);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        ss.setSpan(fcs, 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static String convertHtmlToText(String htmlStr) {
        try {
            if (!TextUtils.isEmpty(htmlStr)) {
                // Html.fromHtml collapses plain newlines, so they become <br/> first. Example:
                // "a\nb" becomes "a<br/>b", which converts back to "a\nb".
                htmlStr = htmlStr.replace("\n", "<br/>");
            }
            // When this AppConfig flag is set, the breaks are put back as the literal "\n\r"
            // before parsing.
            if (AppConfig.isHuaweiMt7) {
                htmlStr = htmlStr.replace("<br/>", "\n\r");
            }
            // toString drops all styling and keeps only the text that fromHtml produces.
            return Html.fromHtml(htmlStr).toString();
        } catch (Exception e) {
        }
        // Reached only after an exception. It returns htmlStr as it stood then, which may already
        // have its newlines replaced, or "" when it is null.
        return htmlStr == null ? "" : htmlStr;
    }

    /**
     * 去掉字符串中的html标签
     */
    public static String stripHtmlTags(String target) {
        if (TextUtils.isEmpty(target)) {
            return "";
        }
        // Removes each run from '<' to the next '>'. Example: "<b>hi</b> there" becomes "hi
        // there", while a '<' with no later '>' is kept.
        String html = target.replaceAll("<[^>]*>", "");
        return html;
    }
}
