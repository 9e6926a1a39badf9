/*
 * Keeps a fixed number of slots, each holding a page bitmap plus the text areas, notes, touch
 * areas, cursor and CountBadge list that BasePageDrawer fills while drawing that page. renderPage
 * looks up a PageIndex by identity. On a miss it takes a slot from findFreeSlot, clears or creates
 * that slot's buffers and has the renderer draw into them. Either way the slot's buffers become
 * the current ones that the getters return. turnPages and shiftPages relabel slots as the reader
 * moves, so drawn pages are reused without redrawing. resize, recycleAll and resetSlots drop all
 * labels, so the next request draws again.
 */
package com.qq.reader.readengine.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.ZLRectNoteArrayList;
import format.epub.view.ZLTextElementAreaArrayList;

import java.util.ArrayList;

public class PageCache {
    /**
     * Number of slots, fixed by the constructor. All the per-slot arrays have this length.
     */
    private int capacity;
    private int pageWidth;
    private int pageHeight;
    private Bitmap[] bitmaps;
    /**
     * Label of each slot, compared with ==. A null entry marks a free slot.
     */
    private PageIndex[] pageIndexes;
    private ZLTextElementAreaArrayList[] areaBuffers;
    /**
     * The current fields point at the buffers of the slot last used by renderPage or
     * renderCurrent; they are not copies.
     */
    private ZLTextElementAreaArrayList currentAreas;
    private ZLRectNoteArrayList[] noteBuffers;
    private ZLRectNoteArrayList currentNotes;
    private TouchAreaManager[] contentBuffers;
    private TouchAreaManager currentContent;
    private ArrayList<CountBadge>[] lineBuffers;
    private ArrayList<CountBadge> currentLines;
    private PageCursor[] cursors;
    private PageCursor currentCursor;
    private final BasePageDrawer renderer;

    public PageCache(BasePageDrawer renderer, int capacity, int pageWidth, int pageHeight) {
        this.capacity = 2;
        this.bitmaps = null;
        this.pageIndexes = null;
        this.areaBuffers = null;
        this.currentAreas = null;
        this.noteBuffers = null;
        this.currentNotes = null;
        this.contentBuffers = null;
        this.currentContent = null;
        this.lineBuffers = null;
        this.currentLines = null;
        this.cursors = null;
        this.renderer = renderer;
        this.renderer.setListener(this);
        this.capacity = capacity;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.bitmaps = new Bitmap[this.capacity];
        this.pageIndexes = new PageIndex[this.capacity];
        this.areaBuffers = new ZLTextElementAreaArrayList[this.capacity];
        this.noteBuffers = new ZLRectNoteArrayList[this.capacity];
        this.currentAreas = new ZLTextElementAreaArrayList();
        this.currentNotes = new ZLRectNoteArrayList();
        this.contentBuffers = new TouchAreaManager[this.capacity];
        this.currentLines = new ArrayList<>();
        this.lineBuffers = new ArrayList[this.capacity];
        this.cursors = new PageCursor[this.capacity];
        // Every slot starts free. Bitmaps and buffers are created only when renderPage first uses
        // a slot.
        this.resetSlots();
    }

    public BasePageDrawer getRenderer() {
        return this.renderer;
    }

    public ArrayList<CountBadge> getLines() {
        return this.currentLines;
    }

    public ZLTextElementAreaArrayList getCurrentAreas() {
        return this.currentAreas;
    }

    public ZLRectNoteArrayList getCurrentNotes() {
        return this.currentNotes;
    }

    public TouchAreaManager getCurrentContent() {
        return this.currentContent;
    }

    public PageCursor getCurrentCursor() {
        return this.currentCursor;
    }

    public void resize(int width, int height) {
        // Bitmaps are freed only when the size changes, since the stored ones have the old size.
        // The labels are cleared even when the size is the same.
        if (this.pageWidth != width || this.pageHeight != height) {
            this.pageWidth = width;
            this.pageHeight = height;

            for(int i = 0; i < this.capacity; ++i) {
                if (this.bitmaps[i] != null) {
                    this.bitmaps[i].recycle();
                }

                // A null bitmap makes renderPage allocate a new one at the current page size.
                this.bitmaps[i] = null;
            }

            System.gc();
        }

        this.resetSlots();
    }

