/*
 * Supplies ready-made ImageOptions for each kind of picture the app loads: avatars, covers, plain
 * placeholders, and rounded or circular crops. Getters backed by a field build their options on
 * the first call and return that same instance afterwards. The rest build a new instance on every
 * call, mostly because they take arguments. Every method is synchronized on the provider, so two
 * threads cannot both see a null field and build two instances. getInstance returns a shared
 * provider, but the public constructor also allows separate providers whose caches are
 * independent.
 */
package com.qq.reader.common.imageloader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.local.LocalImageTransformation;
import com.qq.reader.common.imageloader.transform.ImageTransformation;
import com.qq.reader.common.utils.DisplayUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 项目中使用图片加载时的快捷参数
 */
public class ImageOptionsProvider {
    /**
     * Each field below caches one lazily built ImageOptions. It stays null until its getter first
     * runs, and none is ever cleared.
     */
    private ImageOptions authorAvatar;

    private ImageOptions userCenterAvatar;

    private ImageOptions profileSmall;

    private ImageOptions messageAvatar;

    private ImageOptions circle;

    private ImageOptions bigLocalCover;

    private ImageOptions headerCover;

    private ImageOptions defaultAvatar;

    private ImageOptions translucent;

    private ImageOptions translucentLarge;

    private ImageOptions activateLoading;

    private ImageOptions colorLoading;

    private ImageOptions roundedLoading;

    private ImageOptions roundedSmall;

    private ImageOptions bookCoverColor;

    private ImageOptions redPacket;

    private ImageOptions authorPage;

    private ImageOptions bigAvatar;

    private ImageOptions authorHeadFallback;

    private ImageOptions gift;

    /**
     * The shared provider, created on the first getInstance call.
     */
    private static ImageOptionsProvider sInstance;

