/*
 * A LinearLayout that inflates the book list item layout and fills it from a BookList. It fills
 * three covers, the author avatar and name, the count and favourites tags, up to three honor
 * labels, the honor icon, the title, the intro and the recommend reason. setBookListInfo is the
 * entry point. The title is set at once, but the intro is only parsed and then applied in a
 * runnable posted to introView. At that point the title has a layout, so the intro's line limit
 * can depend on the title's line count. The constructor calls inflateLayout and then bindViews,
 * and subclasses may override both.
 */
package com.qq.reader.module.booklist.square.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.QRImageView;
import com.qq.reader.widget.kol.KOLLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * @description: 书单单条Item
 */

public class SingleBookListInfo extends HookLinearLayout {
    private TextView authorNameView;    //作者名
    private QRImageView bookCover1;     //书单封面1
    private QRImageView bookCover2;     //书单封面2
    private QRImageView bookCover3;     //书单封面3
    private ImageView authorAvatar;     //作者头像
    public KOLLayout kolLayout;
    private TextView introView;         //描述
    private ImageView honorIcon;        //专享标记icon
    private TextView conceptTag1;       //书籍数量
    private TextView conceptTag2;       //收藏数

    private TextView recommendReasonView; //推荐语理由

    private TextView honorView1,honorView2,honorView3;  //上榜信息
    private LinearLayout tagsLayout;        //上榜信息布局
    protected TextView titleView;
    /**
     * The last list passed in. adjustIntroLines does nothing while it is null.
     */
    protected BookList bookList;
    protected Context context;
    /**
     * Holds the parsed intro until the posted runnable applies it in adjustIntroLines.
     */
    protected CharSequence pendingIntro;

    /**
     * Inflating must come before bindViews, because the findViewById calls need the children to
     * exist.
     */
    public SingleBookListInfo(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        this.context = context;
        inflateLayout(context,attributeSet);
        bindViews();
    }

    protected void inflateLayout(Context context,AttributeSet attributeSet){
        // The third argument, true, attaches the inflated views as children of this layout.
        LayoutInflater.from(context).inflate(R.layout.book_list_single_info_big_cover, this, true);
    }

    protected void bindViews(){
        bookCover1 = findViewById(R.id.book_list_book1);
        bookCover2 = findViewById(R.id.book_list_book2);
        bookCover3 = findViewById(R.id.book_list_book3);
        authorAvatar = findViewById(R.id.iv_author_avatar);
        titleView = findViewById(R.id.tv_book_list_title);
        introView = findViewById(R.id.tv_book_list_intro);
        authorNameView = findViewById(R.id.tv_author_name);
        conceptTag1 = findViewById(R.id.concept_tag_1);
        conceptTag2 = findViewById(R.id.concept_tag_2);
        recommendReasonView = findViewById(R.id.tv_recommend_reason);
        honorView1 = findViewById(R.id.tv_honor1);
        honorView2 = findViewById(R.id.tv_honor2);
        honorView3 = findViewById(R.id.tv_honor3);

        honorIcon = findViewById(R.id.iv_honor);
        tagsLayout = findViewById(R.id.ll_tags);
        kolLayout = findViewById(R.id.kollayout);
    }

    /**
     * getTitle() and getDesc() are trimmed directly, so both must be non-null. The title is set
     * before the intro is posted, so the posted step sees the new title.
     */
    public void setBookListInfo(BookList bookList) {
        this.bookList = bookList;
        setBookListInfoWithoutTitleAndIntro(this.bookList);
        setBsAuthorName(this.bookList.getAuthorName());
        setBookListTittle(this.bookList.getTitle().trim());
        setBookListIntro(this.bookList.getDesc().trim());
        setRecommendReason(this.bookList.getRecommendDesc());
    }

