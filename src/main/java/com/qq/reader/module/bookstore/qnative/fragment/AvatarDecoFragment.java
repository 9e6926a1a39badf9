/*
 * Shows the user's avatar with a decoration over it, and lets them pick a decoration from a grid
 * to preview, apply or clear. onViewCreated binds the views, gives the grid adapter an empty
 * CardSectionList and then calls pullDecoList. Replies arrive as Handler messages routed through
 * handleMessage. The list itself comes as a message holding a new CardSectionList. selected_index,
 * mDecoGridDelegate and lastSetName are the shared state. Grid clicks change the index and post
 * messages that refresh the preview, the name and the confirm button. A successful apply or reset
 * rewrites every item's isUsing flag and the per-user URL saved in AppConfig, then sends the
 * BROADCAST_AVATAR_DECO_UPDATE local broadcast.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.view.AvatarDecoGridItemView;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.plugin.dress.CardSection;
import com.qq.reader.plugin.dress.CardSectionList;
import com.qq.reader.plugin.dress.DressItem;
import com.qq.reader.plugin.dress.DressMaterialItem;
import com.qq.reader.plugin.dress.HeaderBinder;
import com.qq.reader.view.CustomToast;
import com.tencent.theme.SkinnableActivityProcesser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AvatarDecoFragment extends RankDecoBaseFragment<DressMaterialItem> {
    /** 装饰 */
    private ImageView img_deco;
    /** 恢复默认 */
    private TextView tv_reset;
    /** 提交确认 */
    private TextView tv_confirm;
    /** 装饰区名称 */
    private TextView tv_name;
    /** 记录全屏时候的排列块数 */
    private final int COUNT_OF_FULL_SCREEN = 4;
    private StickyGridHeadersGridView gridview;
    private View rootView;
    private View more_tip_view;
    /** 确认按钮的阴影 */
    private View view_shadow;
    /**
     * Created once in initAdapter. A newly arrived list is handed to it through setDelegate rather
     * than by building a new adapter.
     */
    private AvatarDecoAdapter mAdapter;
    /**
     * Starts as an empty list and is replaced by the list carried in message 10000602; while it is
     * null, getDecoData returns null.
     */
    private CardSectionList<DressMaterialItem> mDecoGridDelegate;
    /** 当前选中的位置 */
    private int selected_index = -1;
    /** 记录上一次对头像设置 */
    private String lastSetName;

    /**
     * After a skin change only the root view is invalidated, so it redraws with the new theme
     * resources.
     */
    @Override
    protected SkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new SkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {
            }

            @Override
            public void onPostThemeChanged() {
                if (rootView != null) {
                    rootView.invalidate();
                }
            }
        };
    }

    /**
     * Returns true for the codes handled here; any other code goes to the base class and its
     * result is returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isSuc = true;
        switch (msg.what) {

            // Posted by a grid item click just before 10000604, so the confirm button reflects the
            // newly selected item.
            case 10000601: {
                showConfirmBtn();
            }
            break;

            // obj must be a CardSectionList of DressMaterialItem. A successful list also hides the
            // failure layout.
            case 10000602: {
                updateDecoList((CardSectionList<DressMaterialItem>) msg
                        .obj);
                showFailedLayout(false);
            }
            break;
            // Refreshes the preview image and the name label for the current selected_index.
            case 10000604:
                updateDecoPreview();
                showDecoName();
                break;
            // obj is the item that was applied; saveResult updates the list and settings before
            // the success toast shows.
            case 10000605:
                saveResult((DressMaterialItem) msg.obj);
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_set_success_tip),
                        Toast.LENGTH_SHORT).show();
                break;
            // Sent by submitReset when the reply's code is 0.
            case 10000606:
                resetAvatarDeco();
                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_reset_tip), Toast.LENGTH_SHORT).show();
                break;
            // Sent by submitReset's transport error path; showConfirmBtn puts the confirm button
            // back into a usable state.
            case 10004:
                showConfirmBtn();
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
                break;
            // Sent by submitReset for a non-zero code or an unparsable reply.
            case 10000608:
                showConfirmBtn();
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.common_net_error), Toast.LENGTH_SHORT).show();
                break;
            default:
                isSuc = super.handleMessage(msg);
                break;
        }
        return isSuc;
    }

    /**
     * When there is no item at selected_index, showDeco("") falls back to the URL saved for this
     * user, so the preview goes back to the decoration actually worn.
     */
    public void updateDecoPreview(){
        DressMaterialItem item = getDecoData(selected_index);
        if(item != null){
            showDeco(item.materialImage);
        }else {
            showDeco("");
        }
    }

    /**
     * Inflates with the application context and no parent. The view returned by super is
     * discarded; rootView is what later lookups use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
     super.onCreateView(inflater,container,savedInstanceState);

        rootView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.avatar_decorations_layout,
                null);

        return rootView;
    }

    /**
     * initUI must run before initAdapter because it finds the grid view. The adapter must exist
     * before pullDecoList, because createGridDelegate attaches mAdapter only when it is non-null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        initAdapter();
        pullDecoList();
    }

    /**
     * Confirm is shown only for an existing selected item that is not in use (isUsing 0).
     * Otherwise the button and its shadow are hidden.
     */
    private void showConfirmBtn() {
        DressMaterialItem item = getDecoData(selected_index);
        boolean isNeedShowConfirm = item != null && item.isUsing == 0;
        if (isNeedShowConfirm) {
            tv_confirm.setVisibility(View.VISIBLE);
            view_shadow.setVisibility(View.VISIBLE);
            tv_confirm.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_confirm));
            tv_confirm.setEnabled(true);
            more_tip_view.setVisibility(View.GONE);
        } else {
            // Example: with 3 items the no-more tip is shown, while with 6 items this branch
            // leaves the tip as it was.
            if (mDecoGridDelegate != null && mDecoGridDelegate.getItemCount() <= COUNT_OF_FULL_SCREEN) {
                more_tip_view.setVisibility(View.VISIBLE);
            }
            tv_confirm.setVisibility(View.GONE);
            view_shadow.setVisibility(View.GONE);
        }
    }

    /**
     * position is a grid item index such as selected_index; lookup is delegated to
     * CardSectionList.getItem.
     */
    private DressMaterialItem getDecoData(int position){
        if(mDecoGridDelegate == null){
            return null;
        }
        return mDecoGridDelegate.getItem(position);
    }

    /**
     * Must run after onCreateView, since every lookup goes through rootView.
     */
    private void initUI() {
        gridview = (StickyGridHeadersGridView) rootView.findViewById(R.id.gridview_deco_list);
        tv_confirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        img_deco = (ImageView) rootView.findViewById(R.id.img_avatar_deco);
        tv_reset = (TextView) rootView.findViewById(R.id.tv_reset);
        tv_name = (TextView) rootView.findViewById(R.id.tv_deco_name);
        more_tip_view = rootView.findViewById(R.id.ll_no_more_tip);
        view_shadow = rootView.findViewById(R.id.view_shadow);

        // 重置头像
        tv_reset.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitReset();
            }
        });

        // Debounced, so rapid repeat taps do not send several apply requests.
        tv_confirm.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // May be null when nothing is selected; both paths below receive it as is.
                DressMaterialItem item = getDecoData(selected_index);
                // 未登录走登录
                if (!LoginManager.isLoggedIn()) {
                    // A user who is not logged in goes through the login flow with the chosen item
                    // instead of sending the request.
                    doLoginBeforeDeco(item);
                    return;
                }

                // The button is passed in so doDressOnDeco can relabel and disable it while the
                // request runs.
                doDressOnDeco(item, tv_confirm);
            }
        });
        // 加载头像
        showAvatar();
        // 当前挂件名称 没有挂件则显示无挂件提示
        String currDeco = AppConfig.AvatarDecoConfig.getDecoUrl(LoginManager.getLoginState().getUserId());
        // The URL saved for the current user ID decides whether reset is offered and which name
        // text starts in the label.
        if (!TextUtils.isEmpty(currDeco)) {
            tv_reset.setVisibility(View.VISIBLE);
            tv_name.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_current_name));
        } else {
            tv_name.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_no_deco_name_tip));
            tv_reset.setVisibility(View.GONE);
        }
        // Draws the saved decoration, if any, over the avatar.
        showDeco(currDeco);
        // Kept so showDecoName can restore this label whenever the selection is cleared.
        lastSetName = tv_name.getText().toString();
        ((TextView) more_tip_view.findViewById(R.id.tv_more_tip)).setText(getMoreTipText());
    }

    /**
     * Starting with an empty delegate gives the grid a zero count until the list message arrives;
     * headers scroll with the content.
     */
    private void initAdapter() {
        mDecoGridDelegate = new CardSectionList<>();
        mAdapter = new AvatarDecoAdapter(getActivity(), mDecoGridDelegate);
        gridview.setAdapter(mAdapter);
        gridview.setAreHeadersSticky(false);
    }

    /**
     * 弹出开通会员对话框
     */
    @Override
    protected void showMonthlyDialog(DressItem item) {

        // A null item shows nothing. The dialog gets the decoration URL, the item's month type,
        // the user's VIP type, the dress ID and the fixed pay-source tag.
        if(item != null) {

            OpenupAvatarDialogFragment dialogAvatarFragment = new OpenupAvatarDialogFragment();
            Bundle params = new Bundle();
            params.putString("decoUrl", item.materialImage);
            params.putInt("vipType", item.monthType);
            params.putInt("userVipType", mUserVipType);
            params.putInt("gift_id", item.dressId);
            params.putString("type_paysource", "by016");
            dialogAvatarFragment.setArguments(params);

            // Any exception while showing is printed and the dialog is dropped.
            try {
                dialogAvatarFragment.show(getChildFragmentManager(), "OpenUpVip");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doDressOnDeco(DressMaterialItem myMounter, TextView btn) {

        // Null items are ignored. When checkVIP returns true the membership dialog opens and no
        // request is sent.
        if (myMounter != null) {
            if (checkVIP(myMounter, mUserVipType)){
                showMonthlyDialog(myMounter);
            }else {

                // The button shows the "setting" text and stays disabled until a later message
                // calls showConfirmBtn.
                if (btn != null) {
                    btn.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_setting));
                    btn.setEnabled(false);
                }

                requestDressOnDeco(myMounter, 1);
            }
        }
    }

    @Override
    public String getMoreTipText() {
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_avatar_deco_no_more_tip);
    }

    /**
     * Sends a DressOnDecoTask for deco type 201 through TaskScheduler. The reply's JSON code
     * decides the message: 0 leads to 10000606. Any other value, a missing code (optInt yields
     * -1), or a parse failure leads to 10000608.
     */
    private void submitReset() {
        // 重置
        DressOnDecoTask task = new DressOnDecoTask(
                new ReaderTaskCallback() {
                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask readerProtocolTask,
                            String s, long err) {
                        // If the fragment no longer supplies a handler, the reply is dropped
                        // without any UI change.
                        Handler handler = getHandler();
                        if (null == handler) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code", -1) == 0) {
                                handler.sendEmptyMessage(10000606);
                            } else {
                                handler.sendEmptyMessage(10000608);
                            }
                        } catch (Exception e) {
                            Logger.e("Error", e.getMessage());
                            handler.sendEmptyMessage(10000608);
                        }
                    }

                    @Override
                    public void onConnectionError(
                            ReaderProtocolTask readerProtocolTask,
                            Exception e) {
                        Logger.e("Error", e.getMessage());
                        // A transport error maps to 10004 so the no-network toast is shown.
                        if (getHandler() != null) {
                            getHandler().sendEmptyMessage(10004);
                        }
                    }
                }, provideDecoType());
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Supplies blank items for the base class to fill.
     */
    @Override
    protected DressMaterialItem provideItemData() {
        return new DressMaterialItem();
    }

    /**
     * The decoration type ID, also passed to DressOnDecoTask in submitReset.
     */
    @Override
    protected int provideDecoType() {
        return 201;
    }

    /**
     * Builds up to two sections, the members-only one first (header ID 1) and then the free one
     * (header ID 2). A null or empty list skips its section, so two empty lists give a delegate
     * with no sections. Only the members section gets a limit.
     */
    @Override
    protected CardSectionList<DressMaterialItem> createGridDelegate(List<DressMaterialItem> openUpList, List<DressMaterialItem> freeList) {
        int vipSize = 8;
        int freeSize = 4;
        // 非会员默认显示4个，会员显示8个
        int freeLimiteSize = vipSize;
        // Example: mUserVipType 0 keeps the limit at 4, so 10 members-only items are built with
        // setLimit(4); types 1 and 2 get 8.
        if (mUserVipType != 1 && mUserVipType != 2) {
            freeLimiteSize = freeSize;
        }

        // 构建完整的CardSectionList
        CardSectionList<DressMaterialItem> delegate = new CardSectionList<>();
        // 会员专属
        if (openUpList != null && !openUpList.isEmpty()) {
            // Header title with the month-area icon on the left; the right part is hidden.
            delegate.addSection(new CardSection.Builder(delegate)
                    .setHeader(1, R.layout.qr_card_layout_title, new HeaderBinder() {
                        @Override
                        public void bindHeader(View view, int position) {
                            UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(view, R.id.card_title);
                            cardTitle.setTitle("会员专属");
                            cardTitle.setTitleLeftDrawableId(R.drawable.ic_month_area_title_left);
                            cardTitle.setRightPartVisibility(View.GONE);

                        }

                    })
                    .setItems(openUpList)
                    .setLimit(freeLimiteSize)
                    .build());
        }

        // 免费装扮
        if (freeList != null && !freeList.isEmpty()) {
            // This header clears its left drawable explicitly and sets no limit, so all free items
            // are included.
            delegate.addSection(new CardSection.Builder(delegate)
                    .setHeader(2, R.layout.qr_card_layout_title_divider8_top, new HeaderBinder() {
                        @Override
                        public void bindHeader(View view, int position) {
                            UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(view, R.id.card_title);
                            cardTitle.setTitle("免费装扮");
                            cardTitle.setTitleLeftDrawable(null);
                            cardTitle.setRightPartVisibility(View.GONE);
                        }

                    })
                    .setItems(freeList)
                    .build());
        }

        // Attached only when the adapter already exists.
        if (mAdapter != null) {
            delegate.setAdapter(mAdapter);
        }
        return delegate;
    }

    /**
     * 加载头像
     */
    private void showAvatar() {

        // Logged-in users get their account avatar loaded by URL; a failure is logged and the view
        // is left unchanged. Otherwise the default avatar drawable is used.
        ImageView img_card_avatar = (ImageView) rootView.findViewById(R.id.img_avatar);

        if (LoginManager.isLoggedIn()) {
            try {
                String avatarUrl = LoginManager.getLoginState().getAvatarUrl();

                ImageLoader.getInstance(this)
                        .displayImage(avatarUrl, img_card_avatar, ImageOptionsProvider.getInstance().getSmallAvatarOptions());
            } catch (Exception e) {
                Logger.e("Error", e.getMessage());
            }
        } else {
            img_card_avatar.setImageResource(R.drawable.profile_default_avatar);
        }
    }

    /**
     * 加载动态挂件
     */
    private void showDeco(String decoUrl) {
        // An empty argument means "show the saved decoration", read from AppConfig for the current
        // user ID.
        if (TextUtils.isEmpty(decoUrl)) {
            decoUrl = AppConfig.AvatarDecoConfig.getDecoUrl(LoginManager.getLoginState().getUserId());
        }
        // If there is still no URL, the decoration view is hidden.
        if (!TextUtils.isEmpty(decoUrl)) {
            img_deco.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(this)
                    .displayImage(decoUrl, img_deco, ImageOptionsProvider.getInstance().getTranslucentOptions());
        } else {
            img_deco.setVisibility(View.GONE);
        }
    }

    /**
     * A selected item shows the "current" label; with no selection the label reverts to
     * lastSetName.
     */
    private void showDecoName() {
        if (getDecoData(selected_index) != null) {
            tv_name.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_current_name));
        } else {
            tv_name.setText(lastSetName);
        }
    }

    /**
     * Does nothing, not even the broadcast, when there is no list or no item. isUsing flags are
     * rewritten before retriveSelectIndex so the selection moves to the applied item.
     * showConfirmBtn then runs after that, so it hides the button for the now in-use item.
     */
    private void saveResult(DressMaterialItem myMounter) {
        if (mDecoGridDelegate != null && myMounter != null) {
            String decoUrl = myMounter.materialImage;
            // Draws the applied decoration at once with the loading options, not through showDeco.
            ImageLoader.getInstance(this)
                    .displayImage(decoUrl, img_deco, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            // 记录挂件相关信息
            AppConfig.AvatarDecoConfig.saveDecoUrl(LoginManager.getLoginState().getUserId(), decoUrl);
            // 显示重置
            tv_reset.setVisibility(View.VISIBLE);
            // 遍历是否使用状态
            traverseInUseStatus(myMounter);

            // Re-derives the selection from the isUsing flags just set.
            retriveSelectIndex();
            // 刷新列表Adapter
            if (gridview != null && gridview.getAdapter() != null) {
                ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
            }
            // 判断确认按钮
            showConfirmBtn();

            // Updated before showDecoName, so the label keeps the "current" text even when the
            // selection is cleared later.
            lastSetName = ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_current_name);

            showDecoName();

            // Lets other screens learn that the decoration changed.
            LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(new Intent("BROADCAST_AVATAR_DECO_UPDATE"));
        }
    }


    /**重置头像 恢复默认*/
    private void resetAvatarDeco() {
        // 重置
        traverseInUseStatus(null);
        // The saved URL is cleared first, so showDeco("") finds nothing and hides the decoration
        // view.
        AppConfig.AvatarDecoConfig.saveDecoUrl(LoginManager.getLoginState().getUserId(),"");
        // 加载动态挂件
        showDeco("");
        // Cleared before showConfirmBtn so no item is selected and the confirm button is hidden.
        selected_index = -1;
        // With no selection, showDecoName below shows this "no decoration" text.
        lastSetName = ReaderApplication.getApplicationImp().getResources().getString(R.string.avatar_deco_no_deco_name_tip);
        // 判断确认按钮
        showConfirmBtn();
        // 刷新列表Adapter
        if (gridview != null && gridview.getAdapter() != null) {
            ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
        }
        // Nothing is left to reset.
        tv_reset.setVisibility(View.GONE);
        // Runs after lastSetName is updated so the new text is what appears.
        showDecoName();

        // Same broadcast as after applying a decoration.
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(new Intent("BROADCAST_AVATAR_DECO_UPDATE"));
    }


    // 遍历列表状态 除了设置的挂件，其余重置为未使用
    private void traverseInUseStatus(DressMaterialItem item) {
        // Walks getExtraItems. Each item whose dressId equals the given item's is marked in use
        // and logged as event_Z142; every other item is set to 0. A null item clears all of them,
        // and duplicate dressIds are all marked.
        if (mDecoGridDelegate != null) {

            List<DressMaterialItem> extraItems = mDecoGridDelegate.getExtraItems();
            if (extraItems != null) {
                for (int i = 0; i < extraItems.size(); i++) {
                    DressMaterialItem tempItem = extraItems.get(i);
                    if (tempItem != null) {
                        if (item != null && tempItem.dressId == item.dressId) {
                            tempItem.isUsing = 1;
                            HashMap<String, String> map = new HashMap<>();
                            map.put("origin", String.valueOf(tempItem.dressId));
                            RDM.stat("event_Z142", map, ReaderApplication.getApplicationImp());
                        } else {
                            tempItem.isUsing = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null list is ignored. Otherwise the selection is recomputed from isUsing before the
     * adapter rebinds.
     */
    private void updateDecoList(CardSectionList<DressMaterialItem> dressMaterialItemCardSectionList) {
        if (dressMaterialItemCardSectionList != null) {
            mDecoGridDelegate = dressMaterialItemCardSectionList;
            retriveSelectIndex();
            mAdapter.setDelegate(dressMaterialItemCardSectionList);

            // Example: 4 items shows the no-more tip and 5 items hides it.
            if (mDecoGridDelegate.getItemCount() <= COUNT_OF_FULL_SCREEN) {
                more_tip_view.setVisibility(View.VISIBLE);
            } else {
                more_tip_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets to -1 and then takes the index of the first item in getItems with isUsing 1. With
     * none in use it stays -1.
     */
    private void retriveSelectIndex() {
        if (mDecoGridDelegate != null) {
            selected_index = -1;

            List<DressMaterialItem> items = mDecoGridDelegate.getItems();
            for (int i = 0; i < items.size(); i++) {
                DressMaterialItem item = items.get(i);
                if (item != null && item.isUsing == 1) {
                    selected_index = i;
                    return;
                }
            }
        }
    }

    /**
     * The loading hooks take no action in this fragment.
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
     * Adapts the CardSectionList to the sticky-header grid. Item data, headers and counts all come
     * from the current delegate, which setDelegate can swap.
     */
    private class AvatarDecoAdapter extends BaseAdapter implements StickyGridHeadersAdapter {

        private Context context;
        private CardSectionList<DressMaterialItem> delegate;

        public AvatarDecoAdapter(Context context, CardSectionList<DressMaterialItem> delegate) {
            this.context = context;
            this.delegate = delegate;
        }

        /**
         * Rebinds the grid right away with the new list.
         */
        public void setDelegate(CardSectionList<DressMaterialItem> delegate) {
            this.delegate = delegate;
            notifyDataSetChanged();
        }

        @Override
        public int getCountForHeader(int position) {
            return this.delegate.getCountForHeader(position);
        }

        @Override
        public int getNumHeaders() {
            // Section headers are counted as the delegate's decorations.
            return this.delegate.getDecorationCount();
        }

        @Override
        public View getHeaderView(int itemPosition, View convertView, ViewGroup parent) {
            // Header views are built and bound by the delegate's section binders.
            return this.delegate.getView(context, itemPosition, convertView, parent);
        }

        @Override
        public int getCount() {
            return this.delegate.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so IDs are not stable across list changes.
            return position;
        }

        @Override
        public View getView(final int position, View pConvertView, ViewGroup parent) {
            View convertView;
            // New cells are AvatarDecoGridItemView instances at a fixed height taken from a
            // dimension resource; recycled cells are reused as they are.
            if (null == pConvertView) {
                int itemHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.avatar_fragment_item_height);
                convertView = new AvatarDecoGridItemView(parent.getContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            } else
                convertView = pConvertView;

            final DressMaterialItem data = (DressMaterialItem) this
                    .getItem(position);

            // The highlight follows selected_index, not isUsing.
            if (position == selected_index) {
                convertView.setBackgroundResource(R.drawable.avatar_deco_selected_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.common_backgraound_white);
            }

            if (data != null) {
                ((AvatarDecoGridItemView) convertView).setViewData(data);
                // An in-use item draws its decoration only while nothing is selected, and it
                // always makes the reset button visible.
                if (data.isUsing == 1) {
                    if (selected_index < 0) {
                        showDeco(data.materialImage);
                    }
                    tv_reset.setVisibility(View.VISIBLE);
                }
            }

            // Logged as event_Z675 on every bind, with an empty gift ID when the cell has no data.
            HashMap<String, String> map = new HashMap<>();
            map.put("gift_id", data == null ? "" : data.dressId + "");
            RDM.stat("event_Z675", map, ReaderApplication.getApplicationImp());

            // The click stores the position, rebinds for the highlight, then posts 10000601 before
            // 10000604. With no handler only the highlight changes.
            convertView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {

                    selected_index = position;

                    notifyDataSetChanged();

                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(10000601);
                        getHandler().sendEmptyMessage(10000604);
                    }

                }
            });

            return convertView;
        }
    }


}
