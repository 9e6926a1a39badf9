/*
 * Builds the text item of one card. Every setter formats its inputs into display text and ends by
 * assigning a new item to the card's item field, replacing whatever an earlier call stored, so
 * only the last call counts. Counts pass through formatCount and CountFormatter, and parts are
 * joined with a middle dot by joinNonEmpty. The builder keeps only the card it was made with;
 * ExtendedCard creates one bound to itself on first use.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.text.TextUtils;

import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.TimeUtils;

import java.text.DecimalFormat;

public class CardTextBuilder {
    private CardBean card;

    /**
     * A null card is replaced by a fresh CardBean with a null id, so later setters never
     * dereference null; what they build then stays on that private card.
     */
    CardTextBuilder(CardBean card) {
        if (card != null)
            this.card = card;
        else
            this.card = new CardBean(null);
    }

    /**
     * Stores the given item as it is; like every setter here, it replaces any item set before.
     */
    public void setItem(BookCardModel item)
    {
        card.item = item;
    }

    public void addButton(ButtonItem button)
    {
        card.item = button;
    }

    /**
     * The argument order is swapped for RichTextItem: the subtitle argument becomes the item's
     * title and the title argument its subtitle.
     */
    public void setRichText(CharSequence title, String subtitle)
    {
        card.item = new RichTextItem(subtitle,title,2);
    }
    public void setSummaryText(CharSequence title, String subtile)
    {
        card.item = new RichTextItem(subtile,title,5);
    }
    public void setBadgeText(CharSequence title, String subtile)
    {
        card.item = new RichTextItem(subtile,title,4);
    }
    /**
     * The text with a corner label (the server's corner types 1 and 4).
     */
    public void setLabel(String text, String label) {
        card.item = new RichTextItem(label, text, 2);
    }

    /**
     * The text with a badge (corner type 3).
     */
    public void setBadge(String text, String badge) {
        card.item = new RichTextItem(badge, text, 4);
    }

    /**
     * The text with a partner's mark (corner type 2); clientId and companyType name the partner.
     */
    public void setIcon(String text, String label, String clientId, String companyType) {
        card.item = new RichTextItem(label, text, 3);
    }

    /**
     * The text with a plain label beside it (any other corner type).
     */
    public void setLabelText(String text, String label) {
        card.item = new RichTextItem(label, text, 5);
    }

    /**
     * The text with the rank list it is on (rank), else label; operatorType names the list's
     * kind.
     */
    public void setTextWithRank(String text, String label, String operatorType, String rank) {
        // A non-empty rank wins over label: rank "3" gives "3", while an empty rank falls back to
        // label.
        card.item = new RichTextItem(TextUtils.isEmpty(rank) ? label : rank, text, 5);
    }

    public void setJoinedInfo(String author, String category, int readerCount) {
        // Example: author "A", category "B" and readerCount 0 give "A·B", because formatCount
        // turns 0 into "" and joinNonEmpty drops it; the item's title is null.
        String summary = joinNonEmpty(author, category, formatCount(readerCount));
        joinNonEmpty(author, category, formatCount(readerCount));
        card.item = new RichTextItem(null, summary,
                2);
    }

    public void setScoreInfo(String author, String category, double score) {
        String subtitle = joinNonEmpty(author,category);
        // Only scores of 7 or more are shown, as the score followed by 分: 8.5 gives "8.5分", and
        // 6.9 gives an empty title.
        card.item = new RichTextItem(score >= 7 ? score + "分" : "", subtitle, 5);
    }

    public void setScoreInfoWithCount(String author, String category, int readerCount, double score) {
        String subtitle = joinNonEmpty(author, category, formatCount(readerCount));
        // Uses the same 7-point threshold as setScoreInfo; the reader count joins the subtitle
        // only when it is above zero.
        card.item = new RichTextItem(score >= 7 ? score + "分" : "", subtitle, 5);
    }

    public void setScore(String author, double score) {
        card.item = new RichTextItem(score >= 7 ? score + "分" : "", author, 5);
    }

    public void setTextPair(String author1, String author2) {
        String author = joinNonEmpty(author1, author2);
        card.item = new RichTextItem("", author, 2);
    }

    public void setLabelledItem(CharSequence label, String name, String desc, String authors) {
        // Label and name are always joined with a middle dot, without the empty check that
        // joinNonEmpty applies.
        card.item = new ThreeTextItem(3, label + "·" + name, desc, authors);
    }

    public void setReadCount(String authors, String category, int readerCount, long userCount) {
        String joinText = joinNonEmpty(authors, category, formatCount(readerCount));
        String tag = "";
        // Fewer than 10000 readers leave the tag empty; 25000 gives CountFormatter's form of 25000
        // followed by 人读过.
        if (userCount >= 10000)
            tag = CountFormatter.format(userCount) + "人读过";
        card.item = new RichTextItem(tag, joinText,
                2);
    }

    public void setLikeCount(String author, String category, int count) {
        String desc = CardTextBuilder.this.joinNonEmpty(author, category);

        String countStr = "";

        // A zero or negative count leaves the title empty.
        if (count > 0)
            countStr = "集赞" + CountFormatter.format((long) count);
        card.item = new RichTextItem(countStr, desc,
                2);
    }

    public void setJoinedText(String author, String category, String tag) {
        String desc = CardTextBuilder.this.joinNonEmpty(author, category, tag);
        card.item = new RichTextItem("", desc,
                2);
    }

    public void setSessionInfo(String author, String category, int sessionCount, long wordCount, String label) {
        String summary = null;
        // With no words the title stays null rather than empty.
        if (wordCount > 0)
            summary = CountFormatter.format(wordCount) + label;
        // A sessionCount of 1 wraps the category as 共…话, and any other count as 至…话; for example,
        // category "12" with count 3 gives "至12话".
        String infos = CardTextBuilder.this.joinNonEmpty(author, (sessionCount == 1 ? "共" : "至") + category + "话");
        card.item = new RichTextItem(summary, infos, 2);
    }

    public void setTimedInfo(String author, String category, long time, String unit) {
        // Delegates with zero comments, so no comment count joins the detail.
        setTimedDetail(author, category, 0, time, unit);
    }

    public void setTimedDetail(String author, String category, long comments, long playTime, String unit) {
        String info = "";
        String detail = joinNonEmpty(author, category);
        // Comments join the detail only when above zero.
        if (comments > 0)
            detail = joinNonEmpty(detail, formatCount(comments));
        // A zero or negative playTime adds nothing, leaving info empty whatever the unit.
        if (playTime > 0) {
            if ("time".equals(unit)) {
                // playTime is in seconds
                info = TimeUtils.format(playTime * 1000);
            } else {
                // The 留存 unit shows a percentage, 字 adds the count to the detail instead of info,
                // and any other unit shows the formatted count followed by the unit.
                if ("留存".equals(unit)) {
                    // The rate is playTime divided by 10000, written with at most one decimal:
                    // 123456 gives 12.3456 and so "12.3%留存".
                    double rate = playTime / 10000.0;
                    info = new DecimalFormat("#.#").format(rate) + "%" + unit;
                } else if ("字".equals(unit))
                    detail = joinNonEmpty(detail, formatCount(playTime));
                else
                    info = CountFormatter.format(playTime) + unit;
            }
        }
        card.item = new RichTextItem(info, detail,
                2);

    }

    public void setSummaryDetail(String desc, String author, String category) {
        // The category becomes the item's title, and the description and author are joined for its
        // subtitle.
        card.item = new RichTextItem(category, joinNonEmpty(desc, author),
                2);
    }

    public void setRatingDetail(String desc, String author, String rating) {
        card.item = new RichTextItem(rating, joinNonEmpty(desc, author), 5);
    }

    public void setBadgeDetail(String desc, String author, String category) {
        card.item = new RichTextItem(category, joinNonEmpty(desc, author),
                4);
    }

    public void setCategoryInfo(String categoryName, String clickCategory, int count) {
        String info = joinNonEmpty(categoryName, clickCategory);
        // The count is appended only when formatCount yields text, which means above zero:
        // categoryName "A", clickCategory "" and count 0 give "A".
        if (!TextUtils.isEmpty(formatCount(count)))
            info += "·" + formatCount(count);
        card.item = new RichTextItem(null, info, 2);
    }

    public void setTagInfo(String tag, int count) {
        String author = joinNonEmpty(tag, formatCount(count));
        card.item = new RichTextItem(null, author, 2);
    }

    /**
     * Zero and negative counts become "", so joinNonEmpty skips them; positive ones go through
     * CountFormatter.
     */
    private String formatCount(long count) {
        return count > 0 ? CountFormatter.format((int) count) : "";

    }

    // Joins the texts with a middle dot, skipping empty ones after the first.
    private String joinNonEmpty(String... texts) {
        // Null or no arguments give "". Example: ("A", "", "B") gives "A·B".
        if (texts == null || texts.length == 0)
            return "";
        StringBuilder builder = new StringBuilder(texts[0]);
        for (int i = 1; i < texts.length; i++)
            if (!TextUtils.isEmpty(texts[i]))
                builder.append("·").append(texts[i]);
        return builder.toString();
    }
}
