/*
 * Renders one avatar-decoration entry in a grid. The fixed layout is inflated into the view once
 * at construction, and each bind fills in a base avatar picture, the decoration image loaded by
 * URL, the name, and either a selected mark or a month or year tag. Binding goes through either
 * setViewData overload; the StatisticsSource one only casts to DressMaterialItem. Each bind ends
 * by attaching the item to the view for statistics.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.plugin.dress.DressMaterialItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class AvatarDecoGridItemView extends HookRelativeLayout implements ViewDataBinder {

    @Override
    public void setViewData(StatisticsSource statisticsSource) {
        // The cast throws ClassCastException for a source of any other type, so only
        // DressMaterialItem instances may be bound through this overload.
        setViewData((DressMaterialItem) statisticsSource);
    }

    private ImageView avatarView;

    private ImageView decoView;

    private ImageView selectedView;

    private ImageView vipView;

    private TextView nameView;

    public AvatarDecoGridItemView(Context context) {
        super(context);
        initView(context);
    }

    public AvatarDecoGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AvatarDecoGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true puts the layout's children under this view, which is why
     * the findViewById calls on this succeed; every constructor runs it, so the fields are set
     * before any bind.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.avatar_deco_grid_item_layout, this, true);
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        decoView = (ImageView) findViewById(R.id.img_avatar_deco);
        nameView = (TextView) findViewById(R.id.tv_deco_name);
        selectedView = (ImageView) findViewById(R.id.img_is_selected);
        vipView = (ImageView) findViewById(R.id.iv_tag_vip);
    }

    /**
     * A null item leaves every child view as the last bind left it, but the statistics tag is
     * still bound, with null.
     */
    public void setViewData(DressMaterialItem item) {
        if (item != null) {
            if (item.sex == 1) {
                avatarView.setImageResource(R.drawable.deco_preview_boy);
            } else {
                avatarView.setImageResource(R.drawable.deco_preview_girl);
            }
            ImageLoader.getInstance(getContext())
                    .displayImage(item.materialImage, decoView, ImageOptionsProvider.getInstance().getCenterCropOptions());
            nameView.setText(item.dressName);
            // The in-use mark wins: when isUsing is 1 the tag is hidden whatever monthType holds;
            // otherwise monthType 1 shows the month tag, 2 the year tag, and any other value hides
            // it.
            if (item.isUsing == 1) {
                selectedView.setVisibility(VISIBLE);
                vipView.setVisibility(GONE);
            } else {
                selectedView.setVisibility(GONE);
                if (item.monthType == 1) {
                    vipView.setVisibility(VISIBLE);
                    vipView.setImageResource(R.drawable.tag_month_gift);
                } else if (item.monthType == 2) {
                    vipView.setVisibility(VISIBLE);
                    vipView.setImageResource(R.drawable.tag_year_gift);
                } else {
                    vipView.setVisibility(GONE);
                }
            }
        }
        StatProxy.bindItemTag(this, item);
    }
}
