/*
 * Declares the two sides of the user-centre tab. The presenter builds the native page from a
 * bundle, reacts to the tab being shown or hidden and to activity results, and sends click and
 * exposure reports. The view, which is also an EventListener, displays the pages, user info and
 * red tips that the presenter hands it, and can clear or re-notify its data.
 */
package com.qq.reader.module.profile;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.UserCenterPage;
import com.qq.reader.module.usercenter.model.UserEditorInfo;

import java.util.HashMap;

/**
 * The user centre tab: its presenter loads the user's page and reports on it; the view shows what
 * the presenter hands it.
 */
public interface UserCenterContract {

    interface UserCenterView extends EventListener {

        void loadAndshowDefault();

        void showSettingRedTip(boolean isShow);

        void reFreshAdv();

        void showUsercenterData(UserCenterPage page);

        void onReceiveNewUserInfo(UserEditorInfo info);

        void clearData();

        /**
         * Unlike showUsercenterData, this lets the caller choose whether the header is shown.
         */
        void showData(UserCenterPage page, boolean isShowHeader);

        void notifyData();

        /**
         * An overload of notifyData that names the page whose data changed.
         */
        void notifyData(BaseNativePage page);
    }

    interface Presenter {
        BaseNativePage createPage(Bundle bundle);

        void refreshView();

        void onShow();

        void onHide();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void showUserCenter();

        /**
         * The fullest click report takes two position strings, a num string, an index and a map of
         * extra fields; reportItemClickIndex sends only the positions and index.
         */
        void reportItemClick(String position, String position2, String num, int index, HashMap<String, String> extMap);

        void reportItemClickIndex(String position, String position2, int index);

        void reportItemExposure(String position, String position2, int index);

        /**
         * The exposure counterpart of reportItemClick, with the same parameters.
         */
        void reportItemExposureDetail(String position, String position2, String num, int index, HashMap<String, String> extMap);

        void resaveUserCard(String qdbtn);
    }
}
