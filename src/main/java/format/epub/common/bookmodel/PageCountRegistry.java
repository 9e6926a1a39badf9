/*
 * Process-wide map from a catalog's base URL to its PageCountManager, so every caller asking about
 * the same book shares one manager and its counts. Managers are held weakly. Once no caller keeps
 * one, findManager drops its key, and the next getManager builds and opens a new manager.
 */
package format.epub.common.bookmodel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PageCountRegistry {
    private Map<String, WeakReference<PageCountManager>> managers = new HashMap<String, WeakReference<PageCountManager>>();
    private static volatile PageCountRegistry instance;

    private PageCountRegistry() {

    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static PageCountRegistry getInstance() {
        if (instance == null) {
            synchronized (PageCountRegistry.class) {
                if (instance == null) {
                    instance = new PageCountRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null layout. An existing manager only receives the new layout. The
     * listener is used only when a manager is created, where openBook loads saved counts or starts
     * pagination.
     */
    public synchronized PageCountManager getManager(ChapterCatalog layout, PageCountManager.PageCountListener listener) {
        if (layout == null) {
            return null;
        }

        PageCountManager manager = findManager(layout.getBaseUrl());
        if (manager != null) {
            manager.setBookLayout(layout);
        } else {
            manager = new PageCountManager();
            manager.openBook(layout, listener);
            managers.put(layout.getBaseUrl(), new WeakReference<PageCountManager>(manager));
        }
        return manager;
    }

    private PageCountManager findManager(String key) {
        WeakReference<PageCountManager> refer = managers.get(key);
        if (refer != null) {
            PageCountManager manager = refer.get();
            if (manager != null) {
                return manager;
            }
            managers.remove(key);
        }
        return null;
    }

    /**
     * Clears the parsed-chapter cache of each manager still alive. Keys of collected managers stay
     * until findManager meets them.
     */
    public synchronized void clearAllEntries() {
        Set<Map.Entry<String, WeakReference<PageCountManager>>> sets = managers.entrySet();
        Iterator<Map.Entry<String, WeakReference<PageCountManager>>> iter = sets.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, WeakReference<PageCountManager>> entry = iter.next();
            PageCountManager manager = entry.getValue().get();
            if (manager != null) {
                manager.clearEntries();
            }
        }
    }
}
