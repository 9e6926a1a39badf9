/*
 * Shows a label card made of a name, an intro and a strip of three book covers, all taken from a
 * LabelData. LabelData is a StatCard holding the label's fields. Its setJumpTarget also rewrites
 * the card id and data type, so the card is identified by its jump target. setViewData fills the
 * views and tags this view with the data for statistics.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

import java.util.ArrayList;

public class FeedRecommendLabelView extends HookLinearLayout implements
        ViewDataBinder {

    /**
     * The cast requires the source to be a LabelData.
     */
    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((LabelData) source);
    }

    public FeedRecommendLabelView(Context context) {
        super(context);
        initView(context);
    }

    public FeedRecommendLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedRecommendLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates into this view, which becomes the parent, from each of the three constructors.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.feed_recommend_label_item, this);
    }

    /**
     * Looks children up on every call, and data must be non-null. The cover list is passed on
     * unchanged, and HorThreeBooksView hides itself when the list has fewer than three entries.
     */
    public void setViewData(LabelData data) {
        TextView tvName = (TextView) findViewById(R.id.tv_label_name);
        TextView tvIntro = (TextView) findViewById(R.id.tv_tag_intro);

        tvName.setText(data.getName());
        tvIntro.setText(data.getIntro());

        HorThreeBooksView horThreeBooksView = (HorThreeBooksView) findViewById(R.id.rl_books);
        horThreeBooksView.setBookCovers(data.getBookCovers());

        StatProxy.bindItemTag(this, data);

    }

    public static class LabelData extends StatCard {

        private String actionUrl;
        private String jumpTarget;
        private String name;
        private String intro;
        private String subtitle;
        private ArrayList<String> bookCovers;
        private String itemId;
        private String statParams;
        private String origin;

        /**
         * The card id and data type given here are replaced if setJumpTarget is called later.
         */
        public LabelData(String cardId, String dataType) {
            super(cardId, dataType);
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getStatParams() {
            return statParams;
        }

        public void setStatParams(String statParams) {
            this.statParams = statParams;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getJumpTarget() {
            return jumpTarget;
        }

        /**
         * Besides storing the target, this sets the card id to the target and the data type to
         * "jump". Both override the values given to the constructor.
         */
        public void setJumpTarget(String jumpTarget) {
            this.jumpTarget = jumpTarget;
            this.setCardId(jumpTarget);
            this.setDataType("jump");
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public ArrayList<String> getBookCovers() {
            return bookCovers;
        }

        /**
         * The only setter for the covers. The list is stored by reference, so later changes to it
         * show through getBookCovers.
         */
        public void setBookCovers2(ArrayList<String> bookCovers) {
            this.bookCovers = bookCovers;
        }
    }
}
