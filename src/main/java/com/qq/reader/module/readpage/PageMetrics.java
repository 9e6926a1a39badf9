/*
 * Supplies the reading engine's page size and paddings, taking width and height from AppConfig
 * fields and adding ReadPageMargins to fixed dp paddings. Left and right padding both add the same
 * text offset, which splits the width left over after whole font-scale units. That offset is
 * cached until AppConfig.fontScale changes.
 */
package com.qq.reader.module.readpage;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.readpage.readerui.ReadPageMargins;
import com.qq.reader.readengine.provider.PageLayoutConfig;

public class PageMetrics implements PageLayoutConfig {

    private static final int paddingLeft = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_20);
    private static final int paddingRight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_20);
    private int textOffset;

    /**
     * The value -1 forces the first padding call to compute textOffset.
     */
    private float lastFontScale = -1.0f;

    @Override
    public int getPageWidth() {
        return AppConfig.failCount;
    }

    @Override
    public int getPageHeight() {
        return AppConfig.pendingTaskCount;
    }

    @Override
    public int getLeftPadding() {
        if(AppConfig.fontScale != lastFontScale){
        	textOffset= computeTextOffset();
        }
        return paddingLeft + ReadPageMargins.getLeftMargin() + textOffset;
    }

    @Override
    public int getRightPadding() {
        if(AppConfig.fontScale != lastFontScale){
        	textOffset= computeTextOffset();
        }
        return paddingRight + ReadPageMargins.getRightMargin() + textOffset;
    }

    @Override
    public int getTopPadding() {
        return  ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_52) + ReadPageMargins.getTopMargin();
    }

    @Override
    public int getBottomPadding() {
        return ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_40) + ReadPageMargins.getBottomMargin();
    }
    
    private int computeTextOffset(){
    	lastFontScale = AppConfig.fontScale;
    	int totalOffset = getPageWidth() - paddingRight - paddingLeft;
    	// Half the remainder after fitting whole scale units: a usable width of 960 at scale 25
    	// fits 38 units, 950, so the offset is 5.
    	return (int) ((totalOffset - (int)(totalOffset/lastFontScale)*lastFontScale)/2);
    }
}
