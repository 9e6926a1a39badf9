/*
 * Shows the section title above a group of fan-club tasks, taking its text from "intro", hiding
 * the title's right part and using style 7. The exposure event it logs depends on the card type.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * 任务标题
 */
public class FansTaskTitleCard extends BaseCard {
    private String title;

    /**
     * 构造函数
     * 
     * @param bindPage 主页面
     * @param cardId 卡片id
     */
    public FansTaskTitleCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_title_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A missing "intro" yields an empty string, and the card is kept anyway.
        title = jsonObject.optString("intro");
        return true;
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        UnifyCardTitle titleView = (UnifyCardTitle) ViewHolderUtils.findCachedView(rootView,
                R.id.card_title);
        titleView.setTitle(title);
        titleView.setRightPartVisibility(View.GONE);
        titleView.setStyle(7);

        // Only the "daytask" and "advancetask" types log an exposure event; any other type logs
        // nothing.
        if ("daytask".equals(mType)) {
            // 普通用户日常任务 标题展现
            RDM.stat("event_Z228", null, ReaderApplication.getApplicationImp());
        } else if ("advancetask".equals(mType)) {
            // 粉丝进阶任务 标题展现
            RDM.stat("event_Z234", null, ReaderApplication.getApplicationImp());
        }
    }
}
