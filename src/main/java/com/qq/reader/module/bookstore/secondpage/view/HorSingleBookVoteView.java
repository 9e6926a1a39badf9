/*
 * Horizontal book row with a cover, title, vote count and vote button, bound from a VoteItem. The
 * constructors inflate nothing, so the child views must already be present when setViewData looks
 * them up. setViewData also caches the vote button. The setters for its click listener, text and
 * enabled state use that cached field, so they work only after a first bind.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class HorSingleBookVoteView extends HookRelativeLayout implements ViewDataBinder {
    /**
     * Null until setViewData runs.
     */
    private TextView voteButton;

    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((VoteItem) source);
    }

    public HorSingleBookVoteView(Context context) {
        super(context);
    }

    public HorSingleBookVoteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public HorSingleBookVoteView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setViewData(VoteItem voteItem) {
        ImageView imageView = (ImageView) ViewHolderUtils.findCachedView(this, R.id.img_book_cover);
        // The cover URL is derived from the card id parsed as a long; a non-numeric id throws
        // NumberFormatException here.
        ImageLoader.getInstance(getContext()).displayImage(DisplayUtils.getBookCoverUrl(Long.valueOf(voteItem.getCardId
                ()).longValue()), imageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ((TextView) ViewHolderUtils.findCachedView(this, R.id.tv_title)).setText(voteItem.getTitle());
        TextView textView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_votes);
        // A count of 1 or more is shown through the vote_tv_votes_count format string; 0 or a
        // negative count hides the label.
        if (voteItem.getVoteCount() >= 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format(ReaderApplication.getApplicationImp().getResources()
                            .getString(R.string.vote_tv_votes_count),
                    Integer.valueOf(voteItem.getVoteCount())));
        } else {
            textView.setVisibility(View.GONE);
        }
        voteButton = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_get_book);
        voteButton.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string
                .vote_ticket));
        // Each bind resets the button to the default vote text and to enabled, so a caller that
        // disables it or changes its text must do so after binding.
        voteButton.setEnabled(true);
        StatProxy.bindItemTag(this, voteItem);
    }

    public void setVoteClickListener(View.OnClickListener onClickListener) {
        // The listener goes on the button cached by the most recent bind.
        voteButton.setOnClickListener(onClickListener);
    }

    public void setVoteButtonText(String str) {
        voteButton.setText(str);
    }

    public void setVoteButtonEnable(boolean z) {
        voteButton.setEnabled(z);
    }

    /**
     * ExtendedCard subclass, built with a null argument by its protected constructor, that adds a
     * vote count. The count defaults to 0, which hides the count label unless it is set.
     */
    public static class VoteItem extends ExtendedCard {
        private int voteCount;

        public int getVoteCount() {
            return this.voteCount;
        }

        public void setVoteCount(int i) {
            this.voteCount = i;
        }

        protected VoteItem() {
            super(null);
        }
    }
}
