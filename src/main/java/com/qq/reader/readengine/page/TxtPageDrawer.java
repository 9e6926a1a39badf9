package com.qq.reader.readengine.page;

import android.content.Context;
import android.graphics.Canvas;

import com.qq.reader.readengine.interaction.TouchArea;
import com.qq.reader.readengine.interaction.TouchAreaManager;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.headerpage.RenderStyle;
import com.qq.reader.readengine.kernel.headerpage.RendererDispatcher;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.model.IBook;

import format.epub.view.ZLRectNoteArrayList;
import format.epub.view.ZLTextElementAreaArrayList;

import java.util.ArrayList;

/**
 * Draws a text book's page: each line of the page by the renderer of its mode, inside the page
 * margins, and the book's name above them.
 */
public class TxtPageDrawer extends BasePageDrawer {

    private final RendererDispatcher dispatcher;
    private final RenderStyle renderStyle = new RenderStyle();
    private int titleColor;

    public TxtPageDrawer(Context context, BaseReadEngine readEngine) {
        super(context, readEngine);
        this.dispatcher = new RendererDispatcher(context, this);
    }

    /** 0: a text book's layout. */
    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public void setTitleColor(int tcolor) {
        super.setTitleColor(tcolor);
        this.titleColor = tcolor;
    }

    @Override
    protected void drawPageLayers(Canvas canvas, TextPage currentPage,
                                  ZLTextElementAreaArrayList highList, ZLRectNoteArrayList adList,
                                  TouchAreaManager adm, PageCursor cursor,
                                  ArrayList<CountBadge> customBadges) {
        // The renderers take their paint from the page's paint as it is now.
        this.renderStyle.textColor = getPaint().getColor();
        this.renderStyle.titleColor = this.titleColor;
        this.renderStyle.infoColor = getPaint().getColor();
        this.dispatcher.applyAll(getContext(), getPaint(), this.renderStyle);
        IBook book = getReadContext().getBook() == null ? null : getReadContext().getBook().getBookModel();
        float left = getMarginLeft2();
        float top = getMarginTop2();
        for (int i = 0; i < currentPage.getPageCount(); i++) {
            PageItem line = (PageItem) currentPage.getPageHolder(i);
            this.dispatcher.draw(book, line, this.layerHost, getPaint(), left, top, top,
                    getContentWidth(), getContentHeight(), highList, adm, canvas, true);
        }
    }

    /** The book's name in the page header. */
    @Override
    protected void drawTextLayer(Canvas canvas, BookInfo book, TextPage page, boolean isTxtPage) {
        if (isTxtPage && book != null && book.getBookName() != null) {
            this.headerView.setText(book.getBookName());
            this.headerView.draw(canvas);
        }
    }

    /** A touch on one of the page's touch areas. */
    @Override
    public boolean handleTouch(int x, int y) {
        for (TouchArea area : getLineDrawers()) {
            if (area.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /** The renderers take the page's paint again on the next draw. */
    @Override
    public void refresh() {
        this.renderStyle.textColor = getPaint().getColor();
    }
}
