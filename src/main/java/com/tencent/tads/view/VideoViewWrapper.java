/*
 * Wraps one of two video views, a TextureVideoView or a SystemVideoView, and forwards path,
 * playback, listener and audio focus calls to whichever was built. The private constructor makes
 * the choice once, from SplashHighSpeedFileUtils and the API level, and textureEnabled then
 * selects the target of each call. resizeVideoArea acts only on the system view, laying it out to
 * cover the container at a 1080x1920 aspect.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.SplashHighSpeedFileUtils;

public class VideoViewWrapper {

    private SystemVideoView systemVideoView;
    private TextureVideoView textureVideoView;

    private boolean textureEnabled = false;

    private VideoViewWrapper(Context context) {
        textureEnabled = SplashHighSpeedFileUtils.useTextureVideoView();
        // The texture view needs API 14; below that the system view is built even when the texture
        // view is enabled.
        if(textureEnabled) {
            if (Build.VERSION.SDK_INT >= 14) {
                textureVideoView = new TextureVideoView(context);
            } else {
                systemVideoView = new SystemVideoView(context);
            }
        } else {
            systemVideoView = new SystemVideoView(context);
        }

        SLog.d("AdVideoViewWrapper", "create, textureVideoView: " + textureVideoView
                + ", systemVideoView: " + systemVideoView);

        // Sets the flag again from the view that was actually built, so enabling textures on API
        // 13 still ends with false.
        if(textureVideoView != null) {
            textureEnabled = true;
        }

        if(systemVideoView != null) {
            textureEnabled = false;
        }

        SLog.toast(textureEnabled ? "use texture video view" : "use system video view");
    }

    public static VideoViewWrapper create(Context context) {
        return new VideoViewWrapper(context);
    }

    public View getVideoView() {
        return textureEnabled ? textureVideoView : systemVideoView;
    }

    public void setVideoPath(String videoPath) {
        if(textureEnabled) {
            textureVideoView.setVideoPath(videoPath);
        } else {
            systemVideoView.setVideoPath(videoPath);
        }
    }

    /**
     * The texture view takes the flag on any API level. The system view gets a GAIN or NONE focus
     * request only on API 26 and above; below that the call has no effect.
     */
    public void setAudioFocus(boolean value) {
        if(textureEnabled) {
            textureVideoView.setAudioFocusEnabled(value);
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                if(value) {
                    systemVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN);
                } else {
                    systemVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                }
            }
        }
    }

    public void start() {
        if(textureEnabled) {
            textureVideoView.start();
        } else {
            systemVideoView.start();
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        if(textureEnabled) {
            textureVideoView.setOnCompletionListener(completionListener);
        } else {
            systemVideoView.setOnCompletionListener(completionListener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        if(textureEnabled) {
            textureVideoView.setOnErrorListener(errorListener);
        } else {
            systemVideoView.setOnErrorListener(errorListener);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        if(textureEnabled) {
            textureVideoView.setOnPreparedListener(preparedListener);
        } else {
            systemVideoView.setOnPreparedListener(preparedListener);
        }
    }

    public void pause() {
        if(textureEnabled) {
            textureVideoView.pause();
        } else {
            systemVideoView.pause();
        }
    }

    public void stopPlayback() {
        if(textureEnabled) {
            textureVideoView.stopPlayback();
        } else {
            systemVideoView.stopPlayback();
        }
    }

    public void resizeVideoArea(int rContainerW, int rContainerH) {
        // Only the system view is laid out here; the texture view crops itself in onMeasure.
        if(!textureEnabled) {

            int w = rContainerW;
            int h = rContainerH;
            SLog.d("AdVideoViewWrapper", "resizeVideoArea: width = " + w
                    + ", height = " + h + ", videoView: " + systemVideoView);
            // Requires a FrameLayout parent, because the params are cast to
            // FrameLayout.LayoutParams, and a container of at least 1x1.
            if (systemVideoView != null && systemVideoView.getParent() instanceof FrameLayout
                    && w >= 1 && h >= 1) {
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) systemVideoView.getLayoutParams();
                // Exact 1080:1920 check by cross-multiplication: a 720x1280 container gives
                // 1280*1080 == 720*1920, so the view fills the parent with no margins.
                if (h * 1080 == w * 1920) {
                    // 视频比例为1080*1920
                    p.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    p.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    p.topMargin = 0;
                    p.leftMargin = 0;
                    systemVideoView.setVideoSize(w, h);
                    systemVideoView.requestLayout();
                    systemVideoView.invalidate();
                } else {
                    // For a relatively wider container, width fills and height grows. A 1080x1800
                    // container gives height 1920*1080/1080 = 1920 and topMargin 1800 - 1920 =
                    // -120, so the bottom edges align and the top is cropped.
                    if (((float) h) / ((float) 1920) < ((float) w) / ((float) 1080)) {
                        p.width = w;
                        p.height = 1920 * w / 1080;
                        p.topMargin = h - p.height;
                        p.leftMargin = 0;
                    } else {
                        // For a taller container, height fills and width grows. A 1080x2340
                        // container gives width 1080*2340/1920 = 1316 in integer division and
                        // leftMargin (1080 - 1316)/2 = -118, centring the video and cropping both
                        // sides.
                        p.height = h;
                        p.width = 1080 * h / 1920;
                        p.leftMargin = (w - p.width) / 2;
                        p.topMargin = 0;
                    }
                    SLog.d("AdVideoViewWrapper", "resizeVideoArea: p.width = " + p.width
                            + ", p.height = " + p.height);
                    // The video size is set to the computed layout size as well, matching the
                    // enlarged params.
                    systemVideoView.setVideoSize(p.width, p.height);
                    systemVideoView.requestLayout();
                    systemVideoView.invalidate();
                }
            }
        }
    }
}
