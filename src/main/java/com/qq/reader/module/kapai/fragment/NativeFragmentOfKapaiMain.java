/*
 * Hosts the card-collection main list in a swipe-refresh list fragment whose title bar changes
 * colour as the list scrolls. initViews wires the back button, the extract-cards entry and a
 * scroll listener. initViewsDataEvent later compares the logged-in user with the viewed user's id
 * from the page arguments to set mIsHost, and IOnResume reports that value with its page stats. On
 * each scroll, refreshTitleBarVisibility measures how much of the first row is still visible and
 * flips mIsTitleBarInvisible, animating the title bar background between its start and end colours
 * and showing or hiding the divider line. Returning from any of three request codes reloads the
 * page from the network.
 */
package com.qq.reader.module.kapai.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.pullupdownlist.XListView;

import java.util.HashMap;
import java.util.Map;

/**
 * description: 卡牌主页碎片
 */
public class NativeFragmentOfKapaiMain extends NativeCommonSwipeRefreshListFragment {

    protected View mRootView;
    protected TextView mTitleView;
    private View mTitleBarView;
    private View mTitleBarLine;
    private ImageView mBackView;
    private String mIntervieweeId;
    protected Bundle mEnterBundle;
    private boolean mIsHost;
    private LinearLayout mLlExtractKapai;
    private int mTitleBarStartColor;
    private int mTitleBarEndColor;
    /**
     * Records which title bar state was last applied. It starts true to match the start colour and
     * hidden divider that initViews sets, and it prevents a new animation from starting on every
     * scroll callback.
     */
    private boolean mIsTitleBarInvisible = true;
    /**
     * The colour animation that is running, if any. It is kept so the next transition can cancel
     * it before animating or before setting the colour directly.
     */
    private ObjectAnimator mTitleBarAnimator;
    /**
     * Threshold on the visible fraction of the first row. Above 2/3 visible, the bar animates back
     * to its start state; below 2/3, it animates to its end state.
     */
    public final float TITLE_BAR_ANIMATION_FACTOR = 2.0f / 3.0f;

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_kapai_list_fragment;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mRootView = rootView;

        mBackView = rootView.findViewById(R.id.profile_header_left_back);

