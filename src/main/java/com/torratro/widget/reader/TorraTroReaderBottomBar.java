package com.torratro.widget.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torratro.R;
import com.torratro.activity.reader.TorraTroReadingBaseActivity;

/**
 * The comic reader's bottom bar: its switch turns the barrages over the pictures on and off (kept
 * for the next comic). MODE_NORMAL is the bar as read; the barrages load only in it.
 */
public class TorraTroReaderBottomBar extends LinearLayout {
    public static final int MODE_NORMAL = 0;

    private TorraTroReadingBaseActivity activity;
    private TextView barrageSwitch;

    public TorraTroReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(TorraTroReadingBaseActivity activity) {
        this.activity = activity;
        barrageSwitch = (TextView) findViewById(R.id.comic_reader_barrage_switch);
        barrageSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TorraTroReaderBottomBar.this.activity.setBarrageShown(TorraTroReaderBottomBar.this.activity.shouldHideBarrage());
            }
        });
        refreshBottomBar();
    }

    public boolean isBottomBarShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the switch as the barrages stand, and while they are on loads those of the pictures on
     * screen.
     */
    public void refreshBottomBar() {
        boolean hidden = activity.shouldHideBarrage();
        barrageSwitch.setText(hidden ? R.string.comic_reader_barrage_off : R.string.comic_reader_barrage_on);
        if (!hidden) {
            activity.loadBarrages();
        }
    }
}
