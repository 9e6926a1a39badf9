/*
 * Shows a list of related books. Selection commands are passed to a QuestionLinkBookPage, and when
 * the activity finishes, the page's result intent is returned to the caller as RESULT_OK.
 */
package com.qq.reader.module.sns.question.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.sns.question.linkbook.QuestionLinkBookPage;

/**
 * 关联书籍的列表页面
 */
public class NativePageFragmentforLinkBook extends NativePageFragmentforOther {
    @Override
    public void doFunction(Bundle bundle) {
        super.doFunction(bundle);
        if (bundle == null) {
            return;
        }
        // Missing keys read as 0, and function type 0 does nothing here.
        int functionType = bundle.getInt("function_type");
        int position = bundle.getInt("KEY_PAGE_POSTION");
        // Only function type 4 selects a card, at the position taken from the bundle.
        if (4 == functionType) {
            if (mHoldPage instanceof QuestionLinkBookPage) {
                ((QuestionLinkBookPage) mHoldPage).selectCard(position);
            }
        }
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        if (mHoldPage != null) {
            Intent selectedBookIntent = mHoldPage.getResultIntent();
            // If the page returns no intent, no result is set, and the activity keeps its default
            // result.
            if (selectedBookIntent != null) {
                this.getFromActivity().setResult(Activity.RESULT_OK, selectedBookIntent);
            }
        }
    }

    /**
     * Lets the list load more items when pulled up.
     */
    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

}
