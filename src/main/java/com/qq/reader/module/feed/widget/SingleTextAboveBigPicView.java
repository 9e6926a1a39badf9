/*
 * A card view that shows a big image with a title and intro above it, plus the
 * SingleTextAboveBigPicData model it reads. Unlike the book-cover cards, it hides the title or
 * intro when that text is empty, so a reused view drops old text. Every path through setViewData
 * ends by binding the statistics tag.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.StatisticsSource;

//标题和简介在大图之上
public class SingleTextAboveBigPicView extends HookRelativeLayout implements ViewDataBinder {
    private ImageView ivBigPic;

    private TextView tvTitle;

    private TextView tvIntro;

    public SingleTextAboveBigPicView(Context context) {
        this(context, null);
    }

    public SingleTextAboveBigPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleTextAboveBigPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.qr_card_layout_single_title_above_bigpic, this, true);

        initViews();
    }

    private void initViews() {
        // Plain findViewById returns null if the inflated layout lacks an id, which setViewData
        // checks before binding.
        ivBigPic = findViewById(R.id.iv_bigpic);
        tvTitle = findViewById(R.id.tv_title);
        tvIntro = findViewById(R.id.tv_intro);
    }

    public void setViewData(SingleTextAboveBigPicData data) {
        if (data == null) {
            StatProxy.bindItemTag(this, data);
            return;
        }

        // If any child is missing, only the statistics tag is bound and nothing is drawn.
        if (ivBigPic == null || tvTitle == null || tvIntro == null) {
            StatProxy.bindItemTag(this, data);
            return;
        }
        //大图
        ImageLoader.getInstance(getContext())
                .displayImage(data.getImageUrl(), ivBigPic, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        //标题
        if (!TextUtils.isEmpty(data.getTitle())) {
            // Visibility is set on both branches, so a view reused for data without a title does
            // not show the earlier one.
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(data.getTitle());
        } else {
            tvTitle.setVisibility(GONE);
        }

        //简介
        if (!TextUtils.isEmpty(data.getIntro())) {
            tvIntro.setVisibility(VISIBLE);
            tvIntro.setText(data.getIntro());
        } else {
            tvIntro.setVisibility(GONE);
        }

        StatProxy.bindItemTag(this, data);
    }

    @Override
    public void setViewData(StatisticsSource data) {
        // Null goes through to the null branch; other StatisticsSource types throw
        // ClassCastException here.
        setViewData((SingleTextAboveBigPicData) data);
    }

    /**
     * A holder filled through setters; the constructor's ids go to StatCard, and clickTag is read
     * only by write().
     */
    public static class SingleTextAboveBigPicData extends StatCard {
        private String imageUrl;
        private String title;
        private String intro;
        private String clickTag;

        public SingleTextAboveBigPicData(String cardId, String statItemTagString) {
            super(cardId, statItemTagString);
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setClickTag(String clickTag) {
            this.clickTag = clickTag;
        }

        @Override
        public void write(ParamMap parammap) {
            super.write(parammap);
            // Adds the click tag under the key "cl" after the base parameters; it is passed even
            // when null.
            parammap.put("cl", this.clickTag);
        }
    }

}
