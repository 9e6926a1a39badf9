/*
 * Shows a topic card built from a TopicCardData: a card title with subtitle, an introduction
 * paragraph and an image. Each constructor inflates master_topic_model_view into the view itself,
 * so the children exist before any setViewData call. setViewData then finds them through
 * ViewHolderUtils, fills them and binds the data to the view through StatProxy. TopicCardData is a
 * StatCard filled through setters, and of its fields setViewData reads only the introduction,
 * image URL, title and subtitle.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class MasterTopicCardView extends HookFrameLayout implements ViewDataBinder {

    @Override
    public void setViewData(StatisticsSource commonData) {
        // The cast throws ClassCastException when the source is not a TopicCardData.
        setViewData((TopicCardData)commonData);
    }



    public MasterTopicCardView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public MasterTopicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public MasterTopicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Attaches the layout's views as children of this FrameLayout. Every constructor calls
        // this, so the ids looked up in setViewData are present before binding.
        inflate(context, R.layout.master_topic_model_view, this);
    }

    public void setViewData(TopicCardData cardData) {
        final CardTitle cardTitle = (CardTitle) ViewHolderUtils.findCachedView(this, R.id.title);
        // Title and subtitle come from the card data. The leading 0 and the trailing null are
        // passed to CardTitle unchanged.
        cardTitle.setCardTitle(0,cardData.title,cardData.subtitle,null);

        final TextView master_introduction = (TextView) ViewHolderUtils.findCachedView(this, R.id.master_introduction);
        master_introduction.setText(cardData.introduction);

        ImageView master_img = (ImageView) ViewHolderUtils.findCachedView(this, R.id.master_img);
        ImageLoader.getInstance(getContext()).displayImage(cardData.imageUrl, master_img, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // The data is bound to the view for statistics only after the visible content is set.
        StatProxy.bindItemTag(this, cardData);
    }

    /**
     * Carries a topic card's display and navigation fields on top of StatCard's id and style. Each
     * field stays null or 0 until its setter runs. Only extra and linkUrl have getters; the
     * enclosing view reads the others directly, which Java allows for a nested class's private
     * fields.
     */
    public static class TopicCardData extends StatCard {
        private String introduction;

        private String imageUrl;

        private String extra;

        private String title;

        private String subtitle;

        private String tag;

        private int level;
        private String linkUrl;
        private String pushName;
        private String moreQUrl;
        private int moreType;

        /**
         * The id and cardStyle go straight to StatCard; no other field is set here.
         */
        public TopicCardData(String id, String cardStyle) {
            super(id, cardStyle);
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getExtra() {
            return this.extra;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
        public void setLevel(int level) {
            this.level = level;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getLinkUrl() {
            return this.linkUrl;
        }

        public void setPushName(String pushName) {
            this.pushName = pushName;
        }

        public void setMoreQUrl(String moreQUrl) {
            this.moreQUrl = moreQUrl;
        }

        public void setMoreType(int moreType) {
            this.moreType = moreType;
        }
    }

}
