package format.epub.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Readies what the EPUB engine keeps on the device: its cache folder.
 */
public class EpubResources {
    public EpubResources(Context context) {
        File root = new File(EpubCachePaths.cacheRoot);
        if (!root.exists()) {
            root.mkdirs();
        }
    }
}