    public void recycleAll() {
        for(int i = 0; i < this.capacity; ++i) {
            if (this.bitmaps[i] != null) {
                this.bitmaps[i].recycle();
            }

            this.bitmaps[i] = null;
        }

        System.gc();
        this.resetSlots();
    }

    public Bitmap getPage(PageIndex index) {
        // Same as renderPage with param 0.
        return this.renderPage(index, 0);
    }

    /**
     * Returns null when no slot holds this label.
     */
    public PageCursor getCursorFor(PageIndex index) {
        for(int i = 0; i < this.capacity; ++i) {
            if (this.pageIndexes[i] == index) {
                return this.cursors[i];
            }
        }

        return null;
    }

    public Bitmap renderPage(PageIndex index, int param) {
        int i;
        for(i = 0; i < this.capacity; ++i) {
            // On a hit only the current buffers switch. Nothing is redrawn and param is ignored.
            if (index == this.pageIndexes[i]) {
                this.currentAreas = this.areaBuffers[i];
                this.currentNotes = this.noteBuffers[i];
                this.currentContent = this.contentBuffers[i];
                this.currentCursor = this.cursors[i];
                this.currentLines = this.lineBuffers[i];
                return this.bitmaps[i];
            }
        }

        // On a miss the chosen slot is relabelled before drawing, so the page it held before is
        // dropped.
        i = this.findFreeSlot(index);
        this.pageIndexes[i] = index;
        if (this.bitmaps[i] == null) {
            // Allocated once per slot and reused on later draws until resize or recycleAll frees
            // it.
            this.bitmaps[i] = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.ARGB_8888);
            System.gc();
        }

        if (this.areaBuffers[i] == null) {
            this.areaBuffers[i] = new ZLTextElementAreaArrayList();
        } else {
            this.areaBuffers[i].clear();
        }

        if (this.noteBuffers[i] == null) {
            this.noteBuffers[i] = new ZLRectNoteArrayList();
        } else {
            this.noteBuffers[i].clear();
        }

        if (this.contentBuffers[i] == null) {
            this.contentBuffers[i] = new TouchAreaManager();
        } else {
            this.contentBuffers[i].clearAreas();
        }

        // The cursor object is kept across reuse and not reset here.
        if (this.cursors[i] == null) {
            this.cursors[i] = new PageCursor();
        }

        if (this.lineBuffers[i] == null) {
            this.lineBuffers[i] = new ArrayList<>();
        } else {
            this.lineBuffers[i].clear();
        }

