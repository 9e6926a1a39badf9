/*
 * Shows the recommend-ticket tab of the vote dialog as six buttons: 1 to 5 tickets, then one for
 * all remaining tickets. In landscape they sit in a single non-scrolling row; in portrait they
 * form a 3-column grid. onResume calls getCacheVoteInfo, and updateVoteInfo turns the vote info
 * string into the rank and count labels, then calls setLocalData to rebuild the buttons from the
 * user's remaining ticket count. A tap reaches tryVoteBook, which sets voteTicketNumber and starts
 * the vote task. onReceiveData then acts on the reply code, updating the stored count and showing
 * a success dialog or a toast.
 */
package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.db.handle.VoteHelper;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.DismissDelegate;
import com.qq.reader.view.recyclerview.BaseViewHolder;
import com.qq.reader.view.recyclerview.DragSortAdapter;
import com.qq.reader.view.recyclerview.ItemBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VoteRecommendFragment extends VoteAbstractFragment {
    /**
     * Backing list handed to the adapter. setLocalData clears and refills it on each call, so
     * after that call it holds exactly six items.
     */
    List<VoteItemBean> voteItemBeanList = new ArrayList<>();
    DragSortAdapter baseRecyclerAdapter;
    AlertDialog recommendSuccessDialog;
    /**
     * Chosen in initRecyclerView from the screen shape at that time; the global layout listener
     * checks its type before casting it.
     */
    RecyclerView.LayoutManager layoutManager;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both the visibility flag and isAvailDataModified must be true before the stat is sent.
        // updateVoteInfo calls this method again with the stored flag, so a tab that is already
        // visible still reports once data arrives.
        isVisible = isVisibleToUser;
        if (isVisible && isAvailDataModified) {
            Map<String, String> map = new HashMap<>();
            map.put("origin", Integer.toString(isFrom));
            map.put("type", "1");
            RDM.stat("event_Z118", map, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected void initButtons() {

        mTicketTitle.setText(ReaderApplication.getApplicationImp().getString(R.string.vote_dialog_recommend_ticket_count_title));
        mTicketRankTitle.setText("推荐榜周排名");
        tv_show_ticket_rest.setText("今日剩余：");

        // This tab shows only today's remaining count, so the available-count label and value are
        // hidden.
        tv_show_ticket_avail.setVisibility(View.GONE);
        tv_count_ticket_avail.setVisibility(View.GONE);

        iv_helpcenter_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2HelpCenter();
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    protected void initRecyclerAdapter() {
        // One item layout serves more than one vote kind. This binder shows the ticket container
        // and hides the points container on every bind.
        baseRecyclerAdapter = new DragSortAdapter<>(ReaderApplication.getApplicationImp(),
                R.layout.item_recyclerview_vote,
                new ItemBinder<VoteItemBean>() {
                    @Override
                    public void onBindView(final BaseViewHolder holder, final VoteItemBean data, final int position) {

                        LinearLayout layout_btnbase = (LinearLayout) holder.findView(R.id.ll_container_tickets);
                        final RelativeLayout layout_button = (RelativeLayout) holder.findView(R.id.ll_layout_recycleritem_tickets);
                        TextView tv_money = (TextView) holder.findView(R.id.tv_count_recycleritem_tickets);
                        TextView tv_name = (TextView) holder.findView(R.id.tv_title_recycleritem_tickets);
                        LinearLayout llPointsBase = (LinearLayout) holder.findView(R.id.ll_layout_recycleritem_points);
                        layout_btnbase.setVisibility(View.VISIBLE);
                        llPointsBase.setVisibility(View.GONE);
                        // Cell size is worked out again on each bind from the current screen
                        // shape. Landscape uses a fixed 90x65 dp button; portrait makes the
                        // container one third of the screen width and uses a 100x75 dp button.
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                            ViewGroup.LayoutParams layoutParams1 = layout_button.getLayoutParams();
                            layoutParams1.width = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 90);
                            layoutParams1.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 65);
                            layout_button.setLayoutParams(layoutParams1);

                        } else {

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_btnbase.getLayoutParams();
                            layoutParams.width = displayMetrics.widthPixels / 3;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layout_btnbase.setLayoutParams(layoutParams);

                            ViewGroup.LayoutParams layoutParams1 = layout_button.getLayoutParams();
                            layoutParams1.width = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 100);
                            layoutParams1.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 75);
                            layout_button.setLayoutParams(layoutParams1);

                            // Positions 0-2 and 3-5 are the two rows of the 3-column grid. The
                            // left column hugs the left edge with 16 dp padding, the middle is
                            // centred, and the right hugs the right edge with 16 dp padding. Any
                            // other position keeps the gravity and padding the recycled view
                            // already had.
                            switch (position) {
                                case 0:
                                case 3:
                                    layout_btnbase.setGravity(Gravity.LEFT);
                                    layout_btnbase.setPadding(DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 16), 0, 0, 0);
                                    break;
                                case 1:
                                case 4:
                                    layout_btnbase.setGravity(Gravity.CENTER_HORIZONTAL);
                                    layout_btnbase.setPadding(0, 0, 0, 0);
                                    break;
                                case 2:
                                case 5:
                                    layout_btnbase.setGravity(Gravity.RIGHT);
                                    layout_btnbase.setPadding(0, 0, DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 16), 0);
                                    break;
                            }
                        }

                        // Enabled cells swap to the pressed background and text colours on down,
                        // and back on up or cancel. The touch listener returns false so the click
                        // listener still runs.
                        if (data.enabled) {
                            layout_button.setClickable(true);
                            layout_button.setBackgroundResource(R.drawable.bg_btnitem_vote);
                            tv_money.setTextColor(getResources().getColor(R.color.text_color_c101));
                            tv_name.setTextColor(getResources().getColor(R.color.text_color_c103));
                            layout_button.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        layout_button.setBackgroundResource(R.drawable.bg_btnitem_vote_press);
                                        tv_money.setTextColor(getResources().getColor(R.color.text_color_c104));
                                        tv_name.setTextColor(getResources().getColor(R.color.text_color_c104));
                                        layout_button.invalidate();
                                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        layout_button.setBackgroundResource(R.drawable.bg_btnitem_vote);
                                        tv_money.setTextColor(getResources().getColor(R.color.text_color_c101));
                                        tv_name.setTextColor(getResources().getColor(R.color.text_color_c103));
                                        layout_button.invalidate();
                                    }
                                    return false;
                                }
                            });
                            layout_button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Logged-in users vote at once with the bound position; others
                                    // go to loginWithVoteTask instead.
                                    if (LoginManager.isLoggedIn()) {
                                        tryVoteBook(position);
                                    } else {
                                        loginWithVoteTask();
                                    }
                                    StatProxy.onClick(v);
                                }
                            });
                        } else {
                            // The touch listener is replaced with a no-op because a recycled view
                            // may still carry the pressed-state listener from an earlier enabled
                            // bind. setClickable(false) stops any old click listener from firing.
                            layout_button.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return false;
                                }
                            });
                            layout_button.setClickable(false);
                            layout_button.setBackgroundResource(R.drawable.bg_btnitem_vote_unable);
                            tv_money.setTextColor(getResources().getColor(R.color.text_color_c103));
                            tv_name.setTextColor(getResources().getColor(R.color.text_color_c103));

                        }
                        // An empty money string leaves the text from a recycled view in place. The
                        // name label is always the fixed text, whatever data.name holds.
                        if (!TextUtils.isEmpty(data.money)) {
                            tv_money.setText(data.money);
                        }
                        tv_name.setText("推荐票");


                    }

                    @Override
                    public void onViewCreated(View view, int viewType) {


                    }
                }

        );

    }

    @Override
    protected void initRecyclerView() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {

            layoutManager = new LinearLayoutManager(ReaderApplication.getApplicationImp(), LinearLayoutManager.HORIZONTAL, false) {
                //禁止横向滚动
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
            recyclerview_vote_detail.setLayoutManager(layoutManager);
            // Gap for the landscape row: the screen width, minus two 16 dp side margins and six 90
            // dp buttons, split over 5 gaps. At density 2 on a 1920 px wide screen this gives
            // (1920 - 64 - 1080) / 5 = 155 px.
            int val = (displayMetrics.widthPixels - DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 16) * 2 - DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 90) * 6) / 5;
            recyclerview_vote_detail.addItemDecoration(new VoteItemDecoration(val, val));

        } else {
            // Three columns match the left, centre and right gravity the binder picks by position.
            layoutManager = new GridLayoutManager(ReaderApplication.getApplicationImp(), 3) {
                //禁止纵向滚动
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            // Span count 0 makes the decoration return before its column step, so there are no
            // side offsets. isFirstRow and isLastRow are false for every position, so every item
            // gets a 14 dp top offset.
            recyclerview_vote_detail.addItemDecoration(new VoteItemDecoration(DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 14), 0));
            recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
            recyclerview_vote_detail.setLayoutManager(layoutManager);
        }

        ll_points_votedetail.setVisibility(View.GONE);
        // The listener places the list below the header only after heights have been measured,
        // then removes itself.
        recyclerview_vote_detail.getViewTreeObserver().addOnGlobalLayoutListener(mRecyclerGlobalLayoutListener);
    }

    /**
     * The layout listener removes itself after one run, so it is added again before requesting
     * layout. The list is then placed again after the parent's update.
     */
    @Override
    protected void updateRecyclerViewLocation() {
        super.updateRecyclerViewLocation();
        recyclerview_vote_detail.getViewTreeObserver().addOnGlobalLayoutListener(mRecyclerGlobalLayoutListener);
        recyclerview_vote_detail.requestLayout();

    }

    /**
     * Runs after a layout pass because the header's measured height is only meaningful then. Sets
     * the list's top margin to that height, with 9 dp more and 16 dp side margins in landscape. It
     * then unregisters itself so later layouts do not repeat the work.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mRecyclerGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //判断横竖屏切换布局
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                // Keeps a horizontal orientation whenever the screen is wider than tall.
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
                }
                ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) recyclerview_vote_detail.getLayoutParams();
                layoutParams2.topMargin = ll_content_votedetail.getMeasuredHeight() + DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 9);
                layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams2.leftMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 16);
                layoutParams2.rightMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 16);
                recyclerview_vote_detail.setLayoutParams(layoutParams2);

            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerview_vote_detail.getLayoutParams();
                layoutParams.topMargin = ll_content_votedetail.getMeasuredHeight();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerview_vote_detail.setLayoutParams(layoutParams);

            }
            recyclerview_vote_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The remaining-tickets row is shown only to logged-in users; getCacheVoteInfo is called
        // on every resume.
        if (LoginManager.isLoggedIn()) {
            ll_tickets_rest.setVisibility(View.VISIBLE);
        } else {
            ll_tickets_rest.setVisibility(View.GONE);
        }
        getCacheVoteInfo();
    }

    @Override
    protected void updateVoteInfo(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        if (json != null) {
            // TMR.second decides whether the book accepts these votes. rTicketWeek is the count
            // shown in the ticket label. The rBookRank fields pos, num, frontnum and nextnum feed
            // the rank label and the vote gap.
            JSONObject tmr = json.optJSONObject("TMR");
            isSupport = tmr.optBoolean("second");
            int numberOfTickets = json.optInt("rTicketWeek");
            JSONObject ranktmp = json.optJSONObject("rBookRank");
            int num = ranktmp.optInt("num");
            int rank = ranktmp.optInt("pos");
            int front = ranktmp.optInt("frontnum");
            int ninter = ranktmp.optInt("nextnum");
            // At rank 1 the gap is num - nextnum, matching the text about being caught by the next
            // book. Otherwise it is frontnum - num + 1, matching the text about rising one place.
            // Example: rank 3 with num 100 and frontnum 120 gives 21. A negative gap is clamped to
            // 0.
            int diff = 0;
            if (rank == 1) {
                diff = num - ninter;
            } else {
                diff = front - num + 1;
            }
            if (diff < 0) {
                diff = 0;
            }

            // An unsupported book swaps the header and list for the empty view with a
            // not-supported message; the labels below are still filled.
            if (isSupport) {
                ll_content_votedetail.setVisibility(View.VISIBLE);
                recyclerview_vote_detail.setVisibility(View.VISIBLE);
                rl_empty_votedetail.setVisibility(View.GONE);
            } else {
                ll_content_votedetail.setVisibility(View.GONE);
                recyclerview_vote_detail.setVisibility(View.GONE);
                rl_empty_votedetail.setVisibility(View.VISIBLE);
                tv_nosupport_votedetail.setText("本书暂不支持投推荐票");
            }
            mTicketCount.setText(String.valueOf(numberOfTickets));

            mTicketRank.setText(String.valueOf(rank));
            mTicketRankDesc.setText(getRankDescription(rank, diff));
            // 登录用户
            if (mUserInfo == null) {
                mUserInfo = LoginManager.getLoginState();
            }
            mTicketNumber = mUserInfo.getRecommendTicketCount(ReaderApplication.getApplicationImp());
            if (mTicketNumber > 0) {
                tv_count_ticket_rest.setText(mTicketNumber + "张");
            } else {
                tv_count_ticket_rest.setText(mTicketNumber + "张 " + "明天再来吧");
            }
            // setLocalData reads the count again itself. Setting the flag and then calling
            // setUserVisibleHint sends the stat if the tab is already showing.
            setLocalData();
            isAvailDataModified = true;
            setUserVisibleHint(isVisible);
            Logger.d("VoteReward_reward", "recommend_update");
        }

    }


    /**
     * Items 1 to 5 are enabled only while their index is below mTicketNumber; the last,
     * all-tickets item is enabled when the count is above 0. Logged-out users get 5, so every
     * button is enabled and a tap leads to login. Example: 2 tickets left enables the 1-ticket,
     * 2-ticket and all items, and disables 3 to 5.
     */
    protected void setLocalData() {

        voteItemBeanList.clear();
        if (!LoginManager.isLoggedIn()) {
            mTicketNumber = 5;
        } else {
            mTicketNumber = LoginManager.getLoginState().getRecommendTicketCount(ReaderApplication.getApplicationImp());
        }
        for (int i = 0; i < 5; i++) {
            if (i < mTicketNumber) {
                VoteItemBean itemBasebean = new VoteItemBean();
                itemBasebean.enabled = true;
                itemBasebean.money = i + 1 + "张";
                itemBasebean.name = "推荐票";
                voteItemBeanList.add(itemBasebean);
            } else {
                VoteItemBean itemBasebean = new VoteItemBean();
                itemBasebean.enabled = false;
                itemBasebean.money = i + 1 + "张";
                itemBasebean.name = "推荐票";
                voteItemBeanList.add(itemBasebean);
            }
        }
        VoteItemBean itemBasebeanTotal = new VoteItemBean();
        if (mTicketNumber > 0) {
            itemBasebeanTotal.enabled = true;
        } else {
            itemBasebeanTotal.enabled = false;
        }
        itemBasebeanTotal.money = "全部";
        itemBasebeanTotal.name = "推荐票";
        voteItemBeanList.add(itemBasebeanTotal);
        baseRecyclerAdapter.setItems(voteItemBeanList);
    }

    @Override
    protected void onReceiveData(String data, final int which) {

        try {
            // Code 0 with a handler shows success. 101 goes to onNotEnoughTicket, and 102 and 104
            // show their own toasts. Any other code, including 0 when mHandler is null, shows the
            // generic vote error. Unparsable data shows the network error toast.
            JSONObject json = new JSONObject(data);
            int code = json.optInt("code");
            if (code == 0 && mHandler != null) { // 顺利投票
                this.authorThanks = json.optString("authorThanks");
                this.authorName = json.optString("author");
                this.authorIconUrl = json.optString("authorIcon");
                final String msg = json.optString("msg");
                final int thankType = json.optInt("thankType");

                // The UI work runs later on mHandler, so getActivity is checked again inside the
                // Runnable. An exception there becomes the network error toast.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (getActivity() != null) {
                                // The new remaining count is computed locally, not read from the
                                // reply. Example: 3 left and a vote of 2 stores 1 in both the user
                                // info and VoteHelper. A negative result leaves both stores
                                // unchanged.
                                final int leftVotes = mTicketNumber - voteTicketNumber;
                                if (leftVotes >= 0) {
                                    mUserInfo.setRecommendTicketCount(ReaderApplication.getApplicationImp(), leftVotes);
                                    VoteHelper.getInstance().setSurplusRecommend(leftVotes);
                                }
                                Activity activity = getActivity();
                                // When the host is VoteChooseTabActivity, it also refreshes its
                                // own ticket display.
                                if (activity instanceof VoteChooseTabActivity) {
                                    ((VoteChooseTabActivity) activity).refreshTicketInfo();
                                }
                                if (activity != null && !activity.isFinishing()) {
                                    final VoteRecommendSuccessDialog successDialog = new VoteRecommendSuccessDialog(
                                            activity, authorName, authorIconUrl,
                                            authorThanks, voteTicketNumber, thankType, msg);
                                    successDialog.setOnDismissListener(new DismissDelegate() {
                                        @Override
                                        public NightModeUtil getDismissTask() {
                                            return successDialog.getNightModeUtil();
                                        }

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            super.onDismiss(dialog);
                                            // Message 300036 carries which and the vote count. It
                                            // is sent only when the dialog is dismissed, so its
                                            // handling waits for the user to close the dialog.
                                            mHandler.obtainMessage(300036,
                                                    which, voteTicketNumber).sendToTarget();
                                        }
                                    });
                                    successDialog.setCancelable(true);
                                    successDialog.setCanceledOnTouchOutside(true);
                                    successDialog.show();
                                    RDM.stat("event_z521", getVoteSucOrigin(), ReaderApplication.getApplicationImp());
                                }
                            }


                        } catch (Exception e) {
                            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
                        }
                    }
                });
            } else if (code == 101) { // 推荐票不足

                onNotEnoughTicket();

            } else if (code == 102) {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_username_error));
            } else if (code == 104) {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_forbidden));
            } else {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_error));
            }

        } catch (Exception e) {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
        }


    }

    /**
     * Maps the entry point isFrom to the stat origin: 0 to "1", 1 to "0", 4 to "3", 5 to "2" and 9
     * to "4". Any other value reports an empty origin.
     */
    protected Map<String, String> getVoteSucOrigin() {
        String eventKey = "";
        switch (isFrom) {
            case 0:
                eventKey = "1";
                break;
            case 1:
                eventKey = "0";
                break;
            case 4:
                eventKey = "3";
                break;
            case 5:
                eventKey = "2";
                break;
            case 9:
                eventKey = "4";
                break;
            default:
                break;
        }
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("origin", eventKey);
        return hashMap;
    }

    @Override
    protected void onNotEnoughTicket() {


        // With a handler, it posts the fail dialog that links to the same help page go2HelpCenter
        // opens. Without one, it shows a no-ticket toast instead.
        if (mHandler != null) {
            mHandler.post(new Runnable() { //推荐票不足
                @Override
                public void run() {
                    VoteHelper.getInstance().showVoteFailDialog(getActivity(), "help/help7.2.html?tf=1&fp=1", "如何获得推荐票");
                }
            });
        } else {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_no_ticket));
        }
    }

    /**
     * Does nothing once the fragment is detached. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing browser activity forward instead of stacking a new one.
     */
    private void go2HelpCenter() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, WebBrowserForContents.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("com.qq.reader.WebContent", "help/help7.2.html?tf=1&fp=1");
            AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            activity.startActivity(intent);
        }
    }

    @Override
    protected CharSequence getRankDescription(int rank, int diff) {
        SpannableStringBuilder ssb;
        // Rank 0 or below gets a plain prompt with no number. Rank 1 and higher ranks get three
        // 14-size spans, with the gap in the highlight colour between grey text.
        if (rank <= 0) {
            ssb = new SpannableStringBuilder("你的推荐票支持，帮助本书上榜");
        } else if (rank == 1) {
            ssb = new SpannableStringBuilder(getColorAndTextSizeSpan("还差", 14, Color.parseColor("#626A73")));
            ssb.append(getColorAndTextSizeSpan(String.valueOf(diff), 14, Color.parseColor("#ff5959")));
            ssb.append(getColorAndTextSizeSpan("票就要被后1名追上了", 14, Color.parseColor("#626A73")));

        } else {
            ssb = new SpannableStringBuilder(getColorAndTextSizeSpan("再投", 14, Color.parseColor("#626A73")));
            ssb.append(getColorAndTextSizeSpan(String.valueOf(diff), 14, Color.parseColor("#ff5959")));
            ssb.append(getColorAndTextSizeSpan("票，帮助本书提升1名", 14, Color.parseColor("#626A73")));
        }
        return ssb;
    }

    @Override
    protected void tryVoteBook(int which) {

        // Positions 0 to 4 map to 1 to 5 tickets. Position 5 and above is the all option, which
        // uses the stored count. If mUserInfo is null, or the position is negative,
        // voteTicketNumber keeps its earlier value. The stat records the raw position.
        if (which >= 0 && which < 5) {
            voteTicketNumber = which + 1; // 推荐票数 插入位置0代表1张票
        } else if (which >= 5) { //全部选项
            if (mUserInfo != null) {
                voteTicketNumber = mUserInfo.getRecommendTicketCount(ReaderApplication.getApplicationImp());
            }
        }
        startVoteTask(1);
        Map<String, String> map = new HashMap<String, String>();
        map.put("origin", Integer.toString(which));
        RDM.stat("event_Z122", map, ReaderApplication.getApplicationImp());
    }

    @Override
    protected String getVoteType() {
        // The same type 1 that startVoteTask(1) and the tab's visibility stat use.
        return "1";
    }

    /**
     * This tab shows no loading state, so the three loading callbacks do nothing.
     */
    @Override
    public void onPreLoad() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoadFinished() {

    }
}
