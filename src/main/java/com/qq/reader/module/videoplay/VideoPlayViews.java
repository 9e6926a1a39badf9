/*
 * Holds the views of a video player's controls, such as the play and seek buttons, the time labels
 * and the seek bar, plus public ints for position, video size and duration. It has no logic of its
 * own, so callers fill and read every field.
 */
package com.qq.reader.module.videoplay;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class VideoPlayViews {

    public View rootView;

    public ImageButton playButton;

    public TextView currentTimeText;

    public TextView durationText;

    public SeekBar progressBar;

    public ImageButton prevButton;

    public ImageButton nextButton;

    public ImageButton rewindButton;

    public ImageButton fastForwardButton;

    public ImageButton fullScreenButton;

    public int currentPosition;

    public int videoWidth;

    public int videoHeight;

    public int duration;
}