    public static synchronized ImageOptionsProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ImageOptionsProvider();
        }
        return sInstance;
    }

    /**
     * Public, so new ImageOptionsProvider() gives a provider with its own empty caches rather than
     * the shared one.
     */
    public ImageOptionsProvider() {

    }

    /**
     * Circle-cropped avatar with author_headicon_default as placeholder. Every call after the
     * first returns the same instance.
     */
    public synchronized ImageOptions getAuthorAvatarOptions() {
        if (authorAvatar == null) {
            // The CropCircleTransformation gets the application context, so the cached options
            // hold no activity reference.
            authorAvatar = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.author_headicon_default)
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp())).build();
        }
        return authorAvatar;
    }

    public synchronized ImageOptions getUserCenterAvatarOptions() {
        if (userCenterAvatar == null) {
            userCenterAvatar = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.user_center_default_user_icon)
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp())).build();
        }
        return userCenterAvatar;
    }

    /**
     * Cached in profileSmall, a field not named after this method.
     */
    public synchronized ImageOptions getSmallAvatarOptions() {
        if (profileSmall == null) {
            profileSmall = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.profile_default_small_avator)
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp())).build();
        }
        return profileSmall;
    }

    /**
     * Unlike the avatar getters above, this builds a fresh instance on every call, each with its
     * own CropCircleTransformation.
     */
    public synchronized ImageOptions getAuthorHeadOptions() {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.drawable.author_head_default)
                .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp())).build();
    }

    /**
     * Circle crop with no placeholder, so placeholderId stays 0.
     */
    public synchronized ImageOptions getCircleOptions() {
        if (circle == null) {
            circle = new ImageOptions.Builder()
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp())).build();
        }
        return circle;
    }

    /**
     * The placeholder is the big local cover, and a failed load shows the author head icon
     * instead. getUrlOptions returns this for an empty URL.
     */
    public synchronized ImageOptions getLocalStoreCoverOptions() {
        if (bigLocalCover == null) {
            bigLocalCover = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.localstore_cover_bigavatar_default)
                    .setErrorId(R.drawable.author_headicon_default)
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .build();
        }
        return bigLocalCover;
    }

    /**
     * Returned by getUrlOptions for a non-empty URL. It loads with the author head icon and falls
     * back to author_head_default on error.
     */
    public synchronized ImageOptions getAuthorHeadFallbackOptions() {
        if (authorHeadFallback == null) {
            authorHeadFallback = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.author_headicon_default)
                    .setErrorId(R.drawable.author_head_default)
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .build();
        }
        return authorHeadFallback;
    }

    /**
     * The size is the two headerpage dimensions in pixels, read from resources on the first call
     * only. No cache strategy is set, so it keeps the Builder default.
     */
    public synchronized ImageOptions getHeaderCoverOptions() {
        if (headerCover == null) {
            headerCover = new ImageOptions.Builder()
                    .setSize(
                            ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R
                                    .dimen.headerpage_conver_width),
                            ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R
                                    .dimen.headerpage_conver_height)
                    )
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
        }
        return headerCover;
    }

    /**
     * Circle crop with the message default avatar, cached in messageAvatar.
     */
    public synchronized ImageOptions getMessageAvatarOptions() {
        if (messageAvatar == null) {
            messageAvatar = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.my_message_default_avator)
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp())).build();
        }
        return messageAvatar;
    }


    /** A vote gift's picture on the month ticket tab. */
    public synchronized ImageOptions getGiftImageOptions() {
        if (gift == null) {
            gift = new ImageOptions.Builder()
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .build();
        }
        return gift;
    }

    /**
     * The same drawable serves as placeholder and error image, so a failed load looks the same as
     * the loading state.
     */
    public synchronized ImageOptions getDefaultAvatarOptions() {
        if (defaultAvatar == null) {
            defaultAvatar = new ImageOptions.Builder()
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .setPlaceholderId(R.drawable.default_avatar)
                    .setErrorId(R.drawable.default_avatar)
                    .build();
        }
        return defaultAvatar;
    }

    /**
     * Cached in translucentLarge. getPlaceholderOptions builds identical settings but caches them
     * in translucent, so the two methods return different instances.
     */
    public synchronized ImageOptions getTranslucentOptions() {
        if (translucentLarge == null) {
            translucentLarge = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.translucent)
                    .setErrorId(R.drawable.translucent).build();
        }
        return translucentLarge;
    }

    /**
     * The placeholder is a color resource id, not a drawable. getDefaultOptions returns this same
     * cached instance.
     */
    public synchronized ImageOptions getImageLoadingOptions() {
        if (colorLoading == null) {
            colorLoading = new ImageOptions.Builder()
                    .setPlaceholderId(R.color.localstore_img_loading)
                    .build();
        }
        return colorLoading;
    }


    public synchronized ImageOptions getPlaceholderOptions() {
        if (translucent == null) {
            translucent = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.translucent)
                    .setErrorId(R.drawable.translucent)
                    .build();
        }
        return translucent;
    }

    /**
     * The corner radius is 3 dp, converted to pixels by DisplayUtils.dip2px when first built, with
     * margin 0. That pixel value then stays fixed for this cached instance.
     */
    public synchronized ImageOptions getRoundedCornerOptions() {
        if (roundedLoading == null) {
            roundedLoading = new ImageOptions.Builder()
                    .setPlaceholderId(R.color.localstore_img_loading)
                    .setTransformation(new RoundedCornersTransformation(
                            ReaderApplication.getApplicationImp(), DisplayUtils.dip2px(3.0F), 0))
                    .build();
        }
        return roundedLoading;
    }

    /**
     * Placeholder only; error image and transformation keep the Builder defaults.
     */
    public synchronized ImageOptions getRedPacketOptions() {
        if (redPacket == null) {
            redPacket = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.redpacket_square_book_default)
                    .build();
        }
        return redPacket;
    }

    /**
     * Like getImageLoadingOptions but with the activate_img_loading color.
     */
    public synchronized ImageOptions getActivateLoadingOptions() {
        if (activateLoading == null) {
            activateLoading = new ImageOptions.Builder()
                    .setPlaceholderId(R.color.activate_img_loading)
                    .build();
        }
        return activateLoading;
    }

    /**
     * The cover color is shown both while loading and on error.
     */
    public synchronized ImageOptions getBookCoverOptions() {
        if (bookCoverColor == null) {
            bookCoverColor = new ImageOptions.Builder()
                    .setPlaceholderId(R.color.book_store_default_cover_color)
                    .setErrorId(R.color.book_store_default_cover_color)
                    .build();
        }
        return bookCoverColor;
    }

    /**
     * Circle crop with the author page default icon, cached after the first call.
     */
    public synchronized ImageOptions getAuthorPageOptions() {
        if (authorPage == null) {
            authorPage = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.author_page_default_icon)
                    .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                    .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp()))
                    .build();
        }
        return authorPage;
    }

    /**
     * Not cached: each call creates a new instance and a new transformation.
     */
    public synchronized ImageOptions getProfileAvatarOptions() {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.drawable.profile_default_avatar)
                .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp())).build();
    }

    /**
     * Circle crop with the big local cover placeholder. No cache strategy is set, so it keeps the
     * Builder default, SOURCE.
     */
    public synchronized ImageOptions getBigAvatarOptions() {
        if (bigAvatar == null) {
            bigAvatar = new ImageOptions.Builder()
                    .setPlaceholderId(R.drawable.localstore_cover_bigavatar_default)
                    .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp()))
                    .build();
        }
        return bigAvatar;
    }

    /**
     * Corners rounded to 7 dp; rebuilt on every call.
     */
    public synchronized ImageOptions getGameLoadingOptions() {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.drawable.game_loading)
                .setTransformation(new RoundedCornersTransformation(ReaderApplication.getApplicationImp(),
                        DisplayUtils.dip2px(7.0F), 0)).build();

    }

    /**
     * Circle crop with the vote default icon; rebuilt on every call.
     */
    public synchronized ImageOptions getVoteIconOptions() {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.drawable.vote_default_icon)
                .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp()))
                .build();
    }

    /**
     * Only a placeholder is set, and every other value keeps the Builder default. getOptions
     * delegates here.
     */
    public synchronized ImageOptions getDrawableOptions(int drawableId) {
        return new ImageOptions.Builder()
                .setPlaceholderId(drawableId)
                .build();
    }

    /** getDrawableOptions, as the medal cards name it */
    public synchronized ImageOptions getOptions(int drawableId) {
        return getDrawableOptions(drawableId);
    }

    /** the loading colour as the placeholder, as the medal and deco cards name it */
    public synchronized ImageOptions getDefaultOptions() {
        return getImageLoadingOptions();
    }

    /**
     * Same as getDrawableOptions plus a fixed size; for example, (id, 120, 160) yields width 120
     * and height 160.
     */
    public synchronized ImageOptions getSizedDrawableOptions(int drawableId, int width, int height) {
        return new ImageOptions.Builder()
                .setPlaceholderId(drawableId)
                .setSize(width, height)
                .build();
    }

    /**
     * The color argument goes into errorId, the field that otherwise holds resource ids. Width and
     * height are Integer.MIN_VALUE, the value Glide uses for Target.SIZE_ORIGINAL.
     */
    public synchronized ImageOptions getColorOptions(int color) {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.color.localstore_img_loading)
                .setErrorId(color)
                .setSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .build();
    }

    /**
     * Sets only the size: no placeholder, error image or transformation.
     */
    public synchronized ImageOptions getSizeOptions(int width, int height) {
        return new ImageOptions.Builder()
                .setSize(width, height)
                .build();
    }

    /**
     * TextUtils.isEmpty treats null as empty, so null or "" gives the local cover options and any
     * other string gives the author head fallback. Both results are cached instances shared by all
     * callers.
     */
    public synchronized ImageOptions getUrlOptions(String url) {
        if (!TextUtils.isEmpty(url)) {
            return getAuthorHeadFallbackOptions();
        } else {
            return getLocalStoreCoverOptions();
        }
    }

    /**
     * drawableId goes to ImageTransformation, not to the placeholder, which stays the loading
     * color. Both dimensions are Integer.MIN_VALUE, as in getColorOptions.
     */
    public synchronized ImageOptions getCircleCropOptions(int drawableId) {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.color.localstore_img_loading)
                .setSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .setTransformation(new ImageTransformation(ReaderApplication.getApplicationImp(),
                        drawableId))
                .build();
    }

    /**
     * A fixed size with the loading-color placeholder; unlike getSizeOptions, it shows a
     * placeholder.
     */
    public synchronized ImageOptions getFixedSizeOptions(int width, int height) {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.color.localstore_img_loading)
                .setSize(width, height)
                .build();
    }

    /**
     * Rebuilt on every call, like getAuthorHeadOptions, but with the detail page default head.
     */
    public synchronized ImageOptions getDetailAuthorOptions() {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.drawable.detail_default_author_head)
                .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                .setTransformation(new CropCircleTransformation(ReaderApplication.getApplicationImp())).build();
    }

    /**
     * filePath is handed to LocalImageTransformation, and the options are rebuilt on each call
     * because the path can differ.
     */
    public synchronized ImageOptions getLocalImageOptions(final String filePath) {
        return new ImageOptions.Builder()
                .setCacheStrategy(ImageOptions.defaultCacheStrategy)
                .setTransformation(new LocalImageTransformation(ReaderApplication.getApplicationImp(), filePath))
                .build();
    }

    /**
     * Placeholder only; rebuilt on every call.
     */
    public synchronized ImageOptions getFreeBookCoverOptions() {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.drawable.default_sign_free_book_cover)
                .build();
    }


    /**
     * The only getter here that disables the disk cache and turns on circleCrop and cross-fade. No
     * placeholder is set.
     */
    public synchronized ImageOptions getCenterCropOptions() {
        return new ImageOptions.Builder()
                .setCrossFade(true)
                .enableCircleCrop()
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCacheStrategy(DiskCacheStrategy.NONE)
                .build();
    }


    /**
     * The same icon serves as placeholder and error image.
     */
    public synchronized ImageOptions getBottomPopOptions() {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.drawable.comic_bottom_pop_icon)
                .setErrorId(R.drawable.comic_bottom_pop_icon)
                .build();
    }

    /**
     * Same shape as getBottomPopOptions but with the coupon icon.
     */
    public synchronized ImageOptions getCouponOptions() {
        return new ImageOptions.Builder()
                .setPlaceholderId(R.drawable.comic_coupon_default_icon)
                .setErrorId(R.drawable.comic_coupon_default_icon)
                .build();
    }


    /**
     * Same as getRoundedCornerOptions but with a 2 dp radius, cached separately in roundedSmall.
     */
    public synchronized ImageOptions getSmallRoundedOptions() {
        if (roundedSmall == null) {
            roundedSmall = new ImageOptions.Builder()
                    .setPlaceholderId(R.color.localstore_img_loading)
                    .setTransformation(new RoundedCornersTransformation(
                            ReaderApplication.getApplicationImp(), DisplayUtils.dip2px(2.0F), 0))
                    .build();
        }
        return roundedSmall;
    }

    /**
     * For example, DP 4 gives a dip2px(4) pixel radius. Two calls with the same DP still return
     * different instances.
     */
    public synchronized ImageOptions getCustomRoundedOptions(int DP) {
        // 圆角随参数变化，不能复用缓存的实例
        return new ImageOptions.Builder()
                .setPlaceholderId(R.color.localstore_img_loading)
                .setTransformation(new RoundedCornersTransformation(
                        ReaderApplication.getApplicationImp(), DisplayUtils.dip2px(DP), 0))
                .build();
    }
}
