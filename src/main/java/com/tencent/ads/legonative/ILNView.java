package com.tencent.ads.legonative;

import com.tencent.ads.legonative.widget.LNVideoView;

/** What a canvas view (LNView) tells its host: its title bar's clicks, its pages' and its videos' states. */
public interface ILNView {

    interface OnTitleClickListener {
        void onTitleCloseClick();

        void onTitleShareClick(String title, String content, String shareUrl, String imageUrl);
    }

    interface OnPagerStateChangedListener {
        /** scrollYDistance: how far the pages are scrolled along their axis. */
        void onPagerScrolling(int scrollYDistance);

        void onPagerScrollToBottom();

        /** loadTime: ms from the page's rendering until it was ready; -1 when it failed. */
        void onPagerPageLoadFinish(int pos, long loadTime);

        void onPagerButtonClick(String url);
    }

    interface OnVideoStateChangedListener {
        void onVideoInit(LNVideoView.VideoInfo videoInfo);

        void onVideoPlaying(LNVideoView.VideoInfo videoInfo);

        void onVideoPause(LNVideoView.VideoInfo videoInfo);

        void onVideoComplete(LNVideoView.VideoInfo videoInfo);

        void onVideoPositionUpdate(LNVideoView.VideoInfo videoInfo);
    }
}
