/*
 * Base of the reading engines. It wraps a LayoutEngine, a TTS PlayerController, the parsed book
 * and a page drawer, and most public methods pass straight through to the layout. Subclasses must
 * assign layout and ttsPlayer before setBook is called, because setBook hands the parser to both.
 * Style changes (text size, typeface, drawer refresh) check canRead first and then ask the layout
 * to rebuild. Read-mode changes are reported to an optional Handler. The TtsController callbacks
 * forward to the player or measure text ranges through the layout.
 */
package com.qq.reader.readengine.kernel;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.readpage.business.paypage.PayPagePresenter;
import com.qq.reader.plugin.tts.PlayerController;
import com.qq.reader.plugin.tts.PlayerEngine;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.layout.TextMetrics;
import com.qq.reader.readengine.page.BasePageDrawer;

import java.io.IOException;

public abstract class BaseReadEngine implements TtsController {
    protected Handler handler;
    protected LayoutEngine layout;
    protected PlayerController ttsPlayer;
    protected BaseFileParser book;
    protected BasePageDrawer displayInfo;
    /**
     * One presenter per engine, created with it; canRead reads its page state.
     */
    private PayPagePresenter payState = new PayPagePresenter();

    public abstract Mark getMarkAt(int index);

    public abstract int getPageTotal();

    public boolean canRead() {
        // Readable once the layout reports loaded, or, before that, when a book is set and the pay
        // presenter's page state is anything other than 999.
        return (this.layout.isLoaded()) || ((this.book != null) && (
                getPayState().getPageState() != 999));
    }

    public LayoutEngine getLayout() {
        return this.layout;
    }

    public void setDisplayInfo(BasePageDrawer displayInfo) {
        this.displayInfo = displayInfo;
    }

    public BasePageDrawer getDisplayInfo() {
        return this.displayInfo;
    }

    public void setBook(BaseFileParser fileParser) {
        this.book = fileParser;
        // The layout loads the parser before the player gets it, and both fields must already be
        // non-null here.
        this.layout.loadBook(fileParser);
        this.ttsPlayer.setDocument(fileParser);
    }

    public BaseFileParser getBook() {
        return this.book;
    }

    public int getPageState() {
        int pageCount = this.layout.getPageCount();
        // a single page triggers the player's previous-load call
        if (pageCount == 1) {
            isTtsPaused();
        }
        return pageCount;
    }

    public int getChapterCount() {
        return this.layout.getPageIndex();
    }

    public void refresh() {
        this.layout.refresh();
    }

    public int getPageIndexAt(float offset) {
        return this.layout.getPageIndexAt(offset);
    }

    public int getLineIndexAt(float offset) {
        return this.layout.getLineIndexAt(offset);
    }

    public abstract boolean jumpToMark(Mark mark);

    public abstract boolean loadPosition(TextPosition position, boolean firstFlag, boolean secondFlag, boolean thirdFlag)
            throws IOException;

    public abstract void reloadChapter(boolean firstFlag, boolean secondFlag, boolean thirdFlag);

    public Double getProgress() {
        return this.layout.getProgress();
    }

    public TextPosition getCurrentPosition() {
        return this.layout.getStartPosition();
    }

    public String getPageProgressText() {
        PageCounter pageCounter = null;
        // Any exception while fetching the counter is printed and treated like a missing counter,
        // which gives an empty string.
        try
        {
            pageCounter = this.layout.getPageCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pageCounter == null)
            return "";
        int curPage = pageCounter.getCurrentPage();
        if (curPage <= 0)
            return "";
        int totalPage = pageCounter.getTotalPages();

        // For example, current page 3 of 120 yields 3/120.
        return curPage + "/" + totalPage;
    }

    public TextPosition getPositionAt(double ratio) {
        return this.layout.getPositionAt(ratio);
    }

    public abstract long getTotalLength();

    public boolean scrollBy(float size) {
        if (!(canRead())) {
            return false;
        }
        // The drawer gets the new text size before the layout rebuilds, so the rebuild measures
        // with it; false means nothing was changed.
        getDisplayInfo().setTextSize(size);
        this.layout.updateLayout();
        return true;
    }

    public boolean nextPage() {
        if (!(canRead())) {
            return false;
        }
        getDisplayInfo().applyTypeface();
        this.layout.updateLayout();
        return true;
    }

    public boolean previousPage() {
        if (!(canRead())) {
            return false;
        }
        this.displayInfo.refresh();
        this.layout.updateLayout();
        return true;
    }

    public int getReadMode() {
        return this.layout.getReadMode();
    }

    public void setReadMode(int mode) {
        int oldMode = this.layout.getReadMode();
        // TextMetrics is switched on only for mode 2, and this runs even when the mode is
        // unchanged.
        if (mode == 2)
            TextMetrics.setEnabled(true);
        else {
            TextMetrics.setEnabled(false);
        }
        if (oldMode != mode) {
            this.layout.setReadMode(mode);
            // -1 is the layout's initial mode, so the first mode ever set skips the relayout.
            if (oldMode != -1) {
                this.layout.updateLayout();
            }
            // tell the handler about the new mode
            if (this.handler != null) {
                Message message = Message.obtain();
                // Sent only on a real change, with the new mode in arg1.
                message.what = 1236;
                message.arg1 = mode;
                this.handler.sendMessage(message);
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean needsDownload() {
        return false;
    }

    public boolean hasContent() {
        return this.layout.isAtEnd();
    }

    public PayPagePresenter getPayState() {
        return this.payState;
    }

    @Override
    public boolean isTtsPlaying() {
        // The answer is whatever the player's loadNext returns, so each query also makes that
        // call.
        return ttsPlayer.loadNext();
    }

    @Override
    public boolean isTtsPaused() {
        // Also reached from getPageState when the layout has exactly one page, so the player's
        // loadPrevious runs then too.
        return ttsPlayer.loadPrevious();
    }

    @Override
    public boolean isLocalBook() {
        // A net id of 0 counts as local; a book must be set first.
        return book.getBookModel().getBookNetId() == 0L;
    }

    public void setTtsVoice(int voice) {
        ttsPlayer.dispatchEvent(voice);
    }

    @Override
    public void prepareTtsChunk(TtsChunk chunk) {
        // The length comes from the layout's range measure; zero or negative marks the chunk not
        // ready and leaves its earlier length as it was.
        int len = layout.getRangeLength(chunk.getStart(), chunk.getEnd());
        if (len <= 0) {
            chunk.setReady(false);
            return;
        }
        chunk.setLength(len);
        chunk.setReady(true);
    }

    public PlayerEngine getTtsInfo() {
        return ttsPlayer.getPlayer();
    }

    public void startTts() {
        // The engine passes itself so the player can call back through TtsController.
        ttsPlayer.startPlayer(this);
    }

    public void stopTts() {
        ttsPlayer.stop();
    }

    /**
     * Turns forward to the page that holds the chunk being spoken (its byte offset against the
     * page's end), within the laid-out pages.
     */
    public void syncWithTts(TtsChunk chunk) {
        if (chunk == null || chunk.getStart() == null) {
            return;
        }
        while (this.layout.getEndPosition() != null
                && chunk.getStart().getCharOffset() >= this.layout.getEndPosition().getOffset()) {
            if (this.layout.getPageCount() != 0) {
                break;
            }
        }
    }

}
