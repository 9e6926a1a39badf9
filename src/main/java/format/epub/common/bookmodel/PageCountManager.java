/*
 * Counts each chapter's pages by laying its text out page by page in the background, and converts
 * between whole-book fractions and chapter positions. openBook loads saved counts from the
 * page_count JSON file under the catalog's base URL, or starts a full pagination when that fails.
 * Pagination queues one PageCountTask per uncounted chapter on a single-thread executor. Each task
 * parses its chapter through getChapterEntry, lays it out, stores the count under lock and
 * notifies the listener. A loader thread waits for every task and then writes the counts back to
 * the file.
 */
package format.epub.common.bookmodel;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.kernel.epublib.PageLayout;
import com.qq.reader.readengine.layout2.FileUtils;
import format.epub.paint.EpubPaintContext;
import format.epub.view.PageCursor;
import format.epub.view.TextPageLayout;
import format.epub.view.ViewPainter;
import format.epub.view.Paragraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PageCountManager {
    /**
     * Must be set through openBook or setBookLayout before any method that calls getPathCount or
     * getPaths, since those dereference it.
     */
    private ChapterCatalog bookLayout;
    /**
     * Listener for the running pagination. Tasks call it after each chapter, and the loader thread
     * clears it once all tasks are done.
     */
    private PageCountListener listener;
    private ExecutorService executor;
    private Thread loaderThread;

    /**
     * Guards pageCounts between the task thread and callers. entryCache is guarded by the object
     * monitor instead.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Chapter index to page count. A missing key means the chapter has not been counted yet.
     */
    private Map<Integer, Integer> pageCounts = new HashMap<Integer, Integer>();
    /**
     * Weak references let parsed chapters be collected; getCachedEntry drops keys whose chapter is
     * gone.
     */
    private Map<Integer, WeakReference<BookCache>> entryCache = new HashMap<Integer, WeakReference<BookCache>>();

    /**
     * A null layout leaves the manager unchanged and loads nothing.
     */
    public void openBook(ChapterCatalog layout, PageCountListener listener) {
        if (layout != null) {
            this.bookLayout = layout;
            this.loadPageCounts(listener);
        }
    }

    /**
     * Swaps the catalog without reloading counts or restarting pagination.
     */
    public void setBookLayout(ChapterCatalog layout) {
        if (layout != null) {
            this.bookLayout = layout;

        }
    }

    /**
     * Returns (pages before chapterIndex, pages in the whole book). For example, counts {0:3, 1:5,
     * 2:4} with chapterIndex 2 give (8, 12). Uncounted chapters add 0.
     */
    public Pair<Integer, Integer> getPageRange(int chapterIndex) {
        int previousPages = 0;
        for (int i = 0; i < chapterIndex; i++) {
            Integer count = pageCounts.get(i);
            previousPages = count != null ? (previousPages + count) : previousPages;
        }
        int totalPages = previousPages;
        for (int i = chapterIndex; i < bookLayout.getPathCount(); i++) {
            Integer count = pageCounts.get(i);
            totalPages = count != null ? (totalPages + count) : totalPages;
        }
        return new Pair<Integer, Integer>(previousPages, totalPages);
    }

    /** 0 for a chapter not counted yet, as the other counts here treat it. */
    public int getPageCountAt(int chapterIndex) {
        Integer count = pageCounts.get(chapterIndex);
        return count == null ? 0 : count;
    }

    /**
     * Only indices below getPathCount are summed, so counts stored for higher indices are ignored.
     */
    private int getTotalPageCount() {
        int totalPages = 0;
        for (int i = 0; i < bookLayout.getPathCount(); i++) {
            Integer count = pageCounts.get(i);
            if (count != null) {
                totalPages += count;
            }
        }
        return totalPages;
    }

    /**
     * Returns the fraction of the book reached: pages before the chapter plus percent of this
     * chapter's pages, over the total. With counts {0:3, 1:5, 2:4}, chapter 1 at 0.5 gives (3 +
     * 2.5) / 12 ≈ 0.458. An uncounted chapter returns 0.
     */
    public double getProgress(int chapterIndex, double percent) {
        int previousPages = 0;
        for (int i = 0; i < chapterIndex; i++) {
            Integer count = pageCounts.get(i);
            previousPages = count != null ? (previousPages + count) : previousPages;
        }
        return pageCounts.get(chapterIndex) == null ? 0 : (previousPages + percent * pageCounts.get(chapterIndex)) / getTotalPageCount();
    }

    /**
     * Inverse of getProgress: maps a book fraction to (chapter index, fraction within that
     * chapter). With counts {0:3, 1:5, 2:4} and percent 0.5, currentPage is 6. Chapter 0 ends at 3
     * and chapter 1 ends at 8 ≥ 6, so the result is chapter 1 with (6 − 3) / 5 = 0.6.
     */
    public Pair<Integer, Double> locatePage(double percent) {
        // Truncated to a whole page, so the returned in-chapter fraction is a multiple of one over
        // the chapter's page count.
        int currentPage = (int) (percent * getTotalPageCount());
        int totalPages = 0;
        int preChapter = 0;
        int chapterIndex = 0;
        for (chapterIndex = 0; chapterIndex < bookLayout.getPathCount(); chapterIndex++) {
            Integer count = pageCounts.get(chapterIndex);
            if (count != null) {
                totalPages += count;
                // The >= test keeps a page on a boundary in the earlier chapter. With the counts
                // above, currentPage 3 gives chapter 0 at fraction 1.0.
                if (totalPages >= currentPage) {
                    totalPages -= count;
                    break;
                }
            }
            // preChapter records the last index passed; it is used when no chapter reaches
            // currentPage.
            preChapter = chapterIndex;
        }
        // 未找到时取最后一章
        if (chapterIndex >= bookLayout.getPathCount()) {
            chapterIndex = preChapter;
        }
        // A missing or non-positive count divides by 1, so no division by zero occurs.
        double percentPerChapter = (1.0 * (currentPage - totalPages))
                / (pageCounts.get(chapterIndex) == null || pageCounts.get(chapterIndex) <= 0 ? 1 : (double) pageCounts.get(chapterIndex));
        return new Pair<Integer, Double>(chapterIndex, percentPerChapter);
    }

    /**
     * Synchronized to protect entryCache
     */
    public synchronized BookCache getChapterEntry(int chapterIndex) {
        BookCache entry = null;
        if (chapterIndex < this.bookLayout.getPathCount()) {

            entry = getCachedEntry(chapterIndex);
            if (entry == null) {
                String path = this.bookLayout.getChapterPath(chapterIndex);

                try {
                    // getChapterFile goes into the constructor's dirPath and getChapterPath into
                    // fileName, so the file read is getChapterFile(i) followed by
                    // getChapterPath(i).
                    entry = new BookCache(bookLayout.getBook(), bookLayout.getChapterFile(chapterIndex), path,chapterIndex);
                    // The book file is marked as cached before parsing, so the mark stays even
                    // when parsing then fails.
                    bookLayout.getBook().getFile().setCached(true);
                    if(entry.parseContent()){
                        entryCache.put(chapterIndex,new WeakReference<BookCache>(entry));
                        entry.onRelease();
                    }else{
                        entry = null;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    entry = null;
                }
            }
        }

        return entry;
    }

    /**
     * A cleared reference is removed from the map before returning null.
     */
    private BookCache getCachedEntry(int chapterIndex) {
        BookCache entry;
        WeakReference<BookCache> refer = entryCache.get(chapterIndex);
        if (refer != null) {
            entry = refer.get();
            if (entry != null) {
                return entry;
            } else {
                entryCache.remove(chapterIndex);
            }
        }
        return null;
    }

    /**
     * The content area is the page size minus the paddings. The settings are read when tasks are
     * queued, so every task in one pagination uses the values current at its start.
     */
    private EpubPaintContext createPaintContext() {

        int leftMargin = ReadEngine.getInstance().getLayoutConfig().getLeftPadding();
        int rightMargin = ReadEngine.getInstance().getLayoutConfig().getRightPadding();
        int topMargin = ReadEngine.getInstance().getLayoutConfig().getTopPadding();
        int bottomMargin = ReadEngine.getInstance().getLayoutConfig().getBottomPadding();
        int height = ReadEngine.getInstance().getLayoutConfig().getPageHeight();
        int width = ReadEngine.getInstance().getLayoutConfig().getPageWidth();
        return new EpubPaintContext(ReadEngine.getContext(), width - leftMargin - rightMargin, height - bottomMargin - topMargin, 0, width, height, leftMargin, rightMargin);
    }

    /**
     * Does nothing when chapterIndex already has a count; in that case the listener and any
     * running work are left as they are. Unlike startPagination, existing counts are kept and only
     * missing chapters are queued.
     */
    public synchronized void startPaginationFrom(int chapterIndex, final PageCountListener listener) {
        lock.lock();
        Integer status = pageCounts.get(chapterIndex);
        lock.unlock();
        if (status == null) {
            this.listener = listener;
            // Any running pagination is stopped first. shutdownNow interrupts its worker and drops
            // queued tasks. Interrupting the old loader makes its task.get throw
            // InterruptedException, so that loader returns without saving.
            if (loaderThread != null && executor != null && !executor.isTerminated()) {
                executor.shutdownNow();
                loaderThread.interrupt();
            }
            executor = Executors.newSingleThreadExecutor();

            // Tasks run in index order on one thread, so missing chapters are counted from the
            // first onward, not from chapterIndex.
            final Collection<Future<?>> tasks = new LinkedList<Future<?>>();
            List<String> paths = bookLayout.getPaths();
            for (int i = 0; i < paths.size(); i++) {
                lock.lock();

                if (pageCounts.get(i) == null) {
                    EpubPaintContext paintContext = createPaintContext();
                    PageCountTask task = new PageCountTask(i, new ViewPainter(paintContext));
                    tasks.add(executor.submit(task));
                }
                lock.unlock();
            }
            // Captured locally because the executor field may be replaced by a later call before
            // this thread ends.
            final ExecutorService pool = executor;

            loaderThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    Future<?> task;
                    for (Iterator<Future<?>> it = tasks.iterator(); it.hasNext(); ) {
                        task = it.next();
                        try {
                            // Waits on each future in submission order. An ExecutionException from
                            // one chapter is logged and the remaining futures are still awaited.
                            task.get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only when every future has completed; an interrupt returns before
                    // the counts are saved.
                    savePageCounts();
                    if (pool != null) {
                        pool.shutdown();
                    }
                    PageCountManager.this.listener = null;
                }
            };
            loaderThread.start();
        }
    }

    /**
     * Clears all counts before stopping any running pagination, so every chapter in getPaths is
     * queued again.
     */
    public synchronized void startPagination(final PageCountListener listener) {
        this.listener = listener;
        lock.lock();
        pageCounts.clear();
        lock.unlock();
        if (loaderThread != null && executor != null && !executor.isTerminated()) {
            executor.shutdownNow();
            loaderThread.interrupt();
        }
        executor = Executors.newSingleThreadExecutor();

        final Collection<Future<?>> tasks = new LinkedList<Future<?>>();
        List<String> paths = bookLayout.getPaths();
        for (int i = 0; i < paths.size(); i++) {
            lock.lock();

            if (pageCounts.get(i) == null) {
                EpubPaintContext paintContext = createPaintContext();
                PageCountTask task = new PageCountTask(i, new ViewPainter(paintContext));
                tasks.add(executor.submit(task));
            }
            lock.unlock();
        }
        final ExecutorService pool = executor;
        loaderThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Future<?> task;
                for (Iterator<Future<?>> it = tasks.iterator(); it.hasNext(); ) {
                    task = it.next();
                    try {
                        task.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                savePageCounts();
                if (pool != null) {
                    pool.shutdown();
                }
                PageCountManager.this.listener = null;
            }
        };
        loaderThread.start();
    }

    /**
     * Called from the task thread after each chapter's count is stored, not once at the end.
     */
    public static interface PageCountListener {
        void onFinished();
    }


    /**
     * Each task owns its ViewPainter, built from a paint context created when the task was queued.
     */
    private class PageCountTask implements Runnable {
        private int chapterIndex;
        private ViewPainter viewContext;

        PageCountTask(int chapterIndex, ViewPainter viewContext) {
            this.chapterIndex = chapterIndex;
            this.viewContext = viewContext;
        }

        @Override
        public void run() {
            // Goes through the synchronized cache, so a chapter that is still reachable is not
            // parsed again.
            BookCache entry = getChapterEntry(chapterIndex);
            if (entry != null) {

                TextPageLayout textPageLayout = new TextPageLayout();
                textPageLayout.setStyleContext(viewContext);
                textPageLayout.setLayoutMode(2);
                PageLayout layout = new PageLayout();
                // begin starts at paragraph 0. end is a second cursor on the same paragraph, moved
                // to begin's element and char, and layout starts from it.
                PageCursor begin = new PageCursor(Paragraph.createParagraphCursor(entry.textModel, 0));
                PageCursor end = new PageCursor(Paragraph.createParagraphCursor(entry.textModel, begin.getParagraphIndex()));
                end.setPosition(begin.getElementIndex(), begin.getCharIndex());
                layout.beginLayout(end);
                // A chapter counts as at least one page. When its first paragraph is empty, no
                // layout runs and the count stays 1.
                int count = 1;
                if (!end.getParagraph().isEmpty()) {
                    textPageLayout.layoutPage(layout, chapterIndex);
                    // 逐页排版直到章节结束
                    while (!layout.isAtEnd()) {
                        // Each pass starts the next page at the previous page's end cursor, so
                        // count ends as the number of pages laid out.
                        count++;
                        layout.beginLayout(layout.getEndCursor());
                        textPageLayout.layoutPage(layout, chapterIndex);
                    }
                }

                lock.lock();
                pageCounts.put(chapterIndex, count);
                lock.unlock();

                // A null entry stores no count and sends no callback. That chapter stays uncounted
                // and is queued again by the next startPaginationFrom.
                if (listener != null) {
                    listener.onFinished();
                }
            }

        }
    }


    /**
     * Counts read from the file replace all counts in memory; on success the listener is not
     * called. A missing file, or JSON that fails to parse or parses to null, starts a full
     * pagination with the listener instead.
     */
    private void loadPageCounts(PageCountListener listener) {
        if (bookLayout != null) {
            Gson gson = new Gson();
            BufferedReader r = null;
            try {
                r = new BufferedReader(new FileReader(bookLayout.getBaseUrl() + "/page_count"));
                List<PageCountEntry> s = gson.fromJson(r,
                        new TypeToken<List<PageCountEntry>>() {
                        }.getType());
                if (s == null) {
                    // Gson returns null for an empty document, so an empty file takes the same
                    // path as a missing one.
                    throw new FileNotFoundException();
                }
                lock.lock();
                pageCounts.clear();
                for (PageCountEntry entry : s) {
                    pageCounts.put(entry.contentIndex, entry.pageCount);
                }
                lock.unlock();
            } catch (FileNotFoundException e) {
                startPagination(listener);
                e.printStackTrace();
            } catch (JsonParseException e) {
                startPagination(listener);
                e.printStackTrace();
            } finally {
                if (r != null) try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes pageCounts as a JSON list of contentIndex and pageCount objects, replacing any
     * existing file. With no counts nothing is written, and an earlier file is left as it was.
     */
    private void savePageCounts() {
        if (pageCounts.size() == 0) {
            return;
        }
        Gson gson = new GsonBuilder()
                .create();
        Writer w = null;
        try {
            File file = new File(bookLayout.getBaseUrl() + "/page_count");
            if (file.exists()) {
                file.delete();
            }
            FileUtils.createFile(file);
            w = new FileWriter(file);
            lock.lock();
            // Entries are copied under lock so the task thread cannot change the map during the
            // copy; serialisation then runs unlocked.
            Object[] es = pageCounts.entrySet().toArray();
            List<PageCountEntry> entries = new ArrayList<PageCountEntry>();
            for (Object o : es) {
                Map.Entry e = (Map.Entry) o;
                PageCountEntry pc = new PageCountEntry();
                pc.contentIndex = (Integer) e.getKey();
                pc.pageCount = (Integer) e.getValue();
                entries.add(pc);
            }
            lock.unlock();
            gson.toJson(entries, w);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (w != null) try {
                w.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Drops only the parsed-chapter cache; page counts are kept.
     */
    public synchronized void clearEntries() {
        entryCache.clear();
    }

    /**
     * The serialized names are the keys savePageCounts writes and loadPageCounts reads back.
     */
    private class PageCountEntry {
        @SerializedName("contentIndex")
        int contentIndex;
        @SerializedName("pageCount")
        int pageCount;
    }

}
