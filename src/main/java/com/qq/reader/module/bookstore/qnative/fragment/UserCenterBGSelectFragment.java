/*
 * Shows user-center backgrounds in a sectioned grid, lets the user apply one, and keeps each
 * entry's in-use flag in step with server replies. createGridDelegate builds an optional member
 * section and a free section whose first entry is a local default item with id -1001. A
 * CardSectionList delivered with message 10000602 is swapped into the adapter by updateDecoList
 * after fixDefaultData marks the default entry. Each cell's button either resets to the default
 * through submitReset, asks for login, or hands off to doDressOnDeco. The callbacks in submitReset
 * only post codes to the fragment's handler, and handleMessage then saves the result and rebinds,
 * or rebinds and toasts on failure.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.plugin.dress.CardSection;
import com.qq.reader.plugin.dress.CardSectionList;
import com.qq.reader.plugin.dress.DressItem;
import com.qq.reader.plugin.dress.HeaderBinder;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.view.CustomToast;
import com.tencent.theme.SkinnableActivityProcesser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * This fragment lists user-center backgrounds in a member section and a free section, and only one
 * entry may be in use at a time, tracked by isUsing 1.
 */
public class UserCenterBGSelectFragment extends RankDecoBaseFragment<DressItem> {

    /**
     * Handler message codes. Success codes carry the chosen DressItem in msg.obj for saveResult,
     * while both failure codes are sent empty.
     */
    private static final int CODE_CHANGE_FAILED = 10000608;
    private static final int CODE_NET_ERROR = 10004;
    private static final int CODE_CHANGE_SUCCESS_MONTHEY_VIP = 10000605;
    private static final int CODE_CHANGE_SUCCESS = 10000607;

    private StickyGridHeadersGridView gridview;

    private BgSelectAdapter mAdapter;

    private View rootView;

    /**
     * Holds the sections and items shown by mAdapter; updateDecoList replaces it, and
     * fixDefaultData and saveResult change isUsing on its items in place before the grid is
     * rebound.
     */
    private CardSectionList<DressItem> mDecoGridDelegate;
    
    /**
     * Tip row under the grid; updateDecoList shows it when the list is short and hides it
     * otherwise.
     */
    private View moreTipView;
    
    /**列表项不超过此数量时显示没有更多提示*/
    private final int COUNT_OF_FULL_SCREEN = 2;

