/*
 * Displays one book list as a card row: three covers, author avatar and name, book and collection
 * counts, up to three tags, an honor icon, a recommend reason, a title and an intro.
 * setBookListInfo first calls setBookListInfoWithoutTitleAndIntro for the covers, counts and tags,
 * then the author, title, intro and reason setters. The intro is not written straight away:
 * setBookListIntro stores the parsed text and posts adjustIntroLines. That call waits for the
 * title's layout, then gives the intro two lines beside a one-line title and one line beside a
 * longer one. Subclasses can swap the layout through inflateLayout and reuse every setter.
 */
package com.qq.reader.module.feed.card.view;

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

/**
 * 描述：书单普通样式的item，固定为大图封面
 */

public class BookListSingleView extends HookLinearLayout {
    private QRImageView bookCover1;         // 书单中的前3本书的封面，书单反序显示
    private QRImageView bookCover2;
    private QRImageView bookCover3;
    private ImageView authorAvatar;         // 作者头像
    public KOLLayout kolLayout;

    protected TextView titleView;           // 书单标题
    protected TextView introView;           // 书单简介
    private TextView authorName;            // 书单作者
    private TextView conceptTag1;           // 书单中书的数目
    private TextView conceptTag2;           // 收藏数
    private TextView recommendReason;       // 推荐理由
    private TextView honor1;                // 标签
    private TextView honor2;
    private TextView honor3;
    private ImageView honorIcon;            // 荣誉图标
    private LinearLayout tagsLayout;        /*标签*/

    protected CharSequence introText;
    protected Context context;
    protected BookList bookList;

