/*
 * Builds the month-ticket voting tab of a vote dialog: it parses the server's vote-info JSON,
 * fills a RecyclerView with either ticket buttons or book-coin items, and sends the chosen vote.
 * updateVoteInfo picks the mode from the available count in userCostInfo and rebuilds
 * voteItemBeanList through setLocalDataByTickets or setLocalDataByPoints. refreshVoteLayout then
 * positions the list once layout has run. A tap on an item goes to tryVoteBook, which either
 * starts a ticket vote at once or shows the confirm_layout popup, whose confirmation starts a
 * book-coin vote. The mode is shared state: availTicketNumber is read by the binder,
 * initRecyclerView, refreshVoteLayout, tryVoteBook and onReceiveData, so it must be set before the
 * list is bound.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.VoteHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.DismissDelegate;
import com.qq.reader.view.recyclerview.BaseViewHolder;
import com.qq.reader.view.recyclerview.DragSortAdapter;
import com.qq.reader.view.recyclerview.ItemBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VoteMonthFragment extends VoteAbstractFragment {
    /**
     * Items shown in the grid, rebuilt in place by setLocalDataByTickets (six entries) or
     * setLocalDataByPoints (three entries) and handed to the adapter, so the position a click
     * reports is also the index into this list.
     */
    List<VoteItemBean> voteItemBeanList = new ArrayList<>();
    /**
     * Created in initRecyclerAdapter; its binder reads availTicketNumber on every bind, so the
     * list contents and that count must agree when setItems is called.
     */
    DragSortAdapter<VoteItemBean> baseRecyclerAdapter;
    /**
     * Kept as a field so refreshVoteLayout can reset a LinearLayoutManager's orientation after
     * layout.
     */
    RecyclerView.LayoutManager layoutManager;
    private NightModeUtil nightModeUtil;
    /**
     * Views inside confirm_layout, looked up in initConfirmView and filled by fillConfirmLayout
     * for the item the user tapped.
     */
    TextView tv_price ,tv_name ,tv_submit , tv_extra_gift;
    ImageView img_gift;
    private RelativeLayout confirm_layout_container;
    /**
     * Popup that asks for confirmation before a book-coin vote; a tap on it or on its submit
     * button sends the vote, while a tap on root_layout or the tab becoming visible hides it.
     */
    protected View confirm_layout;
    /**
     * Holds the msg field of the last successful ticket vote so the success dialog can show it.
     */
    protected String activePointExtInfo;
    /**
     * Mode tag sent with the visibility stat: updateVoteInfo sets "2" for the ticket list and "3"
     * for the book-coin list.
     */
    private String type = "2";
    /**
     * Receives the raw response of a book-coin vote; while it is null, onReceiveData drops that
     * response.
     */
    private OnMonthPointItemClickListener monthPointItemClickListener;
    /**
     * Reveals the list once refreshVoteLayout has applied its margins; initRecyclerView leaves the
     * list INVISIBLE so it does not appear at its unadjusted position first.
     */
    private Runnable voteDetailShowRun = new Runnable() {
        @Override
        public void run() {
            recyclerview_vote_detail.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The stat fires only when the tab is visible and updateVoteInfo has flagged new data;
     * updateVoteInfo calls this method itself with the current isVisible, so a tab already on
     * screen reports too. isAvailDataModified is not reset here, so every later call with true
     * reports again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (this.isVisible && isAvailDataModified) {
            Map<String, String> map = new HashMap<>();
            // origin carries the entry source isFrom and type the current mode, so the same event
            // separates ticket views from book-coin views.
            map.put("origin", Integer.toString(isFrom));
            map.put("type", type);
            RDM.stat("event_Z118", map, ReaderApplication.getApplicationImp());
        }
        // Hides a popup that was left open when the user switched away, so it does not remain over
        // the list on return.
        if (this.isVisible && null != confirm_layout && confirm_layout.isShown()) {
            confirm_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The loading callbacks are left empty; this tab redraws itself from updateVoteInfo instead.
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

    /**
     * Sets the header labels for month tickets and hides the points detail row, which this tab
     * does not use.
     */
    @Override
    protected void initButtons() {
        mTicketTitle.setText(ReaderApplication.getApplicationImp().getString(R.string.vote_dialog_month_ticket_count_title));
        mTicketRankTitle.setText("风云榜月排名");
        tv_show_ticket_rest.setText("本月剩余：");
        ll_points_votedetail.setVisibility(View.GONE);
        // The help icon opens the same help page that onNotEnoughTicket links to.
        iv_helpcenter_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2HelpCenter();
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * Binds each VoteItemBean in one of two looks, chosen by availTicketNumber at bind time: a
     * ticket button when it is positive, otherwise a book-coin item with icon, name, price and
     * promotion text. Both paths size the cells from the screen: landscape uses fixed dp boxes in
     * one row, portrait gives each cell a third of the screen width.
     */
    @Override
    protected void initRecyclerAdapter() {
        baseRecyclerAdapter = new DragSortAdapter<VoteItemBean>(
                this.getActivity(),R.layout.item_recyclerview_vote,new ItemBinder<VoteItemBean>()
        {
            @Override
            public void onBindView(BaseViewHolder holder, final VoteItemBean model, final int position) {
                LinearLayout ll_container_tickets = (LinearLayout)holder.findView(R.id.ll_container_tickets);
                RelativeLayout ll_layout_recycleritem_tickets = (RelativeLayout)holder.findView(R.id.ll_layout_recycleritem_tickets);
                TextView tv_count_recycleritem_tickets = (TextView)holder.findView(R.id.tv_count_recycleritem_tickets);
                TextView tv_title_recycleritem_tickets = (TextView)holder.findView(R.id.tv_title_recycleritem_tickets);
                LinearLayout ll_layout_recycleritem_points = (LinearLayout)holder.findView(R.id.ll_layout_recycleritem_points);
                RelativeLayout ll_icon_recycleritem_points = (RelativeLayout)holder.findView(R.id.ll_icon_recycleritem_points);
                TextView tv_activity_recycleritem_points = (TextView)holder.findView(R.id.tv_activity_recycleritem_points);
                TextView tv_activity_recycleritem_points2 = (TextView)holder.findView(R.id.tv_activity_recycleritem_points2);
                TextView tv_name_recycleritem_points = (TextView)holder.findView(R.id.tv_name_recycleritem_points);
                final ImageView iv_icon_recycleritem_points = (ImageView)holder.findView(R.id.iv_icon_recycleritem_points);
                TextView tv_count_recycleritem_points = (TextView)holder.findView(R.id.tv_count_recycleritem_points);
                final TextView double_month_tag_tv = (TextView) holder.findView(R.id.double_month_tag_tv);
                // Ticket mode: the points view in the same item layout is hidden, so a recycled
                // holder never shows both.
                if (availTicketNumber > 0) {
                    ll_container_tickets.setVisibility(View.VISIBLE);
                    ll_layout_recycleritem_points.setVisibility(View.GONE);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Landscape: only the button box is sized, 90x65 dp; the gaps between cells
                    // come from the VoteItemDecoration set in initRecyclerView.
                    if(dm.widthPixels > dm.heightPixels){//横屏
                        ViewGroup.LayoutParams params = ll_layout_recycleritem_tickets.getLayoutParams();
                        params.width = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),90);
                        params.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),65);
                        ll_layout_recycleritem_tickets.setLayoutParams(params);
                    }else{
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_container_tickets.getLayoutParams();
                        // Portrait: each cell takes a third of the screen width to match the
                        // 3-column grid, e.g. a 1080 px wide screen gives 360 px cells with a
                        // 100x75 dp button inside.
                        params.width = dm.widthPixels/3;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ll_container_tickets.setLayoutParams(params);

                        ViewGroup.LayoutParams params2 = ll_layout_recycleritem_tickets.getLayoutParams();
                        params2.width = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),100);
                        params2.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),75);
                        ll_layout_recycleritem_tickets.setLayoutParams(params2);

                        // Aligns the button inside its cell by column: positions 0 and 3 sit left
                        // with 16 dp padding, 1 and 4 are centered, 2 and 5 sit right with 16 dp
                        // padding, so six buttons form two neat rows of three. Any other position
                        // keeps whatever gravity and padding the holder already had.
                        switch (position) {
                            case 0:
                            case 3:
                                ll_container_tickets.setGravity(Gravity.LEFT);
                                ll_container_tickets.setPadding(DensityUtil.dip2px(ReaderApplication.getApplicationImp(),16),0,0,0);
                                break;
                            case 1:
                            case 4:
                                ll_container_tickets.setGravity(Gravity.CENTER_HORIZONTAL);
                                ll_container_tickets.setPadding(0,0,0,0);
                                break;
                            case 2:
                            case 5:
                                ll_container_tickets.setGravity(Gravity.RIGHT);
                                ll_container_tickets.setPadding(0,0,DensityUtil.dip2px(ReaderApplication.getApplicationImp(),16),0);
                                break;
                            default:
                                break;
                        }
                    }
                    // Enabled buttons get press feedback and a click handler; disabled ones get a
                    // touch listener that does nothing, which replaces the highlighting listener a
                    // recycled holder may still carry, and they are made unclickable.
                    if(model.enabled){
                        ll_layout_recycleritem_tickets.setClickable(true);
                        ll_layout_recycleritem_tickets.setBackgroundResource(R.drawable.bg_btnitem_vote);
                        tv_count_recycleritem_tickets.setTextColor(getResources().getColor(R.color.text_color_c101));
                        tv_title_recycleritem_tickets.setTextColor(getResources().getColor(R.color.text_color_c103));
                        // Swaps background and text colours on press and restores them on up or
                        // cancel; returning false lets the click listener still receive the event.
                        ll_layout_recycleritem_tickets.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    ll_layout_recycleritem_tickets.setBackgroundResource(R.drawable.bg_btnitem_vote_press);
                                    tv_count_recycleritem_tickets.setTextColor(getResources().getColor(R.color.text_color_c104));
                                    tv_title_recycleritem_tickets.setTextColor(getResources().getColor(R.color.text_color_c104));
                                    ll_layout_recycleritem_tickets.invalidate();
                                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                    ll_layout_recycleritem_tickets.setBackgroundResource(R.drawable.bg_btnitem_vote);
                                    tv_count_recycleritem_tickets.setTextColor(getResources().getColor(R.color.text_color_c101));
                                    tv_title_recycleritem_tickets.setTextColor(getResources().getColor(R.color.text_color_c103));
                                    ll_layout_recycleritem_tickets.invalidate();
                                }
                                return false;
                            }
                        });
                        // A logged-in user votes straight away with this position; otherwise
                        // loginWithVoteTask is called instead.
                        ll_layout_recycleritem_tickets.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(LoginManager.isLogin()){
                                    tryVoteBook(position);
                                }else{
                                    loginWithVoteTask();
                                }
                                StatProxy.onClick(view);
                            }
                        });
                        // The double tag follows the bean, and setLocalDataByTickets sets that
                        // flag only on enabled items and only when the server reported hasDouble.
                        if(model.isDoubleMonth()) {
                            double_month_tag_tv.setVisibility(View.VISIBLE);
                        } else {
                            double_month_tag_tv.setVisibility(View.GONE);
                        }
                    }else{
                        ll_layout_recycleritem_tickets.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return false;
                            }
                        });
                        ll_layout_recycleritem_tickets.setClickable(false);
                        ll_layout_recycleritem_tickets.setBackgroundResource(R.drawable.bg_btnitem_vote_unable);
                        tv_count_recycleritem_tickets.setTextColor(getResources().getColor(R.color.text_color_c801));
                        tv_title_recycleritem_tickets.setTextColor(getResources().getColor(R.color.text_color_c801));
                        // 强制去除双月票标记
                        double_month_tag_tv.setVisibility(View.GONE);
                    }

                    // money holds the label such as "3张" or "全部"; when it is empty the text is not
                    // set, so a recycled view keeps its previous label.
                    if(!TextUtils.isEmpty(model.money)){
                        tv_count_recycleritem_tickets.setText(model.money);
                    }
                    tv_title_recycleritem_tickets.setText("月票");
                } else if (availTicketNumber <= 0) {
                    ll_container_tickets.setVisibility(View.GONE);
                    ll_layout_recycleritem_points.setVisibility(View.VISIBLE);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Landscape: both the icon box and the image are 90x51 dp.
                    if(dm.widthPixels > dm.heightPixels){//横屏
                        ViewGroup.LayoutParams params = ll_icon_recycleritem_points.getLayoutParams();
                        params.width = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),90);
                        params.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),51);
                        ll_icon_recycleritem_points.setLayoutParams(params);

                        ViewGroup.LayoutParams params2 = iv_icon_recycleritem_points.getLayoutParams();
                        params2.width = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),90);
                        params2.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),51);
                        iv_icon_recycleritem_points.setLayoutParams(params2);
                    }else{
                        // Portrait: the cell again takes a third of the width, with a 100x57 dp
                        // icon; only positions 0 to 2 are aligned, matching the three items this
                        // mode binds.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_layout_recycleritem_points.getLayoutParams();
                        params.width = dm.widthPixels/3;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ll_layout_recycleritem_points.setLayoutParams(params);

                        ViewGroup.LayoutParams params2 = ll_icon_recycleritem_points.getLayoutParams();
                        params2.width = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),100);
                        params2.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),57);
                        ll_icon_recycleritem_points.setLayoutParams(params2);

                        ViewGroup.LayoutParams params3 = iv_icon_recycleritem_points.getLayoutParams();
                        params3.width = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),100);
                        params3.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),57);
                        iv_icon_recycleritem_points.setLayoutParams(params3);

                        switch (position) {
                            case 0:
                                ll_layout_recycleritem_points.setGravity(Gravity.LEFT);
                                ll_layout_recycleritem_points.setPadding(DensityUtil.dip2px(ReaderApplication.getApplicationImp(),16),0,0,0);
                                break;
                            case 1:
                                ll_layout_recycleritem_points.setGravity(Gravity.CENTER_HORIZONTAL);
                                ll_layout_recycleritem_points.setPadding(0,0,0,0);
                                break;
                            case 2:
                                ll_layout_recycleritem_points.setGravity(Gravity.RIGHT);
                                ll_layout_recycleritem_points.setPadding(0,0,DensityUtil.dip2px(ReaderApplication.getApplicationImp(),16),0);
                                break;
                            default:
                                break;
                        }
                    }
                    // Grey highlight while pressed, transparent again on up or cancel; returning
                    // false keeps the click flowing to the listener below.
                    ll_icon_recycleritem_points.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                ll_icon_recycleritem_points.setBackgroundColor(getResources().getColor(R.color.colorGray7));
                                ll_icon_recycleritem_points.invalidate();
                            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                ll_icon_recycleritem_points.setBackgroundColor(getResources().getColor(R.color.transparent));
                                ll_icon_recycleritem_points.invalidate();
                            }
                            return false;
                        }
                    });
                    ll_icon_recycleritem_points.setClickable(true);
                    // Same login gate as the ticket button; when logged in, tryVoteBook opens the
                    // confirm popup for this position instead of voting.
                    ll_icon_recycleritem_points.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(LoginManager.isLogin()){
                                tryVoteBook(position);
                            }else{
                                loginWithVoteTask();
                            }
                            StatProxy.onClick(view);
                        }
                    });
                    // When isEnableConfig is 1 the icon is loaded from model.imageUrl through
                    // ImageLoader, skipped while the activity is gone or finishing; any other
                    // value uses the drawable id stored in ticketCount.
                    if (isEnableConfig == 1) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing())
                        {
                            ImageLoader.getInstance(activity).displayImage(model.imageUrl, iv_icon_recycleritem_points);
                        }
                    } else {
                        iv_icon_recycleritem_points.setImageResource(model.ticketCount);
                    }
                    // Each optional text line is shown only when the bean has a value and hidden
                    // otherwise, so a recycled holder does not keep an older item's text.
                    if(!TextUtils.isEmpty(model.activityContent)){
                        tv_activity_recycleritem_points.setVisibility(View.VISIBLE);
                        tv_activity_recycleritem_points.setText(model.activityContent);
                    }else{
                        tv_activity_recycleritem_points.setVisibility(View.GONE);
                    }
                    if(!TextUtils.isEmpty(model.description)){
                        tv_activity_recycleritem_points2.setVisibility(View.VISIBLE);
                        tv_activity_recycleritem_points2.setText(model.description);
                    }else{
                        tv_activity_recycleritem_points2.setVisibility(View.GONE);
                    }
                    if(!TextUtils.isEmpty(model.name)) {
                        tv_name_recycleritem_points.setVisibility(View.VISIBLE);
                        tv_name_recycleritem_points.setText(model.name);
                    }else{
                        tv_name_recycleritem_points.setVisibility(View.GONE);
                    }
                    // Price in units of ten thousand with integer division: "100000" gives 10,
                    // shown as "10万书币". money must be a numeric string here.
                    tv_count_recycleritem_points.setText(Integer.parseInt(model.money)/10000+"万书币");

                }
            }

            @Override
            public void onViewCreated(View itemView, int parentWidth) {

            }
        });
    }


    /**
     * Picks the layout manager by screen shape, then hides the list until refreshVoteLayout has
     * placed it. Both managers refuse to scroll, so every item has to fit on screen.
     */
    @Override
    protected void initRecyclerView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both landscape branches build the same non-scrolling horizontal list; they differ from
        // portrait only in the manager and the decoration below.
        if (dm.widthPixels > dm.heightPixels) {//横版
            if (availTicketNumber > 0) {
                layoutManager = new LinearLayoutManager(ReaderApplication.getApplicationImp(), LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
                recyclerview_vote_detail.setLayoutManager(layoutManager);
            } else if (availTicketNumber <= 0) {
                layoutManager = new LinearLayoutManager(ReaderApplication.getApplicationImp(), LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
                recyclerview_vote_detail.setLayoutManager(layoutManager);
            }
            //设置两格之间边距
            int targetWidth = (dm.widthPixels -DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 16)*2- DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 90)*6) / 5;
            // Gap between cells: screen width minus 16 dp on each side and six 90 dp buttons,
            // shared over five gaps. With 16 dp = 48 px, 90 dp = 270 px and a 2340 px wide screen:
            // (2340 - 96 - 1620) / 5 = 124 px. The formula assumes six cells, the size of the
            // ticket list.
            recyclerview_vote_detail.addItemDecoration(new VoteItemDecoration(targetWidth, targetWidth));
        } else {//竖屏
            // Portrait: a 3-column grid, so six tickets form two rows and three book-coin items
            // one row, spaced by a 14 dp decoration.
            layoutManager = new GridLayoutManager(ReaderApplication.getApplicationImp(), 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerview_vote_detail.addItemDecoration(new VoteItemDecoration(DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 14), 0));
            recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
            recyclerview_vote_detail.setLayoutManager(layoutManager);
        }

        ll_points_votedetail.setVisibility(View.GONE);
        // INVISIBLE keeps the list measured but unseen; voteDetailShowRun makes it visible after
        // refreshVoteLayout has run.
        recyclerview_vote_detail.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the list and the remaining-tickets row after the next layout pass, because the
     * margins depend on the measured size of ll_content_votedetail. Each listener removes itself
     * after one run, so every call of this method adjusts the views once.
     */
    private void refreshVoteLayout() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        recyclerview_vote_detail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (dm.widthPixels > dm.heightPixels) {//横版
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
                    }
                    // Ticket mode in landscape: the row sits 9 dp below the content block, full
                    // width with 16 dp side margins.
                    if (availTicketNumber > 0) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerview_vote_detail.getLayoutParams();
                        params.topMargin = ll_content_votedetail.getMeasuredHeight() + DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 9);
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.leftMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 16);
                        params.rightMargin =  DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 16);
                        recyclerview_vote_detail.setLayoutParams(params);
                    } else {
                        //剩余权益位于底部，按钮位于中部偏右
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerview_vote_detail.getLayoutParams();
                        // Book-coin mode in landscape: the row is pinned to the bottom and starts
                        // 12 dp right of the content block's midpoint;
                        // calculateConfirmLayoutPostionByIndex uses the same half-width plus 12 dp
                        // to place the popup over it.
                        params.bottomMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 14.5f);
                        params.leftMargin = ll_content_votedetail.getMeasuredWidth()/2 ;
                        params.leftMargin += DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 12);
                        if(params instanceof RelativeLayout.LayoutParams ) {
                            RelativeLayout.LayoutParams relativeLayoutParams = ((RelativeLayout.LayoutParams) params);
                            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        recyclerview_vote_detail.setLayoutParams(params);
                    }
                } else {//竖屏
                    if (availTicketNumber > 0) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerview_vote_detail.getLayoutParams();
                        // Portrait ticket mode: the grid starts right under the content block.
                        params.topMargin = ll_content_votedetail.getMeasuredHeight();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        recyclerview_vote_detail.setLayoutParams(params);
                    } else {
                        // Portrait book-coin mode: the row is centered in the space between the
                        // content block and a 322 dp area (332 dp on screens taller than 2400 px),
                        // with 75 dp taken off for the row. Example with 322 dp = 966 px, a 300 px
                        // block and 75 dp = 225 px: (966 - 300 - 225) / 2 + 300 = 520 px.
                        int resId = 322;
                        if(getResources().getDisplayMetrics().heightPixels > 2400){
                            resId = 332;
                        }
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerview_vote_detail.getLayoutParams();
                        params.topMargin = (DensityUtil.dip2px(ReaderApplication.getApplicationImp(), resId) - ll_content_votedetail.getMeasuredHeight() - DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 75)) / 2 + ll_content_votedetail.getMeasuredHeight();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        recyclerview_vote_detail.setLayoutParams(params);
                    }
                }
                // Removing the listener first keeps later layouts from re-running it;
                // removeCallbacks drops a show queued by an earlier call so only one is pending.
                // An unsupported book gets no show, leaving the list hidden as updateVoteInfo set
                // it.
                recyclerview_vote_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                recyclerview_vote_detail.removeCallbacks(voteDetailShowRun);
                if (isSupport) {
                    recyclerview_vote_detail.postDelayed(voteDetailShowRun, 200);
                }
            }
        });

        // The remaining-tickets row gets a 26 dp top margin in landscape book-coin mode, with the
        // detail title at 41 dp; all other cases use 12 dp and leave the title's margin as it was.
        ll_tickets_rest.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)ll_tickets_rest.getLayoutParams();
                ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)tv_title_vote_detail.getLayoutParams();
                if(availTicketNumber <= 0){
                    if(dm.widthPixels > dm.heightPixels){
                        params.topMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),26);
                        params2.topMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),41);
                    }else{
                        params.topMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),12);
                    }
                }else{
                    params.topMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),12);
                }
                ll_tickets_rest.setLayoutParams(params);
                tv_title_vote_detail.setLayoutParams(params2);
                ll_tickets_rest.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Requests a layout pass so both listeners fire even when nothing else changed.
        recyclerview_vote_detail.requestLayout();
        ll_tickets_rest.requestLayout();
    }

    /**
     * Looks up the popup and its child views; it must run before tryVoteBook and
     * setUserVisibleHint, which check confirm_layout for null. A tap on root_layout closes an open
     * popup.
     */
    @Override
    protected void initConfirmView() {
        View root_layout = view.findViewById(R.id.root_layout);
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirm_layout.getVisibility() == View.VISIBLE) {
                    confirm_layout.setVisibility(View.GONE);
                }
                StatProxy.onClick(view);
            }
        });
        confirm_layout_container = (RelativeLayout) view.findViewById(R.id.confirm_layout_container);
        confirm_layout = view.findViewById(R.id.ll_confirm_layout_container);
        img_gift = (ImageView) confirm_layout.findViewById(R.id.img_gift);
        tv_price = (TextView) confirm_layout.findViewById(R.id.tv_price);
        tv_name = (TextView) confirm_layout.findViewById(R.id.tv_name);
        tv_submit = (TextView) confirm_layout.findViewById(R.id.tv_submit);
        tv_extra_gift = (TextView) confirm_layout.findViewById(R.id.tv_extra_gift);
    }

    /**
     * Shows the remaining-tickets row only for a logged-in user, then calls getCacheVoteInfo.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (LoginManager.isLogin()) {
            ll_tickets_rest.setVisibility(View.VISIBLE);
        } else {
            ll_tickets_rest.setVisibility(View.GONE);
        }
        getCacheVoteInfo();
    }

    /**
     * Parses the vote-info JSON and redraws the whole tab from it. The order matters:
     * availTicketNumber is set before the item list is rebuilt and before refreshVoteLayout,
     * because both the binder and the layout branch on it. TMR and mBookRank must be present,
     * since their fields are read without a null check.
     */
    @Override
    protected void updateVoteInfo(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        if(null != json) {
            JSONObject TMR  = json.optJSONObject("TMR");
            // The "third" flag sets isSupport: when it is false the content and list are hidden
            // and the not-supported text is shown instead.
            isSupport = TMR.optBoolean("third");
            int current = json.optInt("mTicketMonth");
            JSONObject mBookRank = json.optJSONObject("mBookRank");
            JSONObject userCostInfo = json.optJSONObject("userCostInfo");

            int num = mBookRank.optInt("num");
            int pos = mBookRank.optInt("pos");
            int frontnum = mBookRank.optInt("frontnum");
            int nextnum = mBookRank.optInt("nextnum");
            boolean hasDouble = json.optInt("hasDouble") == 1;
            // rank is the vote gap shown in the description. At pos 1 it is own votes minus the
            // next book's, e.g. num 500 and nextnum 420 give 80. At any other pos it is the book
            // ahead minus own votes plus one, e.g. frontnum 600 and num 550 give 51. A negative
            // gap is raised to 0.
            int rank = 0;
            if(pos == 1) {
                rank = num - nextnum;
            }else {
                rank = frontnum - num + 1;
            }
            if (rank < 0) {
                rank = 0;
            }

            if (hasDouble) {
                doube_month_ticket_tag_tv.setVisibility(View.VISIBLE);
            }else {
                doube_month_ticket_tag_tv.setVisibility(View.GONE);
            }

            if(isSupport){
                ll_content_votedetail.setVisibility(View.VISIBLE);
                rl_empty_votedetail.setVisibility(View.GONE);
            }else{
                ll_content_votedetail.setVisibility(View.GONE);
                recyclerview_vote_detail.setVisibility(View.GONE);
                rl_empty_votedetail.setVisibility(View.VISIBLE);
                tv_nosupport_votedetail.setText("本书暂不支持投月票");
            }

            // Count, rank position and rank text are set whether or not the book supports month
            // tickets.
            mTicketCount.setText(String.valueOf(current));
            mTicketRank.setText(String.valueOf(pos));
            mTicketRankDesc.setText(getRankDescription(pos, rank));

            // The logged-in user is fetched once and reused; mTicketNumber is that user's stored
            // month-ticket count, while availTicketNumber comes from userCostInfo.available and is
            // 0 when that object is absent.
            if (mUserInfo == null) {
                mUserInfo = LoginManager.getLoginUser();
            }
            mTicketNumber = mUserInfo.getMonthTicketCount(getApplicationContext());
            if(userCostInfo != null) {
                availTicketNumber = userCostInfo.optInt("available");
            }else{
                availTicketNumber = 0;
            }
            // Two counts are shown: the stored month-ticket count and the available count from the
            // server.
            tv_count_ticket_rest.setText(mTicketNumber + "张");
            tv_count_ticket_avail.setText(availTicketNumber + "张");

            // Ticket mode hides the detail title and divider and builds the six-button list; type
            // "2" goes into the visibility stat.
            if (availTicketNumber > 0) {
                tv_title_vote_detail.setVisibility(View.GONE);
                iv_divider_month.setVisibility(View.GONE);
                setLocalDataByTickets(hasDouble);

                type = "2";
                isAvailDataModified = true;
                setUserVisibleHint(isVisible);
            }else if (availTicketNumber == 0) {
                tv_title_vote_detail.setVisibility(View.VISIBLE);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                if (dm.widthPixels > dm.heightPixels) {
                    iv_divider_month.setVisibility(View.GONE);
                } else {
                    iv_divider_month.setVisibility(View.VISIBLE);
                    if(LoginManager.isLogin()) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_divider_month.getLayoutParams();
                        params.topMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),10);
                        iv_divider_month.setLayoutParams(params);
                    }else{
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_divider_month.getLayoutParams();
                        params.topMargin = DensityUtil.dip2px(ReaderApplication.getApplicationImp(),14);
                        iv_divider_month.setLayoutParams(params);
                    }
                }
                setLocalDataByPoints(hasDouble);
                type = "3";
                isAvailDataModified = true;
                setUserVisibleHint(isVisible);
            }

            refreshVoteLayout();
        }
    }

    /**
     * Builds five single-count buttons plus an all button. With availTicketNumber 2: "1张" and "2张"
     * are enabled, "3张" to "5张" disabled, and "全部" enabled, six items in all. Only enabled items
     * carry the double flag.
     */
    private void setLocalDataByTickets(boolean hasDouble) {
        voteItemBeanList.clear();
        if (!LoginManager.isLogin()) {
            // A logged-out user is treated as holding 5, so all buttons are enabled and a tap
            // leads to login; this overwrites the shared field, so later checks of
            // availTicketNumber > 0 see ticket mode.
            availTicketNumber = 5;
        }
        for(int i = 0; i < 5; i++){
            if(i < availTicketNumber){
                VoteItemBean voteItemBean = new VoteItemBean();
                voteItemBean.enabled = true;
                voteItemBean.money = (i+1)+"张";
                voteItemBean.name = "月票";
                voteItemBean.setDoubleMonth(hasDouble);
                voteItemBeanList.add(voteItemBean);
            }else{
                VoteItemBean voteItemBean = new VoteItemBean();
                voteItemBean.enabled = false;
                voteItemBean.money = (i+1)+"张";
                voteItemBean.name = "月票";
                voteItemBean.setDoubleMonth(false);
                voteItemBeanList.add(voteItemBean);
            }
        }
        // The all button is enabled whenever any ticket is available; tryVoteBook treats index 5
        // as this button.
        VoteItemBean voteItemBean2 = new VoteItemBean();
        if(availTicketNumber >0){
            voteItemBean2.enabled = true;
            voteItemBean2.setDoubleMonth(hasDouble);

        }else{
            voteItemBean2.enabled = false;
            voteItemBean2.setDoubleMonth(false);
        }
        voteItemBean2.money = "全部";
        voteItemBean2.name = "月票";
        voteItemBeanList.add(voteItemBean2);
        // The same list object is passed each time, after being cleared and refilled above.
        baseRecyclerAdapter.setItems(voteItemBeanList);
    }

    /**
     * Builds three fixed book-coin items priced 10000, 100000 and 500000; the promotion text
     * doubles the bonus ticket count when hasDouble is set, e.g. 1 becomes 2 for the first item.
     * ticketCount stores a drawable id here, used when isEnableConfig is not 1. Only the third
     * item has a description line.
     */
    private void setLocalDataByPoints(boolean hasDouble) {
        voteItemBeanList.clear();
        // item1
        VoteItemBean voteItemBean1 = new VoteItemBean();
        voteItemBean1.enabled = true;
        voteItemBean1.ticketCount = R.drawable.btn_1wyuedian_vote;
        voteItemBean1.name = "填坑铲";
        voteItemBean1.money = "10000";
        if(hasDouble) {
            voteItemBean1.activityContent = "赠投2月票";
        }else{
            voteItemBean1.activityContent = "赠投1月票";
        }
        voteItemBeanList.add(voteItemBean1);
        // item2
        VoteItemBean voteItemBean2 = new VoteItemBean();
        voteItemBean2.enabled = true;
        voteItemBean2.ticketCount = R.drawable.btn_10wyuedian_vote;
        voteItemBean2.name = "按摩椅";
        voteItemBean2.money = "100000";
        if(hasDouble) {
            voteItemBean2.activityContent = "赠投20月票";
        }else{
            voteItemBean2.activityContent = "赠投10月票";
        }
        voteItemBeanList.add(voteItemBean2);
        // item3
        VoteItemBean voteItemBean3= new VoteItemBean();
        voteItemBean3.enabled = true;
        voteItemBean3.ticketCount = R.drawable.btn_50wyuedian_vote;
        voteItemBean3.name = "榜上有名";
        voteItemBean3.money = "500000";
        if(hasDouble) {
            voteItemBean3.activityContent = "赠投100月票";
        }else{
            voteItemBean3.activityContent = "赠投50月票";
        }
        voteItemBean3.description = "+1世界消息";
        voteItemBeanList.add(voteItemBean3);

        baseRecyclerAdapter.setItems(voteItemBeanList);
    }

    /**
     * Handles the vote response. In ticket mode a code of 0 updates the remaining count and shows
     * the success dialog through the handler, and known negative codes map to toasts. In book-coin
     * mode the raw response goes to monthPointItemClickListener. Any parse failure shows the
     * network-error toast.
     */
    @Override
    protected void onReceiveData(String _data, final int pickType) {
        try {
            JSONObject dataJson = new JSONObject(_data);
            if (availTicketNumber > 0) {
                int code = dataJson.optInt("code");
                if (code == 0){
                        authorName = dataJson.optString("author");
                        authorThanks = dataJson.optString("authorThanks");
                        authorIconUrl = dataJson.optString("authorIcon");
                        activePointExtInfo = dataJson.optString("msg");
                        final int thankType = dataJson.optInt("thankType");
                        final int hasDouble = dataJson.optInt("hasDouble");
                        if (null != getActivity())
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Remaining tickets after the vote, e.g. 7 held and 3
                                        // voted leave 4; a negative result is not saved to the
                                        // user or to VoteHelper.
                                        int remain = mTicketNumber
                                                - voteTicketNumber;
                                        if(remain >=0) {
                                            mUserInfo
                                                    .setMonthTicketCount(ReaderApplication
                                                                    .getApplicationImp(),
                                                            remain);
                                            VoteHelper.getInstance()
                                                    .setSurplusMonthTickets(
                                                            remain);
                                        }
                                        final Activity context = getActivity();
                                        if (null != context && !context.isFinishing()) {
                                            // Built only while the activity is alive; it gets the
                                            // author fields and msg parsed above plus
                                            // voteTicketNumber and hasDouble.
                                            final VoteMonthSuccessDialog successDialog = new VoteMonthSuccessDialog(context, authorIconUrl,
                                                    authorName, authorThanks, thankType, activePointExtInfo, voteTicketNumber, hasDouble);
                                            // On dismiss, a handler message carries pickType and
                                            // voteTicketNumber as its two int arguments.
                                            successDialog.setOnDismissListener(new DismissDelegate() {
                                                @Override
                                                public NightModeUtil getDismissTask() {
                                                    return successDialog.getNightModeUtil();
                                                }

                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    super.onDismiss(dialog);
                                                    mHandler.obtainMessage(300036, pickType,
                                                            voteTicketNumber)
                                                            .sendToTarget();
                                                }
                                            });
                                            // The dialog can be closed with back or an outside
                                            // tap, and either way the dismiss listener runs.
                                            successDialog.setCancelable(true);
                                            successDialog.setCanceledOnTouchOutside(true);
                                            successDialog.show();

                                            //投月票成功统计
                                            RDM.stat("event_z524", getVoteSucOrigin(pickType), ReaderApplication.getApplicationImp());

                                            // The hosting activity is told of the success only
                                            // when it is a VoteChooseTabActivity.
                                            if (context instanceof VoteChooseTabActivity)
                                                ((VoteChooseTabActivity) context).onVoteSuccess();
                                        }
                                    } catch (Exception e1) {
                                        // Any failure inside the posted task shows the
                                        // network-error toast instead of the dialog.
                                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), R.string.common_net_error, 0).show();
                                    }
                                }
                            });
                } else if (code == -10000) {//票不够
                    onNotEnoughTicket();
                } else if (code == -10001 || code == -10002) {
                    showToast(ReaderApplication.getApplicationImp()
                            .getString(R.string.vote_toast_over_limit));
                } else if (code == -5000){
                    showToast(ReaderApplication.getApplicationImp()
                            .getString(R.string.vote_toast_forbidden));
                } else {
                    showToast(ReaderApplication.getApplicationImp()
                            .getString(R.string.vote_toast_error));
                }
            } else if (monthPointItemClickListener != null) {
                // Book-coin mode: the response goes to the listener with the amount set in
                // fillConfirmLayout, and no toast is shown here.
                monthPointItemClickListener.onResult(_data, voteTicketNumber);
            }
        } catch (Exception e) {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
        }
    }

    /**
     * Maps the entry source isFrom and the pick type to a stat origin, one pair per source:
     * pickType 2 is what tryVoteBook passes for tickets and 0 what the confirm popup passes. For
     * example isFrom 1 gives "0" for 2 and "1" for 0. Any other isFrom or pickType leaves origin
     * empty.
     */
    protected Map<String, String> getVoteSucOrigin(int pickType) {
        String origin = "";
        switch (isFrom) {
            case 0:
                if (pickType == 2) {
                    origin = "2";
                } else if (pickType == 0) {
                    origin = "3";
                }
                break;
            case 1:
                if (pickType == 2) {
                    origin = "0";
                } else if (pickType == 0) {
                    origin = "1";
                }
                break;
            case 4:
                if (pickType == 2) {
                    origin = "6";
                } else if (pickType == 0) {
                    origin = "7";
                }
                break;
            case 5:
                if (pickType == 2) {
                    origin = "4";
                } else if (pickType == 0) {
                    origin = "5";
                }
                break;
            case 9:
                if (pickType == 2) {
                    origin = "8";
                } else if (pickType == 0) {
                    origin = "9";
                }
                break;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("origin", origin);
        return paramMap;
    }

    /**
     * With a handler, posts the fail dialog that links to the same help page as go2HelpCenter;
     * without one, only a toast is shown.
     */
    @Override
    protected void onNotEnoughTicket() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    VoteHelper.getInstance().showVoteFailDialog(getActivity(), "help/help6.2.html?tf=1&fp=1", "如何获得月票");
                }
            });
        } else {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_no_ticket));
        }
    }

    /**
     * Ticket mode: positions 0 to 4 vote 1 to 5 tickets and position 5, the all button, votes the
     * user's whole stored month-ticket count, then the ticket vote starts. Book-coin mode: the
     * popup is placed over the tapped item and filled, and nothing is sent until it is confirmed.
     */
    @Override
    protected void tryVoteBook(int position) {
        if (availTicketNumber > 0) {
            if (position >= 0 && position < 5) {
                voteTicketNumber = position + 1;
            } else if (position >= 5) {
                voteTicketNumber = mUserInfo.getMonthTicketCount(ReaderApplication.getApplicationImp());
            }
            startVoteTask(2);
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("origin",Integer.toString(position));
            RDM.stat("event_Z123", paramMap, ReaderApplication.getApplicationImp());
        } else {
            if(null != confirm_layout){
                calculateConfirmLayoutPostionByIndex(position);
                // The bounds check skips positions outside the current list; activityId is taken
                // from the bean before the popup is shown.
                if (voteItemBeanList != null && position >= 0 && voteItemBeanList.size() > position) {
                    VoteItemBean voteItemBean = voteItemBeanList.get(position);
                    if (voteItemBean != null) {
                        activityId = voteItemBean.activityId;
                        fillConfirmLayout(voteItemBean, position);
                    }
                }
            }
        }
    }

    /**
     * Fills the popup with the item's image, name, price and bonus text and shows it. The submit
     * button and the popup body both confirm: each hides the popup, sets the book-coin amount for
     * the position and starts the vote with pick type 0.
     */
    private void fillConfirmLayout(VoteItemBean voteItemBean, final int position) {
        if (isEnableConfig == 1) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ImageLoader.getInstance(getActivity()).displayImage(voteItemBean.imageUrl, img_gift, ImageOptionsProvider.getInstance().getGiftImageOptions());
            }
        } else {
            img_gift.setImageResource(voteItemBean.ticketCount);
        }
        tv_name.setText(voteItemBean.name);
        // Same integer division as the list: "500000" gives 50, shown as "50万书币".
        int money = Integer.parseInt(voteItemBean.money) / 10000;
        tv_price.setText(money+"万书币");
        if(!TextUtils.isEmpty(voteItemBean.activityContent)){
            tv_extra_gift.setVisibility(View.VISIBLE);
            tv_extra_gift.setText(voteItemBean.activityContent);
        }else{
            tv_extra_gift.setVisibility(View.GONE);
        }
        tv_submit.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                confirm_layout.setVisibility(View.GONE);

                RDM.stat("event_z514", null,ReaderApplication.getApplicationImp());
                // The amount comes from the position, not from money: 0 gives 10000, 1 gives
                // 100000, 2 gives 500000. Any other position keeps the previous voteTicketNumber.
                switch (position) {
                    case 0://10000
                        voteTicketNumber = 10000;
                        break;
                    case 1://100000
                        voteTicketNumber = 100000;
                        break;
                    case 2://500000
                        voteTicketNumber = 500000;
                        break;
                }
                startVoteTask(0);
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("origin",Integer.toString(position));
                RDM.stat("event_Z124", paramMap, ReaderApplication.getApplicationImp());
            }
        });
        // A tap anywhere on the popup repeats the submit action, so tapping the popup body also
        // sends the vote; both use DebouncedClickListener.
        confirm_layout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                confirm_layout.setVisibility(View.GONE);

                RDM.stat("event_z514", null,ReaderApplication.getApplicationImp());
                switch (position) {
                    case 0://10000
                        voteTicketNumber = 10000;
                        break;
                    case 1://100000
                        voteTicketNumber = 100000;
                        break;
                    case 2://500000
                        voteTicketNumber = 500000;
                        break;
                }
                startVoteTask(0);

                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("origin",Integer.toString(position));
                RDM.stat("event_Z124", paramMap, ReaderApplication.getApplicationImp());
            }
        });
        // Shown last, after both listeners are bound to this position.
        confirm_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds bottom-aligned params for the popup. When getScreenOrientation returns 0, treated as
     * landscape, the left margin starts at the content block's half-width plus 12 dp minus 20 px,
     * plus 90 dp for position 1 or 176 dp for position 2. Otherwise the popup aligns left, center
     * or right by column, position % 6.
     */
    private void calculateConfirmLayoutPostionByIndex(int position) {
        if (recyclerview_vote_detail != null) {
            boolean isLandscape = false;
            isLandscape = AppConfig.ThemeConfig.getScreenOrientation(ReaderApplication.getApplicationImp().getApplicationContext()) == 0 ? true : false;
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if(isLandscape){
                // For example a 1000 px wide block and 12 dp = 36 px give 500 + 36 - 20 = 516 px
                // for position 0.
                int total_margin = ll_content_votedetail.getMeasuredWidth()/2;
                total_margin += DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 12);
                total_margin = total_margin - 20;
                switch(position) {
                    case 0:
                        rlp.setMargins(total_margin,0,0,0);
                        break;
                    case 1:
                        total_margin += DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 90);
                        rlp.setMargins(total_margin,0,0,0);
                        break;
                    case 2:
                        total_margin += DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 176);
                        rlp.setMargins(total_margin,0,0,0);
                        break;
                }
            }else{
                switch(position%6) {
                    case 0:
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        break;
                    case 1:
                        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case 2:
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                }
            }
            // Fresh params replace the old ones, so rules from an earlier tap do not carry over.
            confirm_layout.setLayoutParams(rlp);
        }
    }

    /**
     * Always reports vote type "2" for this tab, whatever the type stat field holds.
     */
    @Override
    protected String getVoteType() {
        return "2";
    }

    /**
     * Builds the rank line from styled segments, all size 14 and grey except the red gap number. A
     * pos of 0 or below shows a plain call to vote; pos 1 shows the lead over the next book; any
     * other pos shows how many votes lift the book one place.
     */
    @Override
    protected CharSequence getRankDescription(int pos, int rank) {
        SpannableStringBuilder ssb;

        if (pos <= 0) {
            ssb = new SpannableStringBuilder();
            ssb.append(getColorAndTextSizeSpan("你的月票支持，帮助本书上榜", 14, Color.parseColor("#626A73")));
        }else {
            if(pos == 1) {
                ssb = new SpannableStringBuilder(getColorAndTextSizeSpan("还差", 14, Color.parseColor("#626A73")));
                ssb.append(getColorAndTextSizeSpan(String.valueOf(rank), 14, Color.parseColor("#ff5959")));
                ssb.append(getColorAndTextSizeSpan("票就要被后1名追上啦", 14, Color.parseColor("#626A73")));
            }else {
                ssb = new SpannableStringBuilder(getColorAndTextSizeSpan("再投", 14, Color.parseColor("#626A73")));
                ssb.append(getColorAndTextSizeSpan(String.valueOf(rank), 14, Color.parseColor("#ff5959")));
                ssb.append(getColorAndTextSizeSpan("票，帮助本书提升1名", 14, Color.parseColor("#626A73")));
            }
        }
        return ssb;
    }

    /**
     * Opens the help page in WebBrowserForContents, bringing an existing instance to the front;
     * nothing happens when the fragment has no activity.
     */
    private void go2HelpCenter() {
        final FragmentActivity activity = this.getActivity();
        if (null != activity) {
            Intent intent = new Intent();
            intent.setClass(activity, WebBrowserForContents.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("com.qq.reader.WebContent", ""+"help/help6.2.html?tf=1&fp=1");
            AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            activity.startActivity(intent);
        }
    }

    /**
     * Callback for book-coin vote results: data is the raw response and useTicket the amount that
     * was sent.
     */
    public interface OnMonthPointItemClickListener {
        void onResult(String data, int useTicket);
    }

    /**
     * Checked in onReceiveData when each response arrives, so a listener set later does not
     * receive earlier results.
     */
    public void setMonthPointItemClickListener(OnMonthPointItemClickListener monthPointItemClickListener) {
        this.monthPointItemClickListener = monthPointItemClickListener;
    }
}
