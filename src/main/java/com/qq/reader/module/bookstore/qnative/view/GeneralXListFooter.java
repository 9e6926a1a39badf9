/*
 * Footer for pull-up lists that draws its state either as a compact hint row or as a full
 * EmptyView, taking every text and icon from a FooterConfig. setState picks the drawing path from
 * the config's listMode flag, then records the state in the inherited mState. initView builds the
 * tree both paths rely on: the content row with progress bar and hint, plus the EmptyView.
 * FooterConfig starts from resource defaults and lets two of its texts be replaced through chained
 * setters.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

public class GeneralXListFooter extends XListViewFooter {

    private EmptyView emptyView;

    private FooterConfig config;

    public GeneralXListFooter(Context context, FooterConfig config) {
        super(context);
        this.config = config;
    }

    @Override
    public void setState(int state) {
        if (!config.listMode) {
            showPlainState(state);
        } else {
            showListState(state);
        }
        mState = state;
    }

    /**
     * In plain mode the content row is always hidden, so the only visible output is the EmptyView
     * for state 5; every other state, loading and failure included, shows nothing.
     */
    private void showPlainState(int state) {
        mContentView.setVisibility(GONE);
        if (state == 5) {
            emptyView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(config.emptyTitle)) {
                emptyView.setContentText(config.emptyTitle);
            }
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    // 5、6 显示空页面，3 无数据，4 加载失败，其余为加载中
    private void showListState(int state) {
        // Resetting the color first means a failure color set by state 4 never carries over into a
        // later state.
        mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        if (state == 5 || state == 6) {
            mContentView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            // States 5 and 6 share one EmptyView, and text or icon are replaced only when the
            // config holds a non-empty string or a non-zero resource; otherwise the view keeps
            // what the previous call set, e.g. going from 5 to 6 with an empty unavailableHint
            // leaves the empty-page title showing.
            if (state == 5) {
                if (!TextUtils.isEmpty(config.emptyTitle)) {
                    emptyView.setContentText(config.emptyTitle);
                }
                if (config.emptyImage != 0) {
                    emptyView.setIconResource(config.emptyImage);
                }
            } else {
                if (!TextUtils.isEmpty(config.unavailableHint)) {
                    emptyView.setContentText(config.unavailableHint);
                }
                if (config.errorImage != 0) {
                    emptyView.setIconResource(config.errorImage);
                }
            }
        } else if (state == 3) {
            emptyView.setVisibility(GONE);
            mContentView.setVisibility(VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
            mHintView.setText(config.noDataHint);
            mHintView.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            emptyView.setVisibility(GONE);
            mContentView.setVisibility(VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mHintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
            mHintView.setText(config.errorHint);
            mHintView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            mContentView.setVisibility(VISIBLE);
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
            mHintView.setText(config.loadingHint);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(Context context) {
        this.mContext = context;
        // Inflating with a null root and then calling addView attaches the layout root as a child
        // of this footer; the content row, progress bar, hint and EmptyView must all exist in that
        // layout because setState uses them without null checks.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.general_xlistview_footer, null);
        mContentView = view.findViewById(R.id.xlistview_footer_content);
        mProgressBar = view.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) view.findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = (EmptyView) view.findViewById(R.id.xlistview_emptyview);
        addView(view);
    }

    /**
     * Holds the mode, texts and icons of one footer; its fields are private but read directly by
     * the enclosing class. Only emptyTitle and unavailableHint can change after construction; the
     * rest keep the resource defaults.
     */
    public static class FooterConfig {
        private boolean listMode;

        private String emptyTitle;

        private String unavailableHint;

        private int emptyImage;

        private int errorImage;

        private String noDataHint;

        private String errorHint;

        private String loadingHint;

        public FooterConfig(boolean listMode) {
            this.listMode = listMode;
            // Defaults are read through the application context, so building a config needs no
            // Activity or view.
            loadStrings(ReaderApplication.getApplicationImp());
        }

        private void loadStrings(Context ctx) {
            Resources resources = ctx.getResources();
            this.emptyTitle = resources.getString(R.string.empty_page_title_content_title);
            this.noDataHint = resources.getString(R.string.xlistview_footer_hint_nonedata);
            this.unavailableHint = resources.getString(R.string.xlistview_footer_hint_unavailable);
            this.errorHint = resources.getString(R.string.xlistview_footer_hint_errordata);
            this.loadingHint = resources.getString(R.string.xlistview_header_hint_loading);
            emptyImage = R.drawable.empty05;
            errorImage = R.drawable.empty04;
        }

        /**
         * Returns this so calls chain, e.g. new
         * FooterConfig(true).setEmptyTitle(a).setUnavailableHint(b); a null or empty value makes
         * the footer keep the EmptyView's existing text for that state.
         */
        public FooterConfig setEmptyTitle(String emptyTitle) {
            this.emptyTitle = emptyTitle;
            return this;
        }

        public FooterConfig setUnavailableHint(String unavailableHint) {
            this.unavailableHint = unavailableHint;
            return this;
        }
    }
}
