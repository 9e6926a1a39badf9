package com.qq.reader.readengine.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;

import com.qq.reader.readengine.interaction.TouchAreaManager;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.epublib.EpubPageProvider;
import com.qq.reader.readengine.kernel.epublib.PageLayout;
import com.qq.reader.readengine.model.BookInfo;

import format.epub.ImageViewActivity;
import format.epub.action.LinkActionHandler;
import format.epub.action.UrlCallback;
import format.epub.common.image.FileImage;
import format.epub.common.utils.StyleColor;
import format.epub.paint.EpubPaintContext;
import format.epub.view.ElementArea;
import format.epub.view.HyperlinkArea;
import format.epub.view.ImageElement;
import format.epub.view.LineInfo;
import format.epub.view.LineSegment;
import format.epub.view.TextElementArea;
import format.epub.view.PageViewState;
import format.epub.view.StyleData;
import format.epub.view.TextWord;
import format.epub.view.ViewPainter;
import format.epub.view.ZLRectNoteArrayList;
import format.epub.view.ZLTextElementAreaArrayList;
import format.epub.view.style.InlineStyleNode;

import java.util.ArrayList;

/**
 * Draws an EPUB's page: each line's segments (words in their style's font and colour, images)
 * inside the page margins, and the book's name above them. Each word drawn is listed among the
 * page's text areas. Links and images drawn are kept as
 * tap areas: a tapped link goes through the link handler, a tapped image opens in the image
 * viewer.
 */
public class EpubPageDrawer extends BasePageDrawer {
    private final ViewPainter painter;
    private LinkActionHandler linkHandler;
    private UrlCallback urlCallback;

    public EpubPageDrawer(Context context, BaseReadEngine readEngine) {
        super(context, readEngine);
        int width = getPageWidth();
        int height = getPageHeight();
        EpubPaintContext paintContext = new EpubPaintContext(context, getContentWidth(), getContentHeight(), 0,
                width, height, getMarginLeft2(), getMarginRight());
        this.painter = new ViewPainter(paintContext);
        ((EpubPageProvider) readEngine.getLayout()).initLayout(paintContext);
    }

    public void setLinkHandler(LinkActionHandler linkHandler, UrlCallback urlCallback) {
        this.linkHandler = linkHandler;
        this.urlCallback = urlCallback;
    }

    /** 1: an EPUB's layout. */
    @Override
    public int getLayoutType() {
        return 1;
    }

    @Override
    protected void drawPageLayers(Canvas canvas, TextPage currentPage, ZLTextElementAreaArrayList highList,
                                  ZLRectNoteArrayList adList, TouchAreaManager adm, PageCursor cursor,
                                  ArrayList<CountBadge> customBadges) {
        PageViewState.reset();
        if (!(currentPage instanceof PageLayout)) {
            return;
        }
        float top = getMarginTop2() - ((PageLayout) currentPage).getTopMargin();
        int textColor = getPaint().getColor();
        painter.reset();
        for (LineInfo line : ((PageLayout) currentPage).getPages()) {
            for (LineSegment segment : line.getSegments()) {
                painter.setTextStyle(segment.style);
                if (segment.element instanceof TextWord) {
                    TextWord word = (TextWord) segment.element;
                    int color = segment.style.getColor();
                    painter.viewport.setTextColor(new StyleColor(color == -1 ? textColor : color));
                    int start = Math.min(segment.getCharIndex(), word.length);
                    painter.viewport.drawString(segment.getLeft() + word.getOffset(),
                            top + segment.getBottom() - painter.viewport.getDescent(),
                            word.data, word.offset + start, word.length - start, canvas);
                    TextElementArea area = new TextElementArea(word);
                    area.setLeft(segment.getLeft());
                    area.setRight(segment.getRight());
                    area.setTop(top + segment.getTop());
                    area.setBottom(top + segment.getBottom());
                    area.setStartPosition(segment.position);
                    highList.add(area);
                } else if (segment.element instanceof ImageElement) {
                    ImageElement image = (ImageElement) segment.element;
                    painter.viewport.drawImage(segment.getLeft(), top + segment.getTop(), image,
                            painter.getMetrics(), painter.imageScaling(image), canvas);
                    PageViewState.add(new ElementArea(new RectF(segment.getLeft(), top + segment.getTop(),
                            segment.getRight(), top + segment.getBottom()), image));
                }
                StyleData link = InlineStyleNode.findData(segment.style);
                if (link != null && link.hyperlink != null) {
                    PageViewState.add(new HyperlinkArea(new RectF(segment.getLeft(), top + segment.getTop(),
                            segment.getRight(), top + segment.getBottom()), segment.element, link.hyperlink));
                }
            }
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

    /**
     * A tap on a link follows it, on an image opens it whole; false for a tap elsewhere.
     */
    @Override
    public boolean handleTouch(int x, int y) {
        ElementArea area = PageViewState.find(x, y);
        if (area instanceof HyperlinkArea && linkHandler != null) {
            linkHandler.handleTap(getContext(), area, urlCallback);
            return true;
        }
        if (area != null && area.element instanceof ImageElement
                && ((ImageElement) area.element).source instanceof FileImage) {
            FileImage image = (FileImage) ((ImageElement) area.element).source;
            Intent intent = new Intent(getContext(), ImageViewActivity.class);
            intent.setData(new Uri.Builder().scheme("imagefile")
                    .path(image.getFile().getPath() + "\u0000" + image.getOffset() + "\u0000" + image.getLength()).build());
            intent.putExtra("bgColor", getColor() & 0xFFFFFF);
            getContext().startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        painter.reset();
    }
}
