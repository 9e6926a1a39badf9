/*
 * One privilege cell. It inflates a name-and-icon layout into itself, fills it from a medal, and
 * exposes the icon view so the parent row can dim it and handle its taps.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.usercenter.model.MedalInfo;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 特权图标显示
 */
public class PrivilegeItemView extends HookLinearLayout
{
    private TextView nameView;
    private ImageView iconView;
    private Context context;

    public PrivilegeItemView(Context context)
    {
        super(context);
        initView(context);
    }

    public PrivilegeItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors come here, so nameView and iconView are set before setUiData can run.
     */
    private void initView(Context context)
    {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.user_grade_privilege_single, this);

        nameView = (TextView) findViewById(R.id.privilege_name);
        iconView = (ImageView) findViewById(R.id.privilege_icon);
    }

    /**
     * 设置特权图标数据
     */
    public void setUiData(MedalInfo info)
    {
        if (info != null)
        {
            // An empty name leaves the text already shown. The icon URL goes to the image loader
            // as it is, even when it is empty.
            if (!TextUtils.isEmpty(info.getName()))
            {
                nameView.setText(info.getName());
            }
            ImageLoader.getInstance(getContext()).displayImage(info.getIcon(), iconView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
    }

    /**
     * Returns iconView, which is null only if the inflated layout lacks that id.
     */
    public ImageView getImageView()
    {
        if (iconView != null)
        {
            return iconView;
        }
        return null;
    }

}
