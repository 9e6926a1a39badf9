package com.qq.reader.activity;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

/**
 * Base of the fragments that live in the app's own screens (ReaderBaseActivity).
 */
public class ReaderBaseFragment extends BaseFragment {
}
