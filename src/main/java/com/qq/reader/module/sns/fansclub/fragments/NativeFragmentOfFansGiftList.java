/*
 * Shows the fans-club gift list as a sectioned grid and runs gift exchanges through a
 * GiftExchangePresenter, which is attached in onCreate and detached in onDestroy. An exchange
 * request arrives through doFunction. If the user is logged in it is sent at once. Otherwise the
 * bundle is kept in updateBundle, login is started, and showBasicSuccessView sends it on a later
 * successful load with the user's VIP type added from the page arguments. Results come back
 * through the listener, which reloads the page on success and shows a dialog or toast on failure.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonGridViewFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.ListPage;
import com.qq.reader.module.bookstore.qnative.page.impl.ListPage.ListSection;
import com.qq.reader.module.sns.fansclub.adapter.FansClubAdapter;
import com.qq.reader.module.sns.fansclub.giftexchange.GiftExchangePresenter;
import com.qq.reader.module.sns.fansclub.giftexchange.GiftExchangePresenter.GiftExchangeListener;
import com.qq.reader.module.sns.fansclub.page.FansGiftListPage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.AlertDialog.AlertDialogBuilder;
import com.qq.reader.view.CustomToast;

public class NativeFragmentOfFansGiftList extends NativeCommonGridViewFragment {
    private GiftExchangeListener exchangeListener;
    private GiftExchangePresenter mExchangeDelegator;
    protected TextView mTitleView;
    /**
     * Lets IOnResume skip the first resume, so the list is reloaded only on later returns to the
     * fragment.
     */
    private boolean firstResume = true;
    private Bundle mBundle = null;
    /**
     * Holds the last exchange event bundle from doFunction, so showBasicSuccessView can send the
     * exchange after login or a reload.
     */
    private Bundle updateBundle = null;
    /**
     * Read from the CTYPE entry of the key_data argument bundle and 0 when absent; it is passed on
     * when the failure dialog opens the fans task page.
     */
    private int mCtype = 0;
    /**
     * Set when an exchange should run on the next successful load; onExchangeSuccess and
     * showBasicSuccessView clear it once the bundle is handled.
     */
    private boolean hasAutoExchange = false;//是否自动兑换
    /**
     * True when the exchange was sent while already logged in and false when it waited for login;
     * it is copied into the bundle as hasLoginedExchange.
     */
    private boolean hasLoginedExchange = false;//自动兑换是否已经登录后再兑换

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.exchangeListener = new GiftExchangeListener() {
            @Override
            public void onExchangeSuccess() {
                // The flag is cleared before onUpdate so that showBasicSuccessView does not send
                // the same exchange again when the reloaded page shows.
                hasAutoExchange = false;
                onUpdate();
            }

            @Override
            public void onExchangeError(String uid, int code) {
                // Code -20 opens the failure dialog with uid as its target, -3 is passed over
                // silently, and any other code shows the not_available toast.
                if (code == -20) {
                    showExchangeFailedDialog(uid);
                } else if (code != -3) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), 0).show();
                }
            }

            @Override
            public void onUseSuccess() {
                onUpdate();
            }

            @Override
            public void onUseError(String fansLevelName, int code) {
            }

            @Override
            public void onNetworkError() {

            }
        };
        this.mExchangeDelegator = new GiftExchangePresenter();
        if (this.mExchangeDelegator != null) {
            // The cast expects the hosting activity to be a ReaderBaseActivity, and the listener
            // stays bound until onDestroy detaches it.
            this.mExchangeDelegator.attach((ReaderBaseActivity) (getActivity()), this.exchangeListener);
        }

        if (getArguments() != null) {
            // The arguments carry a nested bundle under key_data; if either is missing, mBundle
            // stays null and mCtype stays 0.
            mBundle = getArguments().getBundle("key_data");
        }
        if (mBundle != null) {
            mCtype = mBundle.getInt("CTYPE", 0);
        }
        RDM.stat("event_Z242", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExchangeDelegator != null) {
            mExchangeDelegator.detach();
        }
        exchangeListener = null;
    }

    @Override
    public void doFunction(Bundle data) {
        // Only bundles with a non-empty FANS_GIFT_EXCHANGE_EVENT_TYPE count as exchange requests,
        // and anything else is ignored.
        if (data != null && !TextUtils.isEmpty(data.getString("FANS_GIFT_EXCHANGE_EVENT_TYPE")) && this.mExchangeDelegator != null) {
            updateBundle = data;
            if (LoginManager.isLoggedIn()) {
                //已经登录，直接兑换
                hasAutoExchange = true;
                // hasAutoExchange is also set here, so until an exchange succeeds the saved bundle
                // may be sent again from showBasicSuccessView on the next successful load.
                hasLoginedExchange = true;
                data.putString("tag", "list");
                this.mExchangeDelegator.handleEvent(data);
            } else {
                //保存兑换参数，登录后再兑换
                hasLoginedExchange = false;
                Activity ctx = getActivity();
                // Without a live ReaderBaseActivity no login starts; the request then stays in
                // updateBundle, but nothing sends it while hasAutoExchange is unset.
                if (ctx != null && ctx instanceof ReaderBaseActivity && !ctx.isFinishing()) {
                    ReaderBaseActivity acitivity = (ReaderBaseActivity) ctx;
                    acitivity.setLoginNextTask(new LoginCallback2() {
                        @Override
                        public void onLoginResult(int id) {
                            switch (id) {
                                // Only result 1 arms the deferred exchange, which
                                // showBasicSuccessView then sends on the next successful load;
                                // other results leave it unsent.
                                case 1:
                                    hasAutoExchange = true;
                                    break;
                            }
                        }
                    });
                    acitivity.startLogin();
                }
            }

        }
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // The first resume is skipped, and each later resume calls onUpdate to reload the list.
        if (firstResume) {
            firstResume = false;
        } else {
            onUpdate();
        }
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        View mBack = root.findViewById(R.id.profile_header_left_back);
        if (mBack != null) {
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow lets onBackPress consume the event first and finishes the
                    // activity only when it returns false.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
        this.mTitleView = (TextView) (root.findViewById(R.id.profile_header_title));
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        // All of these must hold: a presenter exists, the flag is armed, a bundle is saved, and
        // the held page is a FansGiftListPage whose arguments supply userVipType.
        if (mExchangeDelegator != null && hasAutoExchange && updateBundle != null && mHoldPage instanceof FansGiftListPage) {
            // The flag is cleared before sending so that later reloads do not repeat the exchange.
            hasAutoExchange = false;
            Bundle fansGiftListPageBundle = mHoldPage.getArguments();
            int vipType = fansGiftListPageBundle.getInt("userVipType");
            // 透传用户身份 VIP/粉丝
            updateBundle.putInt("userVipType", vipType);
            updateBundle.putBoolean("hasLoginedExchange", hasLoginedExchange);
            updateBundle.putString("tag", "list");
            this.mExchangeDelegator.handleEvent(updateBundle);
        }
    }

    @Override
    protected BookStoreListAdapter getGridviewAdapter() {
        return new FansClubAdapter(ReaderApplication.getApplicationImp()) {

            // Returns the count field of the section at position, or 0 when the page is not a
            // ListPage, has no sections, or the position is past the end.
            @Override
            public int getSectionType(int position) {
                if (this.mPage == null || !(this.mPage instanceof ListPage)) {
                    return 0;
                }
                ListPage hPage = (ListPage) this.mPage;
                if (hPage == null || hPage.sections == null) {
                    return 0;
                }
                if (position < hPage.sections.size()) {
                    ListSection section = hPage.sections.get(position);
                    if (section != null) {
                        return section.count;
                    }
                }
                return 0;
            }

            @Override
            public int getSectionCount() {
                if (this.mPage == null || !(this.mPage instanceof ListPage)) {
                    return 0;
                }
                ListPage hPage = (ListPage) this.mPage;
                return (hPage == null || hPage.sections == null) ? 0 : hPage.sections.size();
            }

            // Picks the view by position: 0 gets the login header, the last index gets the footer,
            // and each index in between gets a bold section header with its title. For 4 sections
            // that gives the login header at 0, headers at 1 and 2, and the footer at 3. A fresh
            // view is inflated on each call.
            @Override
            public View getSectionView(int position, View convertView, ViewGroup parent) {
                if (this.mPage != null && (this.mPage instanceof ListPage)) {
                    ListPage hPage = (ListPage) this.mPage;
                    View mHeaderView;
                    if (position == 0) {
                        mHeaderView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_login_header_layout, null);
                        setLoginHeaderView(mHeaderView, hPage);
                        return mHeaderView;
                    } else if (position <= 0 || hPage.sections == null || position != hPage.sections.size() - 1) {
                        if (hPage != null && hPage.sections != null && position < hPage.sections.size()) {
                            mHeaderView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_header_view_layout, null);
                            TextView mTextView = (TextView) mHeaderView.findViewById(R.id.tv_header);
                            mTextView.setTypeface(DisplayUtils.getTypeface("99", true), 0);
                            TextPaint paint = mTextView.getPaint();
                            if (paint != null) {
                                paint.setFakeBoldText(true);
                            }
                            View mDivider = mHeaderView.findViewById(R.id.view_divider);
                            ListSection section = hPage.sections.get(position);
                            if (section != null) {
                                mTextView.setText(section.title);
                            }
                            return mHeaderView;
                        }
                        // A position outside the section list yields no header view.
                        return null;
                    } else {
                        mHeaderView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_footer_layout, null);
                        TextView title = (TextView) mHeaderView.findViewById(R.id.tv_title);
                        // Only the last index reaches this branch, so the lookup stays in range.
                        ListSection section = hPage.sections.get(position);
                        if (section != null) {
                            title.setText(section.title);
                        }
                        return mHeaderView;
                    }
                }
                return null;
            }
        };
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // This needs mHoldPage and mTitleView from initViews; the layout's title stays unless the
        // page arguments carry a non-empty LOCAL_STORE_IN_TITLE.
        String storeInTitle = this.mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(storeInTitle)) {
            this.mTitleView.setText(storeInTitle);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.native_fragment_fans_gift_list_layout;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    /**
     * Fills the login header from the first section: its url opens behind the help icon, and its
     * title is shown as the fans value when logged in. When logged out, the number is hidden and a
     * login link is shown; a successful login from that link reloads the page through onUpdate.
     */
    private void setLoginHeaderView(View root, final ListPage holdpage) {
        if (root != null) {
            TextView tv_desc = (TextView) root.findViewById(R.id.tv_desc);
            TextView tv_number = (TextView) root.findViewById(R.id.tv_number);
            TextView tv_login = (TextView) root.findViewById(R.id.tv_login);
            ImageView img_help = (ImageView) root.findViewById(R.id.img_help);
            tv_desc.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_task_fansvalue));

            ListSection section = null;
            // With no sections, section stays null and the help icon gets no listener; for a
            // logged-in user, the number and login views also keep their layout visibility.
            if (holdpage.sections != null && holdpage.sections.size() > 0) {
                section = holdpage.sections.get(0);
                if (section != null) {
                    final String url = section.url;
                    img_help.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity ctx = getActivity();
                            if (ctx != null && !ctx.isFinishing()) {
                                // Failures from URLCenter are caught and printed, so a bad url
                                // does not break the click.
                                try {
                                    URLCenter.excuteURL(ctx, url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            StatProxy.onClick(v);
                        }
                    });
                }
            }
            if (LoginManager.isLoggedIn()) {
                if (section != null) {
                    tv_number.setText(section.title);
                    tv_number.setVisibility(View.VISIBLE);
                    tv_login.setVisibility(View.GONE);
                }
            } else {
                tv_number.setVisibility(View.GONE);
                tv_login.setVisibility(View.VISIBLE);
                tv_login.setText("登录查看");
                tv_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginCallback2 cb = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int errCode) {
                                switch (errCode) {
                                    // Only result 1 reloads the page, and any other result leaves
                                    // the header as it is.
                                    case 1:
                                        onUpdate();
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        Activity ctx = getActivity();
                        if (ctx != null && !ctx.isFinishing() && (ctx instanceof ReaderBaseActivity)) {
                            ReaderBaseActivity activity = (ReaderBaseActivity) ctx;
                            activity.setLoginNextTask(cb);
                            activity.startLogin();
                        }
                        StatProxy.onClick(v);
                    }
                });
            }
        }
    }

    /**
     * The dialog is shown only with a non-empty url and a live activity. The positive button
     * parses url as a long id and opens the fans task page scrolled to the day tasks, passing
     * mCtype. The negative button only dismisses.
     */
    public void showExchangeFailedDialog(final String url) {
        Activity mActivity = getActivity();
        if (!TextUtils.isEmpty(url) && mActivity != null && !mActivity.isFinishing()) {
            AlertDialog mExchangeFailedDialog = new AlertDialogBuilder(mActivity).setTitle(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_exchange_failed_dialog_title)).setMessage(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_exchange_failed_dialog_content)).setPositiveButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_exchange_failed_dialog_positive_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                        Activity owner = getActivity();
                        if (owner != null && !owner.isFinishing() && !TextUtils.isEmpty(url)) {
                            JumpUtil.goToFansTask(owner, Long.parseLong(url), mCtype, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
                        }
                    }
                }
            }).setNegativeButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }).create();
            if (mExchangeFailedDialog != null) {
                mExchangeFailedDialog.show();
            }
        }
    }
}
