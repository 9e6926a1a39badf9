package com.qq.reader.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.readpage.PageMetrics;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.fileparse.TxtParser;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.kernel.paged.PagedKernel;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.qq.reader.readengine.page.PageCache;
import com.qq.reader.readengine.page.TxtBadgeRenderer;

import java.io.File;

/**
 * The reading screen. It opens the book file named by the "filepath" extra at the place its shelf
 * mark keeps, shows it a page at a time and keeps the reading place in the mark when the reader
 * leaves. Text books are read here; an EPUB waits on the EPUB engine.
 */
public class ReaderPageActivity extends ReaderBaseActivity {

    private BaseReadEngine engine;
    private BasePageDrawer drawer;
    private ReaderTextPageView pageView;
    private String bookPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        this.bookPath = extras == null ? null : extras.getString("filepath");
        if (TextUtils.isEmpty(this.bookPath) || BookFileUtils.getFormatType(this.bookPath) != 0
                || !new File(this.bookPath).isFile()) {
            finish();
            return;
        }

        // The page fills the screen; the engine measures it through the page metrics.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        com.qq.reader.common.config.AppConfig.failCount = metrics.widthPixels;
        com.qq.reader.common.config.AppConfig.pendingTaskCount = metrics.heightPixels;
        ReadEngine.getInstance().register(new PageMetrics());

        this.engine = new PagedKernel();
        this.engine.setHandler(getHandler());
        this.drawer = new TxtBadgeRenderer(this, this.engine);
        this.drawer.setSize(metrics.widthPixels, metrics.heightPixels);
        this.drawer.setTextSize(AppConfig.ThemeConfig.getReaderTextSize(this));
        this.drawer.setLayerHost(new LayerManager());

        Mark mark = MarkDbHandler.getInstance().getMarkByPath(this.bookPath, false);
        try {
            BookTxt book = new BookTxt(new File(this.bookPath).getName(), this.bookPath, "", 4, "", 0L);
            this.engine.setBook(new TxtParser(book));
            TextPosition place = new TextPosition();
            place.setChapterOffset(0, mark == null ? 0 : mark.getStartPoint());
            this.engine.loadPosition(place, true, false, false);
        } catch (Exception e) {
            finish();
            return;
        }

        this.pageView = new ReaderTextPageView(this,
                this.engine, new PageCache(this.drawer, 3, metrics.widthPixels, metrics.heightPixels));
        setContentView(this.pageView);
    }

    /**
     * 1236: the read mode changed; the page is drawn anew.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        if (msg.what == 1236 && this.pageView != null) {
            this.pageView.getPageCache().resetSlots();
            this.pageView.invalidate();
            return true;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * The shelf mark of the book keeps where the reader stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.engine == null || this.engine.getBook() == null) {
            return;
        }
        Mark mark = MarkDbHandler.getInstance().getMarkByPath(this.bookPath, false);
        if (mark != null) {
            mark.setStartPoint(this.engine.getCurrentPosition().getOffset())
                    .setPercentStr(DisplayUtils.formatPercent(this.engine.getProgress()));
            MarkDbHandler.getInstance().addMark(mark, true);
        }
    }
}
