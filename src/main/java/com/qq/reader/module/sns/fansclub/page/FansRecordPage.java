/*
 * Shows a user's fan-club medal records, either obtained or consumed, chosen by the KEY_ACTIONTAG
 * argument. buildUrl appends that tag to the record endpoint. setJsonData rebuilds the whole card
 * list from the response's medalList array, one item card per entry, using a consume card type
 * only for the consume tag. Tab configuration is parsed once into a static field and assigned to
 * each page's pageData, with the selected flags set for the current tag. The empty-state title and
 * text and the list footer also follow the tag.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforEmptyRefreshable;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansRecordListItemCard;
import com.qq.reader.module.sns.fansclub.views.FansRecordXListFooter;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获得记录页面
 */
public class FansRecordPage extends NativePageBase {
    /**
     * Static, so the parsed config 32 and its item objects are shared by every record page,
     * including their selected flags.
     */
    private static NativePageConfig pageConfig;

    public FansRecordPage(Bundle data) {
        super(data);
    }

    @Override
    public String buildUrl(Bundle data) {
        NativeUrlBuilder mFansRecordPageUrlBuilder = new NativeUrlBuilder(data);
        // The tag plus "?" is the builder's second argument, for example "consume?".
        String actionTag = data.getString("KEY_ACTIONTAG") + "?";
        String url = ServerUrl.FansClub.RECORD_URL;
        String finalUrl = mFansRecordPageUrlBuilder.build(url, actionTag);
        return finalUrl;
    }

    @Override
    public void setJsonData(JSONObject obj) {
        if (obj == null) {
            return;
        }

        // Every response replaces the list rather than appending to it.
        if (cards.size() > 0) {
            cards.clear();
        }
        loadTabs();

        version = obj.optInt("pagestamp");
        String actionTag = arguments.getString("KEY_ACTIONTAG");
        long page = arguments.getLong("KEY_PAGEINDEX", 1);

        // Any tag other than "consume", including "acquire" or none, produces obtain-type cards.
        boolean isConsume = "consume".equals(actionTag);

        JSONArray arr = obj.optJSONArray("medalList");
        if (isConsume) {
            if (null != arr && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    FansRecordListItemCard itemCard =
                            new FansRecordListItemCard(this,
                                    "type_fans_record_consume"
                            );
                    itemCard.fillData(arr.optJSONObject(i));
                    itemCard.setEventListener(getListener());
                    cards.add(itemCard);
                }
            }
        } else {
            if (null != arr && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    FansRecordListItemCard itemCard =
                            new FansRecordListItemCard(this,
                                    "type_fans_record_obtain"
                            );
                    itemCard.fillData(arr.optJSONObject(i));
                    itemCard.setEventListener(getListener());
                    cards.add(itemCard);
                }
            }
        }
    }

    private void loadTabs() {
        try {
            // Parsed only once while the static field is null; a failure is logged and the method
            // returns below without touching pageData.
            if (pageConfig == null) {
                JSONObject tabJO = new JSONObject(
                        AppConfigStore.getInstance().getConfig(32));
                NativePageConfig config = new NativePageConfig();
                config.parse(tabJO);
                pageConfig = config;
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        if (pageConfig == null) {
            return;
        }

        if (null != arguments) {
            String actionTag = arguments.getString("KEY_ACTIONTAG");
            List<NativePageConfig.NativePageConfigItem> tabs = pageConfig.getItems();
            for (int i = 0; i < tabs.size(); ++i) {
                NativePageConfig.NativePageConfigItem conf = tabs.get(i);
                boolean ischeck = false;
                if (null != conf && (conf.tag.equals(actionTag))) {
                    ischeck = true;
                }
                conf.selected = ischeck;
            }
        }
        // pageData points at the shared config object, not a copy made here.
        pageData = pageConfig;
    }


    /**
     * "acquire" and "consume" each map to their own string resource, and every other tag returns
     * an empty string; getNoDataTipTitle follows the same mapping.
     */
    public String getNoDataTipContent() {
        String actionTag = arguments.getString("KEY_ACTIONTAG");
        if ("acquire".equals(actionTag)) {
            return ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_record_no_obtain_tip_content);
        } else if ("consume".equals(actionTag)) {
            return ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_record_no_consume_tip_content);
        }
        return "";
    }

    public String getNoDataTipTitle() {
        String actionTag = arguments.getString("KEY_ACTIONTAG");
        if ("acquire".equals(actionTag)) {
            return ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_record_no_obtain_tip_title);
        } else if ("consume".equals(actionTag)) {
            return ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_record_no_consume_tip_title);
        }
        return "";
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentforEmptyRefreshable.class;
    }

    /**
     * The footer is built with the application context and the current tag.
     */
    public XListViewFooter createFooter() {
        String actionTag = arguments.getString("KEY_ACTIONTAG");
        return new FansRecordXListFooter(ReaderApplication.getApplicationImp(), actionTag);
    }

}
