/*
 * Describes a limited-free book card. parseData layers the book's JSON fields on top of the
 * BookItem parse and mirrors bookId, title and intro into the parent through its setters.
 * setupActionButton turns tag 8 into a claim button whose label and active state depend on
 * checked, and whose discount text is a size-styled copy of discountPrice; every other tag goes to
 * the parent. jumpToDetail opens the detail page for the parsed bookId.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.model.ButtonItem;
import com.qq.reader.module.bookstore.qnative.card.model.CardTextBuilder;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

public class LimitedFreeItem extends BookItem {
    public String title;
    public String origin;
    public String algorithm;
    public long bookId;
    public int lprice;
    public int lastChapter;
    public int lastChapterId;

    public int total;
    public int checked;

    public String categoryName;
    public int count;
    public String intro;
    public String author;
    public int form;
    private int free;
    public String discountValue;

    public String price;
    public String showPrice;

    public int discountType;
    public String discountPrice;
    public String chapterPriceSum;

    @Override
    public void parseData(JSONObject params) {
        // The parent parse runs first, so the setter calls below come after it and pass the values
        // read from this JSON.
        super.parseData(params);
        bookId = params.optLong("bid");
        setBookId(bookId);
        discountType = params.optInt("discountType");
        discountValue = params.optString("discountValue");
        total = params.optInt("total", 0);
        count = params.optInt("count", 0);
        checked = params.optInt("checked", 0);
        title = params.optString("title");
        setTitle(title);
        free = params.optInt("free");
        intro = params.optString("intro");
        setIntro(intro);
        author = params.optString("author");
        categoryName = params.optString("categorySName");
        chapterPriceSum = params.optString("chapterPriceSum");

        form = params.optInt("form", 0);
        lastChapterId = params.optInt("lastChapterId", 0);
        lprice = params.optInt("lprice", 0);

        discountPrice = params.optString("discountPrice");
        price = params.optString("price");
        lastChapter = params.optInt("lastChapter");
        showPrice = params.optString("showPrice");
        // Algorithm and origin are read only from a nested stat_params object; when it is absent
        // both keep their previous values, which are null on a new item.
        JSONObject statParams = params.optJSONObject("stat_params");
        if(statParams!=null){
            algorithm = statParams.optString("alg");
            origin = statParams.optString("origin");
        }
    }

    @Override
    protected void setupActionButton(int tagId) {
        // The text builder is fetched before the tag check, so card must be an ExtendedCard for
        // every tag, not only tag 8; otherwise the cast throws.
        final CardTextBuilder textBuilder = ((ExtendedCard) card).getTextBuilder();
        if(tagId == 8) {
            boolean isActivity = true;
            String buttonText = "免费领";
            // Only checked equal to 1 marks the gift as taken, switching the label and making the
            // button inactive; 0 or any other value keeps the active claim label.
            if(checked == 1){
                buttonText = "已领取";
                isActivity = false;
            }
            // The discount text is null when discountPrice is empty, and showPrice is passed
            // alongside it unchanged.
            ButtonItem btnItem = new ButtonItem(buildDiscountText(), showPrice, isActivity, buttonText,6);
            btnItem.count = 13;
            textBuilder.addButton(btnItem);
        }else{
            super.setupActionButton(tagId);
        }
    }

    // Sizes "限免", "天" and the text between them with text_size_class_4
    private SpannableString buildDiscountText() {
        // Stays null for a null or empty discountPrice, in which case no styled text is built.
        SpannableString sb = null;
        if(!TextUtils.isEmpty(discountPrice)){
            String preText = discountPrice;
            sb = new SpannableString(preText);
            // Each span is set only when its marker is present, the middle one only when "天"
            // follows "限免"; otherwise it is skipped. For "限免3天" the spans cover 0–2, 3–4 and 2–3.
            if(preText.indexOf("限免") >= 0)
                sb.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_4),false),preText.indexOf("限免"),preText.indexOf("限免")+"限免".length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(preText.indexOf("天") >= 0)
                sb.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_4),false),preText.indexOf("天"),preText.indexOf("天")+"天".length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // start lies two characters past the first 限免 and end at the first 天; when 天 is
            // missing, end is -1, which no start of at least 2 can reach.
            int start = preText.indexOf("限免")+"限免".length();
            int end = preText.indexOf("天");
            if(preText.indexOf("限免") >= 0 && start <= end)
                sb.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_4),false),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return sb;
    }

    public void jumpToDetail(EventListener listener) {
        // The detail page is opened from the listener's activity, with bookId as a decimal string
        // and the stat string held by the parent.
        JumpUtil.goBookDetail(listener.getFromActivity(), String.valueOf(bookId), mStatParamString, null, null);
    }

}
