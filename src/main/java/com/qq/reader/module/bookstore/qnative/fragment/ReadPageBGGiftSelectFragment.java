/*
 * Shows reading-page background decorations in a sticky-header grid and lets the user apply one.
 * After the view is created, an empty card list is attached to the adapter and a load is
 * requested; loaded lists, apply results and errors come back as Messages to handleMessage. A
 * tapped item either opens VIP purchase or is downloaded, after which requestDressOnDeco runs. A
 * successful apply saves the choice, marks exactly the matching item as in use, sets read
 * background mode 8 and broadcasts the change.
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
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.TaskStateListener;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.plugin.dress.CardSection;
import com.qq.reader.plugin.dress.CardSectionList;
import com.qq.reader.plugin.dress.DressDownloader;
import com.qq.reader.plugin.dress.DressItem;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.view.CustomToast;

import java.util.HashMap;
import java.util.List;

/**
 * 阅读页背景榜单碎片
 */
public class ReadPageBGGiftSelectFragment extends  RankDecoBaseFragment<DressDownloader>  {

    private GiftAdapter mAdapter;
    private View rootView;
    /**
     * Item count at or below which the no-more tip is shown; with 2 items the tip is visible, with
     * 3 it is hidden.
     */
    private final int COUNT_OF_FULL_SCREEN = 2;

    private View more_tip_view;

    private StickyGridHeadersGridView gridview;

    private CardSectionList<DressDownloader> mDecoGridDelegate;

 
    /**
     * Handles the results posted for this screen; unmatched codes fall through to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Carries a freshly built card list; installing it also hides the failure layout.
            case 10000602:
                CardSectionList<DressDownloader> decoGridDelegate = (CardSectionList<DressDownloader> ) msg.obj;
                updateDecoList(decoGridDelegate);
                showFailedLayout(false);
                return true;
            // Carries the item that was just applied; the toast follows the saved result.
            case 10000605:
                saveResult((DressDownloader)msg.obj);
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.usercenter_bg_set_success_tip), Toast.LENGTH_SHORT).show();
                return true;
            // Both error codes refresh the adapter so that a button disabled while a download was
            // in progress is bound again from item state.
            case 10000608:
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.common_net_error), Toast.LENGTH_SHORT).show();;
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            // Also sent by downloadRes when a download fails.
            case 10004:
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();;
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.user_center_bg_select_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initAdapter needs the grid found by initUI, and loaded results use the
        // adapter and tip view.
        initUI();
        initAdapter();
        pullDecoList();
    }

    private void initUI(){
        gridview = (StickyGridHeadersGridView) rootView.findViewById(R.id.gridview_bg_list);
        more_tip_view = rootView.findViewById(R.id.ll_no_more_tip);
        TextView tvTip = (TextView) more_tip_view.findViewById(R.id.tv_more_tip);
        tvTip.setText(getMoreTipText());
    }


    private void initAdapter(){
        // Starts with an empty list so the grid has an adapter before any data arrives.
        mDecoGridDelegate = new CardSectionList<>();
        mAdapter = new GiftAdapter(getActivity(), mDecoGridDelegate);
        gridview.setAdapter(mAdapter);
        // Headers scroll with the grid instead of staying pinned.
        gridview.setAreHeadersSticky(false);
    }
  

    @Override
    protected DressDownloader provideItemData() {
        return new DressDownloader();
    }




    @Override
    protected int provideDecoType() {
        return 202;
    }

    /**
     * Builds at most two sections, first list then the rest, skipping any list that is null or
     * empty. With an empty first list and three other items, the result has one section of three.
     */
    @Override
    protected CardSectionList<DressDownloader> createGridDelegate(List<DressDownloader> firstItemList, List<DressDownloader> otherItemList) {
        if(mUserVipType!=1){
        }else if(mUserVipType==2){
        }
        CardSectionList<DressDownloader> cardList = new CardSectionList<>();
        if(!(firstItemList==null || firstItemList.isEmpty())){
            cardList.addSection(new CardSection.Builder(cardList)
                    .setItems(firstItemList)
                    .build());
        }
        if(!(otherItemList==null || otherItemList.isEmpty())){
            cardList.addSection(new CardSection.Builder(cardList)
                    .setItems(otherItemList)
                    .build());
        }
        // The adapter is only attached when it already exists, so a list built before initAdapter
        // has none.
        if(mAdapter!=null){
            cardList.setAdapter(mAdapter);
        }
        return cardList;
    }