    public BookListSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // context is stored before inflation because the title and intro setters pass it to
        // EmotionParser. initViews must follow inflateLayout, since it looks up views in the
        // inflated tree.
        this.context = context;
        inflateLayout(context, attrs);
        initViews();
    }

    /**
     * A subclass replacing this layout must keep the same view ids. initViews looks each one up,
     * and the setters use the results without null checks.
     */
    protected void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.book_list_single_info_big_cover, this, true);
    }

    protected void initViews() {
        bookCover1 = (QRImageView) findViewById(R.id.book_list_book1);
        bookCover2 = (QRImageView) findViewById(R.id.book_list_book2);
        bookCover3 = (QRImageView) findViewById(R.id.book_list_book3);
        authorAvatar = (ImageView) findViewById(R.id.iv_author_avatar);
        titleView = (TextView) findViewById(R.id.tv_book_list_title);
        introView = (TextView) findViewById(R.id.tv_book_list_intro);
        authorName = (TextView) findViewById(R.id.tv_author_name);
        conceptTag1 = (TextView) findViewById(R.id.concept_tag_1);
        conceptTag2 = (TextView) findViewById(R.id.concept_tag_2);
        recommendReason = (TextView) findViewById(R.id.tv_recommend_reason);
        honor1 = (TextView) findViewById(R.id.tv_honor1);
        honor2 = (TextView) findViewById(R.id.tv_honor2);
        honor3 = (TextView) findViewById(R.id.tv_honor3);
        honorIcon = (ImageView) findViewById(R.id.iv_honor);
        tagsLayout = (LinearLayout) findViewById(R.id.ll_tags);
        kolLayout = (KOLLayout) findViewById(R.id.kollayout);
    }

    public void setBookListInfo(BookList bookList) {
        this.bookList = bookList;
        // Runs first so that bookList and the shared views are set before the text fields.
        // getTitle and getDesc are trimmed directly, so both must be non-null.
        setBookListInfoWithoutTitleAndIntro(this.bookList);

        setBsAuthorName(this.bookList.getPageTitle());
        setBookListTittle(this.bookList.getTitle().trim());
        setBookListIntro(this.bookList.getDesc().trim());
        setRecommendReason(this.bookList.getSourceName());
    }

    public void setBookListInfoWithoutTitleAndIntro(BookList bookList) {
        this.bookList = bookList;
        final ArrayList<BookListBook> books = bookList.getBooks();

        // 书单的书封面，反序显示
        if (books != null && books.size() >= 3) {
            // Covers load only when the list has three or more books, and they are filled in
            // reverse: the first book goes to bookCover3 and the third to bookCover1.
            ImageLoader.getInstance(getContext()).displayImage(formatValue(books.get(0).getBookId(), books.get(0).getBookType())
                    , bookCover3, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            ImageLoader.getInstance(getContext()).displayImage(formatValue(books.get(1).getBookId(), books.get(1).getBookType())
                    , bookCover2, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            ImageLoader.getInstance(getContext()).displayImage(formatValue(books.get(2).getBookId(), books.get(2).getBookType())
                    , bookCover1, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        // 作者头像
        ImageLoader.getInstance(getContext()).displayImage(bookList.getShareUrl()
                , authorAvatar, ImageOptionsProvider.getInstance().getAuthorHeadOptions());
        // 书单中书的数目，收藏数
        conceptTag1.setText(bookList.getSheetFlag() + "本");
        String collectedNum = bookList.getSummary();
        // A summary of "0收藏" hides the collection tag, just as an empty one does.
        if (TextUtils.isEmpty(collectedNum) || "0收藏".equals(collectedNum)) {
            conceptTag2.setVisibility(GONE);
        } else {
            conceptTag2.setText(collectedNum);
            conceptTag2.setVisibility(VISIBLE);
        }
        List<String> tags = this.bookList.getTags();
        // Tags fill honor1 to honor3 in order, and each view is hidden when the list has too few
        // tags. With two tags, honor1 and honor2 show and honor3 is gone. The whole tag row is
        // hidden when there are no tags.
        if (tags != null && tags.size() >= 1) {
            honor1.setText(tags.get(0));
            honor1.setVisibility(VISIBLE);
            tagsLayout.setVisibility(VISIBLE);
        } else {
            honor1.setVisibility(GONE);
            tagsLayout.setVisibility(GONE);
        }

        if (tags != null && tags.size() >= 2) {
            honor2.setText(tags.get(1));
            honor2.setVisibility(VISIBLE);
        } else {
            honor2.setVisibility(GONE);
        }

        if (tags != null && tags.size() >= 3) {
            honor3.setText(tags.get(2));
            honor3.setVisibility(VISIBLE);
        } else {
            honor3.setVisibility(GONE);
        }
        // The honor icon shows only when getEditLimit returns exactly 1.
        honorIcon.setVisibility(this.bookList.getEditLimit() == 1 ? VISIBLE : GONE);
    }

    public void setRecommendReason(CharSequence content) {
        // Null or empty content hides the reason view instead of leaving a blank line.
        if (TextUtils.isEmpty(content)) {
            recommendReason.setVisibility(GONE);
        } else {
            recommendReason.setVisibility(VISIBLE);
            recommendReason.setText(content);
        }
    }

    public void setBookListTittle(CharSequence content) {
        // Parses emotion markup in the title, scaled to the title's current text size.
        CharSequence ss = EmotionParser.parse(context, content, titleView.getTextSize(), 0.8f, 3);
        titleView.setText(ss);
    }

    public void setBookListIntro(CharSequence content) {
        // The parsed intro is only stored here. adjustIntroLines is what puts it into introView,
        // once the title has been laid out.
        introText = EmotionParser.parse(context, content, introView.getTextSize(), 0.8f, 3);
        // 等待标题布局完成后再调整简介行数
        introView.post(new Runnable() {
            @Override
            public void run() {
                adjustIntroLines();
            }
        });
    }

    public void setBsAuthorName(CharSequence name) {
        authorName.setText(name);
    }

    /**
     * 处理标题与副标题的关系
     */
    protected void adjustIntroLines() {
        // Returns early when no book list is bound or the title has no layout yet. In that case
        // the intro text is left unset, since it is only applied further down.
        if (bookList == null || titleView.getLayout() == null) {
            return;
        }
        int titleLines = titleView.getLayout().getLineCount();
        // Title and intro share space: a title of two or more lines limits the intro to one line,
        // otherwise the intro may take two.
        if (titleLines >= 2) {
            introView.setMaxLines(1);
        } else {
            introView.setMaxLines(2);
        }
        introView.setText(introText);
        introView.setLineSpacing(DisplayUtils.dip2px(5f), 1.0f);

        // 高密度设备上标题多行且有标签时使用较小的行间距
        if ((getResources().getDisplayMetrics().densityDpi >= 560) && (titleLines >= 2) && (bookList.getTags() != null && bookList.getTags().size() > 0)) {
            // The tighter 3dp title spacing applies only when all three conditions hold:
            // densityDpi is at least 560, the title wraps to two or more lines, and the list has
            // at least one tag. A 480dpi screen, for example, always gets 5dp.
            titleView.setLineSpacing(DisplayUtils.dip2px(3f), 1.0f);
        } else {
            titleView.setLineSpacing(DisplayUtils.dip2px(5f), 1.0f);
        }
    }

    // 按书籍类型生成封面地址
    private String formatValue(long value, int type) {
        // Types 1, 2 and 3 choose a local cover URL, getCoverUrl with 150, or a cover sized
        // 59x79dp. Any other type keeps this empty string, which is passed to the image loader as
        // is.
        String result = "";
        switch (type) {
            case 1:
                result = DisplayUtils.getLocalCoverUrl(value);
                break;
            case 2:
                result = DisplayUtils.getCoverUrl(value, false, 150);
                break;
            case 3:
                result = DisplayUtils.getCoverUrl(value, DisplayUtils.dip2px(59f), DisplayUtils.dip2px(79f));
                break;
        }
        return result;
    }
}