    public UserCenterBGSelectFragment() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes not handled here fall through to the superclass handler.
        switch (msg.what) {
            case 10000602: {
                // The cast assumes that whoever sends 10000602 puts a CardSectionList of DressItem
                // in msg.obj; a null obj is ignored by updateDecoList, but the failure layout is
                // still hidden.
                updateDecoList((CardSectionList<DressItem>) msg.obj);
                showFailedLayout(false);
                return true;
            }

            case CODE_CHANGE_SUCCESS_MONTHEY_VIP: {
                // Both success codes run the same saveResult and differ only in the toast text
                // shown.
                saveResult((DressItem) msg.obj);
                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.usercenter_bg_set_success_tip),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            
            case CODE_CHANGE_SUCCESS: {
                saveResult((DressItem) msg.obj);
                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.usercenter_bg_set_default_success_tip),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            
            // Rebinding restores each confirm button from isUsing, which re-enables a button that
            // doDressOnDeco disabled while the request was pending.
            case CODE_NET_ERROR: {
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
                return true;
            }
            case CODE_CHANGE_FAILED: {
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getString(R.string.common_net_error), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    protected SkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new SkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {
            }

            @Override
            public void onPostThemeChanged() {
                // Rebinding every visible cell makes it fetch its drawables and colors again under
                // the new theme.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is discarded; the fragment shows rootView, inflated with the
        // application context and no parent.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.user_center_bg_select_layout, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first because initAdapter attaches the adapter to the gridview found
        // there, and pullDecoList runs only once an adapter exists to receive data.
        initUI();
        initAdapter();
        pullDecoList();
    }

    private void initUI() {
        gridview = (StickyGridHeadersGridView) rootView.findViewById(R.id.gridview_bg_list);
        moreTipView = rootView.findViewById(R.id.ll_no_more_tip);
        ((TextView) moreTipView.findViewById(R.id.tv_more_tip)).setText(getMoreTipText());
    }

    private void initAdapter() {
        // Starting with an empty CardSectionList gives the grid a valid adapter with zero items
        // before any data arrives.
        mDecoGridDelegate = new CardSectionList<>();
        mAdapter = new BgSelectAdapter(getActivity(), mDecoGridDelegate);
        gridview.setAdapter(mAdapter);
        gridview.setAreHeadersSticky(false);
    }


    @Override
    public String getMoreTipText() {
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_usercenter_bg_deco_no_more_tip);
    }

    @Override
    protected DressItem provideItemData() {
        return new DressItem();
    }

    @Override
    protected int provideDecoType() {
        // The same type value is passed to the DressOnDecoTask built in submitReset.
        return 203;
    }

    @Override
    protected CardSectionList<DressItem> createGridDelegate(List<DressItem> monthlyList, List<DressItem> freeList) {
        /**根据vip状态显示列数 */
        final int numColumns = (mUserVipType == 1 || mUserVipType == 2) ? 4: 2;
        CardSectionList<DressItem> delegate = new CardSectionList<>();
        // The member section and its header are added only when there is at least one monthly
        // item, so a user may see only the free section.
        if (monthlyList != null && !monthlyList.isEmpty()) {
            delegate.addSection(new CardSection.Builder(delegate)
                    .setHeader(1, R.layout.qr_card_layout_title, new HeaderBinder() {
                        @Override
                        public void bindHeader(View view, int dataPos) {
                            UnifyCardTitle titleView = (UnifyCardTitle) ViewHolderUtils.findCachedView(view, R.id.card_title);
                            titleView.setTitle("会员专属");
                            titleView.setTitleLeftDrawableId(R.drawable.ic_month_area_title_left);
                            titleView.setRightPartVisibility(View.GONE);
                        }
                    })
                    .setItems(monthlyList)
                    .setLimit(numColumns)
                    .build());
        }
        
        // A null free list still produces a free section, holding just the default entry.
        if(freeList == null){
            freeList = new ArrayList<>();
        }
        // Inserting at index 0 puts the default entry first in the free section, and it changes
        // the list the caller passed in.
        freeList.add(0, provideDefaultData());
        delegate.addSection(new CardSection.Builder(delegate)
                .setHeader(2, R.layout.qr_card_layout_title_divider8_top, new HeaderBinder() {
                    @Override
                    public void bindHeader(View view, int dataPos) {
                        UnifyCardTitle titleView = (UnifyCardTitle) ViewHolderUtils.findCachedView(view, R.id.card_title);
                        titleView.setTitle("免费装扮");
                        titleView.setTitleLeftDrawable(null);
                        titleView.setRightPartVisibility(View.GONE);
                    }
                })
                .setItems(freeList)
                .build());
        
        // During the first build mAdapter may not exist yet; the delegate is then bound later
        // through setDecoDelegate.
        if (mAdapter != null) {
            delegate.setAdapter(mAdapter);
        }
        return delegate;
    }

    private DressItem provideDefaultData() {
        DressItem defaultItem = new DressItem();
        // The id -1001 is the marker checked by fixDefaultData, getView and the click handler to
        // treat this entry as the default background.
        defaultItem.dressId = -1001;
        defaultItem.dressName = ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_user_center_bg_name_default);
        return defaultItem;
    }

