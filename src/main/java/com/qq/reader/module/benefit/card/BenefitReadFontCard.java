/*
 * Shows up to two font plugins from the server response as items in a card and moves each item's
 * button through the plugin's download and use states. parseData fills dataListInNet and the
 * user's VIP type. attachView sets the title and calls updateItemViews, which binds list entries 0
 * and 1 to two fixed slots through updateBgItemView and initViewWithStatus. Each plugin id keeps
 * one PluginHandler in mPluginHandlerMap with this card as its callback, so handler updates arrive
 * in refurbish and redraw both slots. Button clicks pass a network check and reach handlerPlugIn,
 * which acts on the handler's current state, and onCardShouldDestroy releases the cached handlers.
 */
package com.qq.reader.module.benefit.card;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.plugin.PluginCallback;
import com.qq.reader.plugin.PluginHandler;
import com.qq.reader.plugin.PluginInfo;
import com.qq.reader.plugin.PluginManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BenefitReadFontCard extends BaseCard implements PluginCallback{

    /**
     * Plugins parsed from the response, in response order; only the first two are displayed, and
     * handlerPlugIn searches this list for the chosen font's name.
     */
    private List<PluginInfo> dataListInNet = new ArrayList<>();

    /**
     * One handler per plugin id, created lazily by getPluginHandler and reused on every redraw, so
     * a handler's state and progress outlive rebinding; released in onCardShouldDestroy.
     */
    private Map<String, PluginHandler> mPluginHandlerMap = new HashMap<String, PluginHandler>();

    /**
     * Type read from userVipInfo, 0 on a new card when absent; initViewWithStatus compares it with
     * 1 and 2 to choose button style and text for fonts of VIP type 3 or 4.
     */
    private int mUserVipType;
    private int itemWidth;

    public BenefitReadFontCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
        // Two items share what is left of AppConfig.failCount after subtracting 32 dp and 15 dp,
        // halved with integer division; for example 1080 with those dp values converting to 96 and
        // 45 px gives (1080 - 96 - 45) / 2 = 469 px per item.
        itemWidth = (AppConfig.failCount - DisplayUtils.dpToPx(32.0F) - DisplayUtils.dpToPx(15.0F)) / 2;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.benefit_readfont_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // A missing userVipInfo leaves mUserVipType at its current value.
        JSONObject vipInfo = jSONObject.optJSONObject("userVipInfo");
        if (null != vipInfo) {
            mUserVipType = vipInfo.optInt("type");
        }

        // Every field is read with opt*, so absent strings come back empty and absent purchased or
        // state come back as 0 instead of throwing.
        JSONArray pluginInfoArray = jSONObject.optJSONArray("pluginlist");
        if (null != pluginInfoArray) {
            for (int i = 0; i < pluginInfoArray.length(); ++i) {
                JSONObject pluginItem = pluginInfoArray.optJSONObject(i);
                String pluginId = pluginItem.optString("id");
                String version = pluginItem.optString("version");
                String name = pluginItem.optString("name");
                String desc = pluginItem.optString("desc");
                String size = pluginItem.optString("size");
                String enable = pluginItem.optString("enable");
                String cid = pluginItem.optString("cid");
                String url = pluginItem.optString("icon");
                String free = pluginItem.optString("free");
                String price = pluginItem.optString("price");
                String img = pluginItem.optString("img");
                String plugin_latest_version = pluginItem
                        .optString("plugin_latest_version");
                String plugin_all_version = pluginItem
                        .optString("plugin_all_version");
                int purchased = pluginItem.optInt("purchased");
                int state = pluginItem.optInt("state");
                PluginInfo p = new PluginInfo(pluginId, cid, name, version,
                        desc, size, url, img, free, price, enable,
                        plugin_latest_version, plugin_all_version, state);
                p.setPurchased(purchased);
                // Entries are appended, so anything already in the list stays ahead of them.
                dataListInNet.add(p);
            }
        }

        // Returns false when no plugin was parsed, reporting the data as unusable for this card.
        return dataListInNet.size() > 0;
    }

    @Override
    public void attachView() {
        UnifyCardTitle titleView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        titleView.setTitle("个性字体");
        titleView.setRightPartVisibility(View.VISIBLE);
        titleView.setRightIconLookMore();
        titleView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an index of "1" goes with this jump; no plugin id is passed.
                Bundle b = new Bundle();
                b.putString("index", "1");

                JumpUtil.jumpWithExtras(getEvnetListener().getFromActivity(), b, null);

                StatProxy.onClick(v);
            }
        });

        // 个性字体
        updateItemViews();
    }

    /**
     * Cached child views of one item slot, stored as the slot view's tag so the findViewById
     * lookups run only on the slot's first bind.
     */
    private static class ItemViewHolder {
        ImageView imageView;
        TextView freeTag;
        TextView payText;
        TextView nameText;
        TextView sizeText;
        View buttonLayout;
        TextView installButton;
        ProgressBar progressBar;
        TextView progressText;
        private String label = "";
    }

    /** 更新 个性字体 */
    private void updateItemViews() {
        // Two fixed slots map to list positions 0 and 1; with one parsed plugin slot 0 is shown
        // and slot 1 hidden, and plugins past the second are never shown.
        int[] installViews = {R.id.benefit_readfont_0, R.id.benefit_readfont_1 };
        int len = installViews.length;
        for (int i = 0; i < len; ++i) {
            View itemView = ViewHolderUtils.findCachedView(getCardRootView(), installViews[i]);
            if (dataListInNet.size() <= i) {
                itemView.setVisibility(View.GONE);
                continue;
            }
            PluginInfo info = dataListInNet.get(i);

            // Each visible slot gets the width computed in the constructor; hidden slots keep
            // whatever width they had.
            ViewGroup.LayoutParams params = itemView.getLayoutParams ();
            params.width = itemWidth;
            itemView.setLayoutParams(params);
            itemView.setVisibility(View.VISIBLE);
            updateBgItemView(itemView, info);
        }
    }


    /**
     * Binds one plugin into a slot: fills the cached views, picks the VIP tag and icon, applies
     * state-dependent button styling and wires the button to this plugin's handler. The handler is
     * fetched first so the click listener and initViewWithStatus share the same instance.
     */
    private void updateBgItemView(View installView, final PluginInfo info) {
        final PluginHandler pluginHandler = getPluginHandler(info);
        ItemViewHolder holder;
        if (null == installView.getTag()) {
            holder = new ItemViewHolder();
            holder.installButton = (TextView) installView.findViewById(R.id.install_button);
            holder.buttonLayout = installView.findViewById(R.id.layout_button);
            holder.sizeText = (TextView) installView.findViewById(R.id.font_size);
            holder.payText = (TextView) installView.findViewById(R.id.font_pay);
            holder.progressBar = (ProgressBar) installView.findViewById(R.id.progress);
            holder.progressText = (TextView) installView.findViewById(R.id.progress_txt);
            holder.imageView = (ImageView) installView.findViewById(R.id.font_img);
            holder.freeTag = (TextView) installView.findViewById(R.id.font_style_item_free_tag);
            // The free tag is set to wrap its content once, when the holder is built; later binds
            // change only its background, text and visibility.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.freeTag.getLayoutParams();
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            holder.freeTag.setLayoutParams(params);
            holder.nameText = (TextView) installView.findViewById(R.id.font_name);
            installView.setTag(holder);
        } else {
            holder = (ItemViewHolder) installView.getTag();
        }
        holder.sizeText.setText(info.getSize());
        holder.nameText.setText(info.getName());
        //显示vipTag
        switch (info.getVipType()) {
                case 3:
                holder.freeTag.setVisibility(View.VISIBLE);
                holder.freeTag.setBackgroundResource(R.drawable.tag_month_vip);
                    break;
                case 4:
                holder.freeTag.setVisibility(View.VISIBLE);
                holder.freeTag.setBackgroundResource(R.drawable.tag_year_vip);
                    break;
                default:
                    holder.freeTag.setBackgroundResource(R.drawable.skinlist_tag_shape);
                    holder.freeTag.setText("免费");
                    holder.freeTag.setVisibility(View.VISIBLE);

                    holder.payText.setVisibility(View.GONE);
                    holder.freeTag.setVisibility(View.GONE);
                    break;
        }

        // 默认字体显示内置图标
        if(ThemeConfig.defaultFontId.equals(info.getId())){
            holder.nameText.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackgroundResource(R.drawable.front_system_icon);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            // holder is assigned in two branches and so is not final; the anonymous listener needs
            // this final copy.
            final ItemViewHolder captured =  holder;
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(info.getIconUrl(), holder.imageView, ImageOptionsProvider.getInstance().getImageLoadingOptions(),
                    new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            captured.nameText.setVisibility(View.VISIBLE);
                            captured.imageView.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            captured.nameText.setVisibility(View.INVISIBLE);
                            captured.imageView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    });
        }

        initViewWithStatus(info, pluginHandler, holder);
        StatTags.setItemTag(holder.buttonLayout, new StatCard(info.getId(),
                "fontid"));
        // A new listener is set on every bind, capturing this bind's handler and info, so a reused
        // slot acts for the plugin it now shows.
        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(pluginHandler, info);

                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Offline clicks only show a toast and leave the handler untouched.
     */
    private void onButtonClick(PluginHandler pluginHandler, PluginInfo info) {
        if(!NetworkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())){
            CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                    R.string.net_not_available, Toast.LENGTH_SHORT).show();
        }else {
            handlerPlugIn(pluginHandler, info);
        }
    }

    /**
     * Returns the cached handler for the plugin's id or creates and caches one; the callback is
     * set to this card on each call, so the handler reports to the card binding it.
     */
    private PluginHandler getPluginHandler(PluginInfo info) {
        PluginHandler pluginHandler = mPluginHandlerMap.get(info.getId());
        if (null == pluginHandler) {
            pluginHandler = PluginManager.getInstance().createHandler(
                    ReaderApplication.getApplicationImp(), info);
            mPluginHandlerMap.put(info.getId(), pluginHandler);
        }
        pluginHandler.setCallback(this);
        return pluginHandler;
    }

    /**
     * Acts on the handler's state: 1 or 5 calls use, 2 or 3 cancels the download, 8 retries and 4
     * switches the reader's current font; other states do nothing. These match initViewWithStatus,
     * where 2 and 3 show progress, 8 shows a retry label and 4 falls to the in-use or use-now
     * branch.
     */
    private void handlerPlugIn(final PluginHandler handler, final PluginInfo pluginInfo) {
        String id = pluginInfo.getId();
        if (handler == null) {
            return;
        }
        int st = handler.getState();
        switch (st) {
            case 1:
            case 5:
                handler.use();
                break;
            case 2:
            case 3:
                handler.cancelDownload();
                break;
            case 4:
                String kid = ThemeConfig.getCurrentFontId(ReaderApplication.getApplicationImp());
                // Choosing the font already in use does nothing; otherwise the id is saved, then
                // the name of the matching list entry with a toast, then both slots are redrawn so
                // the in-use label moves to this font.
                if (!kid.equalsIgnoreCase(id)) {
                    ThemeConfig.setCurrentFontId(ReaderApplication.getApplicationImp(), id);

                    for (PluginInfo pInfo : dataListInNet) {
                        if (id.equals(pInfo.getId())) {
                            ThemeConfig.setCurrentFontName(
                                    ReaderApplication.getApplicationImp(),
                                    pInfo.getName());
                            CustomToast
                                    .makeToast(
                                            ReaderApplication
                                                    .getApplicationImp(),
                                            R.string.font_changed_ok,
                                            Toast.LENGTH_SHORT).show();
                        }
                    }
                    updateItemViews();
                }
                break;
            case 8:
                handler.retry();
                break;
            default:
                break;
        }
    }

    /**
     * true gives the golden button with its text colors, false the blue one.
     */
    private void setButtonStyle(View buttonLayout, TextView textView, boolean userVip) {
        if(userVip) {
            buttonLayout.setBackgroundResource(R.drawable.selector_round_solid_golden_button_h40);
            textView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.plugin_readbg_btn_vip_color_selector));
        } else {
            buttonLayout.setBackgroundResource(R.drawable.plugin_selector_round_blue_button);
            textView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.plugin_readbg_btn_color_selector));
        }
    }

    //VIP的按钮样式
    public void initViewWithStatus(PluginInfo pluginInfo, PluginHandler handler, ItemViewHolder holder) {
        // Style is chosen first and text second. For a logged-in user a type-3 font gets the
        // golden style unless mUserVipType is 1 or 2, a type-4 font unless it is 2, and any other
        // font the blue one; for example mUserVipType 1 with a type-4 font gives a golden button
        // with the year-card text.
        int status = handler.getState();
        // The handler's plugin id is what the default branch compares against the current font id.
        String kid = handler.getPluginId();
        boolean isLoaded = handler.isLoaded();
        boolean isLogin = LoginManager.isLoggedIn();

        if(isLogin) {
            switch (pluginInfo.getVipType()){
                case 3:
                    setButtonStyle(holder.buttonLayout, holder.installButton, !(mUserVipType == 2 || mUserVipType == 1));
                    break;
                case 4:
                    setButtonStyle(holder.buttonLayout, holder.installButton, !(mUserVipType == 2));
                    break;
                default:
                    setButtonStyle(holder.buttonLayout, holder.installButton, false);
                    break;
            }
        } else {
            setButtonStyle(holder.buttonLayout, holder.installButton, false);
        }

        switch (status) {
            case 1:
            case 5:
                holder.installButton.setVisibility(View.VISIBLE);
                if (isLogin){
                    switch (pluginInfo.getVipType()){
                        case 3:
                            if (mUserVipType == 2 || mUserVipType == 1) {
                                holder.installButton.setText(R.string.rank_gift_confirm_ready_to_use);//会员 可用
                            } else {
                                holder.installButton.setText(R.string.rank_gift_confirm_month_vip_use);//月卡可用
                            }
                            break;
                        case 4:
                            if (mUserVipType == 2) {
                                holder.installButton.setText(R.string.rank_gift_confirm_ready_to_use);//会員可用
                            } else {
                                holder.installButton.setText(R.string.rank_gift_confirm_year_vip_use);//年卡可用
                            }
                            break;
                        default:
                            holder.installButton.setText(R.string.rank_gift_confirm_ready_to_use);
                    }
                }else {
                    holder.installButton.setText(R.string.rank_gift_confirm_ready_to_use);
                }
                holder.progressBar.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                // While not loaded, the button gives way to a progress bar and text, with progress
                // values cast to int for ProgressBar; once loaded, the button comes back with
                // whatever text it had before.
                if (!isLoaded) {
                    holder.installButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setMax((int) handler.getMaxProgress());
                    holder.progressBar.setProgress((int) handler.getProgress());
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(DisplayUtils.formatProgress(
                            handler.getProgress(), handler.getMaxProgress()));
                } else {
                    holder.installButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;
            // Any click in this state calls retry in handlerPlugIn.
            case 8:
                holder.installButton.setVisibility(View.VISIBLE);
                holder.installButton.setText("重试");
                holder.progressBar.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
                break;
            // Any other state, including 4, shows the button; the background set here replaces the
            // one setButtonStyle chose, with 使用中 when the handler's id equals the current font id
            // and 立即使用 otherwise.
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
                holder.installButton.setVisibility(View.VISIBLE);
                String cKid = ThemeConfig.getCurrentFontId(ReaderApplication.getApplicationImp());
                if (cKid.equals(kid)) {
                    holder.installButton.setText("使用中");
                    holder.buttonLayout.setBackgroundResource(R.drawable.skin_detail_btn_inuse_bg);
                    holder.installButton.setTextColor(
                            ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.plugin_readbg_btn_color_selector));
                } else {
                    holder.installButton.setText("立即使用");
                    holder.buttonLayout.setBackgroundResource(R.drawable.selector_round_orange_button);
                    holder.installButton.setTextColor(
                            ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.plugin_readbg_btn_color_selector));
                }
                break;
        }
    }

    @Override
    public void refurbish(String code, boolean result) {
        updateItemViews();
    }

    @Override
    public void onErrorMsg(String state, String msg) {
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg,
                Toast.LENGTH_SHORT).show();
    }

    /** {@link PluginCallback} */
    @Override
    public void jumpUrl(PluginInfo plugin, String url) {
    }

    @Override
    public void doLogin(PluginInfo plugin) {
        ((ReaderBaseActivity)getEvnetListener().getFromActivity()).startLogin();
    }

    @Override
    public void openVip() {
        JumpUtil.openVipMonthlyPage(getEvnetListener().getFromActivity(), "by051");
    }

    @Override
    public void doLogic(PluginInfo plugin, Bundle args) {
    }

    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
        // An exception from one release ends the loop and is logged instead of thrown, so later
        // handlers in the map are not released.
        try {
            for (Map.Entry<String, PluginHandler> entry : mPluginHandlerMap
                    .entrySet()) {
                entry.getValue().release();
            }

        } catch (Exception e) {
            Logger.e("BenefitReadFontCard",e.getMessage());
        }
    }
}
