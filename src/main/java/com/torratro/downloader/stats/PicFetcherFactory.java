/*
 * Chooses a PicFetcher from the picture info's numeric source field: 1 gives a PicDownloadFetcher
 * and 2 a PicWatchFetcher.
 */
package com.torratro.downloader.stats;

import com.torratro.entity.ComicSectionPicInfo;

public class PicFetcherFactory {
    public static PicFetcher create(ComicSectionPicInfo picInfo) {
        PicFetcher fetcher = null;
        if(picInfo != null) {
            switch (picInfo.source) {
                case 1:
                    fetcher = new PicDownloadFetcher();
                    break;
                case 2:
                    fetcher = new PicWatchFetcher();
                    break;
                default:
                    //error resource
            }
        }

        // Null for null info or any other source value, so callers must check the result.
        return fetcher;
    }
}
