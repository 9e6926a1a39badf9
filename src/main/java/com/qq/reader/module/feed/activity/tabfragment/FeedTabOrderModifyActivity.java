/*
 * Shows every feed tab of a location as a three-column grid where tapping a tab closes the screen
 * with that tab chosen, and an edit mode lets the user drag tabs into a new order. onCreate builds
 * the views and adapter first, then loads the location's tabs from FeedTabCache and snapshots
 * their joined order; without tabs the screen closes at once. The right header button toggles edit
 * mode, and leaving edit mode saves a changed order through FeedTabLoader. finish hands the old
 * order, the new order and the chosen id back to the caller, or cancels when nothing changed and
 * no tab was picked.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.feed.loader.FeedTabLoader;
import com.qq.reader.module.feed.loader.FeedTabCache;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.recyclerview.BaseViewHolder;
import com.qq.reader.view.recyclerview.BorderViewGroup;
import com.qq.reader.view.recyclerview.DragCallback;
import com.qq.reader.view.recyclerview.DragSortAdapter;
import com.qq.reader.view.recyclerview.ItemBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部频道页
 */
public class FeedTabOrderModifyActivity extends ReaderBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private FeedTabLoader loader;
    /**
     * Set when the user leaves edit mode with the done button; finish reports a reorder only when
     * this is set and the order really differs from initialOrder.
     */
    private boolean orderChanged;
    /**
     * Id of the tab tapped outside edit mode; any non-empty value makes finish return RESULT_OK
     * even when nothing was reordered.
     */
    private String checkedId;

    /**
     * Joined order captured when tabs were bound; commitOrder compares against it and never
     * updates it, so after a save later checks still compare to the starting order.
     */
    private String initialOrder;
    /**
     * Reported back as old_order; it is computed before tabs is checked for null.
     */
    private String originalOrder;
    public String location;
    private TextView rightButton;
    private TextView titleView;
    private TextView editingStateView;

    private DragSortAdapter<FeedTabInfo> adapter;

    /**
     * joinOrder(tabs) is read as the current order by commitOrder, finish and the done statistic.
     */
    private List<FeedTabInfo> tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_order_modify_activity_layout);
        // Views and the adapter exist before location and tabs are read, so the adapter callbacks
        // can run while tabs is still null.
        initViews();

        location = getIntent().getStringExtra("location");
        tabs = FeedTabCache.getInstance().getResolvedTabs(location);

        loader = new FeedTabLoader(mHandler, location, FeedTabLoader.createParser());
        originalOrder = loader.joinOrder(tabs);

        if (tabs != null) {
            bindTabs();
        } else {
            // With no tabs, finish sees no confirmed change and no chosen id, so it sets
            // RESULT_CANCELED.
            finish();
        }
    }

    private void bindTabs() {
        initialOrder = loader.joinOrder(tabs);
        adapter.setItems(tabs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exposure statistic for the feed location only; any exception is swallowed so reporting
        // cannot interrupt onResume.
        try {
            if("feed".equals(location)) {
                Map<String, String> prop = new HashMap<String, String>();
                prop.put("pn", "pn_featured");
                prop.put("pdid", "pn_featured_list");
                RDM.stat("event_Z705",prop, ReaderApplication.getApplicationImp());
            }
        }catch (Exception e){

        }

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.profile_header_title);
        titleView.setText("全部频道");
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        rightButton = (TextView) findViewById(R.id.profile_header_right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("调整排序");

        final int activeBorderColor = Color.parseColor("#F5F7FA");

        // 初始化通用DragSortAdapter
        adapter = new DragSortAdapter<FeedTabInfo>(this, R.layout.tab_order_modify_item_layout, new ItemBinder<FeedTabInfo>() {
            @Override
            public void onBindView(final BaseViewHolder holder, final FeedTabInfo info, final int i) {
                final TextView titleText = (TextView) holder.findView(R.id.title);
                titleText.setText(info.getTitle());

                final BorderViewGroup group = (BorderViewGroup) holder.findView(R.id.borderViewGroup);

                // Borders are drawn for position i in a 3-column grid, which must match the
                // GridLayoutManager span set below.
                group.applyGridBorder(i, 3, 1);

                final View dragBtn = holder.findView(R.id.drag_btn);
                dragBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A touch on the handle starts the drag on ACTION_DOWN; returning false
                        // lets the event keep going to other handlers.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(holder);
                        }
                        return false;
                    }
                });

                // In edit mode, tabs flagged isAtBegin are dimmed to half opacity and lose their
                // handle, matching isDraggable, which refuses them; outside edit mode every handle
                // is hidden and every cell is fully opaque.
                if (editing) {
                    group.setBorderColor(activeBorderColor);
                    if (info.isAtBegin()) {
                        holder.findView(R.id.tab_icon).setAlpha(0.5f);
                        titleText.setAlpha(0.5f);
                        dragBtn.setVisibility(View.GONE);
                    } else {
                        holder.findView(R.id.tab_icon).setAlpha(1.0f);
                        titleText.setAlpha(1.0f);
                        dragBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    group.setBorderColor(Color.TRANSPARENT);
                    holder.findView(R.id.tab_icon).setAlpha(1.0f);
                    titleText.setAlpha(1.0f);
                    dragBtn.setVisibility(View.GONE);
                }

                ImageView iconView = (ImageView) holder.findView(R.id.tab_icon);
                String iconUrl = info.getIconUrl();
                // The icon comes from the URL when one is set, else from the bundled icon for a
                // known tab id, else tab_gift; an id mapped to 0 also falls back to tab_gift.
                if(!TextUtils.isEmpty(iconUrl)){
                    ImageLoader
                        .getInstance(FeedTabOrderModifyActivity.this)
                        .displayImage(iconUrl, iconView,
                            ImageOptionsProvider.getInstance().getPlaceholderOptions());
                }else {
                    Integer resId = TabIconConfig.DefaultIcons.tabIcons.get(info.getId());
                    if(resId!=null&&resId!=0)
                        iconView.setImageResource(resId);
                    else
                        iconView.setImageResource(R.drawable.tab_gift);
                }

                //点击进入对应的feed流
                group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps while editing are only counted, so reordering cannot close the
                        // screen.
                        if (editing) {
                            StatProxy.onClick(v);
                            return;
                        }
                        // Storing the id before finish makes finish return RESULT_OK with check_id
                        // set.
                        checkedId = info.id;
                        finish();
                        StatProxy.onClick(v);
                    }
                });

                // After the refresh triggered by isDraggable, the holder at the remembered
                // position lands here. The -1 reset makes this fire once, earlier starters on
                // handler are dropped, and a starter with five tries 250 ms apart begins the drag
                // once the view is attached.
                if (pendingPosition != -1 && i == pendingPosition) {
                    pendingPosition = -1;
                    handler.removeCallbacksAndMessages(null);
                    handler.post(new DelayedDragStarter(5, holder, 250));
                }

            }

            @Override
            public void onViewCreated(View itemView, final int width) {
                // 根据宽度设置BorderViewGroup的高度
                final BorderViewGroup group = (BorderViewGroup) itemView.findViewById(R.id.borderViewGroup);
                ViewGroup.LayoutParams params = group.getLayoutParams();
                // The height is a third of the passed width; for example, a width of 1080 gives a
                // height of 360.
                params.height = width / 3;
                group.requestLayout();
            }
        }) {
            // 自定义拖拽权限控制
            @Override
            public boolean isDraggable(int position) {
                // In edit mode, a drag is refused only for a tab that is in range and flagged
                // isAtBegin. Outside edit mode, a drag request switches to edit mode, remembers
                // the position for onBindView and refuses this attempt; the rebind then restarts
                // the drag.
                if (editing) {
                    return tabs == null || tabs.size() <= position || position < 0 || !tabs.get(position).isAtBegin();
                } else {
                    editing = true;
                    pendingPosition = position;
                    rightButton.setText("完成");
                    editingStateView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    return false;
                }
            }
        };

        recyclerView.setAdapter(adapter);
        // The span of 3 must match the column count passed to applyGridBorder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        itemTouchHelper = new ItemTouchHelper(new DragCallback(adapter, new DragCallback.DragEventListener() {
            @Override
            public void onDragStart(RecyclerView.ViewHolder viewHolder) {
                //scale up view
                BorderViewGroup group = (BorderViewGroup) ((BaseViewHolder) viewHolder).findView(R.id.borderViewGroup);
                group.setOnDrag(true);
                // A drag also turns edit mode on, so the header button switches to its done text.
                editing = true;
                updateRightButton(editing);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX",
                        1f, 1.1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY",
                        1f, 1.1f);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(scaleX, scaleY);
                animSetXY.setDuration(200);
                animSetXY.setInterpolator(new DecelerateInterpolator());
                animSetXY.start();
            }

            @Override
            public void onDragEnd(RecyclerView.ViewHolder viewHolder) {
                // set normal
                BorderViewGroup group = (BorderViewGroup) ((BaseViewHolder) viewHolder).findView(R.id.borderViewGroup);
                group.setOnDrag(false);

                //refresh all background
                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = recyclerView.getChildAt(i);
                    BaseViewHolder holder = (BaseViewHolder) recyclerView.getChildViewHolder(view);
                    final BorderViewGroup group1 = (BorderViewGroup) holder.findView(R.id.borderViewGroup);
                    group1.applyGridBorder(holder.getAdapterPosition(), 3, 1);
                }

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX",
                        1.1f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY",
                        1.1f, 1f);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(scaleX, scaleY);
                animSetXY.setDuration(200);
                animSetXY.setInterpolator(new DecelerateInterpolator());
                animSetXY.start();
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
            }

            @Override
            public void onItemMoved(RecyclerView.ViewHolder target, RecyclerView.ViewHolder selected) {
                // 拖拽了位置之后刷新背景
                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = recyclerView.getChildAt(i);
                    BaseViewHolder holder = (BaseViewHolder) recyclerView.getChildViewHolder(view);
                    final BorderViewGroup group1 = (BorderViewGroup) holder.findView(R.id.borderViewGroup);
                    group1.applyGridBorder(holder.getAdapterPosition(), 3, 1);
                }
            }
        }));

        itemTouchHelper.attachToRecyclerView(recyclerView);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editing is flipped first, so false below means the user pressed done.
                editing = !editing;
                if (!editing) {
                    // Saves only when the order differs and the location extra is non-empty;
                    // orderChanged lets finish report the change later.
                    commitOrder(true);
                    orderChanged = true;
                    editingStateView.setVisibility(View.INVISIBLE);
                    //点击完成
                    try {
                        if("feed".equals(location)) {
                            Map<String, String> prop = new HashMap<String, String>();
                            prop.put("pn", "pn_featured");
                            prop.put("pdid", "pn_featured_list");
                            prop.put("uiname", "arrange");
                            // The current joined order is sent as the statistic's param.
                            prop.put("param", loader.joinOrder(tabs));
                            RDM.stat("event_Z707",prop, ReaderApplication.getApplicationImp());
                        }
                    }catch (Exception e){

                    }
                }else{
                    editingStateView.setVisibility(View.VISIBLE);
                    //点击调整排序
                    try {
                        if("feed".equals(location)) {
                            Map<String, String> prop = new HashMap<String, String>();
                            prop.put("pn", "pn_featured");
                            prop.put("pdid", "pn_featured_list");
                            prop.put("uiname", "rearrange");
                            RDM.stat("event_Z706",prop, ReaderApplication.getApplicationImp());
                        }
                    }catch (Exception e){

                    }
                }

                updateRightButton(editing);
                // A full rebind makes every cell show or hide its handle and dimming for the new
                // mode.
                adapter.notifyDataSetChanged();

                StatProxy.onClick(view);
            }
        });

        findViewById(R.id.profile_header_left_back).setOnClickListener(this);
        editingStateView = (TextView) findViewById(R.id.editing_state);
        editingStateView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns whether the current joined order differs from initialOrder. With persisted true it
     * also saves through the loader, but only when the location extra is non-empty; finish passes
     * false just to test for a change.
     */
    private boolean commitOrder(boolean persisted) {

        String currentOrder = loader.joinOrder(tabs);
        if(!currentOrder.equals(initialOrder)){
            if (persisted) {
                if(!TextUtils.isEmpty(getIntent().getStringExtra("location"))){
                    loader.saveTabOrder(tabs);
                }
            }
            return true;
        }
        return false;
    }

    private void updateRightButton(boolean editing) {
        if (editing) {
            rightButton.setText("完成");
        } else {
            rightButton.setText("调整排序");
        }
    }

    @Override
    public void finish() {
        // For example, moving a tab and moving it back before pressing done makes commitOrder
        // false; with no tab tapped, the result is then RESULT_CANCELED.
        if ((orderChanged && commitOrder(false)) || !TextUtils.isEmpty(checkedId)) {
            Intent intent = new Intent();
            intent.putExtra("new_order", loader.joinOrder(tabs));
            intent.putExtra("old_order", originalOrder);
            intent.putExtra("check_id", checkedId);
            setResult(Activity.RESULT_OK, intent);

        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_header_left_back:
                finish();
                break;
        }

        // Statistics are recorded for every clicked view, not only the back button.
        StatProxy.onClick(v);
    }

    /**
     * Keeps trying to start a drag until the holder's view is attached to recyclerView.
     */
    private class DelayedDragStarter implements Runnable {

        /**
         * This default is overwritten by the constructor.
         */
        private int remainingTries = 3;

        private RecyclerView.ViewHolder viewHolder;

        private long delayMillis;

        public DelayedDragStarter(int tries, RecyclerView.ViewHolder viewHolder, long delay) {
            this.remainingTries = tries;
            this.viewHolder = viewHolder;
            this.delayMillis = delay;
        }

        @Override
        public void run() {
            // With 5 tries, the attach check runs at 0, 250, 500, 750 and 1000 ms, and each run
            // reposts while the view is detached; the sixth run finds 0 tries and stops. Once the
            // view is attached, the drag starts and nothing is reposted.
            if (remainingTries > 0) {
                if (viewHolder.itemView.getParent() != recyclerView) {
                    mHandler.postDelayed(this, delayMillis);
                } else {
                    itemTouchHelper.startDrag(viewHolder);
                }
            }
            remainingTries--;
        }
    }

    private ItemTouchHelper itemTouchHelper;
    /**
     * Shared by the binder, isDraggable, the drag listener and the header button; changing it
     * without notifyDataSetChanged leaves cells showing the old mode.
     */
    private boolean editing = false;
    /**
     * -1 means no drag is waiting to restart after entering edit mode.
     */
    private int pendingPosition = -1;

    /**
     * Posts the first DelayedDragStarter; it binds to the looper of the thread that constructs the
     * activity.
     */
    private final Handler handler = new Handler();
}
