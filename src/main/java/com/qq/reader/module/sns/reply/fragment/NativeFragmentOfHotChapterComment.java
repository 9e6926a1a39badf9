/*
 * Chapter comment page variant: it drops the bottom margin of the comment list container, hides
 * the header's right button, and keeps the reply input hidden after folding and after each
 * successful load.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;

public class NativeFragmentOfHotChapterComment extends NativeFragmentOfChapterComment {

    @Override
    protected void initViews(View rootView)
    {
        super.initViews(rootView);
        // Only the bottom margin is set to 0, and the other three are kept; when the container has
        // no layout params, nothing changes.
        View layout = ViewHolderUtils.findCachedView(rootView, R.id.comment_list_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        if (params != null) {
            int leftMargin = params.leftMargin;
            int rightMargin = params.rightMargin;
            int topMargin = params.topMargin;
            int bottomMargin = 0;
            params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        }
    }

    @Override
    protected void initViewsDataEvent()
    {
        super.initViewsDataEvent();
        // Both the visibility and the listener are cleared, so the button stays inert even if it
        // is shown again.
        if (mRightButton != null) {
            mRightButton.setVisibility(View.GONE);
            mRightButton.setOnClickListener(null);
        }
    }

    @Override
    protected void foldReplyAndunfoldPanel()
    {
        super.foldReplyAndunfoldPanel();
        // Runs after the base fold, so the reply input ends hidden whatever the base step left
        // visible.
        hideReplyLayout();
    }

    @Override
    public void showSuccessPage()
    {
        super.showSuccessPage();
        hideReplyLayout();
    }

    @Override
    public boolean onBackPress()
    {
        // The panel is folded and the input hidden before the base class decides whether the back
        // press was used.
        foldReplyAndunfoldPanel();
        return super.onBackPress();
    }
}
