/*
 * Static helpers that read global login, config and red-point state to update the title-bar
 * avatar, its red dot and the user-center tip inside a view that the caller passes in. Each helper
 * looks up its views by id and catches every exception, logging it, so a missing or different
 * layout does not reach the caller.
 */
package com.qq.reader.module.bookshelf;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.protocol.ProtocolChecker;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.cservice.protocol.UserProtocolRedPointManger;

public class MainPageAvatarHelper {

    /**
     * 更新标题栏头像的小红点
     */
    public static void updateAvatarRedDot(View v) {
        // The dot is hidden first and shown only if one condition holds. Because && binds tighter
        // than ||, the ad clause needs a non-null ad and the red-dot preference clause needs a
        // logged-in user.
        try {
            final ImageView imgRebDot = (ImageView) v.findViewById(R.id.title_bar_avatar_reb_dot);
            if (imgRebDot != null) {
                imgRebDot.setVisibility(View.INVISIBLE);
                AdvItem redPointAdv = AdvertisementRedPointHandler.getRedPointAdv();
                //皮肤更新时小红点逻辑
                if (AdvertisementRedPointHandler.hasTypeRedPoint("TYPE_SKIN_LIST_UPDATE") || AppConfig.hasReadTip ||
                        (ProtocolChecker.check(v.getContext()) && AppConfig.protocolAgreed)
                        || redPointAdv != null && AdvertisementRedPointHandler.isShowRedPoint(redPointAdv)
                        || LoginManager.isLoggedIn() && AppConfig.AppConfigPrefs.shouldShowRedDot(v.getContext())
                        || UserProtocolRedPointManger.getInstance(v.getContext().getApplicationContext()).isRedPointShown()) {
                    imgRebDot.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.e("MainPageAvatarHelper", e.toString());
        }
    }

    /**
     * 更新用户中心的小tip
     */
    public static void updateUserCenterTip(View v) {
        try {
            final ImageView imgTip = (ImageView) v.findViewById(R.id.maintab_usercenter_tip);
            if (imgTip != null) {
                imgTip.setVisibility(View.INVISIBLE);
                // The tip depends only on the ad red-point check called with false.
                if (AdvertisementRedPointHandler.isShowRedPoint(false)) {
                    imgTip.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.e("MainPageAvatarHelper", e.toString());
        }
    }

    /**
     * 更新书架上方标题栏头像
     */
    public static void updateTitleBarAvatar(View v) {
        // Declared outside the try so the second block can use them; the first block returns on
        // any exception, so the second runs only after both views were found.
        final ImageView img, imgDeco;
        try {
            img = (ImageView) v.findViewById(R.id.title_bar_avatar);
            final ImageView imgCover = (ImageView) v.findViewById(R.id.title_bar_avatar_cover);
            imgDeco = (ImageView) v.findViewById(R.id.img_avatar_deco);
            // Logged out: 27dp default avatar with no cover or decoration, and no image loading.
            if (!LoginManager.isLoggedIn()) {
                imgDeco.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.height = params.width = DisplayUtils.dpToPx(27.0F);
                img.setLayoutParams(params);
                imgCover.setVisibility(View.INVISIBLE);
                img.setImageResource(R.drawable.profile_default_small_avator);
                return;
            }
            imgCover.setVisibility(View.VISIBLE);
            imgDeco.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
            // Logged in: the avatar grows to 32dp with the cover shown, and the decoration stays
            // hidden until a URL is found.
            params.height = params.width = DisplayUtils.dpToPx(32.0F);
            img.setLayoutParams(params);
        } catch (Exception e) {
            Logger.e("MainPageAvatarHelper", e.toString());
            return;
        }
        try {
            String avatarUrl = LoginManager.getLoginState().getAvatarUrl();
            ImageLoader.getInstance(v.getContext()).displayImage(avatarUrl, img, ImageOptionsProvider.getInstance().getSmallAvatarOptions());
            //获取头像装饰
            String decoUrl = AppConfig.AvatarDecoConfig.getDecoUrl(LoginManager.getLoginState().getUserId());
            // The decoration is shown and loaded only for a non-empty URL stored for this user id;
            // failures in this block are silently ignored.
            if (!TextUtils.isEmpty(decoUrl)) {
                imgDeco.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(v.getContext()).displayImage(decoUrl, imgDeco, ImageOptionsProvider.getInstance().getTranslucentOptions());
            }
        } catch (Exception e) {
        }
    }
}