        if (mBackView != null) {
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // onBackPress gets the first chance to consume the tap, and the activity is
                    // finished only when it returns false.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                    StatProxy.onClick(v);
                }
            });
        }

        mTitleBarView = rootView.findViewById(R.id.common_titler);
        mTitleBarLine = rootView.findViewById(R.id.title_bar_line);
        mTitleView = rootView.findViewById(R.id.profile_header_title);
        mTitleView.setTextColor(getResources().getColor(R.color.text_color_c101));

        //设置标题栏透明渐变
        int startColor = getResources().getColor(R.color.medal_kapai);
        int endColor = getResources().getColor(R.color.medal_kapai);
        mTitleBarStartColor = startColor;
        mTitleBarEndColor = endColor;
        mTitleBarView.setBackgroundColor(startColor);
        mTitleBarLine.setVisibility(View.GONE);
        // Each scroll callback passes the first visible position to the title bar logic; scroll
        // state changes are ignored.
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                refreshTitleBarVisibility(view, firstVisibleItem);
            }
        });

        mLlExtractKapai = rootView.findViewById(R.id.ll_extract_kapai_layout);
        mLlExtractKapai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive while getActivity returns null are not forwarded, because the
                // extract screen needs an activity to start from. The click stat is still recorded
                // either way.
                if (getActivity() != null) {
                    JumpUtil.goExtractKapai(getActivity(), null);
                    RDM.stat("event_B420",
                            null, ReaderApplication.getApplicationImp());
                }

                StatProxy.onClick(v);
            }
        });

    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected boolean initEnterData(Bundle bundle) {
        return super.initEnterData(bundle);
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // Both stats fire on every resume, not only the first. origin carries whatever mIsHost
        // holds at that moment.
        Map<String, String> params = new HashMap<>();
        params.put("origin", mIsHost ? "1" : "0");
        RDM.stat("event_A280", params, ReaderApplication.getApplicationImp());
        RDM.stat("event_B419",
                null, ReaderApplication.getApplicationImp());
    }

    /**
     * Snaps the bar to the end colour with no animation once the first row has scrolled fully off
     * (firstVisibleItem > 0). Otherwise alpha is the visible fraction of the first child. For
     * example, top = -150 with height = 300 gives 1 - 150/300 = 0.5, which is below 2/3 and
     * animates to the end colour. top = -60 gives 0.8, which animates back to the start colour.
     */
    private void refreshTitleBarVisibility(AbsListView view, int firstVisibleItem) {
        if (firstVisibleItem > 0) {
            if (mIsTitleBarInvisible) {
                mIsTitleBarInvisible = false;
                if (mTitleBarAnimator != null) {
                    mTitleBarAnimator.cancel();
                }
                mTitleBarView.setBackgroundColor(mTitleBarEndColor);
                mTitleBarLine.setVisibility(View.VISIBLE);
            }
        } else {
            // The list may have no children yet. In that case getChildAt(0) is null and the bar is
            // left as it is.
            final View v = view.getChildAt(0);
            if (v != null) {

                int top = v.getTop();
                int height = v.getHeight();
                // With a height of 0 and a top of 0, the float division gives NaN, so both
                // comparisons below fail and the state is unchanged.
                float alpha = 1 - Math.abs((float) top) / height;
                // Each branch also requires the flag to be in the opposite state, so an animation
                // starts once per crossing of the threshold rather than on every callback.
                if (!mIsTitleBarInvisible && alpha > TITLE_BAR_ANIMATION_FACTOR) {
                    mIsTitleBarInvisible = true;
                    // Cancelling first stops an animation still running in the other direction
                    // from overwriting the colour after this one starts.
                    if (mTitleBarAnimator != null) {
                        mTitleBarAnimator.cancel();
                    }
                    ObjectAnimator animator = ObjectAnimator.ofObject(mTitleBarView,
                            "backgroundColor",
                            new ArgbEvaluator(),
                            mTitleBarEndColor,
                            mTitleBarStartColor);
                    animator.setDuration(200);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The divider is hidden as soon as the fade back to the start colour
                            // begins.
                            mTitleBarLine.setVisibility(View.GONE);
                        }
                    });
                    mTitleBarAnimator = animator;
                    animator.start();
                } else if (mIsTitleBarInvisible && alpha < TITLE_BAR_ANIMATION_FACTOR) {
                    mIsTitleBarInvisible = false;
                    if (mTitleBarAnimator != null) {
                        mTitleBarAnimator.cancel();
                    }

                    ObjectAnimator animator = ObjectAnimator.ofObject(mTitleBarView,
                            "backgroundColor",
                            new ArgbEvaluator(),
                            mTitleBarStartColor,
                            mTitleBarEndColor);
                    animator.setDuration(200);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The flag is checked again here because cancel() also ends the
                            // animation. If the bar has since flipped back to its start state, the
                            // divider must stay hidden.
                            if (!mIsTitleBarInvisible) {
                                mTitleBarLine.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    mTitleBarAnimator = animator;
                    animator.start();
                }
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of the three listed request codes triggers a network reload, whatever the
        // resultCode. All other codes are ignored here.
        switch (requestCode) {
            case 20301:
            case 20302:
            case 20303:
                tryObtainDataWithNet(false, true);
                break;
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // mIsHost becomes true only when a logged-in user's id equals the "kapai_interviewee_id"
        // argument. A missing id never matches, because equals(null) returns false.
        mEnterBundle = mHoldPage.getArguments();
        mIntervieweeId = mEnterBundle.getString("kapai_interviewee_id");
        if (LoginManager.isLoggedIn()) {
            if (LoginManager.getLoginState().getUserId().equals(mIntervieweeId)) {
                mIsHost = true;
            }
        }

        if (mIsHost) {
            mTitleView.setText("卡牌馆");
        } else {
            mTitleView.setText("卡牌馆");
        }
    }

}
