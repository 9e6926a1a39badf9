package com.qq.reader.filebrowser.view;

/**
 * A file or folder of the file browser, as it hands it to its FileBrowserCallback.
 */
public class FileBrowserItem {
}
