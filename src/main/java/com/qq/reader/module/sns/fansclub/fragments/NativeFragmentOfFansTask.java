/*
 * Shows a fans-club task list in a swipe-refresh list fragment, with a title bar that changes
 * color as the list scrolls, and acts as a world-news provider while resumed. initViewsDataEvent
 * reads the page arguments: the title, the book id used by the vote, open-book and record jumps,
 * the launching component and an optional scroll target. After data arrives, onUpdateEnd scrolls
 * once to the first "daytask" card. Card actions reach doFunction as bundles keyed by
 * "function_type". The page refreshes on any resume after the first, on function type 4, and
 * through handler message 1232, which onActivityResult sends for request code 60001.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.worldnews.controller.WorldNewsController;
import com.qq.reader.module.worldnews.provider.WorldNewsProvider;
import com.qq.reader.module.worldnews.strategy.DefaultWorldNewsStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.EmptyView;

import java.util.HashMap;
import java.util.List;

public class NativeFragmentOfFansTask extends NativeCommonSwipeRefreshListFragment implements WorldNewsProvider {

    /**
     * Argument key for the class name of the launching component; doFunction compares its value
     * with the fans-club activity's class name.
     */
    public static String FROM_COMPONENT_NAME = "from_component_name";
    /**
     * Argument key naming the section to scroll to; only a value equal to SCROLL_DAY_TASK leads to
     * a scroll.
     */
    public static String TYPE_SCROLL_TO = "type_scroll_to";
    public static String SCROLL_DAY_TASK = "daytask";

    /**
     * Book id read from the page arguments, default 0; it is passed to the vote dialog, the book
     * opener and the fans record page.
     */
    private long mBid;

    private SwipeRefreshLayout mSwipeFresh;
    private Button mTitleRightBtn;
    private ImageView backView;
    protected TextView mTitleView;
    protected EmptyView mEmptyView;

    private String mFromComponentName;
    private String scrollPos;

    protected void initViews(View view) {
        super.initViews(view);
        mSwipeFresh = (SwipeRefreshLayout) view.findViewById(R.id.pull_down_list);
        mSwipeFresh.setBackgroundColor(getResources().getColor(R.color.skin_set_fansclub_and_task_color));
        mSwipeFresh.setRefreshAnimationStyle(1);

        backView = (ImageView) view.findViewById(R.id.profile_header_left_back);
        backView.setImageResource(R.drawable.titlebar_icon_back_press_white);
        // LightingColorFilter multiplies each RGB channel by the multiply color's channel and then
        // adds the add color; with multiply 0xff000000 and add 0, every pixel's RGB becomes 0, so
        // the icon is drawn black.
        backView.setColorFilter(new LightingColorFilter(0xff000000,0));
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPress returning false means the fragment did not take the back action,
                    // so the host activity is finished instead.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                    StatProxy.onClick(v);
                }
            });
        }

        mTitleView = (TextView) view.findViewById(R.id.profile_header_title);
        mTitleRightBtn = (Button) view.findViewById(R.id.profile_header_right_button);
        mTitleRightBtn.setVisibility(View.VISIBLE);
        mTitleRightBtn.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c104));
        mEmptyView = (EmptyView) view.findViewById(R.id.noresult_layout);
        mTitleGroup = view.findViewById(R.id.common_titler);
        View titleLine = view.findViewById(R.id.title_bar_line);
        titleLine.setVisibility(View.GONE);

        // Posting defers the measurement until after layout, when getHeight no longer returns 0.
        // Until the runnable runs, mScrollHeight stays 0 and the scroll listener never picks the
        // shown state from row 0's offset.
        mTitleGroup.post(new Runnable() {
            @Override
            public void run() {
                // Once the first row has scrolled more than 74dp past the top, the listener
                // switches the title bar to its shown state.
                mScrollHeight = DisplayUtils.dip2px(74.0F);
                mTitleHeight = mTitleGroup.getHeight();
            }
        });
        mTitleBarStartColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_fansclub_and_task_color);
        mTitleBarEndColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_bookshelf_scroll_title_bar_end_color);

        HashMap<String, String> map = new HashMap<>();
        // origin is "1" when the page arguments carry CTYPE 9 and "0" otherwise; with no arguments
        // the event is sent with an empty map.
        if(mHoldPage != null && mHoldPage.getArguments() != null){
            map.put("origin",mHoldPage.getArguments().getInt("CTYPE") == 9?"1":"0");
        }
        RDM.stat("event_Z226", map, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void loadPage() {
        tryObtainDataWithNet(false, false);
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
    }

    @Override
    public void doFunction(Bundle bundle) {
        // A null bundle is ignored; a missing or unknown function_type reads as 0 and falls to
        // default.
        if (bundle == null) {
            return;
        }
        switch (bundle.getInt("function_type")) {
            //投月票
            case 1:
                showVoteDialog(bundle.getInt("KEY_TASK_KEY"));
                break;
            //签到等需要刷新页面的操作
            case 4:
                onUpdate();
                break;
            case 9:
                //粉丝榜进入任务页面， 此时不需要再跳回书籍详情页
                if(NativeBookstoreFansClubActivity.class.getName().equals(mFromComponentName)){
                    if(getActivity() != null){
                        getActivity().finish();
                    }
                    return;
                }
                // CTYPE defaults to 0 when absent, and mBid comes from initViewsDataEvent.
                int ctype = bundle.getInt("CTYPE", 0);
                JumpUtil.openBook(getActivity(), mBid, null, ctype, false, 4, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // Registered on resume and unregistered on pause, so the controller holds this provider
        // only while the fragment is resumed.
        WorldNewsController.getInstance().register(this);
        // 刷新下页面
        if (firstResume) {
            firstResume = false;
        } else {
            onUpdate();
        }
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        WorldNewsController.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showVoteDialog(int finishVoteNum) {
        // finishVoteNum comes from the bundle's KEY_TASK_KEY value.
        JumpUtil.openVoteDialog(getActivity(), mBid, finishVoteNum, 5, 0, null);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean ret = true;

        // Message 1232 triggers a refresh and is reported as handled; every other message goes to
        // the superclass, whose return value is passed on.
        switch (msg.what) {
            case 1232:
                onUpdate();
                break;
            default:
                ret = super.handleMessageImp(msg);
                break;
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not checked. Any result for request 60001 posts message 1232, so
        // the refresh runs on the handler rather than inside this callback.
        if (requestCode == 60001) {
            mHandler.sendEmptyMessage(1232);
        }
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        // needScroll is cleared after the first scroll, so the jump happens at most once. An empty
        // page leaves it pending for a later update.
        if (needScroll && mHoldPage != null && !mHoldPage.isEmptyPage()) {
            scrollToTargetPos(scrollPos);
            needScroll = false;
        }

    }

    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // Assumes the page has arguments, since getString is called on the returned bundle
        // directly.
        Bundle bundle = mHoldPage.getArguments();

        String title = bundle.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        mTitleRightBtn.setText("活跃点记录");

        scrollPos = bundle.getString(TYPE_SCROLL_TO);
        // Scrolling is requested only when a target name is given; the scroll waits for
        // onUpdateEnd, once the cards exist.
        needScroll = !TextUtils.isEmpty(scrollPos);

        mFromComponentName = bundle.getString(FROM_COMPONENT_NAME);
        mBid = bundle.getLong("URL_BUILD_PERE_BOOK_ID", 0);

        mTitleRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_Z319", null, ReaderApplication.getApplicationImp());
                final Activity activity = getFromActivity();
                if (activity != null) {
                    // A logged-in user goes straight to the record page. Otherwise, if the host is
                    // a ReaderBaseActivity, login starts and the callback opens the page only for
                    // result 1. Any other host does nothing beyond the stat click.
                    if (LoginManager.isLoggedIn()) {
                        goFansRecord(activity);
                    } else if (activity instanceof ReaderBaseActivity) {
                        LoginCallback2 loginCallback = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    case 1:
                                        goFansRecord(activity);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        ((ReaderBaseActivity) activity).setLoginNextTask(loginCallback);
                        ((ReaderBaseActivity) activity).startLogin();

                    }
                }
                StatProxy.onClick(v);
            }
        });
    }

    private void goFansRecord(Activity activity) {
        // The record page opens for mBid with the fixed "acquire" argument.
        JumpUtil.goToFansRecord(activity, mBid, "acquire", null);
    }

    protected String getListViewCrashTag() {
        return "NativePageFragmentOfFansTask";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_fansclub_task_fragment;
    }

    private boolean firstResume = true;

    protected boolean interceptHandleNewData() {
        return false;
    }

    private void scrollToTargetPos(String pos) {
        // Only the day-task target is handled; any other value leaves the list where it is.
        if (SCROLL_DAY_TASK.equals(pos)) {
            List<BaseCard> cards = mHoldPage.getCards();
            if (cards != null) {
                int targetPos = 0;
                // Finds the first card whose type is "daytask". If none matches, targetPos stays 0
                // and the list goes to the top.
                for (int i = 0; i < cards.size(); i++) {
                    if ("daytask" .equals(cards.get(i).getType())) {
                        targetPos = i;
                        break;
                    }
                }
                // The row's top is placed the title height minus 8dp below the list top. For
                // example, a 112px title with 8dp equal to 16px gives an offset of 96px, just
                // under the title bar laid over the list.
                int distance = (int) (mTitleHeight - DisplayUtils.dip2px(8.0F));
                mXListView.setSelectionFromTop(targetPos, distance);
            }
        }
    }

    //======================标题滑动渐变 相关======================
    private View mTitleGroup;
    private float mScrollHeight;
    private int mTitleBarStartColor;
    private int mTitleBarEndColor;
    private float mTitleHeight;
    /**
     * showTitleGroup acts only while this is false and sets it true; hideTitleGroup does the
     * reverse, so repeated scroll events re-run neither transition.
     */
    private boolean mIsTitleBarInvisible = true;
    private boolean needScroll = false;

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            // False until the first hide, so that first hide sets the start color without
            // animating; later hides animate.
            boolean titleHidden = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int childCount = view.getChildCount();
                // The offset is measured only while row 0 is the first visible item. Once any
                // later row is first, the bar is shown with animation.
                if (firstVisibleItem == 0 && childCount > 0) {
                    View child = view.getChildAt(0);
                    if (mScrollHeight > 0 && Math.abs(child.getTop()) > mScrollHeight) {
                        showTitleGroup(true);
                    } else {
                        hideTitleGroup(titleHidden);
                        titleHidden = true;
                    }
                } else {
                    showTitleGroup(true);
                }
            }
        };
    }

    private void showTitleGroup(boolean showBgAnimation) {
        if (!mIsTitleBarInvisible) {
            mIsTitleBarInvisible = true;
            mTitleView.setVisibility(View.VISIBLE);
            mTitleRightBtn.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c101));
            backView.setColorFilter(new LightingColorFilter(0xff000000,0));
            if (showBgAnimation) {
                // The animator calls setBackgroundColor on the title group, with ArgbEvaluator
                // blending the two colors channel by channel over 200ms.
                ObjectAnimator backgroundColorAnim = ObjectAnimator.ofObject(mTitleGroup, "backgroundColor", new ArgbEvaluator(),
                        mTitleBarStartColor, mTitleBarEndColor);
                backgroundColorAnim.setDuration(200);
                backgroundColorAnim.start();
            } else {
                mTitleGroup.setBackgroundColor(mTitleBarEndColor);
            }
        }
    }

    private void hideTitleGroup(boolean showBgAnimation) {
        if (mIsTitleBarInvisible) {
            mIsTitleBarInvisible = false;
            mTitleView.setVisibility(View.GONE);
            mTitleRightBtn.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c104));
            // Multiply 0xffffffff scales each channel by 255/255 and adds 0, so the icon keeps its
            // own colors.
            backView.setColorFilter(new LightingColorFilter(0xffffffff,0));
            if (showBgAnimation) {
                ObjectAnimator backgroundColorAnim = ObjectAnimator.ofObject(mTitleGroup, "backgroundColor", new ArgbEvaluator(),
                        mTitleBarEndColor, mTitleBarStartColor);
                backgroundColorAnim.setDuration(200);
                backgroundColorAnim.start();
            } else {
                mTitleGroup.setBackgroundColor(mTitleBarStartColor);
            }
        }
    }

    protected boolean showFooter() {
        return false;
    }

    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        // An empty page hides the list footer and shows the empty view; any other result hides the
        // empty view.
        if ((mHoldPage != null && mHoldPage.isEmptyPage())) {
            mXListView.hideFooter();
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public WorldNewsStrategy getShowWorldNewsStrategy() {
        // A new DefaultWorldNewsStrategy is created on each call.
        return new DefaultWorldNewsStrategy();
    }

    public boolean isWorldNewsCanShow() {
        return true;
    }

    public int getPageOrigin() {
        return 9;
    }

    public Context getWorldNewsContext() {
        Activity activity = getActivity();
        // Returns null while no activity is attached or while it is finishing, so callers get no
        // context from a closing page.
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
