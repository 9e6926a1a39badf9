/*
 * Shows games in a three-cell grid card, relying on the base game card for parsing and binding. It
 * supplies the grid layout, a grid-style presenter per game, the three grid cells as style
 * providers, and the title and "more" views, all looked up in the card's root view. On destruction
 * it releases each presenter it holds.
 */
package com.qq.reader.module.game.card;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.game.card.view.GamePresenter;
import com.qq.reader.module.game.card.view.GridGamePresenter;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameGridListCard extends Game3ItemBaseCard {

    public GameGridListCard(BaseNativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.game_grid_card_layout;// 布局xml
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // The base parse does the work; this card then reports success regardless of its result.
        super.parseData(jSONObject);
        return true;
    }

    @Override
    public void attachView() {
        super.attachView();
    }

    @Override
    public GamePresenter newGamePresenter() {
        // Each presenter gets the card's event listener and its column id.
        return new GridGamePresenter(getEvnetListener(), this.columnId);
    }

        /*
        安装3个格子的提供者，依次取自网格布局的3个格子
        * */
    @Override
    public void installProvider() {
        // An existing list is cleared and reused, so repeated installs keep exactly the three
        // current cells.
        if (this.providers == null) {// 卡片提供者
            this.providers = new ArrayList<>();
        } else {
            this.providers.clear();// 清除
        }
        // Adding game_a, game_b, game_c in this order fixes each cell's index; the cast requires
        // each cell view to implement StyleContext.
        this.providers.add((StyleContext) ViewHolderUtils.findCachedView(getCardRootView(), R.id.game_a));// 网格布局第一个格子的布局
        this.providers.add((StyleContext) ViewHolderUtils.findCachedView(getCardRootView(), R.id.game_b));
        this.providers.add((StyleContext) ViewHolderUtils.findCachedView(getCardRootView(), R.id.game_c));
    }

       /*
       * 获取标题视图View
       *
       * */
    @Override
    public CardTitle getTitleView() {
        return (CardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_btn);
    }

       /*
       * 获取更多按钮View
       *
       * */
    @Override
    public CardMoreView getMoreView() {
        return (CardMoreView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.more_btn);
    }

    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
        // The list may be null if no presenters were created.
        if (this.presenters != null) {
            for (GamePresenter gamePresenter : this.presenters) {
                gamePresenter.release();
            }
        }
    }
}
