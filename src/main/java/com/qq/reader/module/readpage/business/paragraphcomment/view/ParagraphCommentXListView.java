/*
 * Extends the pull-up list with one extra callback, onFooterClick, that fires when the footer is
 * tapped after the list has reported no more items. setFooterNoMore keeps the base behaviour and
 * then attaches the footer click handler, but only when a footer exists and the registered
 * listener implements ParagraphCommentXListViewListener.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.pullupdownlist.XListView;

public class ParagraphCommentXListView extends XListView {

    public ParagraphCommentXListView(Context context) {
        super(context);
    }

    public ParagraphCommentXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParagraphCommentXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call sets a fresh handler on the footer. The listener is looked up again at click time,
     * so it reflects any listener set after this call.
     */
    @Override
    public void setFooterNoMore() {
        super.setFooterNoMore();
        // 绑定监听
        if (getXListFooter() != null && getXListViewListener() != null && getXListViewListener() instanceof ParagraphCommentXListViewListener) {
            getXListFooter().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ParagraphCommentXListViewListener) getXListViewListener()).onFooterClick();
                    StatProxy.onClick(view);

                }
            });
        }

    }

    public interface ParagraphCommentXListViewListener extends XListView.OnLoadListener {

        void onFooterClick();

    }

}
