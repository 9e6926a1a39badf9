/*
 * Shows a card of up to two reading-background items on the benefit tab and lets the user apply
 * one. parseData fills the shared list mDecoReadingStyleDataList and mUserVipType from the JSON,
 * and attachView sets the title and calls updateItemViews, which binds each slot's image, tag and
 * confirm button. A confirm click goes through login if needed; doDressOnDeco then either opens
 * the VIP page or downloads the resource, and requestDressOnDeco sends the choice to the server.
 * Results come back through handleMessage on the UI thread, where success runs saveResult to mark
 * the chosen item in use and redraw the card.
 */
package com.qq.reader.module.benefit.card;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.ordinal.TaskStateListener;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.fragment.OpenupBgDialogFragment;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.benefit.model.BenefitItem;
import com.qq.reader.module.benefit.page.BenefitTabPage;
import com.qq.reader.plugin.dress.DressDownloader;
import com.qq.reader.plugin.dress.DressItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BenefitReadBgCard extends BaseCard {
    /**
     * Items are appended by parseData, read by updateItemViews and given new isUsing flags by
     * saveResult, which then re-renders; only the first two entries are ever shown.
     */
    private List<DressDownloader> mDecoReadingStyleDataList;
    /**
     * Taken from "userVipInfo.type" and left at 0 when that object is absent; only the button
     * labels use it, while doDressOnDeco reads the VIP type from the bound page instead.
     */
    private int mUserVipType;

    public BenefitReadBgCard(BaseNativePage nativePage, String cardId) {
        super(nativePage, cardId);
        mDecoReadingStyleDataList = new ArrayList<DressDownloader>();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.benefit_readbg_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        // optJSONObject returns null when the key is missing or not an object, so the VIP type
        // keeps its previous value.
        JSONObject vip = jsonData.optJSONObject("userVipInfo");
        if (vip != null) {
            mUserVipType = vip.optInt("type");
        }
        // Each element becomes a new DressDownloader appended after any entries already in the
        // list.
        JSONArray dressVipList = jsonData.optJSONArray("dressVipList");
        if (dressVipList != null) {
            int len = dressVipList.length();
            for (int i = 0; i < len; i++) {
                JSONObject itemJson = dressVipList.optJSONObject(i);
                DressDownloader dress = new DressDownloader();
                dress.parseJson(itemJson);
                mDecoReadingStyleDataList.add(dress);
            }
        }
        // Reports success only when the list holds at least one item, so an empty or missing
        // "dressVipList" yields false.
        return (mDecoReadingStyleDataList.size() > 0);
    }

    @Override
    public void attachView() {
        UnifyCardTitle cardTitle = (UnifyCardTitle)ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        cardTitle.setTitle("专属阅读背景");
        cardTitle.setRightPartVisibility(View.VISIBLE);
        cardTitle.setRightIconLookMore();

        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("index", "0");
                // Opens the jump target with an "index" extra of "0" and no further arguments.
                JumpUtil.jumpWithExtras(getEvnetListener().getFromActivity(), bundle, null);
                StatProxy.onClick(v);
            }
        });
        // Binds the two slots once the title is ready; the same method is called again after a
        // background is saved or a request fails.
        updateItemViews();
    }

    private void updateItemViews() {
        // The layout has exactly two slots, so a third parsed item is never displayed.
        int[] itemIds = new int[]{
            R.id.benefit_readbg_0,
            R.id.benefit_readbg_1
        };
        int count = itemIds.length;
        for (int i = 0; i < count; i++) {
            View itemView = ViewHolderUtils.findCachedView(getCardRootView(), itemIds[i]);
            // Slot i is shown only when the list has entry i; for example, with one item, slot 0
            // is bound and slot 1 is set to GONE.
            if (mDecoReadingStyleDataList.size() > i) {
                final DressDownloader item = mDecoReadingStyleDataList.get(i);
                itemView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // itemWidth is fixed at construction, so a later change to the screen width does
                // not resize the slots.
                layoutParams.width = itemWidth;
                itemView.setLayoutParams(layoutParams);
                updateBgItemView(itemView, item);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    private void updateBgItemView(final View itemView, final DressDownloader item) {
        ImageView imgBg = (ImageView) (itemView.findViewById(R.id.img_bg));
        final TextView tagView = (TextView) itemView.findViewById(R.id.tv_tag_usercenter_bg);
        TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
        final TextView confirmView = (TextView) itemView.findViewById(R.id.tv_confirm);
        if (item != null) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(item.previewImage, imgBg,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
            // An item counts as in use only when its own flag is 1 and the night-mode config
            // returns 8, the same value saveResult writes through setDecoStyle.
            boolean isUsing = item.isUsing == 1 && AppConfig.ThemeConfig.enableNightMode(ReaderApplication.getApplicationImp()) == 8;
            // Per the existing comments, 1 is the monthly tier and 2 the yearly tier; both show an
            // image tag with no text or padding.
            switch (item.monthType) {
                case 1: //月票
                    tagView.setText("");
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setBackgroundResource(R.drawable.tag_month_vip);
                    tagView.setPadding(0, 0, 0, 0);
                    break;
                case 2: //年票
                    tagView.setText("");
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setBackgroundResource(R.drawable.tag_year_vip);
                    tagView.setPadding(0, 0, 0, 0);
                    break;
                default:
                    tagView.setVisibility(View.VISIBLE);
                    int colorV = 10;
                    // Any other monthType gets a drawn text tag using style value 10 and a small
                    // dip-based padding.
                    DisplayUtils.TagDrawer.apply(tagView, colorV);
                    tagView.setPadding(DisplayUtils.dipToPx(2.5f), DisplayUtils.dipToPx(1f),
                        DisplayUtils.dipToPx(2.5f), DisplayUtils.dipToPx(1f));
                    break;
            }

            // Logged-in users see labels that depend on both tiers; for example, a monthType 2
            // item with mUserVipType 1 that is not in use gets the yearly-VIP label in the golden
            // style, still enabled.
            if (LoginManager.isLoggedIn()) {
                switch (item.monthType) {
                    case 1:
                        if (isUsing) {
                            setButtonStyle(confirmView, R.string.rank_gift_confirm_using, isUsing, false);
                        } else if (mUserVipType == 1
                            || mUserVipType == 2) {
                            setButtonStyle(confirmView, R.string.rank_gift_confirm_ready_to_use, isUsing, false);
                        } else {
                            setButtonStyle(confirmView, R.string.rank_gift_confirm_month_vip_use, isUsing, true);
                        }
                        break;
                    case 2:
                        if (isUsing) {
                            setButtonStyle(confirmView, R.string.rank_gift_confirm_using, isUsing, false);
                        } else if (mUserVipType == 2) {
                            setButtonStyle(confirmView, R.string.rank_gift_confirm_ready_to_use, isUsing, false);
                        } else {
                            setButtonStyle(confirmView, R.string.rank_gift_confirm_year_vip_use, isUsing, true);
                        }
                        break;
                    default:
                        if (isUsing) {
                            setButtonStyle(confirmView, R.string.rank_gift_confirm_using, isUsing, false);
                        } else {
                            setButtonStyle(confirmView, R.string.rank_gift_confirm_ready_to_use, isUsing, false);
                        }
                        break;
                }
            } else {
                // Logged-out users never get the VIP styling; the label only tells "in use" apart
                // from "ready to use".
                if (isUsing) {
                    setButtonStyle(confirmView, R.string.rank_gift_confirm_using, isUsing, false);
                } else {
                    setButtonStyle(confirmView, R.string.rank_gift_confirm_ready_to_use, isUsing, false);
                }
            }

            tvName.setText(item.dressName);
            StatTags.setItemTag(confirmView, item);
            // Debounced so rapid taps do not start several login or download flows for one item.
            confirmView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (!LoginManager.isLoggedIn()) {
                        doLoginBeforeDeco(item, confirmView);
                    } else {
                        doDressOnDeco(item, confirmView);
                    }
                }
            });
        }
    }

    /**
     * isVip picks the golden background and colours, otherwise blue; isUsing disables the button,
     * so the item already applied cannot be applied again.
     */
    private void setButtonStyle(TextView confirmView, int textres, boolean isUsing, boolean isVip) {
        if (isVip) {
            confirmView.setBackgroundResource(R.drawable.selector_round_solid_golden_button_h40);
            confirmView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.plugin_readbg_btn_vip_color_selector));
        } else {
            confirmView.setBackgroundResource(R.drawable.plugin_selector_round_blue_button);
            confirmView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.plugin_readbg_btn_color_selector));
        }
        if (isUsing) {
            confirmView.setEnabled(false);
        } else {
            confirmView.setEnabled(true);
        }
        confirmView.setText(textres);
    }

    private int leftPadding, topPadding;
    private int rightPadding = DisplayUtils.dipToPx(2.5f);
    private int bottomPadding = DisplayUtils.dipToPx(1f);
    /**
     * Two slots share the screen width minus 32dp and 15dp of margins; for example, a 1080px
     * screen at density 3 gives (1080 - 96 - 45) / 2 = 469 after integer division.
     */
    private int itemWidth = (CommonConfig.screenWidth - DisplayUtils.dipToPx(32f) - DisplayUtils.dipToPx(15))/2;

    {
        // Instance initializers run in textual order, so the right and bottom paddings are already
        // set when they are copied here.
        leftPadding = rightPadding;
        topPadding = bottomPadding;
    }


    private void doLoginBeforeDeco(final DressDownloader item, final TextView confirmView) {
        ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
        // The callback is stored on the activity, which must be a ReaderBaseActivity, and only a
        // login result of 1 continues to apply the item; any other result drops the request.
        activity.mLoginNextTask = new LoginCallback2() {
            @Override
            public void onLoginResult(int result) {
                switch (result) {
                    case 1:
                        doDressOnDeco(item, confirmView);
                        break;
                    default:
                        break;
                }
            }
        };
        activity.startLogin();
    }

    /**
     * 装扮操作，下载资源---->使用装扮
     */
    protected void doDressOnDeco(DressDownloader item, TextView confirmView) {
        // The VIP type comes from the bound BenefitTabPage, so the card must be attached to that
        // page type.
        BenefitItem userVipInfo = ((BenefitTabPage)getBindPage()).getUserVipInfo();
        int userVipType = userVipInfo.getItemType();
        // A VIP-only item the user's tier cannot use opens the monthly VIP page with the "by018F"
        // source, and nothing is downloaded.
        if (checkVIP(item, userVipType)) {
            JumpUtil.openVipMonthlyPage(getEvnetListener().getFromActivity(), "by018F");
        } else {
            // The button shows a "setting" label and stays disabled during the download; the
            // failure paths restore it by redrawing the slots.
            if(confirmView != null){
                confirmView.setText(ReaderApplication.getApplicationImp().getString(R.string.avatar_deco_setting));
                confirmView.setEnabled(false);
            }
            downloadRes(item);
        }
    }

    /**
     * Packs the item's preview, description, tiers, dress id and pay source into the dialog
     * arguments; the event listener must be a ReaderBaseFragment, and any exception thrown while
     * showing is printed and swallowed.
     */
    protected void showMonthlyDialog(DressItem dressItem) {
        BenefitItem userVipInfo = ((BenefitTabPage)getBindPage()).getUserVipInfo();
        OpenupBgDialogFragment dialog = new OpenupBgDialogFragment();
        Bundle args = new Bundle();
        args.putString("backgroundUrl", dressItem.previewImage);
        args.putString("description", dressItem.superscriptDesc);
        args.putInt("vipType", dressItem.monthType);
        args.putInt("userVipType", userVipInfo.getItemType());
        args.putInt("sourceType", dressItem.superscriptType);
        args.putInt("gift_id", dressItem.dressId);
        args.putString("type_paysource", "by018F");
        dialog.setArguments(args);
        try {
            dialog.show(((ReaderBaseFragment) getEvnetListener()).getChildFragmentManager(), "ReaderPageBg");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否VIP专属装扮 && 是否为VIP  若是VIP专属，并且不是VIP，那么return true,弹框提示得开通VIP
     */
    protected boolean checkVIP(DressItem item, int userVipType) {

        // True for a tiered item when the user has neither tier 1 nor 2, or when a tier-1 user
        // picks a tier-2 item; for example, item 1 with user 1 gives false, item 2 with user 1
        // gives true, and item 1 with user 0 gives true.
        if (item != null && (item.monthType == 1 || item.monthType == 2) && (userVipType != 1 && userVipType != 2)) {
            return true;
        }
        //月票用户，点击年票背景要弹框
        if (item != null && (item.monthType == 1 || item.monthType == 2) && (userVipType == 1) && (item.monthType == 2)) {
            return true;
        }
        return false;
    }


    // 下载皮肤文件
    private void downloadRes(final DressDownloader item) {
        // Success moves straight to the server request with use status 1, and failure posts 10004;
        // because the callback thread is not fixed here, all view work goes through handleMessage.
        item.download(ReaderApplication.getApplicationImp(), new TaskStateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStateChanged(boolean success) {
                if (success) {
                    requestDressOnDeco(item, 1);
                } else {
                    handleMessage(10004);
                }
            }
        });
    }

    /**
     * 网络请求装扮，服务端存储主客态
     */
    protected void requestDressOnDeco(final DressItem dressItem, int newUseStatus) {
        DressOnDecoTask task = new DressOnDecoTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String responseStr, long statusCode) {
                try {
                    JSONObject json = new JSONObject(responseStr);
                    int code = json.optInt("code", -1);
                    // A missing "code" defaults to -1 and counts as failure, while 0 and -4 both
                    // take the success path.
                    if (code == 0 || code == -4) {
                        Message msg = Message.obtain();
                        msg.what = 10000605;
                        // The success handler casts obj to DressDownloader, which holds because
                        // the only caller shown passes the item it downloaded.
                        msg.obj = dressItem;
                        handleMessage(msg);
                    } else {
                        // Any other code and any JSON parsing error both end in the same 10000608
                        // failure message.
                        handleMessage(10000608);
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    handleMessage(10000608);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                Logger.e("Error", ex.getMessage());
                // A connection error reuses the 10004 message that a failed download also posts.
                handleMessage(10004);
            }

        }, dressItem.dressType, dressItem.dressId, newUseStatus);
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Wraps a bare code in a pooled Message so the callbacks can share a single dispatcher.
     */
    public boolean handleMessage(int msgCode) {
        Message msg = Message.obtain();
        msg.what = msgCode;
        return handleMessage(msg);
    }

    public boolean handleMessage(final Message msg) {
        // Runs on the UI thread because the download and network callbacks may arrive off it; the
        // method returns true whether or not the code matches a case.
        getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (msg.what) {
                    case 10000605: {
                        // The success path saves first, which also redraws the slots, and then
                        // shows the success toast.
                        saveResult((DressDownloader) msg.obj);
                        String tip = ReaderApplication.getApplicationImp().getResources().getString(R.string.usercenter_bg_set_success_tip);
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), tip, Toast.LENGTH_SHORT).show();
                    }
                    break;

                    case 10004:
                        String msg = ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available);
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
                        // Redrawing puts back the label and enabled state that doDressOnDeco
                        // changed before the download.
                        updateItemViews();
                        break;
                    case 10000608:
                        String text = ReaderApplication.getApplicationImp().getResources().getString(R.string.common_net_error);
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), text, Toast.LENGTH_SHORT).show();
                        updateItemViews();
                        break;


                }
            }
        });
        return true;
    }


    /**
     * 更新当前装扮item主客态，更改状态为已使用
     */
    private void saveResult(final DressDownloader item) {
        if (item != null) {
            // Stores the applied item under the current user's id before updating the in-memory
            // flags.
            AppConfig.AvatarDecoConfig.saveDecoItem(LoginManager.getLoginState().getUserId(), item);
            List<DressDownloader> dressLists = mDecoReadingStyleDataList;
            // Every entry whose dressId matches is flagged 1 and all others 0, so the previously
            // applied item loses its "in use" state.
            for (int i = 0; dressLists != null && i < dressLists.size(); i++) {
                DressDownloader downloader = dressLists.get(i);
                if (downloader != null) {
                    if (item.dressId == downloader.dressId) {
                        downloader.isUsing = 1;
                    } else {
                        downloader.isUsing = 0;
                    }
                }
            }
            // Writing 8 here satisfies the night-mode check in updateBgItemView, so the redraw
            // that follows shows the item as in use.
            AppConfig.ThemeConfig.setDecoStyle(ReaderApplication.getApplicationImp(), 8);
            updateItemViews();
            // A local broadcast tells other components in the app that the reading background
            // changed.
            LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(new Intent("BROADCAST_DECO_READING_BG_UPDATE"));
        }
    }


    /**
     * Resources come from the current activity, not from the application object that the rest of
     * the class uses.
     */
    Resources getResources() {
        return getEvnetListener().getFromActivity().getResources();
    }
}
