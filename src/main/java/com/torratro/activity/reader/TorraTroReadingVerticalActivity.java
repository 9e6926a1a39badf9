package com.torratro.activity.reader;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.module.comic.entity.ComicSectionInfo;
import com.torratro.R;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.widget.reader.ScrollPageAdapter;
import com.torratro.widget.reader.ScrollPageContainer;

import java.util.List;

/**
 * The scrolling comic reader: a section's pictures one under another; scrolling to the end of the
 * list, or a tap on its "next" row, opens the next section. A locked section shows a button that opens the comic's buy and download
 * screen.
 */
public class TorraTroReadingVerticalActivity extends TorraTroReadingBaseActivity {
    private static final String DOWNLOAD_SCREEN = "com.qq.reader.module.comic.activity.NativeBookStoreComicDownloadActivity";

    public ScrollPageContainer pageContainer;
    private ScrollPageAdapter adapter;
    private TextView stateView;
    private TextView buyView;
    private View nextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        readerMode = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torratro_reading_vertical);
        pageContainer = (ScrollPageContainer) findViewById(R.id.comic_reader_list);
        stateView = (TextView) findViewById(R.id.comic_reader_state);
        buyView = (TextView) findViewById(R.id.comic_reader_buy);
        nextView = getLayoutInflater().inflate(R.layout.torratro_reading_next, pageContainer, false);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextSection();
            }
        });
        pageContainer.addFooterView(nextView);
        adapter = new ScrollPageAdapter(viewWidth);
        pageContainer.setAdapter(adapter);
        pageContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // the user scrolled to the end of the section: the next one follows
                if (scrollState == SCROLL_STATE_IDLE && adapter.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    openNextSection();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (adapter.getCount() > 0) {
                    onPictureShown(Math.min(first, adapter.getCount() - 1));
                }
            }
        });
        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(TorraTroReadingVerticalActivity.this, DOWNLOAD_SCREEN);
                intent.putExtra(ReaderLauncher.KEY_COMIC_ID, readerInfo.comicId);
                intent.putExtra(ReaderLauncher.KEY_COMIC_NAME, readerInfo.comicName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void showPictures(List<ComicSectionPicInfo> pictures, int index) {
        buyView.setVisibility(View.GONE);
        adapter.setPictures(pictures);
        pageContainer.setSelection(index);
    }

    @Override
    protected void showState(CharSequence state) {
        stateView.setText(state);
        stateView.setVisibility(state == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSectionLocked(ComicSectionInfo section, String message) {
        showState(message);
        buyView.setVisibility(View.VISIBLE);
    }
}
