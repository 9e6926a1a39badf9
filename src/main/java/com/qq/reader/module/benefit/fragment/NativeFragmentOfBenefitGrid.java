/*
 * A two-column grid fragment that lists benefit items from local models instead of fetching them.
 * tryObtainDataWithNet only calls notifyData, and onLoadMore does nothing, so every refresh
 * redraws what the held page already has. initViews wires a header title and a back button.
 * initViewsDataEvent sets the column count, gives the page null JSON and copies an optional title
 * from the page arguments.
 */
package com.qq.reader.module.benefit.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonGridViewFragment;
import com.qq.reader.module.sns.fansclub.adapter.FansClubAdapter;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeFragmentOfBenefitGrid extends NativeCommonGridViewFragment {

    private List<BenefitAdvModel> mBenefitAdvModels = new ArrayList<>();

    @Override
    protected boolean initEnterData(Bundle bundle) {
        return super.initEnterData(bundle);
    }

    @Override
    protected BookStoreListAdapter getGridviewAdapter() {
        // A new FansClubAdapter is built each time the base class asks for the grid adapter.
        return new FansClubAdapter(getActivity());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.benefit_grid_layout;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected void onLoadMore() {
        // do nothing here
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        // The title view comes from this fragment's own layout and is set only after the base
        // views are initialised.
        mTitleView = (CustomTypeFaceTextView) contentView.findViewById(R.id.profile_header_title);

        View leftBack = contentView.findViewById(R.id.profile_header_left_back);
        if (leftBack != null) {
            leftBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The back button first lets onBackPress handle the press, and finishes the
                    // activity only if that returns false.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                    StatProxy.onClick(v);
                }

            });
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        mGridView.setNumColumns(2);
        // The page makes its cards from the models it was handed (it has no server data) before
        // the title is read from the extras. The title replaces the layout text only when
        // non-empty.
        mHoldPage.setJsonData((JSONObject)null);

        String title = mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    @Override
    protected void tryObtainDataWithNet(boolean needLoading, boolean needLoadJson) {
        // Every data request, whatever its flags, redraws the grid from the current page and
        // starts no network load.
        notifyData();
    }

    protected CustomTypeFaceTextView mTitleView;
}
