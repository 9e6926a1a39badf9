/*
 * Process-wide registry: getInstance builds one instance on first use, and the app hands in its
 * providers through the overloaded register methods, each call replacing the one before. Getters
 * return whatever was registered, or null until then, so registration has to happen before the
 * engine asks. The style settings differ: they are created with the instance and never replaced.
 */
package com.qq.reader.readengine;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.readengine.note.NoteStyleProvider;
import com.qq.reader.readengine.provider.BitmapProvider;
import com.qq.reader.readengine.provider.BookStreamProvider;
import com.qq.reader.readengine.provider.TaskProvider;
import com.qq.reader.readengine.provider.UrlHandler;
import com.qq.reader.readengine.provider.PageLayoutConfig;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.provider.ResourceProvider;

/**
 * The reading engine's hold on the app: the context its layout measures with, and the providers
 * the app registers for page metrics, theme resources, note style, book streams, bitmaps and
 * links, and the page's look.
 */
public class ReadEngine {
    private static ReadEngine instance;
    private PageLayoutConfig layoutConfig;
    private ResourceProvider resourceProvider;
    private final ReaderSettings styleConfig = new ReaderSettings();
    private NoteStyleProvider badgeResources;
    private BookStreamProvider fileStreamProvider;
    private BitmapProvider bitmapManager;
    private UrlHandler linkOpener;
    private TaskProvider taskProvider;

    private ReadEngine() {
    }

    /**
     * Synchronized on the class so that two threads calling it first cannot build two instances.
     */
    public static synchronized ReadEngine getInstance() {
        if (instance == null) {
            instance = new ReadEngine();
        }
        return instance;
    }

    /**
     * The application context, not an activity's, so it lives as long as the process.
     */
    public static Context getAppContext() {
        return ReaderApplication.getApplicationImp();
    }

    /**
     * The same context as getAppContext.
     */
    public static Context getContext() {
        return getAppContext();
    }

    /**
     * The register overload is chosen at compile time by the argument's declared type, so passing
     * a bare null needs a cast.
     */
    public void register(PageLayoutConfig layoutConfig) {
        this.layoutConfig = layoutConfig;
    }

    public void register(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public void register(NoteStyleProvider badgeResources) {
        this.badgeResources = badgeResources;
    }

    public void register(BookStreamProvider fileStreamProvider) {
        this.fileStreamProvider = fileStreamProvider;
    }

    public void register(BitmapProvider bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public void register(UrlHandler linkOpener) {
        this.linkOpener = linkOpener;
    }

    public void register(TaskProvider taskProvider) {
        this.taskProvider = taskProvider;
    }

    public BookStreamProvider getFileStreamProvider() {
        return fileStreamProvider;
    }

    public BitmapProvider getBitmapManager() {
        return bitmapManager;
    }

    public UrlHandler getLinkOpener() {
        return linkOpener;
    }

    public PageLayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    /**
     * Returns the same ReaderSettings object on every call, so changes made on it are seen by
     * every caller.
     */
    public ReaderSettings getStyleConfig() {
        return styleConfig;
    }

    public NoteStyleProvider getBadgeResources() {
        return badgeResources;
    }
}
