/*
 * Shows one recommended book on the purchase page. The constructor inflates a fixed layout into
 * this view and caches its child views. setRecommendBook fills the cover, name, author and
 * description from a book, and setTextColor tints the text and the content background from one
 * color. getContent and getButton return the content area and the read button so callers can reach
 * them.
 */
package com.qq.reader.module.readpage.business.paypage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.readpage.business.paypage.PayRecommendBook;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.QRImageView;
import com.tencent.matrix.trace.core.MethodBeat;

/**
 * 购书页推荐书项布局
 */
public class RecommendBookView extends HookLinearLayout {
    private TextView titleView;
    private QRImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView descView;
    private Button readButton;

    private RelativeLayout contentLayout;
    private PayRecommendBook recommendBook;

    public RecommendBookView(Context context) {
        this(context, null);
    }

    public RecommendBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        MethodBeat.i(46383);
        // Inflate attaches the layout to this view, so initViews must run after it or every
        // findViewById lookup would find nothing.
        LayoutInflater.from(context).inflate(R.layout.paypage_recommend_book_layout, this, true);
        initViews();
        MethodBeat.o(46383);
    }

    private void initViews() {
        MethodBeat.i(46384);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_recommend_book_content);
        coverView = (QRImageView) findViewById(R.id.iv_book_cover);
        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.tv_book_name);
        authorView = (TextView) findViewById(R.id.tv_book_author);
        descView = (TextView) findViewById(R.id.tv_book_desc);
        readButton = (Button) findViewById(R.id.btn_read);
        MethodBeat.o(46384);
    }

    public void setRecommendBook(PayRecommendBook recommendBook) {
        MethodBeat.i(46385);
        // A null book leaves the views and any book stored earlier unchanged. The trace exit
        // marker is repeated here so that each entry marker is paired with an exit before the
        // method returns.
        if (recommendBook == null) {
            MethodBeat.o(46385);
            return;
        }
        this.recommendBook = recommendBook;
        // The cover URL comes from the book id alone. The title view is not touched here, so it
        // keeps the text from the layout.
        ImageLoader.getInstance(getContext())
                .displayImage(DisplayUtils.getBookCoverUrl(recommendBook.getBookId()),
                        coverView,
                        ImageOptionsProvider.getInstance().getBookCoverOptions());
        nameView.setText(recommendBook.getBookName());
        authorView.setText(recommendBook.getAuthor());
        descView.setText(recommendBook.getDesc());
        MethodBeat.o(46385);
    }

    public void setTextColor(int textColor) {
        MethodBeat.i(46386);
        // The secondary text uses the same color at 40% of its alpha. For 0xFF336699, alpha 255
        // times 0.4 becomes 102 after the int cast, which gives 0x66336699.
        int shadowColor = Color.argb((int) (Color.alpha(textColor) * 0.4f),
                Color.red(textColor),
                Color.green(textColor),
                Color.blue(textColor));
        titleView.setTextColor(textColor);
        nameView.setTextColor(textColor);
        authorView.setTextColor(shadowColor);
        descView.setTextColor(shadowColor);
        // MULTIPLY tints the background by the text color, so the content layout needs a
        // background drawable from the inflated layout.
        contentLayout.getBackground().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        MethodBeat.o(46386);
    }

    public View getContent() {
        return contentLayout;
    }

    public View getButton() {
        return readButton;
    }

    public PayRecommendBook getRecommendBook() {
        return recommendBook;
    }
}
