/*
 * Shows one recommended book as a row inflated from its layout. Every constructor inflates the
 * layout and looks up the child views. bind fills the title, author, button, tag and cover from a
 * RecommendBook and wires one click listener to both the button and the cover. The remaining
 * methods adjust the button and title afterward.
 */
package com.qq.reader.module.readpage.business.importlocalbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.readpage.business.importlocalbook.model.RecommendBook;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.QRImageView;

public class RecBookView extends HookLinearLayout{
    TextView titleView;
    TextView authorView;
    TextView jumpButton;
    TextView tagView;
    QRImageView coverView;

    public RecBookView(Context context) {
        super(context);
        initViews(context);
    }

    public RecBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Must run before bind or any setter, since they use the views found here; each constructor
     * calls it once.
     */
    public void initViews(Context context) {
        inflate(context, R.layout.local_book_not_match_book_view, this);
        titleView = (TextView) findViewById(R.id.book_name);
        authorView = (TextView) findViewById(R.id.author_name);
        jumpButton = (TextView) findViewById(R.id.jump_btn);
        tagView = (TextView) findViewById(R.id.tv_book_tag);
        coverView = (QRImageView) findViewById(R.id.iv_book_cover);
    }


    public void bind(RecommendBook recBook, View.OnClickListener listener) {
        titleView.setText(recBook.getTitle());
        authorView.setText(recBook.getAuthor());
        jumpButton.setText(recBook.getButton());
        jumpButton.setOnClickListener(listener);
        tagView.setBackgroundResource(R.drawable.bg_book_tag_red);
        tagView.setVisibility(VISIBLE);
        // Category 2 gets the one-tenth-price tag, and any other value, including 1 and -1, shows
        // the free tag.
        if (recBook.getCategory() == 2) {
            tagView.setText("1折");
        } else {
            tagView.setText("免费");
        }
        // The cover may still be null if the image has not loaded yet, and a later bind after it
        // arrives shows it.
        coverView.setImageDrawable(recBook.getCoverDrawable());
        coverView.setOnClickListener(listener);
    }

    /**
     * Turns the button into a static label that is disabled, recoloured and stripped of its
     * listener; the cover still responds to clicks.
     */
    public void showDisabledText(final String text){
        jumpButton.setText(text);
        jumpButton.setEnabled(false);
        jumpButton.setTextColor(getContext().getResources().getColor(R.color.text_color_c104));
        jumpButton.setOnClickListener(null);
    }

    public void setJumpText(String text) {
        jumpButton.setText(text);
    }

    public void setTitleColor(int titleColor) {
        titleView.setTextColor(titleColor);
    }
}
