/*
 * Stand-in for Tencent's live video SDK manager (com.tencent.av.TIMAvManager), an engine SDK that no
 * registry serves: only the stream result type that the app's live-show callbacks name.
 */
package com.tencent.av;

import java.util.ArrayList;
import java.util.List;

public class TIMAvManager {
    public static class StreamRes {
        private long chnlId;
        private final List<String> urls = new ArrayList<>();

        public long getChnlId() {
            return chnlId;
        }

        public List<String> getUrls() {
            return urls;
        }
    }
}
