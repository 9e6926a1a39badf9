/*
 * Holds one vote danmaku's data and prepares its images: a level per ticket type, the avatar url,
 * the reader name and the pool keys that TicketDanmaku reads. loadImages runs once per item. It
 * puts the avatar and the background into the shared image pool, adds the right image for priority
 * 2, and supplies default text for priority 3 and 4 items. Avatar urls, resource ids turned into
 * strings and color urls all share that one pool as keys. When no vote item matches for the
 * default art, loadFailed is set.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.view.votedialogfragment.VoteItemBean;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoteDanmaku extends DanmakuItem {
    private int rankLevel;
    private int monthTicketLevel;
    private int recommendTicketLevel;

    private String avatarUrl;
    private String avatarKey;
    private String iconKey;
    /**
     * Guards loadImages so its body runs only once per item, even across threads.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * This default name stays unless setReaderName receives text that is not blank.
     */
    private String readerName = "书友";
    private boolean loadFailed = false;


    public String getIconKey() {
        return iconKey;
    }

    /**
     * rank picks which level is stored: 2 the rank level, 3 the recommend ticket level, 4 the
     * month ticket level; any other rank is ignored.
     */
    public void setLevel(int level, int rank) {
        switch (rank) {
            case 2:
                rankLevel = level;
                break;
            case 3:
                recommendTicketLevel = level;
                break;
            case 4:
                monthTicketLevel = level;
                break;
            default:
                break;
        }
    }

    public int getRecommendTicketLevel() {
        return recommendTicketLevel;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getReaderName() {
        return readerName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarKey() {
        return avatarKey;
    }

    public void setAvatarKey(String avatarKey) {
        this.avatarKey = avatarKey;
    }

    public int getRankLevel() {
        return rankLevel;
    }

    public int getMonthTicketLevel() {
        return monthTicketLevel;
    }

    public void loadImages(Context appContext, Map<String, Bitmap> imagePool) {
        if (!initialized.getAndSet(true)) {
            int avatarSize = DisplayUtils.dp2px(24.0F);
            Resources resources = appContext.getResources();
            // An empty url is replaced by the default avatar resource id as a string, which then
            // serves as the pool key.
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = String.valueOf(R.drawable.default_avatar);
                if (imagePool.get(avatarUrl) == null) {
                    imagePool.put(getAvatarUrl(), BitmapFactory.decodeResource(resources, R.drawable.default_avatar));
                }
            } else {
                Bitmap bitmap = imagePool.get(avatarUrl);
                // A pooled bitmap with zero width or height counts as missing and is loaded again.
                if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                    // Loaded synchronously with a five-second timeout, cropped to a circle at 24
                    // dp square; a null or empty result falls back to the default avatar, so the
                    // pool always gets an entry for this url.
                    Bitmap bitmap1 = ImageLoader.getInstance(appContext).loadBitmap(avatarUrl, 5, TimeUnit.SECONDS, DiskCacheStrategy.SOURCE
                            , new jp.wasabeef.glide.transformations.CropCircleTransformation(ReaderApplication.getApplicationImp())
                            , avatarSize, avatarSize);
                    Bitmap result;
                    if (bitmap1 == null || bitmap1.getWidth() <= 0 || bitmap1.getHeight() <= 0) {
                        result = BitmapFactory.decodeResource(resources, R.drawable.default_avatar);
                    } else {
                        result = bitmap1;
                    }
                    imagePool.put(avatarUrl, result);
                }
            }

            int imageWidth = DisplayUtils.dp2px(80.0F);
            int imageHeight = DisplayUtils.dp2px(45.0F);

            int bgRes = DanmakuHelper.getBackgroundRes(this);
            // The background resource id as a string is both the pool key and what TicketDanmaku
            // later reads through getIconKey.
            iconKey = String.valueOf(bgRes);

            if (imagePool.get(iconKey) == null) {
                imagePool.put(iconKey, BitmapFactory.decodeResource(resources, bgRes));
            }

            // Priority 2 treats getColor as an image url; a missing color or missing text switches
            // to the default ticket art and text, as does a failed load.
            if (getPriority() == 2) {
                if (TextUtils.isEmpty(getColor()) || TextUtils.isEmpty(getText())) {
                    loadDefaultTicketImage(resources, imagePool);
                } else {
                    Bitmap bitmap = imagePool.get(getColor());
                    if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
                        Bitmap colorBitmap = ImageLoader.getInstance(appContext).loadBitmap(getColor(), DiskCacheStrategy.SOURCE, imageWidth, imageHeight);
                        if (colorBitmap != null && colorBitmap.getHeight() > 0 && colorBitmap.getWidth() > 0) {
                            imagePool.put(getColor(), colorBitmap);
                        } else {
                            loadDefaultTicketImage(resources, imagePool);
                        }
                    }
                }
            } else if (getPriority() == 3) {
                // Priority 3 and 4 fill in text only when none was given; levels 1 to 4 pick their
                // own strings, and any other level, including 0, uses the fifth.
                if (TextUtils.isEmpty(getText())) {
                    switch (getRecommendTicketLevel()) {
                        case 1:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_1));
                            break;
                        case 2:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_2));
                            break;
                        case 3:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_3));
                            break;
                        case 4:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_4));
                            break;
                        case 5:
                        default:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_5));
                            break;
                    }
                }
            } else if (getPriority() == 4) {
                if (TextUtils.isEmpty(getText())) {
                    switch (getMonthTicketLevel()) {
                        case 1:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_1));
                            break;
                        case 2:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_2));
                            break;
                        case 3:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_3));
                            break;
                        case 4:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_4));
                            break;
                        case 5:
                        default:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_5));
                            break;
                    }
                }
            }

        }
    }

    private void loadDefaultTicketImage(Resources resources, Map<String, Bitmap> imagePool) {
        // The default art comes from the matching vote item: night mode uses its ticketLimit
        // resource and day mode its ticketCount, and the id string becomes the new color key.
        VoteItemBean me = DanmakuHelper.findVoteItem(this);
        if (me != null) {
            final boolean isNight = AppConfig.ThemeConfig.nightMode;
            if (isNight) {
                setColor(String.valueOf(me.ticketLimit));
                if (imagePool.get(getColor()) == null) {
                    imagePool.put(getColor(), BitmapFactory.decodeResource(resources, me.ticketLimit));
                }
            } else {
                setColor(String.valueOf(me.ticketCount));
                if (imagePool.get(getColor()) == null) {
                    imagePool.put(getColor(), BitmapFactory.decodeResource(resources, me.ticketCount));
                }
            }
            // The text is replaced by the string resource named by the item's rank.
            setText(ReaderApplication.getApplicationImp().getResources().getString(me.rank));
        } else {
            // Color and text stay as they were; callers can detect this item through isLoadFailed.
            loadFailed = true;
        }
    }

    @Override
    public String toString() {
        return getText();
    }

    public void setReaderName(String readerName) {
        if (readerName != null) {
            readerName = readerName.replace('　', ' ').trim();
            if (!TextUtils.isEmpty(readerName)) {
                this.readerName = readerName;
            }
        }
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }
}
