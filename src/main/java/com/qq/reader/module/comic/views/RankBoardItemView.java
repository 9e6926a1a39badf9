/*
 * HookLinearLayout subclass with only the single-Context constructor, so it cannot be inflated
 * from XML.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;

import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class RankBoardItemView extends HookLinearLayout {
    public RankBoardItemView(Context context) {
        super(context);
    }
}
