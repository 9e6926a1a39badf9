package com.qq.reader.module.sns.question.fragment;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;

/**
 * A tab of a user's questions (asked, or heard): their list, pulled to refresh and paged on at
 * its end.
 */
public class NativePageFragmentforQA extends NativePageFragmentforOther {

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }
}
