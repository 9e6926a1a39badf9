/*
 * A centred card view that binds a rounded background image, a title and a row of book covers. It
 * also defines the OneTextThreeBooksData card model, which both this view and the left-text
 * variant read. Binding always finishes with StatProxy.bindItemTag, null data included, and the
 * model's write() adds the click tag to the statistics parameters.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.StatisticsSource;

import java.util.ArrayList;

public class OneTextThreeBooksCenterView extends HookConstraintLayout implements ViewDataBinder {
    private RoundImageView ivBackground;
    private TextView tvTitle;
    private HorThreeBooksView booksView;

    public OneTextThreeBooksCenterView(Context context) {
        this(context, null);
    }

    public OneTextThreeBooksCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneTextThreeBooksCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.qr_one_text_three_books_center_view, this, true);

        initViews();
    }

    private void initViews() {
        ivBackground = (RoundImageView) ViewHolderUtils.findCachedView(this, R.id.iv_background);
        tvTitle = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_title);
        booksView = (HorThreeBooksView) ViewHolderUtils.findCachedView(this, R.id.rl_books);
    }

    /**
     * Unlike the left-text variant, the intro is not shown here; an empty title or a null cover
     * list keeps whatever those views held before.
     */
    public void setViewData(OneTextThreeBooksData data) {
        if (data == null) {
            StatProxy.bindItemTag(this, data);
            return;
        }

        //图片
        ImageLoader.getInstance(getContext())
                .displayImage(data.getImageUrl(), ivBackground, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        //标题
        if (!TextUtils.isEmpty(data.getTitle())) {
            tvTitle.setText(data.getTitle());
        }
        //图书封面
        if (data.getBookCovers() != null) {
            booksView.setBookCovers(data.getBookCovers());
        }

        StatProxy.bindItemTag(this, data);
    }


    @Override
    public void setViewData(StatisticsSource data) {
        // Null passes the cast and takes the null branch; other StatisticsSource types throw
        // ClassCastException.
        setViewData((OneTextThreeBooksData) data);
    }

    /**
     * A plain holder filled through setters with every field starting null; the ids given to the
     * constructor go to StatCard.
     */
    public static class OneTextThreeBooksData extends StatCard {
        private String imageUrl;
        private String title;
        private String intro;
        /**
         * Passed as is to HorThreeBooksView.setBookCovers; a null list means the covers are left
         * unchanged.
         */
        private ArrayList<String> bookCovers;
        private String clickTag;

        public OneTextThreeBooksData(String cardId, String statItemTagString) {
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

        public ArrayList<String> getBookCovers() {
            return bookCovers;
        }

        public void setBookCovers(ArrayList<String> bookCovers) {
            this.bookCovers = bookCovers;
        }

        public void setClickTag(String clickTag) {
            this.clickTag = clickTag;
        }

        @Override
        public void write(ParamMap parammap) {
            super.write(parammap);
            parammap.put("cl", this.clickTag);
        }
    }

    /**
     * Returns the background image view looked up in initViews.
     */
    public RoundImageView getIvBackground() {
        return ivBackground;
    }
}
