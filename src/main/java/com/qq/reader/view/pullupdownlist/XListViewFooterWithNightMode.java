package com.qq.reader.view.pullupdownlist;

import android.content.Context;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;

/**
 * The list footer over the reading page: at night its hint takes the night text colour.
 */
public class XListViewFooterWithNightMode extends XListViewFooter {

    public XListViewFooterWithNightMode(Context context) {
        super(context);
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        if (AppConfig.ThemeConfig.nightMode) {
            mHintView.setTextColor(getResources().getColor(R.color.text_color_c102));
        }
    }
}