    /**
     * A null list is ignored and the current data stays on screen.
     */
    private void updateDecoList(CardSectionList<DressDownloader> decoGridDelegate) {
        if (decoGridDelegate != null) {
            mDecoGridDelegate = decoGridDelegate;
            mAdapter.setDelegate(mDecoGridDelegate);
            if(mDecoGridDelegate.getItemCount()<=COUNT_OF_FULL_SCREEN){
                more_tip_view.setVisibility(View.VISIBLE);
            }else{
                more_tip_view.setVisibility(View.GONE);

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

    /**
     * Persists the chosen background for the current user, then updates the in-use flags on the
     * extra items. For items with ids 5 and 7 and model id 7, item 7 becomes 1, item 5 becomes 0,
     * and a stat with origin "7" is sent. Nothing happens if either the list or the model is null.
     */
    private void saveResult(DressDownloader model){
        if(mDecoGridDelegate!=null&&model!=null){
            AppConfig.UserConfig.saveReadPageBg(LoginManager.getLoginState().getUserId(), model);
            List<DressDownloader> dataList = mDecoGridDelegate.getExtraItems();
            for(int i=0;dataList!=null&&i<dataList.size();i++){
                DressDownloader readBg = dataList.get(i);
                if(readBg!=null){
                    if(model.dressId==readBg.dressId){
                        readBg.isUsing = 1;

                        HashMap<String, String> map = new HashMap<>();
                        map.put("origin", String.valueOf(readBg.dressId));
                        RDM.stat("event_Z144", map,  ReaderApplication.getApplicationImp());
                    }else{
                        readBg.isUsing = 0;
                    }
                }
            }
            // Mode 8 is the value getView checks before it shows an item as in use.
            AppConfig.ReadConfig.setReadBgMode(ReaderApplication.getApplicationImp(), 8);
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
            // Other screens listening locally for this action are told to reload the reading
            // background.
            Intent intent = new Intent("BROADCAST_DECO_READING_BG_UPDATE");
            LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(intent);
        }

    }



    /**
     * Adapts the card list to the sticky grid: header counts and header views come from the
     * delegate's sections, and cells are item rows.
     */
    private class GiftAdapter extends BaseAdapter implements StickyGridHeadersAdapter {
        private Context context;
        private CardSectionList<DressDownloader> delegate;

        /**
         * Tag padding in pixels, 2.5dp on the sides and 1dp on the top and bottom, used only for
         * superscript-style tags.
         */
        private int paddingRight = DisplayUtils.dip2px(2.5F);
        private int paddingLeft = paddingRight;
        private int paddingBottom = DisplayUtils.dip2px(1.0F);
        private int paddingTop = paddingBottom;

        public GiftAdapter(Context context, CardSectionList<DressDownloader> delegate) {
            this.context = context;
            this.delegate = delegate;
        }

        /**
         * Swaps in a new list and redraws at once.
         */
        public void setDelegate(CardSectionList<DressDownloader> delegate) {
            this.delegate = delegate;
            notifyDataSetChanged();
        }

        @Override
        public int getCountForHeader(int position) {
            return delegate.getCountForHeader(position);
        }

        @Override
        public int getNumHeaders() {
            return delegate.getDecorationCount();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return delegate.getView(context, position, convertView, parent);
        }

        @Override
        public int getCount() {
            return delegate.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused. Each branch below therefore sets visibility, text and
            // background explicitly.
            if (convertView == null) {
                convertView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.user_center_bg_select_item_layout, null);
            }
            ImageView img_avatar = (ImageView) convertView.findViewById(R.id.img_bg);
            TextView tv_tag_usercenter_bg = (TextView) convertView.findViewById(R.id.tv_tag_usercenter_bg);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            final TextView tv_confirm = (TextView) convertView.findViewById(R.id.tv_confirm);

            final DressDownloader item = (DressDownloader) getItem(position);
            if(item!=null){
                ImageLoader.getInstance(ReadPageBGGiftSelectFragment.this).displayImage(item.previewImage, img_avatar, ImageOptionsProvider.getInstance().getImageLoadingOptions());

                // This first pass is overridden below: month types and superscript types set the
                // tag again, and the final else hides it even if a description exists.
                if (!TextUtils.isEmpty(item.superscriptDesc)) {
                    tv_tag_usercenter_bg.setVisibility(View.VISIBLE);
                    tv_tag_usercenter_bg.setText(item.superscriptDesc);
                } else {
                    tv_tag_usercenter_bg.setVisibility(View.GONE);
                }
                // Membership tags take precedence over superscript types. They show only a
                // drawable, so text and padding are cleared.
                if(item.monthType ==1){
                    tv_tag_usercenter_bg.setText("");
                    tv_tag_usercenter_bg.setVisibility(View.VISIBLE);
                    tv_tag_usercenter_bg.setBackgroundResource(R.drawable.tag_month_vip);
                    tv_tag_usercenter_bg.setPadding(0,0,0,0);
                }else if(item.monthType ==2){
                    tv_tag_usercenter_bg.setText("");
                    tv_tag_usercenter_bg.setVisibility(View.VISIBLE);
                    tv_tag_usercenter_bg.setBackgroundResource(R.drawable.tag_year_vip);
                    tv_tag_usercenter_bg.setPadding(0,0,0,0);
                }else if(item.superscriptType ==1){
                    tv_tag_usercenter_bg.setVisibility(View.VISIBLE);
                    tv_tag_usercenter_bg.setText(item.superscriptDesc);
                    tv_tag_usercenter_bg.setBackgroundResource(R.drawable.chat_list_assistant_bg);
                    tv_tag_usercenter_bg.setTextColor(getResources().getColor(R.color.text_color_c104));
                    tv_tag_usercenter_bg.setPadding(paddingLeft, paddingTop,
                            paddingRight,  paddingBottom);
                }else if(item.superscriptType ==2){
                    tv_tag_usercenter_bg.setVisibility(View.VISIBLE);
                    tv_tag_usercenter_bg.setText(item.superscriptDesc);
                    tv_tag_usercenter_bg.setBackgroundResource(R.drawable.bg_month_bonus);
                    tv_tag_usercenter_bg.setTextColor(getResources().getColor(R.color.text_color_c104));
                    tv_tag_usercenter_bg.setPadding(paddingLeft, paddingTop,
                            paddingRight,  paddingBottom);
                }else{
                    tv_tag_usercenter_bg.setVisibility(View.GONE);
                }

                tv_name.setText(item.dressName);
                // An item counts as in use only if its flag is set and the saved read mode is 8.
                // Otherwise the button stays active even for the flagged item.
                if(item.isUsing==1 && AppConfig.ReadConfig.getReadBgMode(ReaderApplication.getApplicationImp()) == 8){
                    tv_confirm.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_using));
                    tv_confirm.setEnabled(false);
                }else{
                    tv_confirm.setEnabled(true);
                    // When logged in and checkVIP is true, the button becomes a purchase-style
                    // button with a member-only or annual-only label chosen by monthType.
                    if (LoginManager.isLoggedIn()&&checkVIP(item, mUserVipType)) {
                        if(item.monthType ==1){
                            tv_confirm.setText("会员专享");
                        }else if(item.monthType ==2){
                            tv_confirm.setText("年费专享");
                        }
                        tv_confirm.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                    }else{
                        tv_confirm.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_gift_confirm_ready_to_use));
                        tv_confirm.setBackgroundResource(R.drawable.selector_round_orange_button);
                    }
                }

                StatTags.setItemTag(tv_confirm,item);
                
                // The debounced listener guards against repeated taps. Logged-out users go through
                // login first; others go to doDressOnDeco with this button so it can be disabled.
                tv_confirm.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if(!LoginManager.isLoggedIn()){
                            doLoginBeforeDeco(item);
                        }else{
                            doDressOnDeco(item, tv_confirm);
                        }
                    }
                });

                // Sent on every bind, including rebinds from scrolling and notifyDataSetChanged.
                HashMap<String, String> map = new HashMap<>();
                map.put("gift_id", item.dressId + "");
                RDM.stat("event_Z675", map,  ReaderApplication.getApplicationImp());
            }
            return convertView;
        }

    }

    /**
     * Passes the item's preview, description, month type, source type and id, plus the user's VIP
     * type and a pay source tag, to the unlock dialog.
     */
    @Override
    protected void showMonthlyDialog(DressItem decoItem) {
        OpenupBgDialogFragment openupBgDialogFragmentb = new OpenupBgDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("backgroundUrl",decoItem.previewImage);
        bundle.putString("description",decoItem.superscriptDesc);
        bundle.putInt("vipType",decoItem.monthType);
        bundle.putInt("userVipType",mUserVipType);
        bundle.putInt("sourceType",decoItem.superscriptType);
        bundle.putInt("gift_id", decoItem.dressId);
        bundle.putString("type_paysource", "by018");
        openupBgDialogFragmentb.setArguments(bundle);
        // Showing a fragment can throw, for example after state has been saved. The exception is
        // printed instead of crashing.
        try {
            openupBgDialogFragmentb.show(getChildFragmentManager(), "ReaderPageBg");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When checkVIP is true, the user is sent to VIP purchase and nothing is downloaded. Otherwise
     * the button shows a setting label and is disabled until an error message rebinds the list or
     * a result arrives.
     */
    @Override
    protected void doDressOnDeco(final DressDownloader decoItem, final TextView btn) {
        if (checkVIP(decoItem, mUserVipType)) {
            //跳充值
            JumpUtil.goOpenVip(getActivity(), "by053");
        } else {
            if (btn != null) {
                btn.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_setting));
                btn.setEnabled(false);
            }
            downloadRes(decoItem);
        }

    }

    @Override
    public String getMoreTipText() {
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_readpage_bg_deco_no_more_tip);
    }

    /**
     * Downloads the item's resource first. requestDressOnDeco runs only after a successful
     * download, with 1 as its second argument. A failure posts code 10004 if a handler is
     * available; without one, nothing is reported.
     */
    private void downloadRes(final DressDownloader decoItem) {
        decoItem.download(ReaderApplication.getApplicationImp(), new TaskStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStateChanged(boolean success) {
                if (success) {
                   requestDressOnDeco(decoItem, 1);
                } else {
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(10004);
                    }
                }
            }
        });
    }



}
