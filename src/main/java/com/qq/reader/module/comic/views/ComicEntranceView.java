/*
 * Shows one entrance entry of a comic store header: an icon loaded from a URL and a title,
 * centered in the view. It then tags the view with the entry for statistics. All three
 * constructors inflate the same layout, and the ViewDataBinder entry point casts its argument to
 * ComicAdList.ComicAd.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.comic.entity.ComicAdList;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class ComicEntranceView extends HookRelativeLayout implements ViewDataBinder{

    @Override
    public void setViewData(StatisticsSource data) {
        setViewData((ComicAdList.ComicAd) data);
    }

    public ComicEntranceView(Context context) {
        super(context);
        initView(context);
    }

    public ComicEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ComicEntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.comic_bookstore_head_entrance_item_view, this);
        // Centers the inflated children inside this layout.
        setGravity(Gravity.CENTER);
    }

    public void setViewData(ComicAdList.ComicAd ad) {
        ImageView entranceIcon = ViewHolderUtils.findCachedView(this, R.id.entrance_icon);
        TextView entranceText = ViewHolderUtils.findCachedView(this, R.id.entrance_text);
        // An empty image URL skips loading, so the icon keeps whatever it showed before.
        if (!TextUtils.isEmpty(ad.getImageUrl())) {
            ImageLoader.getInstance(getContext()).displayImage(ad.getImageUrl(), entranceIcon,
                    ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        // Likewise, an empty title leaves the previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(ad.getTitle())) {
            entranceText.setText(ad.getTitle());
        }
        // 绑定用户行为数据
        StatProxy.bindItemTag(this, ad);
    }
}
