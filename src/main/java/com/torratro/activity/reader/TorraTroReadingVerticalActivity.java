package com.torratro.activity.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.comic.entity.ComicSectionInfo;
import com.qq.reader.share.ShareInfo;
import com.qq.reader.share.card.BaseShare;
import com.qq.reader.view.ShareDialog;
import com.torratro.R;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.widget.barrage.BarrageHelper;
import com.torratro.widget.barrage.TorraTroBarrageContainer;
import com.torratro.widget.reader.ScrollPageAdapter;
import com.torratro.widget.reader.ScrollPageContainer;
import com.torratro.widget.reader.TorraTroReaderBottomBar;
import com.torratro.widget.reader.ZoomImageView;

import java.util.List;

/**
 * The scrolling comic reader: a section's pictures one under another; scrolling to the end of the
 * list, or a tap on its "next" row, opens the next section. A locked section shows a button that opens the comic's buy and download
 * screen (a guest is asked to log in first). The title bar's share button shares a screenshot of
 * the page. The barrages run over the pictures on screen, in step with the list's scrolling.
 */
public class TorraTroReadingVerticalActivity extends TorraTroReadingBaseActivity {
    private static final String DOWNLOAD_SCREEN = "com.qq.reader.module.comic.activity.NativeBookStoreComicDownloadActivity";

    /** the page-turning reader's page views and the one shown (mode 1); this reader scrolls */
    public List<View> verticalViews;
    public int verticalIndex;
    private TextView stateView;
    private TextView buyView;
    private View nextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        readerMode = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torratro_reading_vertical);
        pageContainer = (ScrollPageContainer) findViewById(R.id.comic_reader_list);
        barrageContainer = (TorraTroBarrageContainer) findViewById(R.id.comic_reader_barrage);
        barrageContainer.setActivity(this);
        barrageContainer.setVisibility(shouldHideBarrage() ? View.GONE : View.VISIBLE);
        bottomBar = (TorraTroReaderBottomBar) findViewById(R.id.comic_reader_bottom_bar);
        bottomBar.setActivity(this);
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
        pageController = new ScrollPageAdapter(viewWidth);
        pageController.setPictureListener(new ScrollPageAdapter.PictureListener() {
            @Override
            public void onPictureLoaded(ComicSectionPicInfo picInfo) {
                TorraTroReadingVerticalActivity.this.onPictureLoaded(picInfo);
            }
        });
        pageContainer.setAdapter(pageController);
        pageContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isFlipping = scrollState != SCROLL_STATE_IDLE;
                if (isFlipping) {
                    BarrageHelper.stopBarrage(TorraTroReadingVerticalActivity.this);
                } else {
                    loadBarrages();
                    BarrageHelper.showBarrage(TorraTroReadingVerticalActivity.this);
                }
                // the user scrolled to the end of the section: the next one follows
                if (scrollState == SCROLL_STATE_IDLE && pageController.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    openNextSection();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (pageController.getCount() > 0) {
                    onPictureShown(Math.min(first, pageController.getCount() - 1));
                }
                int offset = 0;
                for (int i = 0; readerInfo.picInfoList != null && i < readerInfo.picInfoList.size(); i++) {
                    ComicSectionPicInfo picInfo = readerInfo.picInfoList.get(i);
                    boolean shown = i >= first && i < first + visible && view.getChildCount() > i - first;
                    if (shown) {
                        int top = view.getChildAt(i - first).getTop();
                        if (picInfo.isVisible && picInfo.picId.equals(barrageContainer.getSelectedPicId())) {
                            offset = top - picInfo.top;
                        }
                        picInfo.top = top;
                    }
                    picInfo.isVisible = shown;
                }
                // the barrages of the pictures on screen move with them
                barrageContainer.offsetBarrages(offset, 0);
            }
        });
        if (rightTextView != null) {
            rightTextView.setText(R.string.comic_reader_share);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePage();
                }
            });
        }
        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buying needs a user: a guest is asked to log in first
                if (!comicData.isLoggedIn()) {
                    comicData.startLogin(TorraTroReadingVerticalActivity.this);
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(TorraTroReadingVerticalActivity.this, DOWNLOAD_SCREEN);
                intent.putExtra(ReaderLauncher.KEY_COMIC_ID, readerInfo.comicId);
                intent.putExtra(ReaderLauncher.KEY_COMIC_NAME, readerInfo.comicName);
                startActivity(intent);
            }
        });
    }

    /**
     * Shares a screenshot of the page shown, with the comic's share link.
     */
    private void sharePage() {
        if (readerInfo.comicInfo == null || pageContainer.getWidth() == 0 || pageContainer.getHeight() == 0) {
            return;
        }
        Bitmap shot = Bitmap.createBitmap(pageContainer.getWidth(), pageContainer.getHeight(), Bitmap.Config.ARGB_8888);
        pageContainer.draw(new Canvas(shot));
        ShareInfo info = new BaseShare().setTitle(readerInfo.comicName).setSummary(readerInfo.comicInfo.chapterName)
                .setImage(shot).setWebUrl(AppConfig3.comicShareUrl + readerInfo.comicId);
        new ShareDialog(this, info).show();
    }

    @Override
    protected void showPictures(List<ComicSectionPicInfo> pictures, int index) {
        buyView.setVisibility(View.GONE);
        pageController.setPictures(pictures);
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

    /** A page of the page-turning reader (mode 1): its zoomable picture. */
    public static class PageHolder {
        public ZoomImageView zoomView;
    }
}