    /**
     * Books 0, 1 and 2 go to covers 3, 2 and 1. The covers change only when there are at least
     * three books; with fewer, the cover views are left as they were.
     */
    public void setBookListInfoWithoutTitleAndIntro(BookList bookList) {
        this.bookList = bookList;
        ArrayList<BookListBook> smallBooks = bookList.getBooks();
        if (smallBooks != null && (smallBooks.size() >= 3)) {
            ImageLoader.getInstance(getContext()).displayImage(formatStat(smallBooks.get(0)
                    .getBookId(), smallBooks.get(0).getBookType()), bookCover3, ImageOptionsProvider
                    .getInstance().getImageLoadingOptions());
            ImageLoader.getInstance(getContext()).displayImage(formatStat(smallBooks.get(1)
                    .getBookId(), smallBooks.get(1).getBookType()), bookCover2, ImageOptionsProvider
                    .getInstance().getImageLoadingOptions());
            ImageLoader.getInstance(getContext()).displayImage(formatStat(smallBooks.get(2)
                    .getBookId(), smallBooks.get(2).getBookType()), bookCover1, ImageOptionsProvider
                    .getInstance().getImageLoadingOptions());
        }
        ImageLoader.getInstance(getContext()).displayImage(bookList.getAuthorIcon(), authorAvatar, ImageOptionsProvider
                .getInstance().getAuthorHeadOptions());
        // For example, a count of 12 shows "·12本".
        conceptTag1.setText("·"+bookList.getBookListCount()+"本");

        String bookStoreTag = bookList.getStoreNum();
        // The favourites tag is hidden when the text is empty or exactly "0收藏"; otherwise it is
        // shown with a leading dot.
        if (TextUtils.isEmpty(bookStoreTag) || "0收藏".equals(bookStoreTag)) {
            conceptTag2.setVisibility(GONE);
        } else {
            conceptTag2.setText("·"+bookStoreTag);
            conceptTag2.setVisibility(VISIBLE);
        }

        List<String> tags = this.bookList.getHonors();
        // tagsLayout is shown exactly when there is at least one honor. For example, two honors
        // show labels 1 and 2 and hide label 3.
        if (tags != null && (tags.size() >= 1)) {
            honorView1.setText(tags.get(0));
            honorView1.setVisibility(VISIBLE);
            tagsLayout.setVisibility(VISIBLE);
        }else{
            honorView1.setVisibility(GONE);
            tagsLayout.setVisibility(GONE);
        }

        if (tags != null && (tags.size() >= 2)) {
            honorView2.setText(tags.get(1));
            honorView2.setVisibility(VISIBLE);
        } else {
            honorView2.setVisibility(GONE);
        }

        if (tags != null && (tags.size() >= 3)) {
            honorView3.setText(tags.get(2));
            honorView3.setVisibility(VISIBLE);
        } else {
            honorView3.setVisibility(GONE);
        }

        // The honor icon is shown only when haveHonor is 1.
        honorIcon.setVisibility(this.bookList.getHaveHonor() == 1 ? VISIBLE : GONE);
    }

    public void setRecommendReason(CharSequence recommendReason) {
        // A null or empty reason hides the view instead of showing blank text.
        if (TextUtils.isEmpty(recommendReason)) {
            recommendReasonView.setVisibility(GONE);
        } else {
            recommendReasonView.setVisibility(VISIBLE);
            recommendReasonView.setText(recommendReason);
        }
    }



    public void setBookListTittle(CharSequence title) {
        // The title is run through EmotionParser at the title view's current text size.
        titleView.setText(EmotionParser.parse(context, title
                ,titleView.getTextSize(),0.8f,3));
    }
    public void setBookListIntro(CharSequence intro) {
        this.pendingIntro = EmotionParser.parse(context, intro
                ,introView.getTextSize(),0.8f,3);
        // Posting delays the work until the view queue runs, usually after layout, when
        // titleView.getLayout() is no longer null.
        introView.post(new Runnable() {
            @Override
            public void run() {
                adjustIntroLines();
            }
        });
    }

    public void setBsAuthorName(CharSequence name){
        authorNameView.setText(name);
    }

    /**
     * If the title has no layout yet, nothing is applied, including the intro text itself. A title
     * of two or more lines limits the intro to one line; otherwise the intro gets two lines.
     */
    protected void adjustIntroLines(){
        if(bookList!=null&&titleView.getLayout()!=null){

            int titleLines = titleView.getLayout().getLineCount();
            if(titleLines>=2){
                introView.setMaxLines(1);
            }else{
                introView.setMaxLines(2);
            }
            introView.setText(pendingIntro);
            introView.setLineSpacing(DisplayUtils.dpToPx(5), 1);
            //大于560的dpi 直接使用5dp的lineSpace 会出现文字拥挤的问题
            //部分兼容性文字适当减少lineSpace
            if(   getResources().getDisplayMetrics().densityDpi>=560
                    &&titleLines>=2
                    &&bookList.getHonors()!=null
                    &&bookList.getHonors().size()>0
                    ){
                // Title spacing drops from 5dp to 3dp only when all three hold: at least 560 dpi,
                // a title of two or more lines, and at least one honor.
                titleView.setLineSpacing(DisplayUtils.dpToPx(3), 1);
            }else{
                titleView.setLineSpacing(DisplayUtils.dpToPx(5), 1);
            }

        }
    }

    /**
     * Builds the image string from the book id by type: 1 gives the cover URL, 2 calls
     * formatWordCount, and 3 calls formatSizeRange at 59 by 79 dp. Any other type returns an empty
     * string.
     */
    private String formatStat(long stat, int type) {
        String text = "";
        switch (type){
            case 1:
                text = DisplayUtils.getCoverUrl(stat);
                break;
            case 2:
                text = DisplayUtils.formatWordCount(stat,false, 150);
                break;
            case 3:
                text = DisplayUtils.formatSizeRange(stat,DisplayUtils.dpToPx(59), DisplayUtils.dpToPx(79));
                break;
        }
        return text;
    }

}
