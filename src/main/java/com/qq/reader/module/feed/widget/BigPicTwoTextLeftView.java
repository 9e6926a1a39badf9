/*
 * A row with a cover image, a title and an intro, inflated from its own layout. The two setContent
 * overloads differ only in where the cover comes from: a Drawable set directly, or a URL that the
 * shared ImageLoader loads into the image view. In both, each text view is GONE when its string is
 * null or empty, and visible with the text otherwise. If any of the three views was not found
 * after inflation, setContent changes nothing.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class BigPicTwoTextLeftView extends HookRelativeLayout {

    private ImageView coverView;
    private TextView titleView;
    private TextView introView;

    public BigPicTwoTextLeftView(Context context) {
        this(context, null);
    }

    public BigPicTwoTextLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigPicTwoTextLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.qr_big_pic_two_text_left_view, this, true);
        initViews();
    }

    private void initViews(){
        coverView = (ImageView)findViewById(R.id.iv_background);
        titleView = (TextView)findViewById(R.id.tv_title);
        introView = (TextView)findViewById(R.id.tv_intro);
    }

    public void setContent(Drawable cover, String title, String intro){

        // All three views must exist. Otherwise nothing is set, not even the cover.
        if (coverView == null || titleView == null || introView == null){
            return;
        }
        coverView.setImageDrawable(cover);

        // TextUtils.isEmpty treats null and "" alike. Title "A" with intro "" shows the title and
        // removes the intro from the layout.
        if (!TextUtils.isEmpty(title)){
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(intro)){
            introView.setVisibility(VISIBLE);
            introView.setText(intro);
        } else {
            introView.setVisibility(GONE);
        }
    }

    public void setContent(String coverUrl, String title, String intro){

        if (coverView == null || titleView == null || introView == null){
            return;
        }

        // The cover is loaded with the default loading options, not set at once as in the Drawable
        // overload.
        ImageLoader.getInstance(getContext()).displayImage(coverUrl, coverView,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());

        if (!TextUtils.isEmpty(title)){
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(intro)){
            introView.setVisibility(VISIBLE);
            introView.setText(intro);
        } else {
            introView.setVisibility(GONE);
        }
    }
}
