package com.qq.reader.module.bookshelf;

/**
 * What the bookshelf's screen, fragment and pages tell each other.
 */
public class BookShelfListeners {

    /**
     * Listens to a shelf page.
     */
    public interface PageListener {
    }

    /**
     * The shelf's adapter got other books.
     */
    public interface AdapterChangedListener {
        void onAdapterChanged();
    }

    /**
     * The shelf came back into view.
     */
    public interface OnResumeListener {
        void onResume();
    }

    /**
     * The home screen chose the shelf's tab.
     */
    public interface ActivityListener {
        void onMainTabSelected();
    }
}