        // The renderer draws into the slot bitmap and fills every buffer. param is passed through
        // unchanged.
        this.renderer.renderPageWithOptions(this.bitmaps[i], index, this.areaBuffers[i], this.noteBuffers[i], this.contentBuffers[i], this.cursors[i], this.lineBuffers[i], param);
        this.currentAreas = this.areaBuffers[i];
        this.currentNotes = this.noteBuffers[i];
        this.currentContent = this.contentBuffers[i];
        this.currentCursor = this.cursors[i];
        this.currentLines = this.lineBuffers[i];
        return this.bitmaps[i];
    }

    /**
     * Draws onto the given canvas, not into a slot bitmap, and always refills slot 0's areas,
     * notes and lines. Touch areas, the cursor and the labels are left as they were, and the
     * returned bitmap is whatever slot 0 holds.
     */
    public Bitmap renderCurrent(Canvas canvas, PageIndex index) {
        if (this.areaBuffers[0] == null) {
            this.areaBuffers[0] = new ZLTextElementAreaArrayList();
        } else {
            this.areaBuffers[0].clear();
        }

        if (this.noteBuffers[0] == null) {
            this.noteBuffers[0] = new ZLRectNoteArrayList();
        } else {
            this.noteBuffers[0].clear();
        }

        if (this.lineBuffers[0] == null) {
            this.lineBuffers[0] = new ArrayList<>();
        } else {
            this.lineBuffers[0].clear();
        }

        this.renderer.drawPage(canvas, index, this.areaBuffers[0], this.noteBuffers[0], this.lineBuffers[0]);
        this.currentAreas = this.areaBuffers[0];
        this.currentNotes = this.noteBuffers[0];
        this.currentLines = this.lineBuffers[0];
        return this.bitmaps[0];
    }

    public Bitmap renderThumbnail(PageIndex index) {
        // The label is cleared, so this slot counts as free again. An RGB_565 bitmap is made only
        // when the slot had none; otherwise the existing bitmap is drawn over.
        int i = this.findFreeSlot(index);
        this.pageIndexes[i] = null;
        if (this.bitmaps[i] == null) {
            this.bitmaps[i] = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.RGB_565);
        }

        this.renderer.renderPage(this.bitmaps[i], index);
        return this.bitmaps[i];
    }

    /**
     * Identity match on the label, the same check as hasPage.
     */
    public boolean isCached(PageIndex index) {
        boolean result = false;

        for(int i = 0; i < this.capacity; ++i) {
            if (index == this.pageIndexes[i]) {
                result = true;
                break;
            }
        }

        return result;
    }

    // Prefers an empty slot, otherwise any slot not holding the current page
    private int findFreeSlot(PageIndex index) {
        for(int i = 0; i < this.capacity; ++i) {
            if (this.pageIndexes[i] == null) {
                return i;
            }
        }

        for(int i = 0; i < this.capacity; ++i) {
            if (this.pageIndexes[i] != PageIndex.current) {
                return i;
            }
        }

        // Reached only when every slot is labelled PageIndex.current.
        throw new RuntimeException("That's impossible");
    }

    /**
     * Marks every slot free but keeps its bitmap and buffers for reuse.
     */
    public void resetSlots() {
        for(int i = 0; i < this.capacity; ++i) {
            this.pageIndexes[i] = null;
        }

    }

    /**
     * Forward relabels each slot with getPrevious and backward with getNext. Free slots stay free.
     */
    public void shiftPages(boolean forward) {
        for(int i = 0; i < this.capacity; ++i) {
            if (this.pageIndexes[i] != null) {
                this.pageIndexes[i] = forward ? this.pageIndexes[i].getPrevious() : this.pageIndexes[i].getNext();
            }
        }

    }

    public boolean hasPage(PageIndex index) {
        boolean result = false;

        for(int i = 0; i < this.capacity; ++i) {
            if (this.pageIndexes[i] == index) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void evictPage(PageIndex index) {
        for(int i = 0; i < this.capacity; ++i) {
            if (this.pageIndexes[i] == index) {
                this.pageIndexes[i] = null;
                break;
            }
        }

    }

    /**
     * Forward drops previous_* labels, turns current_* into previous_* and next_* into current_*,
     * so [current_left, next_left] becomes [previous_left, current_left]. Backward mirrors this
     * and drops next_*, and any other label is left unchanged.
     */
    public void turnPages(boolean forward) {
        for(int i = 0; i < this.capacity; ++i) {
            if (this.pageIndexes[i] != null) {
                if (forward) {
                    if (this.pageIndexes[i] == PageIndex.previous_left) {
                        this.pageIndexes[i] = null;
                    } else if (this.pageIndexes[i] == PageIndex.previous_right) {
                        this.pageIndexes[i] = null;
                    } else if (this.pageIndexes[i] == PageIndex.current_left) {
                        this.pageIndexes[i] = PageIndex.previous_left;
                    } else if (this.pageIndexes[i] == PageIndex.current_right) {
                        this.pageIndexes[i] = PageIndex.previous_right;
                    } else if (this.pageIndexes[i] == PageIndex.next_left) {
                        this.pageIndexes[i] = PageIndex.current_left;
                    } else if (this.pageIndexes[i] == PageIndex.next_right) {
                        this.pageIndexes[i] = PageIndex.current_right;
                    }
                } else if (this.pageIndexes[i] == PageIndex.previous_left) {
                    this.pageIndexes[i] = PageIndex.current_left;
                } else if (this.pageIndexes[i] == PageIndex.previous_right) {
                    this.pageIndexes[i] = PageIndex.current_right;
                } else if (this.pageIndexes[i] == PageIndex.current_left) {
                    this.pageIndexes[i] = PageIndex.next_left;
                } else if (this.pageIndexes[i] == PageIndex.current_right) {
                    this.pageIndexes[i] = PageIndex.next_right;
                } else if (this.pageIndexes[i] == PageIndex.next_left) {
                    this.pageIndexes[i] = null;
                } else if (this.pageIndexes[i] == PageIndex.next_right) {
                    this.pageIndexes[i] = null;
                }
            }
        }

    }

    public int getPageWidth() {
        return this.pageWidth;
    }

    public int getPageHeight() {
        return this.pageHeight;
    }
}
