/*
 * Fills a reusable book card with cover, title, author and intro, plus either a row of tags or a
 * struck-through discount price line. Each public setter serves a different page and picks the tag
 * text its own way: subscriber count, category name, primary or secondary tag, popularity or
 * score. setBookInfoData chooses between the price line and the categoryType rules in
 * setTagsByType, and those two paths toggle the tag row and the price line in opposite directions.
 * The same two tag views, tagText1 and tagText3, are shown, hidden and restyled by the setters, so
 * a recycled card is repainted for each book.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.secondpage.url.SecondPageUtils;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class SingleBookView  extends HookLinearLayout {
    private ImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private TextView contentText;
    private View tagsContainer;
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView limitPriceText;
    private View divider;

    private Context context;

    /**
     * Only the XML constructor exists. It inflates the card layout into this view before initViews
     * looks the children up.
     */
    public SingleBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.single_bookitem_custom_layout, this, true);
        initViews();
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.concept_cover_img);
        titleText = (TextView) findViewById(R.id.concept_title);
        authorText = (TextView) findViewById(R.id.concept_author);
        contentText = (TextView) findViewById(R.id.concept_content);
        divider = findViewById(R.id.localstore_adv_divider);
        tagsContainer = findViewById(R.id.tags);
        tagText1 = (TextView) findViewById(R.id.concept_tag_1);
        tagText2 = (TextView) findViewById(R.id.concept_tag_2);
        tagText3 = (TextView) findViewById(R.id.concept_tag_3);
        limitPriceText = (TextView)findViewById(R.id.limitprice);
    }

    public void setBookInfo(BookItem bookitem) {
        titleText.setText(bookitem.getTitle());
        contentText.setText(bookitem.getIntro());
        authorText.setText(bookitem.getAuthor());
        ImageLoader.getInstance(getContext()).displayImage(bookitem.getCoverUrl(), coverImage, ImageOptionsProvider.getInstance().getBookCoverOptions());
        // A subscription item shows only its subscriber count in tagText1, with a transparent
        // background and class-2 text, and hides tagText3. When there are zero or fewer
        // subscribers, tagText1 is hidden as well.
        if (bookitem.isSubscriptionType()) {
            if (bookitem.getSubscriberCount() > 0) {
                tagText1.setVisibility(View.VISIBLE);
                tagText1.setBackgroundColor(getResources().getColor(R.color.translucent));
                tagText1.setText(bookitem.getSubscriberCount() + "人订阅");
                // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX
                // to avoid scaling it twice.
                tagText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_2));
                tagText1.setTextColor(getResources().getColor(R.color.text_color_c201));
            } else {
                tagText1.setVisibility(View.GONE);
            }
            tagText3.setVisibility(View.GONE);
        } else {
            // The tag background, size and colour are applied again because an earlier
            // subscription bind of this reused card may have replaced them.
            tagText1.setVisibility(View.VISIBLE);
            tagText1.setBackgroundResource(R.drawable.concept_bookitem_tag_level3);
            tagText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_1));
            tagText1.setTextColor(getResources().getColor(R.color.common_textcolor_secondary));
            tagText3.setVisibility(View.VISIBLE);
            tagText1.setText(bookitem.getCategoryName());
            int count = bookitem.popularity;
            String temp = CountFormatter.format(count);
            tagText3.setText(temp);
            // The popularity text is set first, but a count of 0 or below hides tagText3.
            if (count <= 0) {
                tagText3.setVisibility(View.GONE);
            }
        }
    }

    public void setBookInfoData(BookItem bookitem, int categoryType) {
        titleText.setText(bookitem.getTitle());
        contentText.setText(bookitem.getIntro());
        authorText.setText(bookitem.getAuthor());
        ImageLoader.getInstance(getContext()).displayImage(bookitem.getCoverUrl(), coverImage, ImageOptionsProvider.getInstance().getBookCoverOptions());
        // Items that SecondPageUtils.isItemValid accepts get the price line. All other items get
        // tags chosen by categoryType.
        if(SecondPageUtils.isItemValid(bookitem)) {
            setDiscountInfo(bookitem);
        } else {
            setBookInfoCategoryByCategoryType(bookitem, categoryType);
        }
    }

    public void setDiscountInfo(BookItem bookitem) {
        // Tags and price line exclude each other. This hides the tag row, and
        // setBookInfoCategoryByCategoryType does the reverse, so a reused card switches cleanly
        // between the two.
        tagsContainer.setVisibility(View.GONE);
        limitPriceText.setVisibility(View.VISIBLE);
        String oldPrice = bookitem.getOriginalPrice();
        String nowPrice = bookitem.getDiscountPrice();

        if(oldPrice == null){
            oldPrice = "";
        }
        // The text is the old price, one space, then the new price. The strike-through and c103
        // colour cover the old price, and the price colour starts just past the space. For
        // example, old "30" and new "15" give "30 15", struck over 0..2 and coloured over 3..5. An
        // empty discount price leaves limitPriceText's text untouched.
        if(!TextUtils.isEmpty(nowPrice)) {
            SpannableString spannableString = new SpannableString(oldPrice + " " + nowPrice);
            spannableString.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103)), 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(R.color.book_store_card_price_color)), oldPrice.length() + 1, oldPrice.length() + 1 + nowPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            limitPriceText.setText(spannableString);
        }

    }

    public void setBookInfoCategoryByCategoryType(BookItem bookitem, int categoryType) {
        tagsContainer.setVisibility(View.VISIBLE);
        limitPriceText.setVisibility(View.GONE);
        // Subscription items ignore categoryType and get the same subscriber-count tag as
        // setBookInfo.
        if (bookitem.isSubscriptionType()) {
            if (bookitem.getSubscriberCount() > 0) {
                tagText1.setVisibility(View.VISIBLE);
                tagText1.setBackgroundColor(getResources().getColor(R.color.translucent));
                tagText1.setText(bookitem.getSubscriberCount() + "人订阅");
                tagText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_2));
                tagText1.setTextColor(getResources().getColor(R.color.text_color_c201));
            } else {
                tagText1.setVisibility(View.GONE);
            }
            tagText3.setVisibility(View.GONE);
        } else {
            setTagsByType(bookitem, categoryType);
        }
    }

    private void setTagsByType(BookItem bookitem, int categoryType) {
        tagText1.setVisibility(View.VISIBLE);
        tagText1.setBackgroundResource(R.drawable.concept_bookitem_tag_level3);
        tagText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_1));
        tagText1.setTextColor(getResources().getColor(R.color.common_textcolor_secondary));
        tagText3.setVisibility(View.VISIBLE);
        // categoryType picks the tag sources: 1 is primary tag plus popularity, 2 and 5 are
        // primary plus secondary tag, 3 is secondary tag plus popularity, and 4 is secondary tag
        // plus score. Any other value falls back to setBookInfo, which rewrites title, intro,
        // author and cover too and shows the category name.
        switch (categoryType) {
            case 1:
                setTextOrHide(tagText1, bookitem.getPrimaryTag());
                int count = bookitem.popularity;
                String temp = CountFormatter.format(count);
                tagText3.setText(temp);
                if (count <= 0) {
                    tagText3.setVisibility(View.GONE);
                }
                break;
            case 2:
                setTextOrHide(tagText1, bookitem.getPrimaryTag());
                setTextOrHide(tagText3, bookitem.getSecondaryTag());
                break;
            case 3:
                setTextOrHide(tagText1, bookitem.getSecondaryTag());
                int count1 = bookitem.popularity;
                String temp1 = CountFormatter.format(count1);
                tagText3.setText(temp1);
                if (count1 <= 0) {
                    tagText3.setVisibility(View.GONE);
                }
                break;
            case 4:
                setTextOrHide(tagText1, bookitem.getSecondaryTag());
                // The score is shown with its suffix only from 5.0 upward, so 8.5 is shown and 4.8
                // is hidden. Concatenating a double keeps one decimal for whole values, so 8
                // appears as "8.0".
                double score = bookitem.getScore();
                tagText3.setText(score + "分");
                if (score < 5.0) {
                    tagText3.setVisibility(View.GONE);
                }

                break;
            case 5:
                setTextOrHide(tagText1, bookitem.getPrimaryTag());
                setTextOrHide(tagText3, bookitem.getSecondaryTag());
                break;
            default:
                setBookInfo(bookitem);
                break;
        }
    }

    /**
     * Null and empty content both make the view GONE, so a tag slot without text takes no space in
     * the row.
     */
    private void setTextOrHide(TextView textView, String content) {
        if(!TextUtils.isEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Like setBookInfo, except the non-subscription tag shows the primary tag instead of the
     * category name. It leaves the visibility of the tag row and the price line as it found them.
     */
    public void setBookInfoCategoryLv2(BookItem bookitem) {
        titleText.setText(bookitem.getTitle());
        contentText.setText(bookitem.getIntro());
        authorText.setText(bookitem.getAuthor());
        ImageLoader.getInstance(getContext()).displayImage(bookitem.getCoverUrl(), coverImage, ImageOptionsProvider.getInstance().getBookCoverOptions());
        if (bookitem.isSubscriptionType()) {
            if (bookitem.getSubscriberCount() > 0) {
                tagText1.setVisibility(View.VISIBLE);
                tagText1.setBackgroundColor(getResources().getColor(R.color.translucent));
                tagText1.setText(bookitem.getSubscriberCount() + "人订阅");
                tagText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_2));
                tagText1.setTextColor(getResources().getColor(R.color.text_color_c201));
            } else {
                tagText1.setVisibility(View.GONE);
            }
            tagText3.setVisibility(View.GONE);
        } else {
            tagText1.setVisibility(View.VISIBLE);
            tagText1.setBackgroundResource(R.drawable.concept_bookitem_tag_level3);
            tagText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_1));
            tagText1.setTextColor(getResources().getColor(R.color.common_textcolor_secondary));
            tagText3.setVisibility(View.VISIBLE);
            tagText1.setText(bookitem.getPrimaryTag());
            int count = bookitem.popularity;
            String temp = CountFormatter.format(count);
            tagText3.setText(temp);
            if (count <= 0) {
                tagText3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tags here come only from the primary and secondary tag text. The primary tag gets the
     * level-2 background, and the text size and colour are not reapplied.
     */
    public void setBookInfoByFeedFirstPage(BookItem bookitem) {
        titleText.setText(bookitem.getTitle());
        contentText.setText(bookitem.getIntro());
        authorText.setText(bookitem.getAuthor());
        ImageLoader.getInstance(getContext()).displayImage(bookitem.getCoverUrl(), coverImage, ImageOptionsProvider.getInstance().getBookCoverOptions());
        // Each tag is shown when its text is non-empty and hidden otherwise.
        if(!TextUtils.isEmpty(bookitem.getPrimaryTag())) {
            tagText1.setVisibility(View.VISIBLE);
            tagText1.setText(bookitem.getPrimaryTag());
            tagText1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.concept_bookitem_tag_level2));
        } else {
            tagText1.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(bookitem.getSecondaryTag())) {
            tagText3.setVisibility(View.VISIBLE);
            tagText3.setText(bookitem.getSecondaryTag());
        } else {
            tagText3.setVisibility(View.GONE);
        }
    }

    public void setBookInfoByRecommendPage(BookItem bookitem) {
        titleText.setText(bookitem.getTitle());
        contentText.setText(bookitem.getIntro());
        authorText.setText(bookitem.getAuthor());
        ImageLoader.getInstance(getContext()).displayImage(bookitem.getCoverUrl(), coverImage, ImageOptionsProvider.getInstance().getBookCoverOptions());
        // Card type 0 shows the primary tag plus popularity, and card type 1 shows the primary and
        // secondary tags. Any other card type hides both tags.
        int cardType = bookitem.getCardType();
        if(cardType == 0) {
            if(!TextUtils.isEmpty(bookitem.getPrimaryTag())) {
                tagText1.setVisibility(View.VISIBLE);
                tagText1.setText(bookitem.getPrimaryTag());
                tagText1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.concept_bookitem_tag_level2));
            } else {
                tagText1.setVisibility(View.GONE);
            }
            // Popularity is shown whenever it is above zero, whether or not the primary tag
            // exists.
            int count = bookitem.popularity;
            String temp = CountFormatter.format(count);
            tagText3.setVisibility(View.VISIBLE);
            tagText3.setText(temp);
            if (count <= 0) {
                tagText3.setVisibility(View.GONE);
            }
        } else if(cardType == 1) {
            if(!TextUtils.isEmpty(bookitem.getPrimaryTag())) {
                tagText1.setVisibility(View.VISIBLE);
                tagText1.setText(bookitem.getPrimaryTag());
                tagText1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.concept_bookitem_tag_level2));
            } else {
                tagText1.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(bookitem.getSecondaryTag())) {
                tagText3.setVisibility(View.VISIBLE);
                tagText3.setText(bookitem.getSecondaryTag());
            } else {
                tagText3.setVisibility(View.GONE);
            }
        } else {
            tagText1.setVisibility(View.GONE);
            tagText3.setVisibility(View.GONE);
        }
    }
}