    private void updateDecoList(CardSectionList<DressItem> decoList) {
        if (decoList != null) {
            // fixDefaultData runs before the adapter receives the new delegate, so the first bind
            // already shows the default entry in the right state.
            mDecoGridDelegate = decoList;
            fixDefaultData();
            mAdapter.setDecoDelegate(mDecoGridDelegate);
            
            // Example: a list with only the default entry and one other item gives a count of 2,
            // so the tip shows; a third item hides it.
            if(mDecoGridDelegate.getItemCount() <= COUNT_OF_FULL_SCREEN){
                moreTipView.setVisibility(View.VISIBLE);
            }else{
                moreTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The default entry is never reported as in use by the server, so its state is derived here.
     * It is marked in use (isUsing 1) only when no other extra item has isUsing 1, and it is
     * cleared otherwise. If no entry has id -1001, nothing changes.
     */
    private void fixDefaultData(){
        if(mDecoGridDelegate != null){
            List<DressItem> mDressItemList = mDecoGridDelegate.getExtraItems();
            /**标记默认背景是否正在被使用*/
            boolean bDefaultIsNotDressedOn = true;
            DressItem defaultItem = null;
            for (DressItem item : mDressItemList) {
                if (item != null) {
                    if (item.dressId == -1001) {
                        defaultItem = item;
                    } else {
                        if (item.isUsing == 1) {
                            bDefaultIsNotDressedOn = false;
                        }
                    }
                }
            }
            
            if(defaultItem != null){
                // Example: items -1001, 5 and 7 with item 7 at isUsing 1 leave the default at 0;
                // if none is in use, the default becomes 1.
                defaultItem.isUsing = bDefaultIsNotDressedOn ? 1 : 0;
            }
        }
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onLoading() {
        
    }

    @Override
    public void onLoadFinished() {
    }

    private void submitReset(final DressItem item) {
        // Resetting to the default needs no login or VIP check and, unlike doDressOnDeco, does not
        // change the button before the request.
        DressOnDecoTask removeTask = new DressOnDecoTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                // 取消装扮
                try {
                    JSONObject obj = new JSONObject(s);
                    // A reply with no code field counts as -1, so it is treated as a failure, like
                    // any nonzero code.
                    int code = obj.optInt("code", -1);
                    // When getHandler returns null, the reply is dropped and no success or failure
                    // is reported.
                    if (getHandler() != null) {
                        
                        //如果success，保存结果
                        if (code == 0) {
                            Message msg = getHandler().obtainMessage(CODE_CHANGE_SUCCESS);
                            msg.obj = item;
                            getHandler().sendMessage(msg);
                        }else{
                            getHandler().sendEmptyMessage(CODE_CHANGE_FAILED);
                        }
                        
                    } 
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(CODE_CHANGE_FAILED);
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                if (getHandler() != null) {
                    // Transport failures use CODE_NET_ERROR, which shows the no-network toast
                    // instead of the generic error toast.
                    getHandler().sendEmptyMessage(CODE_NET_ERROR);
                }
            }
        }, provideDecoType());

        TaskScheduler.getInstance().addTask(removeTask);
    }

    /**
     * Exactly the entries whose dressId matches item.dressId get isUsing 1, and all others get 0, including
     * the default entry. If ids repeat, every match is marked in use and logged. A null delegate
     * or item leaves the state and the broadcast untouched.
     */
    private void saveResult(DressItem item){
        if (mDecoGridDelegate == null || item == null) {
            return;
        }
        
        List<DressItem> mDressItemList = mDecoGridDelegate.getExtraItems();
        // The loop also tolerates a null list from getExtraItems, skipping straight to the rebind
        // and broadcast.
        for (int i = 0; mDressItemList != null && i < mDressItemList.size(); i++) {
            DressItem dressItem = mDressItemList.get(i);
            if (dressItem == null) {
                continue;
            }
            
            // Example: entries -1001, 5 and 7 with item.dressId 5 leave only 5 at isUsing 1, and
            // the -1001 default drops to 0.
            if (item.dressId == dressItem.dressId) {
                dressItem.isUsing = 1;
                HashMap<String, String> statMap = new HashMap<>();
                statMap.put("origin", String.valueOf(dressItem.dressId));
                // event_Z143 is logged once per entry that matches, with the applied id under
                // origin.
                RDM.stat("event_Z143", statMap, ReaderApplication.getApplicationImp());
                
            } else {
                dressItem.isUsing = 0;
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // The broadcast goes out only after the local isUsing values are updated, so receivers
        // are told of a change that is already reflected here.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp());
        Intent intent = new Intent("BROADCAST_USER_CENTER_BG_UPDATE");
        broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    protected void showMonthlyDialog(DressItem selectedItem) {
        OpenupBgDialogFragment openupAvatarFragment = new OpenupBgDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog receives the item's image, description, VIP and source types, its id as
        // gift_id, and the user's current VIP type.
        bundle.putString("backgroundUrl", selectedItem.materialImage);
        bundle.putString("description", selectedItem.superscriptDesc);
        int vipType = selectedItem.monthType;
        bundle.putInt("vipType", vipType);
        
        bundle.putInt("userVipType", mUserVipType);
        bundle.putInt("sourceType", selectedItem.superscriptType);// 来源的类型
        bundle.putInt("gift_id", selectedItem.dressId);
        bundle.putString("type_paysource", "by017");
        openupAvatarFragment.setArguments(bundle);
        try {
            // An exception from show, such as one raised once the fragment's state is saved, is
            // caught and printed, so the dialog is simply not shown.
            openupAvatarFragment.show(getChildFragmentManager(), "UserCenterBg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A VIP-only item opens the subscription dialog instead of sending a request. Otherwise the
     * button shows the in-progress text and stays disabled until a later rebind resets it from
     * isUsing.
     */
    @Override
    protected void doDressOnDeco(DressItem item, TextView ignore) {
        if (item == null) {
            return;
        }

        // checkVIP decides from the item and mUserVipType whether the subscription dialog is
        // needed; its result alone chooses between the dialog and the request.
        boolean isDressOnMonthly = checkVIP(item, mUserVipType);

        if(isDressOnMonthly){
            showMonthlyDialog(item);
            return;
        }
        
        if(ignore != null){
            ignore.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_setting));
            ignore.setEnabled(false);
        }

        // The chosen item reaches the server through requestDressOnDeco; this method does not
        // itself send any handler message.
        requestDressOnDeco(item, 1);
    }
    
    private class BgSelectAdapter extends BaseAdapter implements StickyGridHeadersAdapter {

        private Context context;
        private CardSectionList<DressItem> gridDelegate;
        private int paddingLeft;
        private int paddingRight;
        private int paddingTop;
        private int paddingBottom;

        public BgSelectAdapter(Context context, CardSectionList<DressItem> delegate) {
            this.context = context;
            this.gridDelegate = delegate;

            // These paddings apply only to the superscriptType tags; the VIP badges use zero
            // padding.
            paddingLeft = paddingRight = DisplayUtils.dip2px(2.5f);
            paddingTop = paddingBottom = DisplayUtils.dip2px(1.0f);
        }

        /**
         * Rebinds at once so that the grid reflects the new delegate's sections and item count.
         */
        public void setDecoDelegate(CardSectionList<DressItem> delegate){
            this.gridDelegate = delegate;
            notifyDataSetChanged();
        }
        
        @Override
        public int getCountForHeader(int position) {
            return gridDelegate.getCountForHeader(position);
        }

        @Override
        public int getNumHeaders() {
            // getDecorationCount gives the number of section headers, one per section that was
            // added.
            return gridDelegate.getDecorationCount();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return gridDelegate.getView(context, position, convertView, parent);
        }

        @Override
        public int getCount() {
            return gridDelegate.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return gridDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids do not stay with an item when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are rebound fully below, so each field is reset for the new item.
            if (convertView == null) {
                convertView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.user_center_bg_select_item_layout, null);
            }

            ImageView imgBg = (ImageView) convertView.findViewById(R.id.img_bg);
            TextView tvTagBg = (TextView) convertView.findViewById(R.id.tv_tag_usercenter_bg);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            final TextView tvConfirm = (TextView) convertView.findViewById(R.id.tv_confirm);
            final DressItem item = (DressItem) getItem(position);

            if (item != null) {

                final boolean isDefault = item.dressId == -1001;
                
                // The default entry shows a bundled drawable, since it has no materialImage to
                // load.
                if(isDefault){
                    imgBg.setImageResource(R.drawable.rank_bg_select_default);
                
                }else {
                    ImageLoader.getInstance(UserCenterBGSelectFragment.this).displayImage(item.materialImage, imgBg, ImageOptionsProvider.getInstance().getDefaultOptions());
                }
                
                // This first pass uses superscriptDesc alone; the branch below can override it.
                // Example: monthType 1 with a description clears the text and shows the month VIP
                // badge.
                if (!TextUtils.isEmpty(item.superscriptDesc)) {
                    tvTagBg.setVisibility(View.VISIBLE);
                    tvTagBg.setText(item.superscriptDesc);
                } else {
                    tvTagBg.setVisibility(View.GONE);
                }

                if (item.monthType == 1) {
                    tvTagBg.setText("");
                    tvTagBg.setVisibility(View.VISIBLE);
                    tvTagBg.setBackgroundResource(R.drawable.tag_month_vip);
                    tvTagBg.setPadding(0, 0, 0, 0);

                } else if (item.monthType == 2) {
                    tvTagBg.setText("");
                    tvTagBg.setVisibility(View.VISIBLE);
                    tvTagBg.setBackgroundResource(R.drawable.tag_year_vip);
                    tvTagBg.setPadding(0, 0, 0, 0);
                } else if (item.superscriptType == 1) {
                    tvTagBg.setVisibility(View.VISIBLE);
                    tvTagBg.setText(item.superscriptDesc);
                    tvTagBg.setBackgroundResource(R.drawable.chat_list_assistant_bg);
                    tvTagBg.setTextColor(getResources().getColor(R.color.text_color_c104));
                    tvTagBg.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else if (item.superscriptType == 2) {
                    tvTagBg.setVisibility(View.VISIBLE);
                    tvTagBg.setText(item.superscriptDesc);
                    tvTagBg.setBackgroundResource(R.drawable.bg_month_bonus);
                    tvTagBg.setTextColor(getResources().getColor(R.color.text_color_c104));
                    tvTagBg.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    tvTagBg.setVisibility(View.GONE);
                }
                tvName.setText(item.dressName);

                // An entry already in use gets a disabled button, so it cannot be applied again
                // until saveResult or fixDefaultData clears it.
                if (item.isUsing == 1) {
                    tvConfirm.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_using));
                    tvConfirm.setEnabled(false);
                } else {
                    // Idle entries show a back-to-default label on the default entry and a
                    // ready-to-use label on every other entry.
                    tvConfirm.setText(isDefault ? 
                            ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_back_to_default)
                            : ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_ready_to_use));
                    tvConfirm.setEnabled(true);
                }

                StatTags.setItemTag(tvConfirm, item);
                
                // A new listener is set on every bind, so a recycled cell's button always acts on
                // its current item.
                tvConfirm.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (isDefault) {
                            submitReset(item);
                        } else {
                            // Non-default items need a login first; doLoginBeforeDeco receives the
                            // item so the choice can go on after login.
                            if (!LoginManager.isLoggedIn()) {
                                doLoginBeforeDeco(item);
                            } else {
                                // Passing tvConfirm lets doDressOnDeco mark this button as in
                                // progress while the request runs.
                                doDressOnDeco(item, tvConfirm);
                            }
                        }
                    }
                });
                
                HashMap<String, String> statMap = new HashMap<>();
                statMap.put("gift_id", "" + item.dressId);
                // event_Z675 is logged on every bind of a cell, including rebinds after
                // notifyDataSetChanged, not just once per item.
                RDM.stat("event_Z675", statMap, ReaderApplication.getApplicationImp());
            }

            return convertView;
        }
    }
}
